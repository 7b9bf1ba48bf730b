/*
 * Typed getters and setters over one SharedPreferences file named by PREFS_NAME, one key per
 * setting, each getter giving its own default when the key is unset. Most setters write with
 * commit, which is synchronous. The tabbed-stream, theme and purchase setters use apply, which
 * writes in the background. The two notification view visibility keys are built from a shared
 * prefix and a numeric view id.
 */
package application.master.volumecontrol.com.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class VolumePrefs {

	private static final String PREFS_NAME_LAST_VERSION_CODE = "PREFS_NAME_LAST_VERSION_CODE";
	private static final String PREF_NAME_PLY_SOUND_ON_UPDATE = "soundOnUpdate";
	private static final String PREF_NAME_RUN_ON_START_UP = "onStartUpActive";
	private static final String PREF_NAME_NOTIFICATION_ACTIVE = "notificationBarActive";
	/**
	 * Public so code elsewhere can use the same key; getLastRingerVolume reads it.
	 */
	public static final String PREFS_NAME_LAST_RINGER_VOLUME = "last_ringer_volume";
	/**
	 * Name of the preferences file; changing it starts every setting over at its default.
	 */
	public static final String PREFS_NAME = "YavjiSoundControlPrefs";
	/**
	 * Joined with a VIEW_OPTION id to form the key, e.g. id 5 gives "viewOptionVisible5".
	 */
	private static final String VIEW_OPTION_PREF_PREFIX = "viewOptionVisible";
	/**
	 * These ids are part of stored key names, so changing a value loses the visibility already
	 * saved under the old key.
	 */
	public static final int VIEW_OPTION_MEDIA_ID = 0;
	public static final int VIEW_OPTION_RINGER_ID = 1;
	public static final int VIEW_OPTION_PROFILE_ID = 2;
	public static final int VIEW_OPTION_NOTIFICATION_ID = 3;
	public static final int VIEW_OPTION_SYSTEM_ID = 4;
	public static final int VIEW_OPTION_NOTIFICATION_PROFILE_ID = 5;
	public static final int VIEW_OPTION_AUTO_NOTIFICATION_PROFILE_ID = 6;
	public static final int VIEW_OPTION_NEXT_PROFILE_ID = 7;
	private static final String TAG = "VolumePrefs";
	private static final String PREF_NAME_TIMES_APP_OPENED = "PREF_NAME_TIMES_APP_OPENED";
	private static final String PREFS_NAME_NOTIFICATION_STREAM = "PREFS_NAME_NOTIFICATION_STREAM";
    private static final String PREFS_NAME_SHOW_TEMP_PROFILE = "PREFS_NAME_SHOW_TEMP_PROFILE";
	private static final String PREFS_NAME_MUTE_OF_SILENT_VIBRATE = "PREFS_NAME_MUTE_OF_SILENT_VIBRATE";
	private static final String PREFS_NAME_TABBED_STREAM_SELECTED = "PREFS_NAME_TABBED_STREAM_SELECTED";
	private static final String PREFS_NAME_CROSS_PROMOTION_CHOSEN = "PREFS_NAME_CROSS_PROMOTION_CHOSEN";
	private static final String PREFS_NAME_THEME = "PREFS_NAME_THEME";
	private static final String PREFS_NAME_PRO_PURCHASED = "PREFS_NAME_PRO_PURCHASED";
    /**
     * Protected so that subclasses can read or write keys of their own in the same file.
     */
    protected SharedPreferences preferences;

	public VolumePrefs(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Defaults to true, so the setting is on until it is stored as false.
	 */
	public boolean isOnStartUpActive() {
		return preferences.getBoolean(PREF_NAME_RUN_ON_START_UP, true);
	}

	public void setOnStartUpActive(boolean active) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_NAME_RUN_ON_START_UP, active);
		editor.commit();
	}

	public boolean isPlaySoundOnUpdate() {
		return preferences.getBoolean(PREF_NAME_PLY_SOUND_ON_UPDATE, false);
	}

	public void setPlaySoundOnUpdate(boolean playSound) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREF_NAME_PLY_SOUND_ON_UPDATE, playSound);
		editor.commit();
	}

    public void setNotificationBarActive(boolean active) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_NAME_NOTIFICATION_ACTIVE, active);
        editor.commit();
    }

   /**
    * Reads the current count and writes it back plus one: a stored 4 becomes 5, and the first call
    * stores 1.
    */
   public void incAppOpen() {
       SharedPreferences.Editor editor = preferences.edit();
       editor.putInt(PREF_NAME_TIMES_APP_OPENED, getAppOpenTimes() + 1);
       editor.commit();
   }

    public int getAppOpenTimes() {
        return preferences.getInt(PREF_NAME_TIMES_APP_OPENED, 0);
    }

	/**
	 * Defaults to true when never set.
	 */
	public boolean isNotificationBarActive() {
		return preferences.getBoolean(PREF_NAME_NOTIFICATION_ACTIVE, true);
	}

	/**
	 * Both notification view flags default to visible.
	 */
	public boolean isNotificationProfileViewVisible() {
		return preferences.getBoolean(VIEW_OPTION_PREF_PREFIX + VIEW_OPTION_NOTIFICATION_PROFILE_ID, true);
	}

	public void setNotificationProfileViewVisible(boolean visible) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(VIEW_OPTION_PREF_PREFIX + VIEW_OPTION_NOTIFICATION_PROFILE_ID, visible);
		editor.commit();
	}

	public boolean isNotificationAutoProfileViewVisible() {
		return preferences.getBoolean(VIEW_OPTION_PREF_PREFIX + VIEW_OPTION_AUTO_NOTIFICATION_PROFILE_ID, true);
	}

	public void setNotificationAutoProfileViewVisible(boolean visible) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(VIEW_OPTION_PREF_PREFIX + VIEW_OPTION_AUTO_NOTIFICATION_PROFILE_ID, visible);
		editor.commit();
	}

	/**
	 * The caller chooses the value returned when nothing has been stored.
	 */
	public int getLastRingerVolume(int defaultVolume) {
		return preferences.getInt(PREFS_NAME_LAST_RINGER_VOLUME, defaultVolume);
	}

	public void setLastVersionCode(int versionCode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_NAME_LAST_VERSION_CODE, versionCode);
		editor.commit();
	}

	public void setNotificationStream(int id) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_NAME_NOTIFICATION_STREAM, id);
		editor.commit();
	}

	/**
	 * Defaults to AudioManager.STREAM_MUSIC when no stream has been chosen.
	 */
	public int getNotificationStream() {
		return preferences.getInt(PREFS_NAME_NOTIFICATION_STREAM, AudioManager.STREAM_MUSIC);
	}

    public boolean isShowTempProfile() {
        return preferences.getBoolean(PREFS_NAME_SHOW_TEMP_PROFILE, true);
    }

    public void setShowTempProfile(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFS_NAME_SHOW_TEMP_PROFILE, enabled);
        editor.commit();
    }

	/**
	 * Defaults to true, so the option is on until it is stored as false.
	 */
	public boolean isShouldMuteMediaOnSilentVibrate() {
		return preferences.getBoolean(PREFS_NAME_MUTE_OF_SILENT_VIBRATE, true);
	}

    public void setShouldMuteMediaOnSilentVibrate(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFS_NAME_MUTE_OF_SILENT_VIBRATE, enabled);
        editor.commit();
    }

	/**
	 * Returns -1 when no value has been stored.
	 */
	public int getCrossPromotionID() {
		return preferences.getInt(PREFS_NAME_CROSS_PROMOTION_CHOSEN, -1);
	}

	/**
	 * Defaults to AudioManager.STREAM_RING.
	 */
	public int getLastSelectedTabbedStream() {
		return preferences.getInt(PREFS_NAME_TABBED_STREAM_SELECTED, AudioManager.STREAM_RING);
	}

	/**
	 * apply updates the in-memory values at once, so the getter sees the new stream right away
	 * even though the disk write happens later.
	 */
	public void setLastSelectedTabbedStream(int stream) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_NAME_TABBED_STREAM_SELECTED, stream);
		editor.apply();
	}

	public void setAppTheme(String theme) {
		preferences.edit().putString(PREFS_NAME_THEME, theme).apply();
	}

	/**
	 * Returns an empty string when no theme has been stored.
	 */
	public String getAppTheme() {
		return preferences.getString(PREFS_NAME_THEME, "");
	}

	public void setIsProPurchased(boolean purchased) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFS_NAME_PRO_PURCHASED, purchased);
		editor.apply();
	}

	/**
	 * Defaults to false until setIsProPurchased(true) is stored.
	 */
	public boolean isProPurchased() {
		return preferences.getBoolean(PREFS_NAME_PRO_PURCHASED, false);
	}
}
