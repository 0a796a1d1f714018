/*
 * Caps its height by replacing the parent's height constraint with an at-most limit when a maximum
 * is set. Rows then size the list until they reach the limit, and the RecyclerView scrolls beyond
 * it.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A RecyclerView that grows with its rows up to a maximum height, given in dp, and scrolls past
 * it. Without a maximum it measures like a plain RecyclerView.
 */
public class MaxSizedRecyclerView extends RecyclerView {
    /**
     * Stored in pixels; 0 means no cap.
     */
    private int maxHeight;

    public MaxSizedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeightDp) {
        // At a density of 2, a value of 200 dp gives a 400 px cap; the cast drops any fraction.
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxHeightDp, getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's own height spec is discarded here, so the cap holds even where the
            // parent would allow more.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
