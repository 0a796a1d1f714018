package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.stubserver.TestSession;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void aChosenLanguageIsStoredAndShownAndRefreshReloadsTagsAndBranches() throws Exception {
        // the spinner reports a selection after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSession.login("mona.haddad@e4e.school", "mona-2018", 0);
        AppUtils.getAppPreferences(App.getAppContext()).edit().putString("lang", "en")
                .putLong("OAUTHStartDate", System.currentTimeMillis()).commit();
        SettingsActivity english = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((Spinner) english.findViewById(R.id.language_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de", AppUtils.getAppPreferences(english).getString("lang", null));
        assertTrue(english.isFinishing());
        Intent restart = shadowOf(english).getNextStartedActivity();
        SettingsActivity german = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Deutsche", ((Spinner) german.findViewById(R.id.language_spinner)).getSelectedItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!german.isFinishing());
        System.clearProperty("robolectric.useRealSpinnerSelection");

        AppConfig.namedItems = Collections.emptyList();
        AppConfig.menuItems = Collections.emptyList();
        german.findViewById(R.id.refresh_tags_layout).performClick();
        TestSession.waitFor(() -> "Data has Been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, AppConfig.namedItems.size());
        assertEquals("Main Branch", AppConfig.menuItems.get(0).getBranchName());
    }
}
