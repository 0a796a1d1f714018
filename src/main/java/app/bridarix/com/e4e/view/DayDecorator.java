/*
 * Puts the same selection drawable on every calendar day, so whichever day the user checks shows a
 * filled oval in the primary colour. The drawable is built once in the constructor and shared by
 * all decorated days.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.bridarix.roboto.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks every selected day with a circle in the app's primary colour.
 */
public class DayDecorator implements DayViewDecorator {
    private final StateListDrawable selection = new StateListDrawable();

    public DayDecorator(Context context) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(context.getResources().getColor(R.color.primaryColor));
        // the day view shows this drawable as its background, so only its checked state has the circle
        selection.addState(new int[]{android.R.attr.state_checked}, circle);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Applies to every day, because the drawable draws nothing until a day is checked.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The one StateListDrawable instance is handed to every day view, not a copy per day.
        view.setSelectionDrawable(selection);
    }
}
