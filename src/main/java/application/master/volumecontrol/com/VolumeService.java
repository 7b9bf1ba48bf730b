/*
 * Runs as a started service that keeps a volume and ringer notification in step with the device
 * and carries out the actions sent from it. onStartCommand matches the intent action to a volume
 * step, mute, absolute volume, ringer mode, stream swap or profile change, applied to the stream
 * stored in VolumePrefs. Afterwards it may open the temporary profile activity and rebuild the
 * notification. Three listeners also rebuild the notification: a settings observer, a headset and
 * SCO receiver, and a profile activation observer. All three are registered in onCreate and
 * removed in onDestroy. onCreate must run first, because it sets volumePref, which the other paths
 * read.
 */
package application.master.volumecontrol.com;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import application.master.volumecontrol.com.analytics.Analytics;
import application.master.volumecontrol.com.autoprofiles.AutoProfileHelper;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.VolumePrefs;

import java.util.Observable;
import java.util.Observer;

public class VolumeService extends Service {

	public static final String ACTION_MEDIA_SOUND_ENHANCE = "ACTION_MEDIA_SOUND_ENHANCE";
	public static final String ACTION_MEDIA_SOUND_DECREASE = "ACTION_MEDIA_SOUND_DECREASE";
	public static final String ACTION_MEDIA_SOUND_MUTE = "ACTION_MEDIA_SOUND_MUTE";
	public static final String ACTION_MEDIA_SOUND_VOLUME = "ACTION_MEDIA_SOUND_VOLUME";
	public static final String ACTION_MEDIA_PROFILE_VIBRATE = "ACTION_MEDIA_PROFILE_VIBRATE";
	public static final String ACTION_MEDIA_PROFILE_SOUND = "ACTION_MEDIA_PROFILE_SOUND";
	public static final String ACTION_MEDIA_PROFILE_MUTE = "ACTION_MEDIA_PROFILE_MUTE";
	public static final String ACTION_PROFILE_CHANGE = "ACTION_PROFILE_CHANGE";
	public static final String ACTION_SWAP_STREAM = "ACTION_SWAP_STREAM";

	public static final String EXTRA_PROFILE_CHANGE_ID = "EXTRA_PROFILE_CHANGE_ID";
	public static final String EXTRA_STREAM_VOLUME = "EXTRA_STREAM_VOLUME";
	public static final String EXTRA_VISIBLE_BARS = "EXTRA_VISIBLE_BARS";

	/**
	 * These hold the last seen volume of the shown stream and the last ringer mode. The settings
	 * observer compares against them so it refreshes the notification only when one of them really
	 * changed.
	 */
	private int lastVolume = 0;
	private int lastRingerMode;

	private VolumePrefs volumePref;
	private static final String TAG = "VolumeService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Listens for changes in system settings and accordingly updates the
	 * Notification Panel.
	 */

	ContentObserver contentObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The observer fires for changes to any Settings.System key, so the current volume and
			// ringer mode are read and compared before any work is done.
			AudioManager audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			boolean needUpdate = false;

			if (lastVolume != audioManager
					.getStreamVolume(volumePref.getNotificationStream())) {
				lastVolume = audioManager.getStreamVolume(volumePref
						.getNotificationStream());
				Log.d(TAG, "Media volume changed: " + lastVolume);
				needUpdate = true;
			}

			if (lastRingerMode != audioManager.getRingerMode()) {
				lastRingerMode = audioManager.getRingerMode();
				Log.d(TAG, "Ringer mode changed: " + audioManager.getRingerMode());
				needUpdate = true;
			}
            else {
                Log.d(TAG, "Media volume didnt changed");
            }

