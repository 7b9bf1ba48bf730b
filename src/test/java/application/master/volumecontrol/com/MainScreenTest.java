/*
 * These tests drive VolumeActivity through its views and check the result on the shadow
 * AudioManager, the stored profiles, the alarm list and the posted notification. Each open builds
 * a new activity, so state that must survive a reopen has to come from storage. Tabs in the
 * profile selector are indexed from 0, and each of the five default profiles sits at its id minus
 * one. A profile added by a test is appended at index 5. Profile changes are read back through
 * storedProfiles so that persistence is checked as well.
 */
package application.master.volumecontrol.com;

import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_RING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import application.master.volumecontrol.com.autoprofiles.AutoProfilesService;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.VolumePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    private VolumeActivity activity;

    private void open() {
        // Each call replaces the field, so later clicks act on the newest instance.
        activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int volume(int stream) {
        return audio().getStreamVolume(stream);
    }

    @Test
    public void chosenTabIsTheStreamTheControlsActOnAndIsRemembered() {
        // Ring and alarm start equal, so a step applied to the wrong stream would show in the
        // second assertion.
        audio().setStreamVolume(STREAM_RING, 3, 0);
        audio().setStreamVolume(STREAM_ALARM, 3, 0);
        open();
        click(R.id.imageViewTabAlarm);
        click(R.id.imageViewStreamPlus);
        assertEquals(4, volume(STREAM_ALARM));
        assertEquals(3, volume(STREAM_RING));

        // The second instance shows the alarm title, and its plus acts on alarm. This proves the
        // chosen tab was stored and read back, not kept in the old activity.
        open();
        assertEquals(app.getString(R.string.alarm_sound_control_title), text(R.id.textViewStreamVolumeTitle));
        click(R.id.imageViewStreamPlus);
        assertEquals(5, volume(STREAM_ALARM));
    }

    @Test
    public void plusMinusMuteAndSeekBarChangeTheVolumeAndStopAtEitherEnd() {
        int max = audio().getStreamMaxVolume(STREAM_MUSIC);
        // Starting one below the maximum means the first plus reaches the maximum and the second
        // one must be clamped there.
        audio().setStreamVolume(STREAM_MUSIC, max - 1, 0);
        open();
        click(R.id.imageViewTabMedia);
        click(R.id.imageViewStreamPlus);
        assertEquals(max, volume(STREAM_MUSIC));
        click(R.id.imageViewStreamPlus);
        assertEquals(max, volume(STREAM_MUSIC));
        click(R.id.imageViewStreamMinus);
        assertEquals(max - 1, volume(STREAM_MUSIC));

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The listener is called directly with fromUser true, as a drag would do. The test then
        // checks that the stream and the bar agree on 2.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2, true);
        assertEquals(2, volume(STREAM_MUSIC));
        assertEquals(2, seekBar.getProgress());

        // Mute goes straight to 0, and minus at 0 stays at 0. The value label reads 0%.
        click(R.id.textViewStreamMute);
        assertEquals(0, volume(STREAM_MUSIC));
        click(R.id.imageViewStreamMinus);
        assertEquals(0, volume(STREAM_MUSIC));
        assertEquals("0%", text(R.id.textViewStreamVolumeValue));
    }

    @Test
    public void selectingAProfileFillsTheCard() {
        open();
        // Index 4 is the default silent profile. Its card shows media at 0%, hides the ringtone
        // row and reports that it has no automatic schedule.
        selectProfile(activity, 4);
        assertEquals(app.getString(R.string.ringer_profile_silent), text(R.id.textViewProfileName));
        assertEquals(app.getString(R.string.ringer_profile_silent), text(R.id.textViewChangeRingProfile));
        assertEquals("0%", text(R.id.textViewChangeMedia));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutChangeRingtone).getVisibility());
        assertEquals(app.getString(R.string.profiles_view_scheduled_no_auto), text(R.id.textViewProfileTimeAndDate));

        // Index 0 is night. Its card hides the media row and shows 22:00, formatted with the same
        // flag that DateUtils is given here.
        selectProfile(activity, 0);
        assertEquals(app.getString(R.string.auto_profile_name_night), text(R.id.textViewProfileName));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutChangeMedia).getVisibility());
        assertTrue(text(R.id.textViewProfileTimeAndDate), text(R.id.textViewProfileTimeAndDate)
                .contains(DateUtils.getFormatedTime(app, 22, 0, false)));
    }

    @Test
    public void setAppliesVolumesAndRingerModeMutesMediaAndOffersTheTemporaryProfile() {
        // The added profile goes to index 5. The assertions below show it sets vibrate, ring 3,
        // notification 2 and system 1, and that it leaves music to the mute rule.
        ProfilesData.getInstance(app).addProfile(new Profile("Quiet", AudioManager.RINGER_MODE_VIBRATE, Profile.NO_CHANGE, 3, 2, 1, false));
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio().setStreamVolume(STREAM_MUSIC, 5, 0);
        open();
        selectProfile(activity, 5);
        click(R.id.textViewProfileSet);

        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(3, volume(STREAM_RING));
        assertEquals(2, volume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(1, volume(AudioManager.STREAM_SYSTEM));
        // Music drops from 5 to 0 because the ringer becomes vibrate and the profile gives no
        // media volume of its own.
        assertEquals(0, volume(STREAM_MUSIC));
        // Setting a profile also opens the screen that offers a temporary profile.
        assertEquals(TemporaryProfileFakeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mediaIsMutedOnlyOnSilentOrVibrateWithoutAMediaVolumeWhileTheSettingIsOn() {
        // A silent profile that the assertion below shows setting music to 6.
        ProfilesData.getInstance(app).addProfile(new Profile("Loud silent", AudioManager.RINGER_MODE_SILENT, 6,
                Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, false));
        audio().setStreamVolume(STREAM_MUSIC, 5, 0);
        open();
        selectProfile(activity, 2);
        click(R.id.textViewProfileSet);
        // The profile at index 2 leaves music at 5.
        assertEquals(5, volume(STREAM_MUSIC));

        selectProfile(activity, 5);
        click(R.id.textViewProfileSet);
        // A silent profile that has its own media volume sets music to it instead of muting.
        assertEquals(6, volume(STREAM_MUSIC));

        // With the mute setting off, the vibrate profile at index 3 changes the ringer but leaves
        // music at 6.
        new VolumePrefs(app).setShouldMuteMediaOnSilentVibrate(false);
        selectProfile(activity, 3);
        click(R.id.textViewProfileSet);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(6, volume(STREAM_MUSIC));
    }

    @Test
    public void autoSwitchSavesTheFlagSchedulesTheAlarmAndShowsTheNextProfile() throws Exception {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        open();
        // On opening, the card shows night, id 1, so the switch toggles that profile's auto flag.
        click(R.id.switchEnabled);

        Profile night = storedProfiles().getProfile(1);
        assertTrue(night.isEnabled());
        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm time must equal the next alert time that ProfilesData computes for night.
        assertEquals(ProfilesData.getInstance(app).getProfileNextAlertTime(night).getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra(AutoProfilesService.EXTRA_PROFILE_ID, 0));
        // The screen and the notification must show the same text, built from one string resource
        // and one time format.
        String next = app.getString(R.string.next_auto_profile, night.getName(),
                DateUtils.getFormatedTime(app, true, alarm.getTriggerAtMs()));
        assertEquals(next, text(R.id.textViewNextProfileTime));
        assertEquals(next, notificationNextProfileText());

        // A second tap turns night off again. Once no profile is enabled, the alarm is cancelled
        // and the notification falls back to its no-profiles text.
        click(R.id.switchEnabled);
        assertFalse(storedProfiles().getProfile(1).isEnabled());
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertEquals(app.getString(R.string.notification_auto_profile_no_profiles_text), notificationNextProfileText());
    }

    private String notificationNextProfileText() {
        // Applying the RemoteViews inflates real views, so the posted text can be read like any
        // TextView.
        View view = postedNotification().contentView.apply(app, null);
        return ((TextView) view.findViewById(R.id.textViewNextAutoProfile)).getText().toString();
    }

    @Test
    public void deleteAsksFirstDeletesOnlyOnThePositiveButtonAndSchedulesTheNextProfile() throws Exception {
        open();
        selectProfile(activity, 0);
        // Night (tab 0) and morning (tab 1) are both enabled. Which one comes next depends on the
        // clock, so the ids are 1 and 2 in some order, and 3 - deleted is the other one. At 23:00,
        // for example, morning at 07:00 comes next, so deleted is 2 and night remains.
        click(R.id.switchEnabled);
        selectProfile(activity, 1);
        click(R.id.switchEnabled);
        int deleted = ProfilesData.getInstance(app).getNextActiveProfile().getId();
        String remaining = storedProfiles().getProfile(3 - deleted).getName();
        // The tab index is the profile id minus one, because both of these are default profiles.
        selectProfile(activity, deleted - 1);
        click(R.id.imageViewDeleteProfile);
        // The negative button must leave all five profiles stored.
        press(dialog(activity, "dialog_delete"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, storedProfiles().getListOfProfiles().size());

        click(R.id.imageViewDeleteProfile);
        press(dialog(activity, "dialog_delete"), DialogInterface.BUTTON_POSITIVE);
        assertNull(storedProfiles().getProfile(deleted));
        // The selector shows one tab fewer once the profile is deleted.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.layoutProfilesSelector)).getChildCount());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // After the deletion, the next alarm goes to the profile that remains, and the
        // notification names it.
        assertEquals(3 - deleted, shadowOf(alarm.operation).getSavedIntent().getIntExtra(AutoProfilesService.EXTRA_PROFILE_ID, 0));
        assertTrue(notificationNextProfileText(), notificationNextProfileText().contains(remaining));
    }
}
