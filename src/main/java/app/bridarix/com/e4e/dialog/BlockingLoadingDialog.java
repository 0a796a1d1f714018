/*
 * Shows the waiting layout in a dialog that the back key and outside taps cannot close, so it
 * disappears only when code calls dismiss.
 */
package app.bridarix.com.e4e.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.bridarix.roboto.R;

public class BlockingLoadingDialog extends Dialog {

    public Activity activity;
    TextView messageView;
    String message;

    public BlockingLoadingDialog(Activity c) {
        super(c);
        this.activity = c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        // With cancelable off, back presses and touches outside are ignored.
        setCancelable(false);

        messageView = findViewById(R.id.textView1);
        // A null or empty message keeps the layout's own text instead of blanking it.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }
}
