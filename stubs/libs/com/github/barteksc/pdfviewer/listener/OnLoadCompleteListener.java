// Stand-in for AndroidPdfViewer 1.x (com.github.barteksc:android-pdf-viewer, not served here): load listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
