package app.bridarix.com.e4e.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.bridarix.roboto.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks every selected day with a circle in the app's primary colour.
 */
public class DayDecorator implements DayViewDecorator {
    private final GradientDrawable selection = new GradientDrawable();

    public DayDecorator(Context context) {
        selection.setShape(GradientDrawable.OVAL);
        selection.setColor(context.getResources().getColor(R.color.primaryColor));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selection);
    }
}
