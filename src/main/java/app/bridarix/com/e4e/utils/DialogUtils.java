/*
 * Factory methods that build AlertDialogs with a title, a message and one or two buttons, and
 * return them without showing them, so the caller must call show. Each listener is tied to a fixed
 * button slot. AlertDialog dismisses the dialog after any button click, whether or not a listener
 * is given.
 */
package app.bridarix.com.e4e.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.bridarix.roboto.R;

public final class DialogUtils {

    /**
     * The single button is labelled with the literal text OK rather than a string resource.
     */
    public static Dialog createMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .create();
    }

    public static Dialog createCancelQuitDialog(Context context, String title, String message, DialogInterface.OnClickListener cancelOnClickListener, DialogInterface.OnClickListener quitOnClickListener) {
        // Cancel sits in the positive slot and Quit in the negative one, so the cancel listener
        // receives DialogInterface.BUTTON_POSITIVE as its which argument.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.cancel, cancelOnClickListener)
                .setNegativeButton(R.string.quit, quitOnClickListener)
                .create();
    }

    public static Dialog createCancelDeleteDialog(Context context, String title, String message, DialogInterface.OnClickListener cancelOnClickListener, DialogInterface.OnClickListener deleteOnClickListener) {
        // Same layout as the quit dialog, with the delete label in the negative slot.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.cancel, cancelOnClickListener)
                .setNegativeButton(R.string.action_delete, deleteOnClickListener)
                .create();
    }

    /**
     * Labels are plain strings, shown as given rather than looked up as resources.
     */
    public static Dialog createCustomDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveOnClickListener, DialogInterface.OnClickListener negativeOnClickListener, String positiveButton, String negativeButton) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, positiveOnClickListener)
                .setNegativeButton(negativeButton, negativeOnClickListener)
                .create();
    }
}
