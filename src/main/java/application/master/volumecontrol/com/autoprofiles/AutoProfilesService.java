package application.master.volumecontrol.com.autoprofiles;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import application.master.volumecontrol.com.NotificationManager;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;

/**
 * Started by the alarm that scheduleNextProfile sets: applies the profile the alarm carries, then
 * schedules the next one and stops.
 */
public class AutoProfilesService extends Service {
    private static final String TAG = "AutoProfilesService";
    public static final String EXTRA_PROFILE_ID = "EXTRA_PROFILE_ID";

    public static void scheduleNextProfile(Context context) {
        scheduleNextProfile(context, true);
    }

    /**
     * Sets one alarm for the next enabled profile, replacing any earlier one, or cancels it when
     * there is none. With updateNotification the notification is rebuilt, so it shows the next
     * profile.
     */
    public static void scheduleNextProfile(Context context, boolean updateNotification) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ProfilesData profilesData = ProfilesData.getInstance(context);
        Profile profile = profilesData.getNextActiveProfile();
        Intent intent = new Intent(context, AutoProfilesService.class);
        if (profile != null) {
            intent.putExtra(EXTRA_PROFILE_ID, profile.getId());
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long time = profilesData.getProfileNextAlertTime(profile).getTimeInMillis();
            Log.d(TAG, "Next profile " + profile.getName() + " at " + time);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
        } else {
            alarmManager.cancel(PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (updateNotification) {
            new NotificationManager(context).createNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PROFILE_ID)) {
            // The profile may have been deleted or switched off since the alarm was set.
            Profile profile = ProfilesData.getInstance(this).getProfile(intent.getIntExtra(EXTRA_PROFILE_ID, 0));
            if (profile != null && profile.isEnabled()) {
                AutoProfileHelper.activateProfile(getApplicationContext(), profile, null);
            }
        }
        scheduleNextProfile(getApplicationContext());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
