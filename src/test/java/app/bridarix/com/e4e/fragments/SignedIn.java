/*
 * Puts the app in a signed-in parent state through the real token and user-data calls on the
 * secondary service, then offers helpers to arrange external storage, host a fragment in the main
 * screen and wait on the main looper. omar() must run before host(), because TestSession.inMain
 * copies AppConfig.currentStudent and the access token into storage. All state it sets lives in
 * static AppConfig fields and the app's preferences.
 */
package app.bridarix.com.e4e.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.auth.AuthToken;
import app.bridarix.com.e4e.restfulServices.E4EService;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.stubserver.TestSession;
import app.bridarix.com.e4e.utils.AppUtils;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Signs the parent of Omar (student 7) in against the stub server, as the login screens leave it. */
public class SignedIn {

    public static Student omar() throws Exception {
        E4EService service = App.getSecondaryService();
        // Two-step token flow: the password grant returns a refresh token, which is exchanged for
        // the access token; the "bearer " prefix is added here because the service calls take the
        // whole value.
        AuthToken refresh = service.getRefreshToken("mona.haddad@e4e.school", "mona-2018").execute().body();
        AuthToken access = service.getAccessToken(refresh.getRefreshToken().getValue()).execute().body();
        AppConfig.accessToken = "bearer " + access.getValue();
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so a screen started right after reads the token under
        // OAUTH.
        AppUtils.getAppPreferences(context).edit().putString("OAUTH", AppConfig.accessToken).commit();
        // The first entry of the parent's studentsList becomes the selected student, saved and
        // also set in AppConfig.
        Student omar = new Gson().fromJson(service.getUserData("0", "mona.haddad@e4e.school", "mona-2018",
                AppConfig.accessToken).execute().body().getAsJsonArray("studentsList").get(0), Student.class);
        AppUtils.loadCurrentStudent(context);
        AppUtils.saveCurrentStudent(omar);
        AppConfig.currentStudent = omar;
        return omar;
    }

    /** Puts the public Download folder under the external storage root, as on a device (FileProvider's root). */
    public static void storageAsOnADevice() {
        // The grandparent of the download directory becomes the storage root; for example,
        // "/a/b/c" gives "/a".
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.downloadDirectory).getParentFile().getParentFile().toPath());
    }

    /** The fragment shown in the main screen's frame, as its drawer shows it. */
    public static AppCompatActivity host(Fragment fragment) {
        return TestSession.inMain(fragment);
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), for at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds, each advancing the looper clock 20 ms and sleeping 5 ms of real time
        // so server threads can post their replies; the check runs first, so a condition already
        // true costs no round.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // One last idle handles a reply posted during the final sleep before the deciding check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
