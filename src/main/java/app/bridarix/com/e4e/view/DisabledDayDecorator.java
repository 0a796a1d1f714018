/*
 * Picks out Fridays and Saturdays by the weekday of each day's Calendar and colours their numbers
 * grey with a span. It only changes the text colour, so how the calendar handles taps on those
 * days is left to the calendar.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/**
 * Greys out Fridays and Saturdays, the days outside the school week (the weekday choices run from
 * Sunday to Thursday).
 */
public class DisabledDayDecorator implements DayViewDecorator {

    public DisabledDayDecorator(Context context) {
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // DAY_OF_WEEK is read from the Calendar of the day being checked, so it follows that
        // Calendar's own time zone.
        int weekDay = day.getCalendar().get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.FRIDAY || weekDay == Calendar.SATURDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.GRAY));
    }
}
