package app.bridarix.com.e4e.restfulServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.bridarix.com.e4e.model.auth.AuthToken;
import app.bridarix.com.e4e.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class E4EServiceTest {
    private static StubServer server;
    private E4EService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("e4e.baseUrl", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void createService() {
        service = E4EService.E4EServiceFactory.createService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void rightPasswordGivesRefreshTokenThenAnAccessTokenTheServerAccepts() throws Exception {
        AuthToken refresh = service.getRefreshToken("sara.haddad@e4e.school", "sara-2018").execute().body();
        AuthToken access = service.getAccessToken(refresh.getRefreshToken().getValue()).execute().body();
        assertNotNull(access.getValue());

        assertTrue(service.checkValidity("student", "9", "bearer " + access.getValue()).execute().isSuccessful());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Response<AuthToken> response = service.getRefreshToken("sara.haddad@e4e.school", "wrong").execute();
        assertFalse(response.isSuccessful());
        assertEquals(400, response.code());
    }
}
