/*
 * Starts the stub server and publishes its URL in the e4e.baseUrl system property, which must be
 * set before any test's Application reads it.
 */
package app.bridarix.com.e4e.stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the server stand-in once for the whole test run, before the app's Application is created. */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("e4e.baseUrl", StubServer.start(0).url());
    }
}
