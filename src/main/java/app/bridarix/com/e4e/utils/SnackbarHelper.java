package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.bridarix.roboto.R;

/**
 *         This helper displays snackbars both with text and buttons.
 */

public class SnackbarHelper {

    /**
     * Holds the snackbar most recently built by any method here, so that dismissSnackbar can hide
     * it. Each show replaces the reference without dismissing the earlier snackbar.
     */
    private static Snackbar currentSnackbar;

    /**
     * Displays a simple snackbar with OK as a button.
     *
     * @param notice   - String to be displayed.
     * @param activity - Activity on which to display the snackbar.
     */
    public static void showSnackbar(String notice, final Activity activity) {
        // android.R.id.content is the activity's content root, so the activity must already have
        // set its content view.
        currentSnackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), notice, Snackbar.LENGTH_LONG)
                .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                    // The empty listener exists only to show the OK button. The snackbar hides
                    // itself when its action is tapped.
                    @Override
                    public void onClick(View view) {
                    }
                });
        // Changing action button text color
        currentSnackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));

        // Changing message text color
        View sbView = currentSnackbar.getView();
        // snackbar_text is the support library's id for the message view inside the snackbar
        // layout. The cast assumes that view is a TextView.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Every method here sets the same fixed dark background so that all snackbars look alike.
        sbView.setBackgroundColor(Color.parseColor("#323232"));
        currentSnackbar.show();
    }

    /**
     * Display a snackbar with custom button.
     *
     * @param message  - String to be displayed.
     * @param action   - Button to be displayed.
     * @param clicker  - Click listener for the button.
     * @param activity - Activity on which to display the snackbar.
     */
    public static void showSnackbarWithAction(String message, Activity activity, String action, View.OnClickListener clicker) {
        // clicker runs on a tap, and the snackbar then hides itself.
        currentSnackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(action, clicker);
        // Changing action button text color
        currentSnackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));

        // Changing message text color
        View sbView = currentSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(Color.parseColor("#323232"));
        currentSnackbar.show();
    }

    /**
     * Show a simple snackbar on a certain view.
     *
     * @param parentLayout - View on which to show the snackbar.
     * @param notice       - String to be displayed.
     * @param activity     - Activity on which to display the snackbar.
     */
    public static void showSnackbarOnView(View parentLayout, String notice, final Activity activity) {
        currentSnackbar = Snackbar
                .make(parentLayout, notice, Snackbar.LENGTH_LONG)
                .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        // Changing action button text color
        currentSnackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));

        // Changing message text color
        View sbView = currentSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(Color.parseColor("#323232"));
        currentSnackbar.show();
    }

    /**
     * Shows a simple snackbar without button.
     *
     * @param notice   - String to be shown.
     * @param activity - Activity on which to show the snackbar.
     */
    public static void showSimpleSnackbar(String notice, final Activity activity) {
        currentSnackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), notice, Snackbar.LENGTH_LONG);
        // Changing action button text color
        currentSnackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));

        // Changing message text color
        View sbView = currentSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(Color.parseColor("#323232"));
        currentSnackbar.show();
    }

    /**
     * Display a simple snackbar in a provided parent view.
     *
     * @param notice       - String to be shown in the snackbar.
     * @param activity     - Activity on which to show the snackbar.
     * @param parentLayout - View in which to show the snackbar.
     */
    public static void showSnackbarInView(String notice, final Activity activity, View parentLayout) {
        currentSnackbar = Snackbar
                .make(parentLayout, notice, Snackbar.LENGTH_LONG)
                .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        // Changing action button text color
        currentSnackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));

        // Changing message text color
        View sbView = currentSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(Color.parseColor("#323232"));
        currentSnackbar.show();
    }

    /**
     * Used to dismiss the current snackbar
     */
    public static void dismissSnackbar() {
        // Does nothing if no snackbar has been shown yet.
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }
    }

    /**
     * Shows an indefinite snackbar which lasts until the user removes it.
     *
     * @param notice   - String to be shown.
     * @param activity - Activity on which to show the snackbar.
     */
    public static void showIndefiniteSnackbar(String notice, final Activity activity) {
        // LENGTH_INDEFINITE keeps this on screen until OK is tapped, another snackbar replaces it,
        // or dismissSnackbar runs.
        currentSnackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), notice, Snackbar.LENGTH_INDEFINITE)
                .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        // Changing action button text color
        currentSnackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));

        // Changing message text color
        View sbView = currentSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(Color.parseColor("#323232"));
        currentSnackbar.show();
    }

    /**
     * Shows an indefinite snackbar.
     *
     * @param notice   - String to be shown.
     * @param clicker  - Click listener for the custom button.
     * @param activity - Activity on which to show the snackbar.
     */
    public static void showIndefiniteSnackbarWithAction(String notice, String action, View.OnClickListener clicker, Activity activity) {
        currentSnackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), notice, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, clicker);

        // Changing action button text color
        View sbView = currentSnackbar.getView();
        // With a null action no button is shown and the message keeps its default color. Only the
        // background is changed.
        if (action != null) {
            currentSnackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));

            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
        sbView.setBackgroundColor(Color.parseColor("#323232"));
        currentSnackbar.show();
    }

    /**
     * Shows an indefinite snackbar in the provided view.
     *
     * @param notice   - String to be shown.
     * @param clicker  - Click listener for the custom button.
     * @param activity - Activity on which to show the snackbar.
     */
    public static void showIndefiniteSnackbarOnView(View parentLayout, String notice, String action, View.OnClickListener clicker, Activity activity) {
        // Works like showIndefiniteSnackbarWithAction, but anchored to parentLayout instead of the
        // content root.
        currentSnackbar = Snackbar
                .make(parentLayout, notice, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, clicker);

        // Changing action button text color
        View sbView = currentSnackbar.getView();
        if (action != null) {
            currentSnackbar.setActionTextColor(activity.getResources().getColor(R.color.primaryColor));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
        sbView.setBackgroundColor(Color.parseColor("#323232"));
        currentSnackbar.show();
    }
}
