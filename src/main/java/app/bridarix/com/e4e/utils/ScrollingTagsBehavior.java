/*
 * An AppBarLayout.Behavior that routes touch interception through interceptTouch, which always
 * returns false, so the app bar never takes over a touch stream from its views.
 */
package app.bridarix.com.e4e.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScrollingTagsBehavior extends AppBarLayout.Behavior {

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, AppBarLayout child, MotionEvent ev) {
        return interceptTouch(coordinatorLayout, child, ev);
    }

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in a layout
     * attribute.
     */
    public ScrollingTagsBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Touches on the app bar are never intercepted
    public boolean interceptTouch(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return false;
    }
}
