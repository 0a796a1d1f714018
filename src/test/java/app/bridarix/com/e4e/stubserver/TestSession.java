package app.bridarix.com.e4e.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.student.StudentGroup;
import app.bridarix.com.e4e.utils.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Test helpers: log a user of stub-data.json in as the app does, show a fragment, wait for the server. */
public class TestSession {

    /** Sets the access token, the user's students (and parentId for a parent) and selects one. */
    public static Student login(String username, String password, int studentIndex) throws Exception {
        AppConfig.accessToken = "bearer " + App.getPrimaryService().getRefreshToken(username, password).execute().body().getValue();
        JsonObject data = App.getPrimaryService().getUserData("2", username, password, AppConfig.accessToken).execute().body();
        if (data.has("studentsList")) {
            StudentGroup group = new Gson().fromJson(data, StudentGroup.class);
            AppUtils.getActivityPreferences(App.getAppContext()).edit().putInt("parentId", group.getId()).commit();
            AppConfig.notices = group.getStudentsList();
        } else {
            AppUtils.getActivityPreferences(App.getAppContext()).edit().remove("parentId").commit();
            AppConfig.notices = Collections.singletonList(new Gson().fromJson(data, Student.class));
        }
        return AppConfig.selectedNotice = AppConfig.notices.get(studentIndex);
    }

    /** Shows the fragment in an AppCompatActivity (until the app's shell hosts it). */
    public static <F extends Fragment> F show(F fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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
