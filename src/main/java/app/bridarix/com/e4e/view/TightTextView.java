/*
 * Measures normally first. When the text wraps to more than one line, it measures a second time at
 * an exact width equal to the widest laid-out line plus the compound padding, but only if that is
 * narrower than the first result.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose width shrinks to its widest line when the text wraps, so a chat bubble does
 * not keep the empty space that wrapping leaves on the right.
 */
public class TightTextView extends TextView {

    public TightTextView(Context context) {
        super(context);
    }

    public TightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null && layout.getLineCount() > 1) {
            float widest = 0;
            for (int line = 0; line < layout.getLineCount(); line++) {
                widest = Math.max(widest, layout.getLineWidth(line));
            }
            int width = (int) Math.ceil(widest) + getCompoundPaddingLeft() + getCompoundPaddingRight();
            if (width < getMeasuredWidth()) {
                // The second pass reuses the original height spec, so the height is worked out
                // again for the narrower width.
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
