/*
 * Checks DateUtils' page dates, day-level comparison, period counts and timestamp text. The date
 * tests build the expected dd-MM-yyyy text from a Calendar shifted the same way, so they hold
 * whatever day they run.
 */
package app.bridarix.com.e4e.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void dailyPageDateIsTodayPlusTheOffsetInDays() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime()), DateUtils.getDailyDate(-1));
    }

    @Test
    public void weeklyPageDateStepsByWholeWeeks() {
        // Two weeks back must equal fourteen days back, so a weekly offset counts 7-day steps.
        assertEquals(DateUtils.getDailyDate(-14), DateUtils.getWeeklyDate(-2));
    }

    @Test
    public void monthlyPageDateStepsByCalendarMonths() {
        Calendar lastMonth = Calendar.getInstance();
        // Calendar.add keeps the day inside the shorter month, so on 31 March 2021 the expected
        // text is 28-02-2021.
        lastMonth.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(lastMonth.getTime()), DateUtils.getMonthlyDate(-1));
    }

    @Test
    public void sameDayCountsAsOnOrAfterWhateverTheTime() {
        Calendar morning = new GregorianCalendar(2020, Calendar.MARCH, 5, 8, 0);
        Calendar evening = new GregorianCalendar(2020, Calendar.MARCH, 5, 20, 0);
        assertTrue(DateUtils.isSameOrAfter(morning, evening));
        assertFalse(DateUtils.isSameOrAfter(new GregorianCalendar(2020, Calendar.MARCH, 4), evening));
    }

    @Test
    public void yearDecidesBeforeMonthAndDay() {
        Calendar january2021 = new GregorianCalendar(2021, Calendar.JANUARY, 1);
        Calendar december2020 = new GregorianCalendar(2020, Calendar.DECEMBER, 31);
        // January 1 has a lower month and day than December 31, so this holds only if the year is
        // compared first.
        assertTrue(DateUtils.isSameOrAfter(january2021, december2020));
        assertFalse(DateUtils.isSameOrAfter(december2020, january2021));
    }

    @Test
    public void periodsAreRoundedBlocksOfThePeriodsDays() {
        Calendar start = new GregorianCalendar(2020, Calendar.JANUARY, 1);
        Calendar after44Days = new GregorianCalendar(2020, Calendar.FEBRUARY, 14);
        Calendar after90Days = new GregorianCalendar(2020, Calendar.MARCH, 31);
        // 1 January to 14 February is 44 days, and 44 / 7 is about 6.29, giving 6.
        assertEquals(6, DateUtils.periodsBetween(start.getTime(), after44Days.getTime(), 7L));
        // 2020 is a leap year, so 31 + 29 + 30 = 90 days, and 90 / 30 gives 3.
        assertEquals(3, DateUtils.periodsBetween(start.getTime(), after90Days.getTime(), 30L));
    }

    @Test
    public void timestampsAreShownInTheLocalTimeZone() {
        Locale.setDefault(Locale.US);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        try {
            // Epoch 0 is midnight UTC on 1 January 1970, a Thursday; Cairo is two hours ahead,
            // giving 02:00 AM, and the US locale gives the English names.
            assertEquals("Thu, 1 Jan 1970 at 02:00 AM", DateUtils.formatDate(0L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
