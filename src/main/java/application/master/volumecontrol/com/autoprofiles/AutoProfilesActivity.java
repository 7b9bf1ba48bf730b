/*
 * Shows one ProfilesView and keeps it current. The view is refreshed on every resume, and while
 * the activity is in the foreground it is refreshed again each time ProfilesData reports a change.
 * The listener is added to the shared ProfilesData instance in onResume and removed in onPause, so
 * a paused screen gets no callbacks and the singleton keeps no reference to it between those
 * calls.
 */
package application.master.volumecontrol.com.autoprofiles;

import android.os.Bundle;

import application.master.volumecontrol.com.BaseActivity;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.views.ProfilesView;

/**
 * Screen of the auto profiles alone, opened from the new-feature notification. It joins its
 * ProfilesView as VolumeActivity does.
 */
public class AutoProfilesActivity extends BaseActivity {
    private static final String SCREEN_NAME = "Auto_Profiles";
    private ProfilesView profilesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profilesView = new ProfilesView(this);
        setContentView(profilesView);
        profilesView.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs before the listener is added, so changes made while the screen was
        // paused, when nothing was listening, still show.
        profilesView.updateViews();
        ProfilesData.getInstance(this).addListener(profilesDataListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The removal must match the add in onResume. Otherwise each resume would register the
        // same listener again while the singleton kept the old ones.
        ProfilesData.getInstance(this).removeListener(profilesDataListener);
    }

    /**
     * The listener is built with the activity, so it already exists when onResume first registers
     * it. Because it is one field, the add and the remove refer to the same object.
     */
    private ProfilesData.ProfilesDataListener profilesDataListener = new ProfilesData.ProfilesDataListener() {
        @Override
        public void onChange() {
            profilesView.updateViews();
        }
    };

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }
}
