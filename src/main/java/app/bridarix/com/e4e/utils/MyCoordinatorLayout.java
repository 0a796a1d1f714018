/*
 * A CoordinatorLayout whose nested scrolling can be switched on and off at run time and which
 * never intercepts touch events. Nested scrolling is off by default and starts only after
 * setAllowForScroll(true), and only when the base class also accepts it.
 */
package app.bridarix.com.e4e.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyCoordinatorLayout extends CoordinatorLayout {

    private boolean allowScroll = false;

    public MyCoordinatorLayout(Context context) {
        super(context);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return allowScroll && super.onStartNestedScroll(child, target, nestedScrollAxes);

    }

    public void setAllowForScroll(boolean allow) {
        this.allowScroll = allow;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super means no child Behavior gets a chance to
        // intercept, so touches always reach the children.
        return false;
    }
}
