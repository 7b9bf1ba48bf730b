package application.master.volumecontrol.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * The broadcast is accepted but nothing runs here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // No need to do anything
    }
}
