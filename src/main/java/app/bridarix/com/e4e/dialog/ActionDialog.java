/*
 * Shows a title and a message with an OK button that runs the caller's listener and a cancel
 * button that closes the dialog. The views are wired in onCreate, which runs the first time the
 * dialog is shown, so the texts given to the constructor appear then.
 */
package app.bridarix.com.e4e.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;

public class ActionDialog extends Dialog {
    public Activity activity;
    public Dialog dialog;
    String message, title;
    View.OnClickListener okListener;

    public ActionDialog(Activity c, String title, String message, View.OnClickListener okClickedListener) {
        super(c);
        this.activity = c;
        // Keeps a reference to itself so the anonymous cancel listener can dismiss the dialog.
        this.dialog = this;
        this.title = title;
        this.message = message;
        this.okListener = okClickedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_display_simple_text_with_action);
        setCancelable(true);

        ButtonFlat ok = findViewById(R.id.ok);

        // OK does not close the dialog by itself; the supplied listener must call dismiss if the
        // dialog should close, and a null listener leaves the button doing nothing.
        ok.setOnClickListener(okListener);

        ButtonFlat cancel = findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView)findViewById(R.id.message)).setText(message);
        ((TextView)findViewById(R.id.textView1)).setText(title);
    }
}
