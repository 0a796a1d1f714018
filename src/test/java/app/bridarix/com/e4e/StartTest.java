/*
 * Covers the launch flow: the intro pager, the automatic login again from stored credentials, the
 * login form and registration by access code, each with its failure case. text returns null when
 * the view is absent. started waits for the next started intent and removes it. storeLogin writes
 * what the splash screen needs to log in again, so it must run before SplashActivity is built.
 * Results are read from AppConfig statics and from the shared preferences field.
 */
package app.bridarix.com.e4e;

import static app.bridarix.com.e4e.stubserver.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.stubserver.TestSession;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: the intro, logging in again by itself, the login and the registration by access code. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * One preferences object serves both to set up input and to check what the activities wrote.
     */
    private final SharedPreferences preferences = AppUtils.getActivityPreferences(App.getAppContext());

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returning null rather than throwing lets waitFor conditions compare before any snackbar
        // exists, which is why they call equals on the literal.
        return view == null ? null : view.getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and lets the snackbar shown before it (if any) make room: the one shown now. */
    private static String snackbarAfter(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One second of looper time lets an earlier snackbar's dismissal and the new one's
        // appearance run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return text(activity, R.id.snackbar_text);
    }

    /** The activity the given one started next, once it has. */
    private static Intent started(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Stores a login as the login screen leaves it: credentials, the parent's students, the selected one. */
    private void storeLogin(String password) throws Exception {
        Student student = TestSession.login("mona.haddad@e4e.school", "mona-2018", 0);
        // AppConfig is pointed at the same preferences the tests assert on before anything is
        // saved.
        AppConfig.preferences = preferences;
        AppUtils.saveStudentsList(AppConfig.students);
        AppUtils.saveCurrentStudent(student);
        // The password is a parameter and not the one used to log in, so
        // refusedStoredLoginShowsItsError can store a wrong one while the session itself was
        // opened with the right one.
        preferences.edit().putString("username", "mona.haddad@e4e.school").putString("password", password).commit();
    }

    @Test
    public void introShowsASlidePerFeatureAndKeepsTheLanguage() {
        // Written before the intro starts; the check at the end shows that the intro leaves the
        // stored language alone.
        preferences.edit().putString("lang", "de").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ViewPager pager = splash.findViewById(R.id.container);
        assertEquals(7, pager.getAdapter().getCount());
        // The first slide's label is German because of the stored "de".
        assertEquals("Benachrichtigungen", text(splash, R.id.section_label));
        splash.findViewById(R.id.intro_btn_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("de", preferences.getString("lang", null));

        splash.findViewById(R.id.btnIntroLogin).performClick();
        // getNextStartedActivity removes the intent, so the register check sees only the intent
        // from the second click.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.btnIntroRegister).performClick();
        assertEquals(AccessCodeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLoginLogsInAgainAndOpensTheMainScreen() throws Exception {
        storeLogin("mona-2018");
        // Clearing the token and both lists means the values asserted below must come from the new
        // login and the data loaded after it.
        AppConfig.accessToken = "";
        AppConfig.customReports = Collections.emptyList();
        AppConfig.tags = Collections.emptyList();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        // The token in memory must match the one persisted under OAUTH, and an OAUTHStartDate
        // under a minute old shows it was written by this run.
        assertEquals(preferences.getString("OAUTH", null), AppConfig.accessToken);
        assertTrue(System.currentTimeMillis() - preferences.getLong("OAUTHStartDate", 0) < 60000);
        assertTrue(preferences.getBoolean("valid", false));
        assertEquals(2, AppConfig.customReports.size());
        assertTrue(AppConfig.tags.size() > 0);
    }

    @Test
    public void refusedStoredLoginShowsItsError() throws Exception {
        storeLogin("not-the-password");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The error arrives asynchronously, so the test polls until the latest dialog is a support
        // AlertDialog before it reads the message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No activity was started, so the app stays on the splash screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginOpensTheMainScreenWithTheStudentsAndAWrongPasswordStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, "mona.haddad@mail.example");
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "invalid login credentials".equals(text(login, R.id.snackbar_text)));
        // After a refused login the form stays open and nothing is started.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.etPassword, "mona-2018");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        // The first student in the list and the current student are different children, so the
        // selection is not simply the first entry.
        assertEquals("Omar Haddad", AppConfig.students.get(0).getName());
        assertEquals("Lina Haddad", AppConfig.currentStudent.getName());
        // The stored username differs from the typed one, so it is not copied from the field.
        assertEquals("mona.haddad@e4e.school", preferences.getString("username", null));
        assertTrue(preferences.getLong("OAUTHStartDate", 0) > 0);
    }

    @Test
    public void accessCodeOpensTheRegistrationWhichChecksTheFormAndRegisters() throws Exception {
        AccessCodeActivity accessCode = Robolectric.buildActivity(AccessCodeActivity.class).setup().get();
        type(accessCode, R.id.etAccessCode, "0000-0000");
        accessCode.findViewById(R.id.btnSubmitAccessCode).performClick();
        // An unknown code leaves the screen in place with the invalid-code snackbar.
        waitFor(() -> accessCode.getString(R.string.invalid_access_code_err).equals(text(accessCode, R.id.snackbar_text)));

        type(accessCode, R.id.etAccessCode, "4711-2018");
        accessCode.findViewById(R.id.btnSubmitAccessCode).performClick();
        Intent form = started(accessCode);
        // The "user" extra carries the account type for the code; here it is PARENT.
        assertEquals("PARENT", form.getStringExtra("user"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, form).setup().get();
        // The name field is filled in from the data behind the access code.
        assertEquals("Karim Haddad", text(register, R.id.etName));
        type(register, R.id.etUsername, "karim.haddad@mail.example");
        type(register, R.id.etPassword, "karim-2018");
        // Each field is corrected one at a time and each click expects the next message: a
        // mismatched confirmation, then "karim@example", then "0123". This shows the checks run in
        // that order and stop at the first failure.
        type(register, R.id.etConfirmPassword, "karim-2019");
        type(register, R.id.etEmail, "karim@example");
        type(register, R.id.etMobileNumber, "0123");
        assertEquals(register.getString(R.string.password_mismatch), snackbarAfter(register, R.id.btnRegister));
        type(register, R.id.etConfirmPassword, "karim-2018");
        assertEquals(register.getString(R.string.invalid_email), snackbarAfter(register, R.id.btnRegister));
        type(register, R.id.etEmail, "karim@example.com");
        assertEquals(register.getString(R.string.invalid_mobile), snackbarAfter(register, R.id.btnRegister));
        type(register, R.id.etMobileNumber, "0123456789");
        register.findViewById(R.id.btnRegister).performClick();

        Intent start = started(register);
        // As with login, the stored username is the school address rather than the one typed;
        // parentId 101 and the current student come from the registration.
        assertEquals("karim.haddad@e4e.school", preferences.getString("username", null));
        assertEquals(101, preferences.getInt("parentId", -1));
        assertEquals("Lina Haddad", AppConfig.currentStudent.getName());
        // The intent RegisterActivity started is given to SplashActivity, which logs in with what
        // was stored and opens MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void registrationThatGetsNoAnswerShowsAnError() throws Exception {
        // Nothing normally listens on port 1 of loopback, so both kinds of registration reach
        // their failure path quickly.
        AppConfig.authenticatorAuthUrl = "http://127.0.0.1:1/";
        for (String user : new String[] {"PARENT", "STUDENT"}) {
            // The form intent carries by hand the extras the access code step would set, so no
            // access code request is needed.
            Intent form = new Intent().putExtra("user", user).putExtra("name", "Karim Haddad").putExtra("id", "7");
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, form).setup().get();
            type(register, R.id.etUsername, "karim.haddad");
            type(register, R.id.etPassword, "karim-2018");
            type(register, R.id.etConfirmPassword, "karim-2018");
            type(register, R.id.etEmail, "karim@example.com");
            type(register, R.id.etMobileNumber, "0123456789");
            register.findViewById(R.id.btnRegister).performClick();
            // The closing progress dialog marks the end of the request; a second of looper time
            // then lets the snackbar appear.
            waitFor(() -> !register.progressDialog.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(register.getString(R.string.error), text(register, R.id.snackbar_text));
        }
    }
}
