/*
 * Draws a 4-pixel ring in the primary colour behind the one day passed to the constructor. Every
 * other day is left as it is, and the ring drawable is built once and reused.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.bridarix.roboto.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks one fixed day, such as the start day of an active medication, with a ring in the app's
 * primary colour.
 */
public class SingleDayDecorator implements DayViewDecorator {
    private final CalendarDay day;
    private final GradientDrawable ring = new GradientDrawable();

    public SingleDayDecorator(Context context, CalendarDay day) {
        this.day = day;
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(4, context.getResources().getColor(R.color.primaryColor));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matching goes through CalendarDay.equals, so a day is decorated only when it compares
        // equal to the stored one.
        return this.day.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Uses the background, not the selection drawable, so the ring stays whether or not the
        // day is checked.
        view.setBackgroundDrawable(ring);
    }
}
