package application.master.volumecontrol.com.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not to be had here: each event is written to the
 * Android log as one line instead of being sent.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void sendAnalyticsEvent(Context context, String screen, String category, String action, String label) {
        Log.i(TAG, "screen=" + screen + " category=" + category + " action=" + action + " label=" + label);
    }
}
