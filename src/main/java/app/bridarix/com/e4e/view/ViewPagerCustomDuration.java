/*
 * Adds nothing to ViewPager: only the inflation constructor is defined, so scrolling and paging
 * behave exactly as in the base class.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery pager's ViewPager; it pages at the ViewPager's own scroll duration, since no caller
 * sets another.
 */
public class ViewPagerCustomDuration extends ViewPager {

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
