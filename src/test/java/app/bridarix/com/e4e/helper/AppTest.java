package app.bridarix.com.e4e.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.bridarix.com.e4e.config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @BeforeClass
    public static void pointAtThisMachine() {
        System.setProperty("e4e.baseUrl", "http://127.0.0.1:1");
    }

    @Test
    public void startsWithItsResourcesAndTheConfiguredServer() {
        assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
        assertNotNull(App.getPrimaryService());
        assertEquals("http://127.0.0.1:1/oauth/token", AppConfig.tokenUrl);
        assertEquals("e4eschool_preference", AppConfig.preferenceName);
    }
}
