// Stand-in for AndroidPdfViewer 1.x's ScrollBar (com.github.barteksc:android-pdf-viewer, not served
// here): a plain view beside the PDFView; it does not scroll.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScrollBar extends View {

    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
