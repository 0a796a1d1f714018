// Stand-in for AndroidPdfViewer 1.x (com.github.barteksc:android-pdf-viewer, not served here): error listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
