/*
 * Applies the language stored under the "lang" preference to a context's resources, falling back
 * to App.language, and adapts text and layout to it. The three setXLocale methods each set the
 * locale from that stored preference and then report whether the resulting display language
 * matches their language name. applyLanguage does the same without the check. localizeDigits turns
 * Latin digits into Arabic-Indic ones and reverses the order of dash-separated parts, and the
 * layout methods switch the window direction on API 17 and above.
 */
package app.bridarix.com.e4e.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import app.bridarix.com.e4e.helper.App;

import java.util.Locale;

import timber.log.Timber;

public class LangUtils {

    public static boolean setArabicLocale(Context context) {
        Resources resources = context.getResources();
        if (!resources.getConfiguration().locale.getDisplayLanguage().equals("Arabic") ||
                !resources.getConfiguration().locale.getDisplayLanguage().equals("\u0627\u0644\u0639\u0631\u0628\u064a\u0629")) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // The locale comes from the stored preference rather than a fixed code. The
            // configuration object returned by the resources is changed in place before being
            // applied.
            config.locale = new Locale(AppUtils.getAppPreferences(context).getString("lang", App.language));
            resources.updateConfiguration(config, metrics);
            Timber.i("LangUtils", "changeAppToArabic: " + resources.getConfiguration().locale.getDisplayLanguage());
        }
        // Returns true only when the display name of the locale now in the configuration is
        // exactly "Arabic".
        return resources.getConfiguration().locale.getDisplayLanguage().equals("Arabic");

    }

    public static boolean setEnglishLocale(Context context) {
        Resources resources = context.getResources();
        if (!resources.getConfiguration().locale.getDisplayLanguage().equals("English") ||
                !resources.getConfiguration().locale.getDisplayLanguage().equals("\u0627\u0644\u0625\u0646\u062c\u0644\u064a\u0632\u064a\u0629")) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = new Locale(AppUtils.getAppPreferences(context).getString("lang", App.language));
            resources.updateConfiguration(config, metrics);
        }
        return resources.getConfiguration().locale.getDisplayLanguage().equals("English");
    }

    public static boolean setGermanLocale(Activity context) {
        Resources resources = context.getResources();
        if (!resources.getConfiguration().locale.getDisplayLanguage().equals("German") ||
                !resources.getConfiguration().locale.getDisplayLanguage().equals("\u0627\u0644\u0623\u0644\u0645\u0627\u0646\u064a\u0629")) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // Unlike the other two setters, this one reads the activity preferences rather than
            // the app preferences.
            config.locale = new Locale(AppUtils.getActivityPreferences(context).getString("lang", App.language));
            resources.updateConfiguration(config, metrics);
        }
        return resources.getConfiguration().locale.getDisplayLanguage().equals("German");
    }

    public static String getLanguage(Context context) {
        // setRtlLayout and ToolbarUtils compare this value with "ar" and "en" to pick layout
        // direction and drawables.
        return AppUtils.getAppPreferences(context).getString("lang", App.language);
    }

    // Applies the stored language to the app's resources
    public static void applyLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(getLanguage(context));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // The language of the device itself, whatever language the app shows
    public static String getDeviceLanguage(Activity activity) {
        // Reads the system resources rather than the context's, so locales applied by the methods
        // above do not change the result.
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public static String localizeDigits(String latinDigits) {
        // Index i holds the Arabic-Indic form of digit i, so a digit's numeric value selects its
        // replacement.
        char[] arabicChars = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < latinDigits.length(); i++) {
            if (Character.isDigit(latinDigits.charAt(i))) {
                // Stop at digits that have no Arabic-Indic counterpart
                if (latinDigits.charAt(i) - '0' >= arabicChars.length)
                    break;
                builder.append(arabicChars[latinDigits.charAt(i) - '0']);
            } else
                builder.append(latinDigits.charAt(i));
        }
        // For example, "12-34-5678" becomes the Arabic-Indic form of "5678-34-12" once the parts
        // are reversed.
        return reverseDateParts(builder.toString());
    }

    public static String reverseDateParts(String date) {
        String[] splitDate = date.split("-");
        StringBuilder dateBuilder = new StringBuilder();
        // Only the first three parts are used, so "a-b-c-d" becomes "c-b-a"; input with fewer than
        // three parts comes back unchanged.
        if (splitDate.length > 2) {
            dateBuilder.append(splitDate[2]).append("-").append(splitDate[1]).append("-").append(splitDate[0]);
            return dateBuilder.toString();
        } else
            return date;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("NewApi")
    public static void setRtlLayout(Activity context) {
        // Only the stored language "ar" switches to right-to-left, and only when the window is
        // currently left-to-right.
        if (getLanguage(context).equals("ar")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (context.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
                    context.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("NewApi")
    public static void setLtrLayout(Activity context) {
        // Forces left-to-right whatever the stored language; the version check guards the API 17
        // call that the annotations let past lint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            context.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
}
