/*
 * Shared helpers for the fragment tests. login gets a token and user data over the primary service
 * and sets AppConfig's token, student list and selected student. show and inMain write that state
 * into the preferences the start screens use, open MainActivity and swap the fragment in. waitFor
 * polls the main looper. Call login before show, because inMain copies the static AppConfig fields
 * it leaves.
 */
package app.bridarix.com.e4e.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;

import app.bridarix.com.e4e.MainActivity;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.student.StudentGroup;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: log a user of stub-data.json in as the app does, show a fragment, wait for the server. */
public class TestSession {

    /** Sets the access token, the user's students (and parentId for a parent) and selects one. */
    public static Student login(String username, String password, int studentIndex) throws Exception {
        // The password-grant response's value is used directly as the bearer token, without the
        // refresh exchange that SignedIn.omar makes.
        AppConfig.accessToken = "bearer " + App.getPrimaryService().getRefreshToken(username, password).execute().body().getValue();
        JsonObject data = App.getPrimaryService().getUserData("2", username, password, AppConfig.accessToken).execute().body();
        // A parent's data carries studentsList, so the group id is stored as parentId. Otherwise
        // the data is a single student, and parentId is removed so an earlier parent's id does not
        // remain.
        if (data.has("studentsList")) {
            StudentGroup group = new Gson().fromJson(data, StudentGroup.class);
            AppUtils.getActivityPreferences(App.getAppContext()).edit().putInt("parentId", group.getId()).commit();
            AppConfig.students = group.getStudentsList();
        } else {
            AppUtils.getActivityPreferences(App.getAppContext()).edit().remove("parentId").commit();
            AppConfig.students = Collections.singletonList(new Gson().fromJson(data, Student.class));
        }
        // studentIndex must lie inside the list; an index out of range throws
        // IndexOutOfBoundsException.
        return AppConfig.currentStudent = AppConfig.students.get(studentIndex);
    }

    /** Shows the fragment in the main screen's frame, as its drawer does. */
    public static <F extends Fragment> F show(F fragment) {
        inMain(fragment);
        return fragment;
    }

    /**
     * Leaves the signed-in user's state as the start screens do (students, current student, OAUTH and its date,
     * reports, tags, storage permission), opens MainActivity and replaces the fragment into its frame_container.
     */
    public static MainActivity inMain(Fragment fragment) {
        Student student = AppConfig.currentStudent;
        // Captured before the stored list is loaded, so that load cannot replace them; if login
        // never set students, the current student alone forms the list.
        List<Student> students = AppConfig.students != null ? AppConfig.students : Collections.singletonList(student);
        try {
            AppUtils.loadStudentsList(RuntimeEnvironment.getApplication());
            AppConfig.students = students;
            AppUtils.saveStudentsList(students);
            AppUtils.saveCurrentStudent(student);
            AppConfig.preferences.edit().putString("OAUTH", AppConfig.accessToken)
                    .putLong("OAUTHStartDate", System.currentTimeMillis()).commit();
            // Reports and tags are fetched only while their static fields are null, so later tests
            // reuse the first answers.
            if (AppConfig.customReports == null) {
                AppConfig.customReports = App.getSecondaryService().getReports(1).execute().body();
            }
            if (AppConfig.tags == null) {
                AppConfig.tags = App.getSecondaryService().getTags(1, AppConfig.accessToken).execute().body();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set again after setup, so the fragment sees the captured students whatever
        // MainActivity's start assigned.
        AppConfig.students = students;
        AppConfig.currentStudent = student;
        // commitNow attaches the fragment synchronously; the idle then runs its posted work, so
        // its requests have started when this returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 checks 25 ms apart, about 5 s of real time; each round idles the looper first
        // so posted replies are handled, and an exception from the condition propagates.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
