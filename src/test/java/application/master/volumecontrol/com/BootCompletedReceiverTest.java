/*
 * These tests send ACTION_BOOT_COMPLETED and idle the main looper so the registered receiver runs.
 * They then check that the alarm for the enabled morning profile is set for its next 07:00.
 * Depending on VolumePrefs' load-on-start setting, they also check whether the volume notification
 * is posted and VolumeService started.
 */
package application.master.volumecontrol.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import application.master.volumecontrol.com.autoprofiles.AutoProfilesService;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.VolumePrefs;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest extends AppTestBase {

    /**
     * Enables profile 2 and asserts its alarm fully: the type, the exact time, the target service
     * and the profile id. Both tests rely on these checks. The returned alarm is not used by
     * either caller.
     */
    private ShadowAlarmManager.ScheduledAlarm bootWithMorningEnabled() {
        Profile morning = ProfilesData.getInstance(app).getProfile(2);
        morning.setEnabled(true);
        ProfilesData.getInstance(app).saveProfile(morning);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued on the main looper, and idle delivers it to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The expected time is today at 07:00:00.000, or tomorrow at that time when it has already
        // passed. For example, a run at 09:30 expects 07:00 the next day. A run exactly at
        // 07:00:00.000 keeps today, because before is false for equal times.
        Calendar seven = Calendar.getInstance();
        seven.set(Calendar.HOUR_OF_DAY, 7);
        seven.set(Calendar.MINUTE, 0);
        seven.set(Calendar.SECOND, 0);
        seven.set(Calendar.MILLISECOND, 0);
        if (seven.before(Calendar.getInstance())) {
            seven.add(Calendar.DAY_OF_YEAR, 1);
        }
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(seven.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AutoProfilesService.class.getName(), fire.getComponent().getClassName());
        // The default of 0 is not a real profile id, so a missing extra fails the check.
        assertEquals(2, fire.getIntExtra(AutoProfilesService.EXTRA_PROFILE_ID, 0));
        return alarm;
    }

    @Test
    public void bootSchedulesTheNextProfileAndLoadsTheNotification() {
        bootWithMorningEnabled();

        assertEquals(R.layout.notification_big_view, postedNotification().bigContentView.getLayoutId());
        // getNextStartedService returns and removes the earliest started service recorded by the
        // shadow application.
        assertEquals(VolumeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withLoadOnStartOffBootOnlySchedules() {
        // With start-up loading off, the helper's alarm checks must still pass, so boot keeps
        // scheduling profiles while skipping the notification and the service.
        new VolumePrefs(app).setOnStartUpActive(false);

        bootWithMorningEnabled();

        assertNull(postedNotification());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
