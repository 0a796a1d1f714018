/*
 * Passes straight through to the library's indicator; the only constructor is the one layout
 * inflation calls with attributes.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dots under a ViewPager, one per page; the current page's dot is marked.
 */
public class CircleIndicator extends me.relex.circleindicator.CircleIndicator {

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
