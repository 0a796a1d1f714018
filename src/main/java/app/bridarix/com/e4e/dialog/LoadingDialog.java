/*
 * Shows the waiting layout with an optional message in a dialog that the user can close with the
 * back key.
 */
package app.bridarix.com.e4e.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.bridarix.roboto.R;

public class LoadingDialog extends Dialog {

    public Activity activity;
    TextView messageView;
    String message;

    public LoadingDialog(Activity c, String message) {
        super(c);
        this.activity = c;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        // Cancelable, so the user can close it while the work goes on.
        setCancelable(true);

        messageView = findViewById(R.id.textView1);
        // Only a non-empty message replaces the layout's text; null or "" leaves the default
        // shown.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }
}
