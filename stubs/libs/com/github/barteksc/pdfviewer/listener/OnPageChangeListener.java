// Stand-in for AndroidPdfViewer 1.x (com.github.barteksc:android-pdf-viewer, not served here): page listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
