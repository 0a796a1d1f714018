// Stand-in for trinea's AutoScrollViewPager (cn.trinea.android:android-auto-scroll-view-pager, not
// served by any registry): a ViewPager that moves to the next page every interval, from the last
// back to the first, and pauses while touched when asked to.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll;

    private final Runnable scrollToNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        removeCallbacks(scrollToNext);
        postDelayed(scrollToNext, delayTimeInMills);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch && autoScroll) {
            removeCallbacks(scrollToNext);
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                postDelayed(scrollToNext, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(scrollToNext);
            postDelayed(scrollToNext, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollToNext);
        super.onDetachedFromWindow();
    }
}
