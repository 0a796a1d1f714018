/*
 * Builds one bold, upper-case text tab per adapter page inside a horizontally scrolling strip and
 * keeps the strip in step with the ViewPager. Page-change callbacks pass the position and swipe
 * offset to the strip. The strip records them, scrolls the selected tab toward the centre and
 * redraws its indicator bar. The bar slides between two tabs as the offset grows. Tabs are built
 * only when setViewPager runs, so the even-distribution setting must be set before that call.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * Tapping a tab selects its page; a bar under the tab of the current page follows the swipes, in
 * the colour the TabColorizer gives.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Given a page position, returns the colour for that page's bar; without a colorizer no bar is
     * drawn.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private boolean distributeEvenly;
    private TabColorizer tabColorizer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the view's width when the tabs are narrower, which lets weighted
        // tabs share the full width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only when tabs are built in setViewPager, so a later change has no effect on
        // existing tabs.
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Old tabs are removed first, so a second call does not leave the previous pager's tabs
        // behind.
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 as the swipe moves toward page position + 1,
                // which is what TabStrip's interpolation expects.
                tabStrip.moveTo(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.moveTo(position, 0f);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            // 16 dp of padding on every side; at a density of 3 that is 48 px.
            int padding = (int) (16 * density);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so it goes to whichever pager the layout
                    // currently holds.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            if (distributeEvenly) {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            } else {
                tabStrip.addView(tab);
            }
        }
        // Places the bar under the starting page, since no page-change callback fires for it.
        tabStrip.moveTo(viewPager.getCurrentItem(), 0f);
    }

    /** The row of tabs; draws the bar under the selected tab. */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private int selected;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this line the bar would never be
            // painted.
            setWillNotDraw(false);
        }

        void moveTo(int position, float positionOffset) {
            selected = position;
            offset = positionOffset;
            View tab = getChildAt(position);
            if (tab != null) {
                // smoothScrollTo here is the enclosing HorizontalScrollView's. It centres the tab:
                // with a 1080 px view and a 200 px tab starting at 900, the target scroll is 900 −
                // (1080 − 200) / 2 = 460.
                smoothScrollTo(tab.getLeft() - (SlidingTabLayout.this.getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab == null || tabColorizer == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(selected + 1);
            if (next != null && offset > 0f) {
                // With offset 0.25, a current tab spanning 0–200 and a next tab spanning 200–500,
                // the bar spans 50–275.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // The colour comes from the selected position alone, so it switches only when the
            // selected index changes.
            paint.setColor(tabColorizer.getIndicatorColor(selected));
            float thickness = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
