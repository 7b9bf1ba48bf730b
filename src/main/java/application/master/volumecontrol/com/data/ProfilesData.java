/*
 * Singleton that keeps the profile list and stores it as one Gson JSON string in the "data"
 * SharedPreferences. The first getListOfProfiles call loads the list. If no id counter is stored
 * yet, it instead seeds two disabled daily profiles, and on either path it adds three ringer-mode
 * profiles once. Every change goes through getListOfProfiles, rewrites the whole JSON, and then
 * calls the registered listeners. Ids come from a persisted counter. The class also finds the next
 * profile due from the triggers and removes temporary profiles.
 */
package application.master.volumecontrol.com.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import application.master.volumecontrol.com.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfilesData {
    private static final String PREF_PROFILES = "profiles";
    /**
     * Key in dataPrefs that holds the whole list as JSON.
     */
    private static final String PREF_NAME_PROFILES = "PREF_NAME_PROFILES";
    private static final String TAG = "ProfilesData";
    private static final String PREF_DATA = "data";
    /**
     * Key of the next id to assign. It is written right after the first seeding, so its presence
     * means a list was saved before.
     */
    private static final String PREF_NAME_ID = "PREF_NAME_ID";
    /**
     * Unset reads as true, so the three ringer-mode profiles are added on the first load and the
     * flag is then stored as false.
     */
    private static final String PREF_NAME_NEED_TO_ADD_DEVICE_PROFILES = "PREF_NAME_NEED_TO_ADD_DEVICE_PROFILES";
    private static ProfilesData profilesData;
	/**
	 * Null until the first getListOfProfiles call; other methods read it only through that method
	 * so that the lazy load runs first.
	 */
	ArrayList<Profile> profiles;
    private final Context context;
    private final SharedPreferences dataPrefs;
    private final SharedPreferences profilesPrefs;
    /**
     * The TypeToken keeps the generic element type, so Gson rebuilds Profile objects with nested
     * Trigger objects instead of generic maps.
     */
    Type profileListType = new TypeToken<ArrayList<Profile>>() {
    }.getType();

	ArrayList<ProfilesDataListener> listeners = new ArrayList<ProfilesDataListener>();

    private ProfilesData(Context context) {
        // Holding the application context means the long-lived singleton does not keep the caller,
        // such as an activity, alive.
        this.context = context.getApplicationContext();
        dataPrefs = context.getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE);
        profilesPrefs = context.getSharedPreferences(PREF_PROFILES, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static ProfilesData getInstance(Context context) {
        if (profilesData == null) {
            profilesData = new ProfilesData(context);
        }
        return profilesData;
    }

    public ArrayList<Profile> getListOfProfiles() {
        if (profiles == null) {
            if (dataPrefs.contains(PREF_NAME_ID)) {
                loadProfilesFromPrefs();
            } else {
                //need to create the first profiles from resources
                profiles = new ArrayList<Profile>();

                Profile profile = new Profile(context.getString(R.string.auto_profile_name_night), AudioManager.RINGER_MODE_SILENT, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, true);
                profile.setTriger(new Trigger(22, 0, new boolean[] { true, true, true, true, true, true, true }));
                profile.setID(1);
                profile.setEnabled(false);
                profile.setIconId("night");
                profiles.add(profile);

                profile = new Profile(context.getString(R.string.auto_profile_name_morning), AudioManager.RINGER_MODE_NORMAL, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, true);
                profile.setTriger(new Trigger(7, 0, new boolean[] { true, true, true, true, true, true, true }));
                profile.setID(2);
                profile.setEnabled(false);
                profile.setIconId("day");
                profiles.add(profile);

                // The field is already non-null here, so the getListOfProfiles call inside
                // saveProfilesToPrefs returns this list instead of seeding again.
                saveProfilesToPrefs();

                // The counter starts at 3 because the two seeded profiles took ids 1 and 2.
                dataPrefs.edit().putInt(PREF_NAME_ID, 3).commit();
            }
            // Runs on both the load path and the seed path; its own flag limits it to once, and
            // since the list is set by now, its addProfile calls do not re-enter this block.
            addDeviceProfiles();
        }
        return profiles;
    }

    /**
     * Returns a new list, in stored order, so callers can change it without touching the stored
     * list.
     */
    public List<Profile> getListOfProfilesForNotification() {
        List<Profile> ret = new ArrayList<Profile>();

        for (Profile profile : getListOfProfiles()) {
            if (profile.isShowInNotification()) {
                ret.add(profile);
            }
        }
        return ret;
    }

    /**
     * These profiles are not enabled and have no weekday set, so getNextActiveProfile skips them.
     * Each one gets its id through addProfile, which gives 3, 4 and 5 on a fresh install. The
     * silent profile also sets media volume to 0.
     */
    private void addDeviceProfiles() {
        if (dataPrefs.getBoolean(PREF_NAME_NEED_TO_ADD_DEVICE_PROFILES, true)) {
            Profile profile = new Profile(context.getString(R.string.ringer_profile_normal), AudioManager.RINGER_MODE_NORMAL, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, false);
            profile.setTriger(new Trigger(0, 0, new boolean[]{false, false, false, false, false, false, false}));
            profile.setIconId("normal");
            profile.setShowInNotification(true);
            addProfile(profile);

            profile = new Profile(context.getString(R.string.ringer_profile_vibrate), AudioManager.RINGER_MODE_VIBRATE, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, false);
            profile.setTriger(new Trigger(0, 0, new boolean[]{false, false, false, false, false, false, false}));
            profile.setIconId("vibrate");
            profile.setShowInNotification(true);
            addProfile(profile);

            profile = new Profile(context.getString(R.string.ringer_profile_silent), AudioManager.RINGER_MODE_SILENT, 0, Profile.NO_CHANGE, Profile.NO_CHANGE, Profile.NO_CHANGE, false);
            profile.setTriger(new Trigger(0, 0, new boolean[]{false, false, false, false, false, false, false}));
            profile.setIconId("silent");
            profile.setShowInNotification(true);
            addProfile(profile);

            dataPrefs.edit().putBoolean(PREF_NAME_NEED_TO_ADD_DEVICE_PROFILES, false).apply();
        }

    }


    private void loadProfilesFromPrefs() {
        try {
            // The whole stored list is parsed in one call, so any parse error discards all of it.
            profiles = new Gson().fromJson(dataPrefs.getString(PREF_NAME_PROFILES, ""), profileListType);
        } catch (Exception e) {
            // On an exception, the list becomes empty and that empty list overwrites the stored
            // JSON.
            profiles = new ArrayList<Profile>();
            Log.e(TAG, "Error loading profile list", e);
            saveProfilesToPrefs();
        }
    }

    /**
     * Puts back a profile that already has an id at a chosen position; no new id is assigned and
     * no temporary cleanup runs. An index outside 0..size throws IndexOutOfBoundsException.
     */
    public void reAddProfile(Profile profile, int index) {
        getListOfProfiles().add(index, profile);
        saveProfilesToPrefs();
        notifyChanged();
    }

    public void addProfile(Profile profile) {
        addProfile(profile, -1);
    }

    /**
     * An index of -1 appends. The id is read from the counter, which defaults to 3, set before the
     * save so it reaches the JSON, and then the counter is incremented: a counter of 6 gives the
     * profile id 6 and stores 7.
     */
    public void addProfile(Profile profile, int index) {
        if (index == -1) {
            getListOfProfiles().add(profile);
        } else {
            getListOfProfiles().add(index, profile);
        }
        int id = dataPrefs.getInt(PREF_NAME_ID, 3);
        profile.setID(id);
        saveProfilesToPrefs();
        dataPrefs.edit().putInt(PREF_NAME_ID, id + 1).commit();
        // Adding a temporary profile deletes all other temporary ones, so after this call only the
        // new one is temporary.
        if (profile.isTemporary())
            removeOtherTempProfiles(profile);
        notifyChanged();
    }

    /**
     * Finds the entry by id, not by reference. If no entry matches, it logs and still notifies the
     * listeners.
     */
    public void deleteProfile(Profile profile) {
        ArrayList<Profile> profiles = getListOfProfiles();
        int index = getProfileIndex(profiles, profile);
        if (index >= 0) {
            profiles.remove(index);
            saveProfilesToPrefs();
        } else {
            Log.e(TAG, "Unable to find profile to delete");
        }
        notifyChanged();
    }

	/**
	 * Listeners run synchronously in the order they were added. Adding or removing a listener
	 * inside onChange changes the list during iteration, and the ArrayList iterator then throws
	 * ConcurrentModificationException.
	 */
	private void notifyChanged() {
		for (ProfilesDataListener listener : listeners) {
			listener.onChange();
		}
	}

	/**
	 * Matches by id and returns the first hit, or -1 if none.
	 */
	public int getProfileIndex(ArrayList<Profile> profiles, Profile profile) {
		for (int i = 0; i < profiles.size(); i++) {
			if (profiles.get(i).getId() == profile.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces the entry with the same id by the given object at the same position, so the list
	 * order is kept.
	 */
	public void saveProfile(Profile profile) {
		//find and save profile
        ArrayList<Profile> profiles = getListOfProfiles();
        int index = getProfileIndex(profiles, profile);
        if (index >= 0) {
            profiles.remove(index);
            profiles.add(index, profile);
            saveProfilesToPrefs();
		} else {
			Log.e(TAG, "Unable to find profile to save");
		}
        notifyChanged();
	}

    /**
     * Writes the full list every time; commit writes synchronously before returning.
     */
    private void saveProfilesToPrefs() {
        dataPrefs
                .edit()
                .putString(PREF_NAME_PROFILES,
                        new Gson().toJson(getListOfProfiles(), profileListType))
                .commit();
    }

	/**
	 * Returns the enabled profile with the earliest next alert time, or null if none has one.
	 * Because the comparison is strict, on equal times the profile earlier in the list wins.
	 */
	public Profile getNextActiveProfile() {
		long minTime = Long.MAX_VALUE;
		Profile retProfile = null;
		for (Profile profile : getListOfProfiles()) {
			if (profile.isEnabled()) {
				Calendar time = getProfileNextAlertTime(profile);
				if (time != null && time.getTimeInMillis() < minTime) {
					minTime = time.getTimeInMillis();
					retProfile = profile;
				}
			}
		}
		return retProfile;
	}

	/**
	 * Day index i is mapped to DAY_OF_WEEK i+1, so index 0 is Calendar.SUNDAY. For each set day,
	 * the calendar is moved to that weekday in the current week at hour:minute:00, pushed a week
	 * ahead if it is already past, and the earliest result is kept. Example: on Wednesday at
	 * 23:00, a 22:00 Wednesday trigger gives next Wednesday at 22:00. Returns null when the
	 * trigger is null or no day is set.
	 */
	public Calendar getProfileNextAlertTime(Profile profile) {
		Calendar minimum = null;
		Trigger trigger = profile.getTriger();
		if (trigger != null) {
			boolean[] days = trigger.getDays();
            int hour = trigger.getHour();
            int minute = trigger.getMinutes();
			Calendar now = Calendar.getInstance();
			for (int i = 0; i < days.length; i++) {
				if (days[i]) {
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_WEEK, i + 1);
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					// A time equal to now is not before now, so it stays as now instead of moving
					// a week ahead.
					if (calendar.before(now)) {
						//add week
						calendar.add(Calendar.DAY_OF_YEAR, 7);
					}
					if (minimum == null || calendar.before(minimum)) {
						minimum = calendar;
					}
					Log.d(TAG, profile.getName() + " " + calendar.getTime());
				}
			}
		}
		return minimum;
	}

	/**
	 * Matches are collected first because deleteProfile removes from the list being iterated,
	 * which would throw ConcurrentModificationException. Each deletion saves and notifies
	 * separately, so n overdue profiles cause n writes and n notifications.
	 */
	public void removeTempProfilesOverDue() {
		//find temporary profiles whose due time has passed
		ArrayList<Profile> profilesToRemove = new ArrayList<Profile>();
		for (Profile profile : getListOfProfiles()) {
			if (profile.isTemporary()) {
				long savedTime = profile.getDueTime();
				Date savedDate = new Date(savedTime);
				Date date = new Date();
				Log.d(TAG, "removeTempProfilesOverDue profile: " + savedDate + " now: " + date);
				if (savedTime <= Calendar.getInstance().getTimeInMillis()) {
					profilesToRemove.add(profile);
				}
			}
		}
		for (Profile profile : profilesToRemove) {
			deleteProfile(profile);
		}
	}

	/**
	 * Passing null deletes every temporary profile; otherwise all temporary profiles except the
	 * one with the same id are deleted.
	 */
	public void removeOtherTempProfiles(Profile toSaveProfile) {
		ArrayList<Profile> profilesToDelete = new ArrayList<Profile>();
		for (Profile profile : getListOfProfiles()) {
			if (profile.isTemporary()) {
				if (toSaveProfile == null || profile.getId() != toSaveProfile.getId()) {
					profilesToDelete.add(profile);
				}
			}
		}
        for (Profile profile : profilesToDelete) {
            deleteProfile(profile);
        }
    }

	//listener for profile list changes
	public interface ProfilesDataListener {
		void onChange();
	}

	public void addListener(ProfilesDataListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ProfilesDataListener listener) {
		listeners.remove(listener);
	}

    /**
     * Linear search by id; returns null if no profile has it.
     */
    public Profile getProfile(int id) {
        for (Profile profile : getListOfProfiles()) {
            if (profile.getId() == id) {
                return profile;
            }
        }
        return null;
    }
}
