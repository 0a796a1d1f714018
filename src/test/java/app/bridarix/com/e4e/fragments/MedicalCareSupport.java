/*
 * Shared helpers for the medical-care tests. signIn sets the shared static AppConfig session that
 * the other helpers and the screens read, so it has to run before dashboard or any server call.
 * dashboard hosts the main fragment and returns once its data has loaded. waitFor pumps the main
 * looper while network answers arrive on other threads. findText, tapRow, tapDay and openPicker
 * search and press views in the hosted screens, and schoolDay gives the weekday rule that the
 * dashboard checks follow.
 */
package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.auth.AuthToken;
import app.bridarix.com.e4e.restfulServices.E4EService;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.stubserver.TestSession;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/** Signs the parent in on the server stand-in and drives the medical-care screens. */
class MedicalCareSupport {

    /** Signs in as Omar's parent and selects Omar, as the login and the shell do. */
    static void signIn() throws Exception {
        // Trades the account's credentials for a refresh token and that token for an access token,
        // which gets the "bearer " prefix. The user data call then names the first entry of
        // studentsList as the current student.
        E4EService service = App.getSecondaryService();
        AuthToken refresh = service.getRefreshToken("mona.haddad@e4e.school", "mona-2018").execute().body();
        AppConfig.accessToken = "bearer " + service.getAccessToken(refresh.getRefreshToken().getValue()).execute().body().getValue();
        JsonObject group = service.getUserData("0", "mona.haddad@e4e.school", "mona-2018", AppConfig.accessToken).execute().body();
        AppConfig.currentStudent = new Gson().fromJson(group.getAsJsonArray("studentsList").get(0), Student.class);
    }

    /**
     * Every screen a test hosts goes through TestSession.inMain.
     */
    static AppCompatActivity host(Fragment fragment) {
        return TestSession.inMain(fragment);
    }

    /** The dashboard, hosted as the shell hosts it, once today's records have loaded. */
    static AppCompatActivity dashboard() throws Exception {
        final AppCompatActivity activity = host(new MedicalCareMainFragment());
        // Waits for a text known to be among today's incidents, so callers start with all cards
        // bound.
        waitFor(() -> findText(activity.findViewById(android.R.id.content), "Fell in the playground") != null);
        return activity;
    }

    /** Taps the row (the ancestor with this id) that shows the text. */
    static void tapRow(View root, String text, int rowId) {
        View view = findText(root, text);
        // Climbs from the matching text view to its ancestor with rowId and taps that ancestor;
        // this assumes both the text and the ancestor exist.
        while (view.getId() != rowId) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Runs the main looper until the condition holds (network answers come in on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of idling plus a 20 ms sleep, so the test fails after at least 6
        // seconds of waiting. Idling first lets answers that have already been posted run before
        // each check.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The first view under root showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        // contentEquals needs the whole text to match, so "Head" does not find "Headache". The
        // search goes depth-first from root and returns the first match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown day cell of this date in a MaterialCalendarView under root; false if none. */
    static boolean tapDay(View root, CalendarDay day) throws Exception {
        if (root.getClass().getSimpleName().equals("DayView")) {
            // getMethod finds only public methods; setAccessible still lets the call go through
            // when the declaring class is not public.
            Method getDate = root.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(root))) {
                return root.performClick();
            }
        }
        // Stops at the first cell for that day that accepts the tap, so a day shown twice is
        // tapped only once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapDay(((ViewGroup) root).getChildAt(i), day)) {
                return true;
            }
        }
        return false;
    }

    /** Presses on a field that opens its picker dialog on touch, and returns that dialog's view. */
    static View openPicker(View field) {
        // Only an ACTION_DOWN at 0,0 is sent, which is enough for fields that open their dialog on
        // touch-down. Idling shows the dialog before the latest dialog is read.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Medications are needed on school days only, Sunday to Thursday. */
    static boolean schoolDay() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Only Friday and Saturday give false; for example, a Thursday counts as a school day.
        return day != Calendar.FRIDAY && day != Calendar.SATURDAY;
    }
}
