/*
 * Base for the app's screens: it loads the prefs and applies the stored theme before the activity
 * is built, and logs an analytics event when a screen is opened from the notification.
 */
package application.master.volumecontrol.com;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.data.VolumePrefs;

public abstract class BaseActivity extends AppCompatActivity {
    protected VolumePrefs volumePrefs;

    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        volumePrefs = new VolumePrefs(this);
        // The stored theme is set before the views are created, so every screen shows it.
        setTheme(ThemeHelper.instance(this).getTheme(volumePrefs.getAppTheme()).getStyleThemeResId());
        super.onCreate(savedInstanceState);

        // Only on a fresh start, so a rotation or other recreation of a screen opened from the
        // notification is not counted again.
        if(savedInstanceState == null) {
            if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_FROM_NOTIFICATION)) {
                Analytics.sendAnalyticsEvent(this, getScreenName(), getScreenName(), "from_notification", "");
            }
        }
    }

    /**
     * recreate() runs onCreate again, which applies a newly stored theme.
     */
    public void restartActivity() {
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected abstract String getScreenName();

}
