/*
 * Checks that Robolectric starts the app's own App class with a primary service, and that
 * AppConfig's token URL is built from the e4e.baseUrl property the stub server listener sets.
 */
package app.bridarix.com.e4e.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.bridarix.com.e4e.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startsWithItsResourcesAndTheConfiguredServer() {
        assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
        assertNotNull(App.getPrimaryService());
        assertEquals(System.getProperty("e4e.baseUrl") + "/oauth/token", AppConfig.tokenUrl);
        assertEquals("e4eschool_preference", AppConfig.preferenceName);
    }
}
