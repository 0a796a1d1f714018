/*
 * Callback with one method for confirming and one for dismissing.
 */
package app.bridarix.com.e4e.callback;

public interface ConfirmationListener {
    void onConfirm();
    void onDismiss();
}
