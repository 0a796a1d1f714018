// Stand-in for recruit-lifestyle FloatingView (not served by a registry): a plain manager that puts the
// given view on the window as an overlay and takes it off again; no dragging, no trash animation.
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {

    public static class Options {
        public float shape = 1.0f;
        public int overMargin;
    }

    private final WindowManager windowManager;
    /**
     * Stored but never called, so onFinishFloatingView never fires; the library calls it when the
     * view is dropped on the trash.
     */
    private final FloatingViewListener listener;
    private final List<View> views = new ArrayList<>();

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.listener = listener;
    }

    /**
     * Ignored, as is the action icon below; the library shows these images for its trash.
     */
    public void setFixedTrashIconImage(int resId) {
    }

    public void setActionTrashIconImage(int resId) {
    }

    public void addViewToWindow(View view, Options options) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = options.overMargin;
        windowManager.addView(view, params);
        views.add(view);
    }

    public void removeAllViewToWindow() {
        for (View view : views) {
            windowManager.removeViewImmediate(view);
        }
        views.clear();
    }
}
