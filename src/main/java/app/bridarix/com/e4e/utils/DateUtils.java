/*
 * Date helpers that shift the current date by days, weeks or months and format the result. They
 * also compare two calendars by calendar day and count days or fixed-length periods between two
 * dates. All formatting uses SimpleDateFormat with the default locale and time zone, so month
 * names follow the device language.
 */
package app.bridarix.com.e4e.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /*
    * This function returns calendar date after @days
    * @return formatted date
    * @param days
    * */
    public static String getDailyDate(int days) {
        // Negative values go back in time; for example days = -1 gives yesterday in dd-MM-yyyy
        // form.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return dateFormat.format(calendar.getTime());
    }

    /*
    * This function returns calendar month @week label
    * @return formatted month String
    * @param weeks
    * */
    public static String getWeekTitle(int weeks) {
        Calendar calendar = Calendar.getInstance();
        // Adding to WEEK_OF_MONTH moves the date by whole weeks and rolls into other months when
        // needed. The label then shows the shifted date's week number within its own month, such
        // as a month name followed by ": week 3".
        calendar.add(Calendar.WEEK_OF_MONTH, weeks);
        String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
        return month + ": week " + calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /*
    * This function returns calendar date after @weeks
    * @return formatted date
    * @param weeks
    * */
    public static String getWeeklyDate(int weeks) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        // Uses the same shift as getWeekTitle, so the date and the label agree for the same weeks
        // value.
        calendar.add(Calendar.WEEK_OF_MONTH, weeks);
        return dateFormat.format(calendar.getTime());
    }

    /*
    * This function returns calendar date after @months
    * @return formatted date
    * @param months
    * */
    public static String getMonthlyDate(int months) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day to the target month's length, so adding one month to the 31st
        // lands on the last day of a shorter month.
        calendar.add(Calendar.MONTH, months);
        return dateFormat.format(calendar.getTime());
    }

    /*
    * This function returns calendar month name after @months
    * @return formatted month name
    * @param months
    * */
    public static String getMonthTitle(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("MMMM").format(calendar.getTime());
    }

    /*
    * This function returns true if @start date is on or after @end date (compared by day)
    * @return boolean
    * @param start
    * @param end
    * */
    public static boolean isSameOrAfter(Calendar start, Calendar end) {
        // Compares year, then month, then day of month, ignoring time of day. Equal days return
        // true, so a start at 23:00 and an end at 01:00 on the same day give true.
        boolean res = false;
        if (start.get(Calendar.YEAR) > end.get(Calendar.YEAR))
            res = true;
        else if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR)) {
            if (start.get(Calendar.MONTH) > end.get(Calendar.MONTH))
                res = true;
            else if (start.get(Calendar.MONTH) == end.get(Calendar.MONTH)) {
                if (start.get(Calendar.DAY_OF_MONTH) > end.get(Calendar.DAY_OF_MONTH))
                    res = true;
                else if (start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH))
                    res = true;
                else if (start.get(Calendar.DAY_OF_MONTH) < end.get(Calendar.DAY_OF_MONTH))
                    res = false;
            } else if (start.get(Calendar.MONTH) < end.get(Calendar.MONTH))
                res = false;
        } else if (start.get(Calendar.YEAR) < end.get(Calendar.YEAR))
            res = false;
        return res;
    }

    /*
    * This function calculates the number of days between two dates
    * @return int (number of days)
    * @param start
    * @param end
    * */
    public static int daysBetween(Date start, Date end) {
        // 86400000 is the number of milliseconds in a day. The quotient is rounded to the nearest
        // whole day, so a 23-hour span across a clock change still counts as 1 and 36 hours rounds
        // up to 2. The result is negative when end precedes start.
        return (int) Math.round(((double) (end.getTime() - start.getTime()) / (double) 86400000));
    }

    /*
    * This function returns the number of periods (of `period` days each) between two dates
    * @return int
    * @param start
    * @param end
    * @param period days in one period
    * */
    public static int periodsBetween(Date start, Date end, Long period) {
        // period is given in days and is unboxed, so it must not be null. For example, 20 days
        // with a period of 7 gives 20 / 7 = 2.86, which rounds to 3.
        return (int) Math.round(((double) (end.getTime() - start.getTime()) / (double) (period * 86400000L)));
    }

    // Formats a timestamp in milliseconds as a readable date and time
    public static String formatDate(Long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // The Long is unboxed here, so a null timestamp throws NullPointerException.
        calendar.setTimeInMillis(timestamp);
        // hh with a gives a 12-hour clock with an AM/PM marker, and the quoted at is printed
        // literally.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy 'at' hh:mm a");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(calendar.getTime());
    }
}
