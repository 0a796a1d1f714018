/*
 * Sets up the activity's toolbar as its support action bar with a title. Depending on the method,
 * it also applies colours, a logo, or an up button whose arrow drawable follows the stored
 * language. Every method looks up R.id.toolbar, so the activity's layout must contain a Toolbar
 * with that id.
 */
package app.bridarix.com.e4e.utils;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bridarix.roboto.R;

public class ToolbarUtils {

    public static void setupToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
    }

    public static void setupToolbar(AppCompatActivity activity, String title, int bkgColor, int itemColor) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(itemColor);
        // Both arguments are colour values, not resource ids, and they are applied before the
        // toolbar becomes the action bar.
        toolbar.setBackgroundColor(bkgColor);
        activity.setSupportActionBar(toolbar);
    }

    public static void setupToolbarWithBackButton(AppCompatActivity activity, String title, boolean addBackButton) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been called.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(addBackButton);

        // Only "ar" and "en" pick a custom arrow; any other language keeps the default up
        // indicator.
        if (LangUtils.getLanguage(activity).equals("ar"))
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_arabic);
        else if (LangUtils.getLanguage(activity).equals("en"))
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_english);
    }

    public static void setupToolbarWithLogo(AppCompatActivity activity, String title, Drawable logo) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setLogo(logo);
        activity.setSupportActionBar(toolbar);
    }
}
