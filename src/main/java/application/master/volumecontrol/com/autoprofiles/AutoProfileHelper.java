/*
 * Shared static helpers for auto profiles: they build the display strings for a profile, apply a
 * profile to the device's audio settings and check whether it matches the current state. Volumes
 * are stored as raw stream indices and turned into percentages only for display. activateProfile
 * writes the volumes and ringer mode, removes overdue temporary profiles from ProfilesData, then
 * calls every registered observer except the one that asked for the activation.
 */
package application.master.volumecontrol.com.autoprofiles;

import android.content.Context;
import android.media.AudioManager;
import android.text.format.DateUtils;

import application.master.volumecontrol.com.AudioManagerWrapper;
import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.data.Profile;
import application.master.volumecontrol.com.data.ProfilesData;
import application.master.volumecontrol.com.data.Trigger;
import application.master.volumecontrol.com.data.VolumePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class AutoProfileHelper {

    /**
     * Adds one clause for each field that is set, with the ringer mode first and then the ring,
     * media, notification and system volumes. A comma goes before a volume clause only when the
     * string has already grown past the prefix. For example, with the ringer mode unset, ring at 7
     * of 7 and media at 0, the result is "prefix 100% <ring label>, 0% <media label>". A profile
     * with every field unset returns just the prefix.
     */
    public static String getChangesString(Context context, Profile profile) {
        String defaultString = context.getString(R.string.auto_profile_change_prefix);
        String changesString = defaultString;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The ringer clause never adds a comma, because it is always first.
        if (profile.getRingerProfile() != Profile.NO_CHANGE) {
            changesString += " " + getRingerProfileString(context, profile.getRingerProfile()) + " " + context.getString(R.string.ringer_profile);
        }
        if (profile.getRingerVolume() != Profile.NO_CHANGE) {
            changesString += ((changesString.equals(defaultString) ? "" : ",") + " " + getPercentageForVolume(audioManager, profile.getRingerVolume(), AudioManager.STREAM_RING) + "% " + context.getString(R.string.auto_profile_riger_volume_change));
        }
        if (profile.getMediaVolume() != Profile.NO_CHANGE) {
            changesString += ((changesString.equals(defaultString) ? "" : ",") + " " + getPercentageForVolume(audioManager, profile.getMediaVolume(), AudioManager.STREAM_MUSIC) + "% " + context.getString(R.string.auto_profile_media_volume_change));
        }
        if (profile.getNotificationVolume() != Profile.NO_CHANGE) {
            changesString += ((changesString.equals(defaultString) ? "" : ",") + " " + getPercentageForVolume(audioManager, profile.getNotificationVolume(), AudioManager.STREAM_NOTIFICATION) + "% " + context.getString(R.string.auto_profile_notifications_volume_change));
        }

        if (profile.getSystemVolume() != Profile.NO_CHANGE) {
            changesString += ((changesString.equals(defaultString) ? "" : ",") + " " + getPercentageForVolume(audioManager, profile.getSystemVolume(), AudioManager.STREAM_SYSTEM) + "% " + context.getString(R.string.auto_profile_system_volume_change));
        }

        return changesString;
    }

    /**
     * Truncates rather than rounds. For example, index 2 on a stream whose maximum is 7 gives
     * 28.57, returned as 28.
     */
    private static int getPercentageForVolume(AudioManager audioManager, int volume, int streamType) {
        return (int) ((float) volume / audioManager.getStreamMaxVolume(streamType) * 100f);
    }

    public static String getRingerProfileString(Context context, int ringerMode) {
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                return context.getString(R.string.ringer_profile_normal);
            case AudioManager.RINGER_MODE_SILENT:
                return context.getString(R.string.ringer_profile_silent);

            case AudioManager.RINGER_MODE_VIBRATE:
                return context.getString(R.string.ringer_profile_vibrate);
        }

        // Unknown modes, including Profile.NO_CHANGE, give an empty string.
        return "";
    }

    /**
     * Shared across the process. An observer stays in the list until
     * removeProfileActivateObserver is called with the same object.
     */
    public static List<Observer> observerList = new ArrayList<>();

    /**
     * Duplicates are not checked, so an observer added twice is updated twice per activation.
     */
    public static void addProfileActivateObserver(Observer observer) {
        observerList.add(observer);
    }

    public static void removeProfileActivateObserver(Observer observer) {
        observerList.remove(observer);
    }

    /**
     * Only fields that are not Profile.NO_CHANGE are applied: the volumes in the order ring, music,
     * notification, system, then the ringer mode.
     */
    public static void activateProfile(Context context, Profile profile, Observer sender) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volumes go through the wrapper, but the ringer mode below is set on the AudioManager
        // directly.
        AudioManagerWrapper audioManagerWrapper = new AudioManagerWrapper(audioManager, null);
        if (profile.getRingerVolume() != Profile.NO_CHANGE) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_RING, profile.getRingerVolume());
        }
        if (profile.getMediaVolume() != Profile.NO_CHANGE) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_MUSIC, profile.getMediaVolume());
        }
        if (profile.getNotificationVolume() != Profile.NO_CHANGE) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_NOTIFICATION, profile.getNotificationVolume());
        }

        if (profile.getSystemVolume() != Profile.NO_CHANGE) {
            audioManagerWrapper.setStreamVolume(AudioManager.STREAM_SYSTEM, profile.getSystemVolume());
        }
        switch (profile.getRingerProfile()) {
            case Profile.NO_CHANGE:
                break;
            default:
                audioManager.setRingerMode(profile.getRingerProfile());
                // Silent and vibrate also mute media when the setting asks for it, unless the
                // profile sets a media volume of its own.
                if (profile.getRingerProfile() != AudioManager.RINGER_MODE_NORMAL && profile.getMediaVolume() == Profile.NO_CHANGE
                        && new VolumePrefs(context).isShouldMuteMediaOnSilentVibrate()) {
                    audioManagerWrapper.setStreamVolume(AudioManager.STREAM_MUSIC, 0);
                }
                break;
        }
        // Overdue temporary profiles are removed after the audio changes and before any observer
        // is notified.
        ProfilesData profilesData = ProfilesData.getInstance(context);
        profilesData.removeTempProfilesOverDue();
        // The sender is skipped by identity, so the caller that started the activation is not
        // notified of its own change. update gets nulls and carries no data. The shared list is
        // iterated directly, so an observer must not add or remove observers from inside update.
        for (Observer observer : observerList) {
            if (observer != sender) {
                observer.update(null, null);
            }
        }
    }

    /**
     * Returns the no-schedule text both when there is no trigger and when no day is selected.
     * Selected days are joined with ", " in index order, with labels taken from i + 1 as on the
     * edit screen. For example, days[1] and days[2] set give the Monday and Tuesday short names.
     */
    public static String getScheduleString(Context context, Profile profile) {
        String noTriggerScheduled = context.getString(R.string.profiles_view_scheduled_no_auto);
        Trigger trigger = profile.getTriger();
        if (trigger == null) {
            return noTriggerScheduled;
        }
        String daysString = "";
        boolean[] days = trigger.getDays();
        // The days are labelled through the Android DateUtils class imported here, while the time
        // is formatted by the app's own DateUtils, which is why that one is fully qualified.
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                if (!daysString.equals("")) {
                    daysString += ", ";
                }
                daysString += DateUtils.getDayOfWeekString(i + 1, DateUtils.LENGTH_MEDIUM);
            }
        }

        if (daysString.equals("")) {
            return noTriggerScheduled;
        }
        return context.getString(R.string.profiles_view_scheduled, application.master.volumecontrol.com.DateUtils.getFormatedTime(context, trigger.getHour(), trigger.getMinutes(), false), daysString);
    }

    /**
     * The next-profile line of the main screen and the notification: the profile's name and when
     * it next runs.
     */
    public static String getNextProfileString(Context context, Profile profile) {
        return context.getString(R.string.next_auto_profile, profile.getName(), application.master.volumecontrol.com.DateUtils.getFormatedTime(context, true,
                ProfilesData.getInstance(context).getProfileNextAlertTime(profile).getTimeInMillis()));
    }

    /**
     * True only when every field that is set equals the current device state. Raw volume indices
     * are compared, not percentages. A profile with every field Profile.NO_CHANGE counts as active.
     */
    public static boolean isActiveProfile(Context context, Profile profile) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (profile.getRingerVolume() != Profile.NO_CHANGE && profile.getRingerVolume() != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
            return false;
        }

        if (profile.getMediaVolume() != Profile.NO_CHANGE && profile.getMediaVolume() != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            return false;
        }
        if (profile.getNotificationVolume() != Profile.NO_CHANGE && profile.getNotificationVolume() != audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) {
            return false;
        }
        if (profile.getSystemVolume() != Profile.NO_CHANGE && profile.getSystemVolume() != audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)) {
            return false;
        }
        // The ringer mode is checked last, after all four volume indices have matched.
        if (profile.getRingerProfile() != Profile.NO_CHANGE && profile.getRingerProfile() != audioManager.getRingerMode()) {
            return false;
        }
        return true;
    }
}
