/*
 * Calls the secondary service's token endpoints directly against the stub server, with no UI. A
 * correct password must yield a refresh token whose exchange gives an access token that the
 * validity check accepts for student 9. A wrong password must come back unsuccessful with HTTP
 * 400.
 */
package app.bridarix.com.e4e.restfulServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.auth.AuthToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class E4EServiceTest {
    private final E4EService service = App.getSecondaryService();

    @Test
    public void rightPasswordGivesRefreshTokenThenAnAccessTokenTheServerAccepts() throws Exception {
        AuthToken refresh = service.getRefreshToken("sara.haddad@e4e.school", "sara-2018").execute().body();
        AuthToken access = service.getAccessToken(refresh.getRefreshToken().getValue()).execute().body();
        assertNotNull(access.getValue());

        // The "bearer " prefix is added by hand, in the same form AppConfig.accessToken takes
        // elsewhere.
        assertTrue(service.checkValidity("student", "9", "bearer " + access.getValue()).execute().isSuccessful());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Response<AuthToken> response = service.getRefreshToken("sara.haddad@e4e.school", "wrong").execute();
        assertFalse(response.isSuccessful());
        assertEquals(400, response.code());
    }
}
