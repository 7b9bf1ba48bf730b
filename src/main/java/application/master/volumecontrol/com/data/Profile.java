/*
 * Holds one sound profile: a ringer mode, four stream volumes, an enabled flag, an optional
 * Trigger with a time of day and weekday flags, an id, an icon key, and flags for temporary use
 * and for showing in the notification. NO_CHANGE in a mode or volume field marks a setting to
 * leave as it is. The no-argument constructor puts NO_CHANGE in all five. isScheduled reads the
 * trigger's weekday flags. The percentage methods scale a stored volume against the device maximum
 * for a stream, which they read from AudioManager.
 */
package application.master.volumecontrol.com.data;

import android.content.Context;
import android.media.AudioManager;

import java.io.Serializable;

public class Profile implements Serializable {

	/**
	 * Sentinel value for the ringer mode and volume fields, meaning leave that setting unchanged;
	 * -999 is negative, so no real level takes it.
	 */
	public static final int NO_CHANGE = -999;
	private String name;
	/**
	 * In the profiles that ProfilesData builds, this is an AudioManager RINGER_MODE_* value or
	 * NO_CHANGE.
	 */
	private int ringerProfile;
	private int mediaVolume;
	private int ringerVolume;
	private int notificationVolume;
	private int systemVolume;
	private boolean enabled;
	/**
	 * May be null; isScheduled and ProfilesData.getProfileNextAlertTime both treat a null trigger
	 * as never firing.
	 */
	private Trigger triger;

	/**
	 * Epoch milliseconds; ProfilesData.removeTempProfilesOverDue deletes a temporary profile once
	 * this is at or before now, so the default 0 makes an unset temporary profile overdue at the
	 * first check.
	 */
	private long dueTime = 0;
	/**
	 * Identity used by ProfilesData for lookup, save and delete; it stays 0 until ProfilesData
	 * assigns one from its counter.
	 */
	private int id;
	private String iconId;
	private boolean temporary;
	private boolean showInNotification;

	public Profile(String name, int ringerProfile, int mediaVolume, int ringerVolume, int notificationVolume, int systemVolume, boolean enabled) {
		this.name = name;
		this.ringerProfile = ringerProfile;
		this.mediaVolume = mediaVolume;
		this.ringerVolume = ringerVolume;
		this.notificationVolume = notificationVolume;
		this.systemVolume = systemVolume;
		this.enabled = enabled;
	}

	public Profile() {
		this("", NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, NO_CHANGE, true);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRingerProfile() {
		return ringerProfile;
	}

	public void setRingerProfile(int ringerProfile) {
		this.ringerProfile = ringerProfile;
	}

	public int getMediaVolume() {
		return mediaVolume;
	}

	public void setMediaVolume(int mediaVolume) {
		this.mediaVolume = mediaVolume;
	}

	public int getRingerVolume() {
		return ringerVolume;
	}

	public void setRingerVolume(int ringerVolume) {
		this.ringerVolume = ringerVolume;
	}

	public int getNotificationVolume() {
		return notificationVolume;
	}

	public void setNotificationVolume(int notificationVolume) {
		this.notificationVolume = notificationVolume;
	}

	public int getSystemVolume() {
		return systemVolume;
	}

	public void setSystemVolume(int systemVolume) {
		this.systemVolume = systemVolume;
	}

	public Trigger getTriger() {
		return triger;
	}

	public void setTriger(Trigger triger) {
		this.triger = triger;
	}

	@Override
	public String toString() {
		return "Profile{" +
				"name='" + name + '\'' +
				", ringerProfile=" + ringerProfile +
				", mediaVolume=" + mediaVolume +
				", ringerVolume=" + ringerVolume +
				", notificationVolume=" + notificationVolume +
				", systemVolume=" + systemVolume +
				", enabled=" + enabled +
				", triger=" + triger +
				", dueTime=" + dueTime +
				", id=" + id +
				", iconId=" + iconId +
				", temporary=" + temporary +
				'}';
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public long getDueTime() {
		return dueTime;
	}

	public void setDueTime(long time) {
		this.dueTime = time;
	}

	/**
	 * True only if the trigger has at least one weekday set; a trigger whose seven flags are all
	 * false, as on the device profiles, counts as unscheduled.
	 */
	public boolean isScheduled() {
		if (triger == null) return false;
		for (boolean day : triger.getDays()) {
			if (day) return true;
		}
		return false;
	}

	public int getRingerVolumePercentage(Context context) {
		return getStreamVolumePercentage(context, getRingerVolume(), AudioManager.STREAM_RING);
	}

	/**
	 * The stream maximum is held as a float, so the division is not integer division and the cast
	 * truncates: volume 5 with max 7 gives 71.42, which becomes 71. A NO_CHANGE volume goes
	 * through unchecked, e.g. -999 with max 15 gives -6660.
	 */
	private int getStreamVolumePercentage(Context context, int volume, int stream) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float max = audioManager.getStreamMaxVolume(stream);
		return (int) ((volume / max) * 100);
	}

	public int getMediaVolumePercentage(Context context) {
		return getStreamVolumePercentage(context, getMediaVolume(), AudioManager.STREAM_MUSIC);
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getIconId() {
		return iconId;
	}

	public void setShowInNotification(boolean showInNotification) {
		this.showInNotification = showInNotification;
	}

	public boolean isShowInNotification() {
		return showInNotification;
	}
}
