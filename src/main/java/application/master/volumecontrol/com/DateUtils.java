/*
 * Formats a time in milliseconds as a clock time in the device's 12 or 24 hour style, optionally
 * followed by a today or tomorrow label or else the weekday name.
 */
package application.master.volumecontrol.com;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * The hour and minute overload changes only the hour and minute of this one shared object, so
     * its day and seconds stay as they were.
     */
    static Date date = new Date();

    public static String getFormatedTime(Context context, boolean showDayOfTheWeek, long timeInMillis) {
        String timePattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        String extraText = "";
        if (showDayOfTheWeek) {
            Calendar timeCalendar = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            Calendar nextDayCalendar = Calendar.getInstance();
            nextDayCalendar.add(Calendar.DAY_OF_YEAR, 1);
            timeCalendar.setTimeInMillis(timeInMillis);
            // Year and day of year are both compared because the day alone repeats each year;
            // adding a day rolls tomorrow into the next year when needed.
            if (timeCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && timeCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                extraText = " " + context.getString(R.string.auto_profile_date_today);
            } else if (timeCalendar.get(Calendar.YEAR) == nextDayCalendar.get(Calendar.YEAR)
                    && timeCalendar.get(Calendar.DAY_OF_YEAR) == nextDayCalendar.get(Calendar.DAY_OF_YEAR)) {
                extraText = " " + context.getString(R.string.auto_profile_date_tomorrow);
            }
            // A found label replaces the weekday name. Example: in 24 hour style a time tomorrow
            // at 07:30 gives 07:30 and the tomorrow text, while one three days away gives 07:30
            // and the weekday.
            if (!extraText.equals("")) {
                showDayOfTheWeek = false;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat(timePattern + (showDayOfTheWeek ? " EEEE" : ""));

        return sdf.format(timeInMillis) + extraText;
    }


    public static String getFormatedTime(Context context, int hour, int minute, boolean showDayOfTheWeek) {
        date.setHours(hour);
        date.setMinutes(minute);
        return getFormatedTime(context, false, date.getTime());
    }


    public static boolean is24(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
