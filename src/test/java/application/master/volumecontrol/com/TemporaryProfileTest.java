/*
 * Covers the temporary-profile flow, reached by the VolumeService shortcut intent or by the main
 * screen's Set button. Switching away from normal ringer mode is expected to start
 * TemporaryProfileFakeActivity, but going back to normal is not, and setShowTempProfile(false)
 * suppresses it. In the dialog, a timed choice stores one temporary profile with an alarm at its
 * due time. Manual with don't show again instead turns the feature off.
 */
package application.master.volumecontrol.com;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_VIBRATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;

import application.master.volumecontrol.com.autoprofiles.AutoProfilesService;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.VolumePrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class TemporaryProfileTest extends AppTestBase {

    /**
     * Delivers a profile-change intent straight to onStartCommand with flags 0 and start id 1. Per
     * the assertions, id 3 is expected to set normal mode and id 4 vibrate.
     */
    private void shortcut(int profileId) {
        Intent intent = new Intent(app, VolumeService.class).setAction(VolumeService.ACTION_PROFILE_CHANGE)
                .putExtra(VolumeService.EXTRA_PROFILE_CHANGE_ID, profileId);
        Robolectric.buildService(VolumeService.class, intent).create().startCommand(0, 1);
    }

    /** "Set" on the vibrate profile; the dialog gets its own copy of the extras, as on a device. */
    private AlertDialog openDialogFromSet() {
        // Normal mode first, so that choosing vibrate is a change that should bring up the dialog.
        audio().setRingerMode(RINGER_MODE_NORMAL);
        VolumeActivity main = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        selectProfile(main, 3);
        main.findViewById(R.id.textViewProfileSet).performClick();
        Parcel parcel = Parcel.obtain();
        shadowOf(app).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel before reading. Without this, createFromParcel would start at the end
        // of the written data.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        return dialog(Robolectric.buildActivity(TemporaryProfileFakeActivity.class, intent).setup().get(), "dialog");
    }

    @Test
    public void vibrateShortcutOpensTheTemporaryProfileDialog() {
        audio().setRingerMode(RINGER_MODE_NORMAL);
        shortcut(4);
        assertEquals(RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(TemporaryProfileFakeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogStaysClosedWhenTheRingerIsNormalOrTheUserTurnedItOff() {
        audio().setRingerMode(RINGER_MODE_VIBRATE);
        shortcut(3);
        assertEquals(RINGER_MODE_NORMAL, audio().getRingerMode());
        assertNull(shadowOf(app).getNextStartedActivity());

        new VolumePrefs(app).setShowTempProfile(false);
        shortcut(4);
        assertEquals(RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void timedChoiceCreatesOneTemporaryProfileDueAfterTheChosenMinutesAndSchedulesIt() throws Exception {
        Profile old = new Profile();
        old.setTemporary(true);
        old.setDueTime(System.currentTimeMillis() + 3 * 3600000);
        // An older temporary profile, due in three hours (3 × 3,600,000 ms), is stored first.
        // Finding exactly one temporary profile afterwards shows the new one took its place.
        ProfilesData.getInstance(app).addProfile(old);
        AlertDialog dialog = openDialogFromSet();
        // The due-time check below expects 30 minutes after this click.
        dialog.findViewById(R.id.buttonMoreTime).performClick();
        long before = System.currentTimeMillis();
        press(dialog, BUTTON_POSITIVE);
        long after = System.currentTimeMillis();

        List<Profile> temporary = new ArrayList<>();
        for (Profile profile : storedProfiles().getListOfProfiles()) {
            if (profile.isTemporary()) {
                temporary.add(profile);
            }
        }
        assertEquals(1, temporary.size());
        Profile profile = temporary.get(0);
        assertTrue(profile.isEnabled());
        // The profile keeps RINGER_MODE_NORMAL, the mode the test set before pressing Set.
        assertEquals(RINGER_MODE_NORMAL, profile.getRingerProfile());
        long due = profile.getDueTime();
        // before and after bracket the press, with one minute of slack below. A press at time t
        // must give a due time in (t + 1,740,000, t + 1,800,000] ms.
        assertTrue(due > before + 29 * 60000 && due <= after + 30 * 60000);
        // peekNextScheduledAlarm returns the earliest pending alarm without removing it. Its
        // PendingIntent must carry the new profile's id and fire exactly at the due time.
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(profile.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra(AutoProfilesService.EXTRA_PROFILE_ID, 0));
        assertEquals(due, alarm.getTriggerAtMs());
    }

    @Test
    public void manualChoiceWithDontShowAgainTurnsTheDialogOff() throws Exception {
        AlertDialog dialog = openDialogFromSet();
        dialog.findViewById(R.id.radioButtonManual).performClick();
        dialog.findViewById(R.id.checkBoxDontShowAgain).performClick();
        press(dialog, BUTTON_POSITIVE);

        assertFalse(new VolumePrefs(app).isShowTempProfile());
        // Still five profiles: the manual choice stores no temporary profile.
        assertEquals(5, storedProfiles().getListOfProfiles().size());
    }
}
