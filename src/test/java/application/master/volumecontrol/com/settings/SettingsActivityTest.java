/*
 * Exercises SettingsActivity through its RecyclerView rows. Each row is found by its label text
 * and clicked, then the main looper is idled so posted work finishes before the checks. The checks
 * cover VolumePrefs values, the posted notification, the chosen theme and the info dialog. The
 * h2000dp qualifier makes the screen tall enough that every row is laid out as a child, which
 * row() needs since it only searches current children.
 */
package application.master.volumecontrol.com.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import application.master.volumecontrol.com.AppTestBase;
import application.master.volumecontrol.com.InfoDialogFragment;
import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.ThemeHelper;
import application.master.volumecontrol.com.data.VolumePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Compares with contentEquals because getText() returns a CharSequence that need not be a
     * String. A label that is not found fails the test, naming the text.
     */
    private static View row(SettingsActivity activity, int textRes) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewSettings);
        String text = activity.getString(textRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView textView = list.getChildAt(i).findViewById(R.id.textViewText);
            if (textView != null && text.contentEquals(textView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void clickRow(SettingsActivity activity, int textRes) {
        row(activity, textRes).performClick();
        // Effects of the click may be posted to the main looper; idle() runs them so the next
        // assertion sees them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void togglesFlipTheirPreferencesAndTheNotificationFollows() {
        SettingsActivity activity = open();
        VolumePrefs prefs = new VolumePrefs(app);

        // Toggled twice: off removes the posted notification, on posts it again, so the later
        // checks have a notification to read.
        clickRow(activity, R.string.setting_text_show_notification);
        assertFalse(prefs.isNotificationBarActive());
        assertNull(postedNotification());
        clickRow(activity, R.string.setting_text_show_notification);
        assertTrue(prefs.isNotificationBarActive());
        assertNotNull(postedNotification());

        clickRow(activity, R.string.setting_text_show_profiles_notification);
        assertFalse(prefs.isNotificationProfileViewVisible());
        clickRow(activity, R.string.setting_text_show_auto_profiles_notification);
        assertFalse(prefs.isNotificationAutoProfileViewVisible());
        // bigContentView is the expanded RemoteViews. apply() inflates it into real views so the
        // visibility of its sections can be read.
        View shown = postedNotification().bigContentView.apply(app, new FrameLayout(app));
        assertEquals(View.GONE, shown.findViewById(R.id.layoutProfiles).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.layoutNextAutoProfile).getVisibility());

        clickRow(activity, R.string.setting_text_load_on_start);
        clickRow(activity, R.string.setting_text_play_sound);
        clickRow(activity, R.string.setting_text_show_temp_profile);
        clickRow(activity, R.string.setting_text_show_mute_media_on_silent_vibrate);
        // Each click flips its preference from the starting value: load on start, temp profile and
        // mute media end false, while play sound ends true.
        assertFalse(prefs.isOnStartUpActive());
        assertTrue(prefs.isPlaySoundOnUpdate());
        assertFalse(prefs.isShowTempProfile());
        assertFalse(prefs.isShouldMuteMediaOnSilentVibrate());
        // The rows show the new state after the click.
        assertTrue(((CheckBox) row(activity, R.string.setting_text_play_sound).findViewById(R.id.checkBoxSetting)).isChecked());
    }

    @Test
    public void choosingAThemeStoresItAndTheRecreatedScreenUsesIt() {
        // The controller is kept because the theme choice is expected to recreate the activity,
        // and controller.get() then returns the new instance.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        ViewGroup themes = activity.findViewById(R.id.layoutThemes);
        // The third theme entry is expected to store AppTheme_Blue_White, whose active color is
        // theme3_active.
        themes.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("AppTheme_Blue_White", new VolumePrefs(app).getAppTheme());
        SettingsActivity recreated = controller.get();
        assertTrue(recreated != activity);
        assertEquals(ContextCompat.getColor(app, R.color.theme3_active),
                ThemeHelper.getColorFromAttr(recreated, R.attr.theme_active));
    }

    @Test
    public void infoRowOffersGoProOnlyWhileUnpaidAndMoreAppsOpensTheStorePage() {
        SettingsActivity activity = open();
        clickRow(activity, R.string.setting_text_info);
        AlertDialog dialog = dialog(activity, "dialog");
        // Pro is not purchased yet, so the dialog is expected to show its positive go-pro button.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.dismiss();

        new VolumePrefs(app).setIsProPurchased(true);
        InfoDialogFragment paid = new InfoDialogFragment();
        paid.show(activity.getSupportFragmentManager(), "paid");
        // A new InfoDialogFragment is shown after the purchase flag is set. idle() lets the
        // fragment transaction run so that getDialog() returns the built dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ((AlertDialog) paid.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        clickRow(activity, R.string.setting_text_more_apps);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the prefix of the store page URL is checked.
        assertTrue(intent.getData().toString().startsWith("https://play.google.com/store/apps/developer"));
    }
}
