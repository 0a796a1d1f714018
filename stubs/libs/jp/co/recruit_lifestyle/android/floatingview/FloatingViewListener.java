// Stand-in for recruit-lifestyle FloatingView (not served by a registry): the listener member the app calls.
package jp.co.recruit_lifestyle.android.floatingview;

/**
 * The library's listener also declares onTouchFinished; only the finish callback is here.
 */
public interface FloatingViewListener {
    /** Called when the floating view is finished (dropped on the trash). */
    void onFinishFloatingView();
}
