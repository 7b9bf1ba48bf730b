/*
 * Opens the main screen and checks its first state. The ad-progress overlay is shown, the five
 * tabs and the settings button are visible, and the profile selector holds five entries. Advancing
 * the main looper by five seconds is then expected to hide the overlay.
 */
package application.master.volumecontrol.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeActivityTest extends AppTestBase {

    @Test
    public void mainScreenOpensWithTabsProfilesAndSettingsAndHidesTheAdOverlay() {
        VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_Ad_Progress).getVisibility());
        for (int id : new int[]{R.id.imageViewTabRing, R.id.imageViewTabMedia, R.id.imageViewTabAlarm,
                R.id.imageViewTabSettings, R.id.imageViewTabAlerts, R.id.buttonSettings}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Night and Morning from the first run, then the normal, vibrate and silent device profiles.
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.layoutProfilesSelector)).getChildCount());

        // idleFor runs main-looper tasks posted up to five seconds ahead, so whatever hides the
        // overlay must fall within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_Ad_Progress).getVisibility());
    }
}
