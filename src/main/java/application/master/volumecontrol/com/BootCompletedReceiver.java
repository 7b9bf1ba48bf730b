package application.master.volumecontrol.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.master.volumecontrol.com.autoprofiles.AutoProfilesService;
import application.master.volumecontrol.com.data.VolumePrefs;

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * AlarmManager forgets its alarms on reboot, so the next auto profile is scheduled again. With
     * "load on start" on, the notification is posted and the service that keeps it current starts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AutoProfilesService.scheduleNextProfile(context, false);
        if (new VolumePrefs(context).isOnStartUpActive()) {
            new NotificationManager(context).createNotification();
            context.startService(new Intent(context, VolumeService.class));
        }
    }
}
