/*
 * Collects free-text feedback and sends it by email through a system chooser. The send button is
 * enabled only while the text passes both blank checks, and its state is refreshed on every edit.
 * The message subject is built from the app name, and the body is the typed text.
 */
package app.bridarix.com.e4e.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.roboto.R;

public class SendFeedbackFragment extends Fragment {
    private EditText feedbackInput;
    private Button sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_send_feedback, container, false);
           sendButton = (Button) view.findViewById(R.id.btnSend);
            feedbackInput = (EditText) view.findViewById(R.id.etFeedback);
            // Sets the hint colour to black in code, which overrides the hint colour from the
            // layout.
            feedbackInput.setHintTextColor(getResources().getColor(R.color.md_black_1000));

            // Sets the starting button state before the watcher is attached, since the watcher
            // only fires on later edits.
            updateSendButton(feedbackInput.getText().toString());

            feedbackInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Uses onTextChanged, so the button follows each keystroke, and deleting the
                    // last character disables it at once.
                    updateSendButton(charSequence.toString());
                }
                @Override
                public void afterTextChanged(Editable editable) {}
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendFeedbackEmail();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the input reference once the fragment is destroyed; sendFeedbackEmail reads it, so
        // it works only while the fragment is alive.
        feedbackInput = null;
    }

    void sendFeedbackEmail() {
        String[] to = {"support@feedback.example"};
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 MIME type is commonly matched by email apps, which keeps the chooser
        // to mail clients.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android " + getActivity().getResources().getString(R.string.app_name) + " Feedback");
        // Passes the field's current Editable as the body, so the email holds exactly what was
        // typed when the button was tapped.
        intent.putExtra(Intent.EXTRA_TEXT, feedbackInput.getText());
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    private void updateSendButton(String text) {
        // The button is disabled when either StringUtils check returns true; only text that passes
        // both enables it.
        if (StringUtils.isBlank(text) || StringUtils.isEmpty(text)) {
            sendButton.setEnabled(false);
            // A disabled button shows the system dark gray background instead of the app's button
            // drawable.
            sendButton.setBackground(getResources().getDrawable(android.R.color.darker_gray));
        } else {
            sendButton.setEnabled(true);
            sendButton.setBackground(getResources().getDrawable(R.drawable.button_main));

        }
    }
}
