/*
 * These tests run AutoProfilesService the way an alarm would. The alarm's PendingIntent is read
 * back from ShadowAlarmManager, and its saved intent is delivered by building the service and
 * calling startCommand. Results are checked on the shadow AudioManager ringer mode, on the alarm
 * list, and on the stored profile list. AppTestBase clears the singletons, so each test starts
 * from the default profiles.
 */
package application.master.volumecontrol.com;

import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static android.media.AudioManager.RINGER_MODE_VIBRATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import application.master.volumecontrol.com.autoprofiles.AutoProfilesService;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AutoProfilesServiceTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void deliver(Intent intent) {
        // Calls onStartCommand with flags 0 and startId 1, so the service's stopSelf(startId)
        // stops this start.
        Robolectric.buildService(AutoProfilesService.class, intent).create().startCommand(0, 1);
    }

    private void deliver(int profileId) {
        // Builds the same extra that scheduleNextProfile puts on the alarm intent, without
        // scheduling anything.
        deliver(new Intent(app, AutoProfilesService.class).putExtra(AutoProfilesService.EXTRA_PROFILE_ID, profileId));
    }

    @Test
    public void alarmAppliesItsProfileAndSchedulesTheNext() {
        audio().setRingerMode(RINGER_MODE_NORMAL);
        ProfilesData data = ProfilesData.getInstance(app);
        // Id 1 is the default night profile. Enabling and saving it makes it the only enabled
        // profile, so the alarm is set for night.
        Profile night = data.getProfile(1);
        night.setEnabled(true);
        data.saveProfile(night);
        AutoProfilesService.scheduleNextProfile(app);
        // getNextScheduledAlarm takes the alarm off the shadow's list. The null peek proves the
        // list is empty, so any alarm found at the end was set by the service itself.
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNull(alarms().peekNextScheduledAlarm());

        deliver(shadowOf(alarm.operation).getSavedIntent());

        assertEquals(RINGER_MODE_SILENT, audio().getRingerMode());
        // The new alarm has the same trigger time, which shows the service scheduled night again
        // after applying it.
        assertEquals(alarm.getTriggerAtMs(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void disabledOrDeletedProfileIsSkipped() {
        audio().setRingerMode(RINGER_MODE_NORMAL);
        // Profile 4 exists but starts disabled, so the isEnabled check skips it and the ringer
        // stays normal.
        deliver(4);
        assertEquals(RINGER_MODE_NORMAL, audio().getRingerMode());

        ProfilesData data = ProfilesData.getInstance(app);
        Profile vibrate = data.getProfile(4);
        vibrate.setEnabled(true);
        data.saveProfile(vibrate);
        // This time the profile is enabled and then deleted, so getProfile returns null and the
        // null check prevents it from being applied.
        data.deleteProfile(vibrate);
        deliver(4);
        assertEquals(RINGER_MODE_NORMAL, audio().getRingerMode());
    }

    @Test
    public void temporaryProfileIsRemovedOnceItHasRun() throws Exception {
        // The test starts in vibrate, so switching to the profile's normal ringer mode is visible.
        audio().setRingerMode(RINGER_MODE_VIBRATE);
        Profile temporary = new Profile();
        temporary.setRingerProfile(RINGER_MODE_NORMAL);
        temporary.setTemporary(true);
        temporary.setDueTime(System.currentTimeMillis());
        ProfilesData.getInstance(app).addProfile(temporary, 0);

        deliver(temporary.getId());

        assertEquals(RINGER_MODE_NORMAL, audio().getRingerMode());
        // storedProfiles reads the saved list through a second instance. The assertion therefore
        // checks storage and not only the in-memory singleton.
        assertNull(storedProfiles().getProfile(temporary.getId()));
    }
}
