/*
 * Drives the profile editor the way a user would and reads the result back from storage. A click
 * on the main screen's add or edit button starts AutoProfileEditActivity. Each change row opens a
 * dialog whose buttons set one value, and Save writes the profile list. The tests expect five
 * stored profiles to start with: a new profile makes six and is put at index 0, while an edit
 * keeps five. A temporary profile is expected to block the editor with a toast instead.
 */
package application.master.volumecontrol.com;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import application.master.volumecontrol.com.autoprofiles.AutoProfileEditActivity;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AppTestBase {

    private VolumeActivity main() {
        return Robolectric.buildActivity(VolumeActivity.class).setup().get();
    }

    /**
     * The click only records a start intent on the application shadow. Building the activity from
     * getNextStartedActivity() runs the editor with that same intent, so it sees whatever extras
     * the main screen put in it.
     */
    private AutoProfileEditActivity openEditor(VolumeActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        return Robolectric.buildActivity(AutoProfileEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Fetches the dialog that the clicked row opened, named "dialog". It stays open until the
     * caller presses one of its buttons.
     */
    private static AlertDialog change(AutoProfileEditActivity editor, int itemId) {
        editor.findViewById(itemId).performClick();
        return dialog(editor, "dialog");
    }

    @Test
    public void newProfileWithBlankNameIsSavedAsNoNameOnTopWithTheChosenDaysAndChanges() throws Exception {
        AutoProfileEditActivity editor = openEditor(main(), R.id.imageViewAddProfile);
        ((EditText) editor.findViewById(R.id.editTextName)).setText("  ");
        // Days start checked for a new profile, so clearing the first and seventh boxes gives the
        // expected array false, true, true, true, true, true, false.
        editor.findViewById(R.id.checkBoxDay1).performClick();
        editor.findViewById(R.id.checkBoxDay7).performClick();

        AlertDialog ringer = change(editor, R.id.autoProfileChangeItemProfile);
        ringer.findViewById(R.id.imageButtonVibration).performClick();
        press(ringer, BUTTON_POSITIVE);
        AlertDialog media = change(editor, R.id.autoProfileChangeItemMediaVolume);
        // Mute drops media to 0 and each increase adds one, so 0 + 1 + 1 gives the saved media
        // volume of 2.
        media.findViewById(R.id.buttonSoundMute).performClick();
        media.findViewById(R.id.buttonSoundIncrease).performClick();
        media.findViewById(R.id.buttonSoundIncrease).performClick();
        press(media, BUTTON_POSITIVE);
        AlertDialog ring = change(editor, R.id.autoProfileChangeItemRingerVolume);
        ring.findViewById(R.id.buttonSoundIncrease).performClick();
        // Checking no change after an increase still saves the ringer volume as Profile.NO_CHANGE.
        ring.findViewById(R.id.checkBoxNoChange).performClick();
        press(ring, BUTTON_POSITIVE);
        // The notification dialog is expected to start from the device's current level: 5 set
        // here, minus one decrease, gives the saved 4.
        audio().setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        AlertDialog notification = change(editor, R.id.autoProfileChangeItemNotificationVolume);
        notification.findViewById(R.id.buttonSoundDecrease).performClick();
        press(notification, BUTTON_POSITIVE);
        editor.findViewById(R.id.textViewSave).performClick();

        List<Profile> stored = storedProfiles().getListOfProfiles();
        // Five profiles plus the new one. The new profile is expected first, with its two-space
        // name saved as "No Name".
        assertEquals(6, stored.size());
        Profile saved = stored.get(0);
        assertEquals("No Name", saved.getName());
        assertArrayEquals(new boolean[]{false, true, true, true, true, true, false}, saved.getTriger().getDays());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, saved.getRingerProfile());
        assertEquals(2, saved.getMediaVolume());
        assertEquals(Profile.NO_CHANGE, saved.getRingerVolume());
        assertEquals(4, saved.getNotificationVolume());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editingSavesTheProfileInPlace() throws Exception {
        VolumeActivity main = main();
        // The assertions read index 1 and expect id 2, so the edited profile must keep both its
        // place and its id.
        selectProfile(main, 1);
        AutoProfileEditActivity editor = openEditor(main, R.id.textViewProfileEdit);
        ((EditText) editor.findViewById(R.id.editTextName)).setText("Dawn");
        AlertDialog ringer = change(editor, R.id.autoProfileChangeItemProfile);
        ringer.findViewById(R.id.checkBoxNoChange).performClick();
        press(ringer, BUTTON_POSITIVE);
        editor.findViewById(R.id.textViewSave).performClick();

        List<Profile> stored = storedProfiles().getListOfProfiles();
        // Still five: the edit replaces the entry rather than adding one.
        assertEquals(5, stored.size());
        assertEquals(2, stored.get(1).getId());
        assertEquals("Dawn", stored.get(1).getName());
        assertEquals(Profile.NO_CHANGE, stored.get(1).getRingerProfile());
    }

    @Test
    public void temporaryProfileRefusesEditingWithAToast() {
        Profile temporary = new Profile();
        temporary.setTemporary(true);
        // Due 3,600,000 ms, one hour, from now, so the temporary profile is still pending when the
        // screen opens.
        temporary.setDueTime(System.currentTimeMillis() + 3600000);
        // Inserted at index 0. The test clicks Edit without selecting anything, so it relies on
        // the top profile being the one acted on.
        ProfilesData.getInstance(app).addProfile(temporary, 0);
        main().findViewById(R.id.textViewProfileEdit).performClick();

        assertEquals(app.getString(R.string.auto_profile_edit_temp_error), ShadowToast.getTextOfLatestToast());
        // No start intent was recorded, so the editor never opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
