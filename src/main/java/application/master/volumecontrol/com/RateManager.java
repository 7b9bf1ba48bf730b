/*
 * Keeps, in a private preferences file, whether the rate prompt may still be shown and how many
 * opens have been counted; needToShowRateUs() is true only at counts 3, 10 and 20 while showing is
 * allowed.
 */
package application.master.volumecontrol.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class RateManager {

    private static final String TAG = "RateManager";

    private static final String RATE_PREFS = "RATE_PREFS";
    private static final String PREF_NAME_SHOW_RATE = "PREF_NAME_SHOW_RATE";
    private static final String PREGS_NAME_OPENED_TIMES = "PREGS_NAME_OPENED_TIMES";
    private final SharedPreferences sharedPreferences;

    public RateManager(Context context) {
        sharedPreferences = context.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Exact matches only: a count of 11 gives false even though 10 was passed.
     */
    public boolean needToShowRateUs() {
        return isShowRate() && (getOpenedTimes() == 3 || getOpenedTimes() == 10 || getOpenedTimes() == 20);
    }

    public boolean isShowRate() {
        return sharedPreferences.getBoolean(PREF_NAME_SHOW_RATE, true);
    }

    public void setShowRate(boolean value) {
        sharedPreferences.edit().putBoolean(PREF_NAME_SHOW_RATE, value).commit();
    }

    public void later() {

    }

    /**
     * Reads, adds one and writes with commit(), which stores synchronously before the log reads
     * the count back.
     */
    public void increaseOpenedTimes() {
        sharedPreferences.edit().putInt(PREGS_NAME_OPENED_TIMES, getOpenedTimes() + 1).commit();
        Log.d(TAG, "Opened Times: " + getOpenedTimes());
    }

    /**
     * A missing count reads as 0.
     */
    public int getOpenedTimes() {
        return sharedPreferences.getInt(PREGS_NAME_OPENED_TIMES, 0);
    }
}
