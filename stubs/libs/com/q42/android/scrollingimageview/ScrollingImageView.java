// Stand-in for q42's ScrollingImageView (library not served by any registry): a plain ImageView
// that shows its picture without scrolling it.
package com.q42.android.scrollingimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScrollingImageView extends ImageView {
    private boolean scrolling;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets the flag; the library's view starts scrolling its picture.
     */
    public void start() {
        scrolling = true;
    }

    public void stop() {
        scrolling = false;
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
