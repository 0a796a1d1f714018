/*
 * Drives SettingsActivity under Robolectric. Picking a language in the spinner stores its code in
 * the app preferences, finishes the screen and starts it again in that language. The refresh row
 * then reloads the tags and the branch menu items into AppConfig. The second test writes each
 * language code to the preferences in turn and checks the settings toolbar title, the main
 * screen's drawer entry and the window layout direction, which is right to left only for Arabic.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.stubserver.TestSession;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;

import java.util.Collections;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aChosenLanguageIsStoredAndShownAndRefreshReloadsTagsAndBranches() throws Exception {
        // the spinner reports a selection after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSession.login("mona.haddad@e4e.school", "mona-2018", 0);
        // Starting from a stored "en" makes picking index 1 a real change; the assertion on "de"
        // shows that index 1 is the German entry.
        AppUtils.getAppPreferences(App.getAppContext()).edit().putString("lang", "en")
                .putLong("OAUTHStartDate", System.currentTimeMillis()).commit();
        SettingsActivity english = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((Spinner) english.findViewById(R.id.language_spinner)).setSelection(1);
        // Idling the main looper delivers the spinner's selection callback, so the preference
        // write and the finish have run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de", AppUtils.getAppPreferences(english).getString("lang", null));
        assertTrue(english.isFinishing());
        Intent restart = shadowOf(english).getNextStartedActivity();
        // The restart intent goes to a new controller, so the second instance reads the stored
        // "de" as a fresh launch would.
        SettingsActivity german = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Deutsche", ((Spinner) german.findViewById(R.id.language_spinner)).getSelectedItem());
        // Idling again proves that a selection matching the stored language does not finish and
        // restart the screen a second time.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!german.isFinishing());
        // Cleared here so the property does not carry over into later tests in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");

        // Both lists are emptied first, so the sizes checked afterwards can only come from the
        // refresh and not from the login.
        AppConfig.tags = Collections.emptyList();
        AppConfig.menuItems = Collections.emptyList();
        german.findViewById(R.id.refresh_tags_layout).performClick();
        // The refresh finishes asynchronously, so the test polls for the success toast before it
        // reads the lists.
        TestSession.waitFor(() -> "Data has Been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, AppConfig.tags.size());
        assertEquals("Main Branch", AppConfig.menuItems.get(0).getBranchName());
    }

    @Test
    public void theStoredLanguageIsReadOnTheSettingsAndMainScreensAndArabicRunsRightToLeft() throws Exception {
        TestSession.login("mona.haddad@e4e.school", "mona-2018", 0);
        String[][] languages = {{"de", "Einstellungen", "Benachrichtigungen"}, {"ar", "الإعدادات", "الإشعارات"},
                {"en", "Settings", "Notifications"}};
        for (String[] language : languages) {
            AppUtils.getAppPreferences(App.getAppContext()).edit().putString("lang", language[0]).commit();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(language[1], ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle());

            MainActivity main = TestSession.inMain(new Fragment());
            // The drawer is a private field of MainActivity and is read by reflection; item 1 is
            // resolved against main so that the activity's locale applies.
            Drawer drawer = ReflectionHelpers.getField(main, "drawer");
            assertEquals(language[2], ((PrimaryDrawerItem) drawer.getDrawerItem(1L)).getName().getText(main));
            assertEquals(language[0].equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR,
                    main.getWindow().getDecorView().getLayoutDirection());
        }
    }
}
