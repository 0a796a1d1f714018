/*
 * Runs LangUtils under Robolectric on the shared test application, checking the language written
 * into the resources' configuration and the digits it gives text. Each locale test first sets or
 * clears the "lang" preference, because the preferences outlive a single test.
 */
package app.bridarix.com.e4e.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.bridarix.com.e4e.helper.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LangUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the language back from the configuration that LangUtils changes.
     */
    private String appLocale() {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    @Test
    public void storedArabicSwitchesTheAppToArabic() {
        AppUtils.getAppPreferences(context).edit().putString("lang", "ar").commit();
        assertTrue(LangUtils.setArabicLocale(context));
        assertEquals("ar", appLocale());
    }

    @Test
    public void applyLanguageUsesTheStoredChoice() {
        AppUtils.getAppPreferences(context).edit().putString("lang", "de").commit();
        LangUtils.applyLanguage(context);
        assertEquals("de", appLocale());
    }

    @Test
    public void withoutAStoredChoiceTheSystemLanguageApplies() {
        AppUtils.getAppPreferences(context).edit().clear().commit();
        App.language = "en";
        LangUtils.applyLanguage(context);
        assertEquals("en", appLocale());
    }

    @Test
    public void datesGetArabicDigitsAndReversedParts() {
        // Each digit becomes its Arabic-Indic form and the three dash-separated parts come out
        // reversed, so 12-05-2019 reads as 2019-05-12.
        assertEquals("٢٠١٩-٠٥-١٢", LangUtils.localizeDigits("12-05-2019"));
    }

    @Test
    public void textWithFewerThanThreePartsKeepsItsOrder() {
        // Split on the dash this text has only two parts, "10:30 5" and "6", so only the digits
        // change.
        assertEquals("١٠:٣٠ ٥-٦", LangUtils.localizeDigits("10:30 5-6"));
    }
}
