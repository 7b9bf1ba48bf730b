/*
 * These tests cover the ongoing volume notification. Opening VolumeActivity posts it and starts
 * VolumeService. Views of the posted RemoteViews are tapped, and the intent each one fires is
 * passed to the service by hand. Tests then inflate the latest posted big view to read its texts.
 * Volume changes made outside the app are imitated by notifying the Settings volume URI.
 * Robolectric's default maximum is 15 for music and 7 for ring, which the percentages below are
 * worked against.
 */
package application.master.volumecontrol.com;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_RING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import application.master.volumecontrol.com.autoprofiles.AutoProfilesActivity;
import application.master.volumecontrol.com.data.VolumePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private View shown() {
        // The view is inflated again from whatever notification is posted now, so each read
        // reflects the latest repost.
        return postedNotification().bigContentView.apply(app, new FrameLayout(app));
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    /** Opens the main screen and runs the service it starts. */
    private VolumeService openApp() {
        Robolectric.buildActivity(VolumeActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        // The service is built from the intent that the activity started it with, and given
        // startId 1.
        return Robolectric.buildService(VolumeService.class, start).create().startCommand(0, 1).get();
    }

    /** Taps a view of the posted notification and delivers its intent to the service. */
    private void tap(VolumeService service, int id) {
        // performClick returns true only if a click handler is attached. The handler sends the
        // view's pending intent, which the shadow records as a started service. That intent is
        // then handed to the service with startId 2.
        assertTrue(shown().findViewById(id).performClick());
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
    }

    private void systemSetsVolume(int stream, int volume) {
        audio().setStreamVolume(stream, volume, 0);
        // Changing the shadow volume alone notifies nobody. notifyChange on the stream's Settings
        // URI tells any registered observer, as a change made by the system would, and idle runs
        // its callback.
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS[stream]), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenPostsTheOngoingNotificationWithTheVolumeAndStartsTheService() {
        audio().setStreamVolume(STREAM_MUSIC, 7, 0);
        Robolectric.buildActivity(VolumeActivity.class).setup();

        Notification notification = postedNotification();
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.notification_big_view, notification.bigContentView.getLayoutId());
        // Both the collapsed and the expanded view use the big layout.
        assertEquals(R.layout.notification_big_view, notification.contentView.getLayoutId());
        // 7 of 15, truncated.
        assertEquals("46%", text(R.id.textViewNotificationVolumeValue));
        assertEquals(VolumeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withTheSettingOffNothingIsPostedOrStarted() {
        new VolumePrefs(app).setNotificationBarActive(false);
        Robolectric.buildActivity(VolumeActivity.class).setup();

        // No notification of any id may be posted while the setting is off.
        assertEquals(0, notifications().size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void plusMinusMuteAndABarSetTheStreamVolume() {
        // The shadow's maximum becomes 30, so steps, bar slots and percentages are checked against
        // a scale other than the default 15.
        shadowOf(audio()).setStreamMaxVolume(30);
        audio().setStreamVolume(STREAM_MUSIC, 14, 0);
        VolumeService service = openApp();

        tap(service, R.id.buttonPlus);
        // One tap on plus raises the volume by exactly one step, from 14 to 15.
        assertEquals(15, audio().getStreamVolume(STREAM_MUSIC));
        tap(service, R.id.buttonMinus);
        tap(service, R.id.buttonMinus);
        assertEquals(13, audio().getStreamVolume(STREAM_MUSIC));
        // Slot 5 of 15 bars is a third of 30.
        tap(service, R.id.imageViewVolume5);
        assertEquals(10, audio().getStreamVolume(STREAM_MUSIC));
        // 10 of 30 is 33.3%, which shows as 33%.
        assertEquals("33%", text(R.id.textViewNotificationVolumeValue));
        tap(service, R.id.buttonMute);
        assertEquals(0, audio().getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void swapCyclesTheNotificationStream() {
        audio().setStreamVolume(STREAM_RING, 5, 0);
        VolumeService service = openApp();
        VolumePrefs prefs = new VolumePrefs(app);

        // The first swap moves from music to ring. 5 of ring's maximum of 7 is 71.4%, which shows
        // as 71%.
        tap(service, R.id.buttonSwapStream);
        assertEquals(STREAM_RING, prefs.getNotificationStream());
        assertEquals("Ringtone", text(R.id.textViewNotificationVolumeLabel));
        assertEquals("71%", text(R.id.textViewNotificationVolumeValue));
        // A second swap returns from ring to media.
        tap(service, R.id.buttonSwapStream);
        assertEquals("Media", text(R.id.textViewNotificationVolumeLabel));

        prefs.setNotificationStream(AudioManager.STREAM_NOTIFICATION);
        // Starting from the notification stream, a swap lands on system.
        tap(service, R.id.buttonSwapStream);
        assertEquals("System", text(R.id.textViewNotificationVolumeLabel));
    }

    @Test
    public void aProfileShortcutAppliesTheProfileAndRepostsTheNotification() {
        audio().setStreamVolume(STREAM_MUSIC, 9, 0);
        VolumeService service = openApp();
        // Normal, Vibrate, Silent.
        assertEquals("Silent", text(R.id.textViewProfile3));

        // Tapping the third shortcut applies silent. The ringer becomes silent, music is muted,
        // and the reposted view shows 0%.
        tap(service, R.id.layoutProfile3);

        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertEquals(0, audio().getStreamVolume(STREAM_MUSIC));
        assertEquals("0%", text(R.id.textViewNotificationVolumeValue));
    }

    @Test
    public void aVolumeChangeElsewhereRepostsTheNotification() {
        openApp();

        systemSetsVolume(STREAM_MUSIC, 12);

        // 12 of 15 is exactly 80%.
        assertEquals("80%", text(R.id.textViewNotificationVolumeValue));
    }

    @Test
    public void afterASwapTheNewStreamIsKeptCurrent() {
        audio().setStreamVolume(STREAM_MUSIC, 7, 0);
        audio().setStreamVolume(STREAM_RING, 3, 0);
        VolumeService service = openApp();
        // After the swap the notification follows ring, so the ring change below has to be
        // observed and shown.
        tap(service, R.id.buttonSwapStream);

        // The ring volume takes the value music had.
        systemSetsVolume(STREAM_RING, 7);

        // 7 of ring's maximum of 7 is 100%.
        assertEquals("100%", text(R.id.textViewNotificationVolumeValue));
    }

    @Test
    public void newFeatureNotificationOpensTheAutoProfiles() throws Exception {
        // Called directly, with no activity or service involved.
        new NotificationManager(app).showAutoProfileNewFeatureNotification();

        Notification notification = notifications().getNotification(NotificationManager.NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID);
        // The auto-cancel flag removes the notification once it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Sending the content intent records the activity start on the shadow application, so it
        // can be read back and built.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoProfilesActivity.class.getName(), open.getComponent().getClassName());
        AutoProfilesActivity activity = Robolectric.buildActivity(AutoProfilesActivity.class, open).setup().get();
        // The activity opened from the notification shows a tab for each of the five default
        // profiles.
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.layoutProfilesSelector)).getChildCount());
    }
}
