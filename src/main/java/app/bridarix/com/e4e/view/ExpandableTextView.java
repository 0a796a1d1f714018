/*
 * Keeps the whole text in fullText and shows either all of it or a cut-down copy, depending on the
 * public collapsed flag. Changing collapsed has no visible effect until updateText runs again.
 */
package app.bridarix.com.e4e.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that shows the start of a long text while collapsed and all of it when not.
 * Callers set collapsed, then call updateText (setText does so itself).
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LENGTH = 100;

    public boolean collapsed = true;
    private String fullText = "";

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        // A null text is stored as empty, so updateText can call length without a null check.
        fullText = text == null ? "" : text;
        updateText();
    }

    public void updateText() {
        // A text of exactly 100 characters is shown whole; one of 250 becomes its first 100
        // characters plus an ellipsis, 101 in all.
        if (collapsed && fullText.length() > COLLAPSED_LENGTH) {
            // super.setText changes only what is displayed, so fullText keeps the uncut text for
            // the next expand.
            super.setText(fullText.substring(0, COLLAPSED_LENGTH) + "…");
        } else {
            super.setText(fullText);
        }
    }
}
