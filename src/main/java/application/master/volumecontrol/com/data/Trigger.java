/*
 * Holds a time of day and seven weekday flags for a profile. The SerializedName keys fix the JSON
 * field names that Gson writes into stored profiles, so changing an annotation leaves older saved
 * data unreadable while renaming a field does not. ProfilesData reads index 0 of days as Sunday.
 */
package application.master.volumecontrol.com.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Trigger implements Serializable {
	// stored JSON keys of saved profiles
	@SerializedName("b")
	int hour;
	@SerializedName("c")
	int minutes;
	@SerializedName("a")
	boolean[] days = new boolean[7];

	/**
	 * Keeps the caller's array itself, replacing the default seven-element array, so later changes
	 * to that array show up here.
	 */
	public Trigger(int hour, int minutes, boolean[] days) {
		this.hour = hour;
		this.minutes = minutes;
		this.days = days;
	}
	
	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public boolean[] getDays() {
		return days;
	}

	public void setDays(boolean[] days) {
		this.days = days;
	}

	@Override
	public String toString() {
		return "Triger{" +
				"hour=" + hour +
				", minutes=" + minutes +
				", days=" + Arrays.toString(days) +
				'}';
	}

}
