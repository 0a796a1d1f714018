/*
 * Shows a title and message with a single OK button that closes the dialog. The views are filled
 * in onCreate, the first time it is shown.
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

public class MessageDialog extends Dialog {
    public Activity activity;
    public Dialog dialog;
    String message, title;

    public MessageDialog(Activity c, String title, String message) {
        super(c);
        this.activity = c;
        // Self-reference lets the anonymous OK listener dismiss this dialog.
        this.dialog = this;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_display_simple_text);
        setCancelable(true);

        ButtonFlat ok = findViewById(R.id.ok);

        // OK only dismisses; no result is reported back to the caller.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView)findViewById(R.id.message)).setText(message);
        ((TextView)findViewById(R.id.textView1)).setText(title);
    }
}