			if (needUpdate) {
				// A fresh VolumePrefs is read here so that a change to the notification bar
				// setting since onCreate is seen.
				VolumePrefs prefs = new VolumePrefs(getApplicationContext());
				if (prefs.isNotificationBarActive()) {
					NotificationManager notifyManager = new NotificationManager(
							getApplicationContext());
					notifyManager.createNotification();
				}

			}
		}
	};

	/**
	 * Handed to AutoProfileHelper both as a registered observer and when this service activates a
	 * profile; each update rebuilds the notification.
	 */
	private Observer profileActiveObserver = new Observer() {

		@Override
			public void update(Observable observable, Object data) {
				// Create Notification
				NotificationManager notifyManager = new NotificationManager(
						getApplicationContext());
				notifyManager.createNotification();

			}
		};

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {
		super.onCreate();
		AutoProfileHelper.addProfileActivateObserver(profileActiveObserver);

		// Registering with descendants set to true covers every Settings.System key. A failure is
		// logged, and the service carries on without this listener.
		try {
			getApplicationContext()
					.getContentResolver()
					.registerContentObserver(android.provider.Settings.System.CONTENT_URI,
							true, contentObserver);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

		AudioManager audioManager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		volumePref = new VolumePrefs(getApplicationContext());
		// Seeding the last values means a settings change that leaves them as they were does not
		// trigger a notification refresh.
		lastVolume = audioManager.getStreamVolume(volumePref
				.getNotificationStream());
		lastRingerMode = audioManager.getRingerMode();

		IntentFilter audioChangeFilter = new IntentFilter(
				AudioManager.ACTION_HEADSET_PLUG);
		audioChangeFilter
				.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

		registerReceiver(updateViewsReceiver, audioChangeFilter);

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		boolean updateNotification = false, showProfileDialog = false;
		// Restarts under START_STICKY may deliver a null intent, and an intent may arrive without
		// an action; both cases skip straight to the return.
		if (intent != null && intent.getAction() != null) {
			AudioManager audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			AudioManagerWrapper wrapper = new AudioManagerWrapper(
					audioManager, volumePref);
			// Saving current ringer mode
			int ringerMode = audioManager.getRingerMode();

			// Updating mode according to action
			if (intent.getAction().equals(ACTION_MEDIA_SOUND_ENHANCE)) {
				sendMediaAnalytics("inc");
				// Steps the shown stream one unit up from its current level. ENHANCE, DECREASE and
				// MUTE set neither flag, so the dialog and notification blocks below do not run
				// for them.
				wrapper.setStreamVolume(volumePref.getNotificationStream(),
						audioManager.getStreamVolume(volumePref.getNotificationStream()) + 1);
			} else if (intent.getAction().equals(ACTION_MEDIA_SOUND_DECREASE)) {
				sendMediaAnalytics("dec");
				wrapper.setStreamVolume(volumePref.getNotificationStream(),
						audioManager.getStreamVolume(volumePref.getNotificationStream()) - 1);
			} else if (intent.getAction().equals(ACTION_MEDIA_SOUND_MUTE)) {
				sendMediaAnalytics("mute");
				wrapper.setStreamVolume(volumePref.getNotificationStream(),
						0);
			} else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_VIBRATE)) {
				sendProfileAnalytics("vibrate");
				// Ringer changes set both flags, so further down, the mode saved before this
				// branch ran is handed to TemporaryProfileFakeActivity.
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				updateNotification = true;
				showProfileDialog = true;
			} else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_SOUND)) {
				sendProfileAnalytics("ringer");
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				updateNotification = true;
				showProfileDialog = true;
			} else if (intent.getAction().equals(ACTION_MEDIA_PROFILE_MUTE)) {
				sendProfileAnalytics("mute");
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				updateNotification = true;
				showProfileDialog = true;
			} else if (intent.getAction().equals(ACTION_MEDIA_SOUND_VOLUME)) {
				// Setting new media volume according to request
				int newVolumeValue = intent.getIntExtra(EXTRA_STREAM_VOLUME, 0);
                int maxVolumeBars = intent.getIntExtra(EXTRA_VISIBLE_BARS, 0);
                sendProfileAnalytics("change_volume_" + newVolumeValue);
                // Maps a bar index to a stream level. With a maximum of 15, a value of 3 and 5
                // bars, this gives 15 * (3 / 5.0) = 9.0, truncated to 9. The double cast stops 3 /
                // 5 from being integer division that gives 0. If EXTRA_VISIBLE_BARS is missing,
                // the divisor is 0: a non-zero value then gives Infinity, which the int cast turns
                // into Integer.MAX_VALUE, while a value of 0 gives NaN, which becomes 0.
                int vol = (int)(audioManager.getStreamMaxVolume(volumePref.getNotificationStream()) * ((double) newVolumeValue/maxVolumeBars));
				wrapper.setStreamVolume(volumePref.getNotificationStream(),vol);
                updateNotification = true;

			}
            else if (intent.getAction().equals(ACTION_SWAP_STREAM)) {
                swapNotificationStream();
                // The observer compares against the shown stream, so it restarts from its volume.
                lastVolume = audioManager.getStreamVolume(volumePref.getNotificationStream());
                updateNotification = true;
                // Logs the stream id after the swap, that is, the stream now shown.
                Analytics.sendAnalyticsEvent(getApplicationContext(), null, "notification", "swap_stream", "stream_" + volumePref.getNotificationStream());
            }
			else if (intent.getAction().equals(ACTION_PROFILE_CHANGE)) {
                // A missing extra gives id 0. changeProfile logs a warning and changes nothing
                // when no profile has that id.
                int profileId = intent.getIntExtra(EXTRA_PROFILE_CHANGE_ID, 0);
				changeProfile(profileId);
				showProfileDialog = true;
				updateNotification = true;
			}

			// Show Activity
			if (showProfileDialog) {
				// Creating profile from previous mode and opening the temporary profile activity if needed
				Profile profile = new Profile();
				// ringerMode was read before any branch changed it, so this profile holds the mode
				// that was in force before the action.
				profile.setRingerProfile(ringerMode);
				TemporaryProfileFakeActivity.openIfShould(
						getApplicationContext(), profile);
			}
			// Creating Notification
			if (updateNotification) {
				NotificationManager notifyManager = new NotificationManager(
						getApplicationContext());
				notifyManager.createNotification();

			}

		}

		// Asks the system to recreate the service after it is killed. Such a restart may carry a
		// null intent, which the check above handles.
		return START_STICKY;
	}

	private void changeProfile(int id) {
		ProfilesData profilesData = ProfilesData.getInstance(getApplicationContext());
		Profile profile = profilesData.getProfile(id);
		// An unknown id only logs a warning, so no analytics event is sent and no profile is
		// activated.
		if (profile != null) {
            Analytics.sendAnalyticsEvent(getApplicationContext(), null, "notification", "change_profile", profile.getName());
           AutoProfileHelper.activateProfile(
                    getApplicationContext(), profile, profileActiveObserver);
		} else {
            Log.w(TAG, "changeProfile: no profile found " + id);
        }
	}

    /**
     * Cycles the shown stream: NOTIFICATION goes to SYSTEM, SYSTEM and RING go to MUSIC, and MUSIC
     * goes to RING. After the first swaps it therefore alternates between MUSIC and RING. Any
     * other stream keeps its value but is still written back.
     */
    private void swapNotificationStream() {
        int stream = volumePref.getNotificationStream();
        switch (stream) {
            case AudioManager.STREAM_NOTIFICATION:
                stream = AudioManager.STREAM_SYSTEM;
                break;
            case AudioManager.STREAM_SYSTEM:
            case AudioManager.STREAM_RING:
                stream = AudioManager.STREAM_MUSIC;
                break;
            case AudioManager.STREAM_MUSIC:
                stream = AudioManager.STREAM_RING;
                break;
        }
        volumePref.setNotificationStream(stream);
    }



	/**
	 * Listens for headset plug and SCO audio state changes and accordingly
	 * updates the Notification Panel.
	 */
	private BroadcastReceiver updateViewsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            // Rebuilds the notification on every matching broadcast, without comparing against the
            // saved values.
            new NotificationManager(context).createNotification();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		AutoProfileHelper.removeProfileActivateObserver(profileActiveObserver);
		// Each unregister sits in its own try, so a failure in one still lets the other run.
		try {
            getApplicationContext().getContentResolver()
					.unregisterContentObserver(contentObserver);
		} catch (Exception e) {
            Log.e(TAG, "", e);
        }
		try {
			unregisterReceiver(updateViewsReceiver);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

    /**
     * Both helpers file events under the notification category, with media or profile as the
     * action and the given label.
     */
    private void sendMediaAnalytics(String label) {
        Analytics.sendAnalyticsEvent(getApplicationContext(), null, "notification", "media", label);
    }

    private void sendProfileAnalytics(String label) {
        Analytics.sendAnalyticsEvent(getApplicationContext(), null, "notification", "profile", label);
    }
}
