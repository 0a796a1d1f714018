// Stand-in for AndroidPdfViewer 1.x's PDFView (com.github.barteksc:android-pdf-viewer, not served
// here). It renders no page content: load() checks that the file is a PDF and counts its pages,
// then the view shows a blank page with "page / count"; a file that is not a PDF goes to onError.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int page;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(48);
    }

    public void setScrollBar(ScrollBar scrollBar) {
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) {
            return;
        }
        paint.setColor(Color.WHITE);
        canvas.drawRect(32, 32, getWidth() - 32, getHeight() - 32, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(page + " / " + pageCount, 64, 112, paint);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnErrorListener onError;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * This and the other display switches below are ignored here; the library applies them to
         * its rendered pages.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator showPageWithAnimation(boolean animate) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * Ignored here; the library passes the password on to open a protected document.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        /**
         * Runs on the calling thread and calls the listeners before it returns, unlike the
         * library, which decodes in a background task.
         */
        public void load() {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF-")) {
                    throw new IOException("Not a PDF file: " + file);
                }
                Matcher pages = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
                int count = 0;
                while (pages.find()) {
                    count++;
                }
                pageCount = Math.max(count, 1);
                page = Math.min(defaultPage, pageCount);
                invalidate();
                if (onLoad != null) {
                    onLoad.loadComplete(pageCount);
                }
                if (onPageChange != null) {
                    onPageChange.onPageChanged(page, pageCount);
                }
            } catch (IOException e) {
                if (onError != null) {
                    onError.onError(e);
                }
            }
        }
    }
}
