/*
 * Round-trips students through AppUtils' preference storage. The setup saves two students and
 * makes the second current, then nulls the static fields. Each test therefore sees only what a
 * fresh start would reload.
 */
package app.bridarix.com.e4e.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.student.Student;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storeTwoStudentsAsLoginDoes() {
        Gson gson = new Gson();
        Student first = gson.fromJson("{\"id\":7,\"username\":\"anna@e4e.school\"}", Student.class);
        Student second = gson.fromJson("{\"id\":9,\"username\":\"ben@e4e.school\"}", Student.class);
        AppConfig.preferences = AppUtils.getActivityPreferences(context);
        AppUtils.saveStudentsList(new ArrayList<>(Arrays.asList(first, second)));
        AppUtils.saveCurrentStudent(second);
        // Nulled, so the assertions pass only if the load calls restore both fields.
        AppConfig.students = null;
        AppConfig.currentStudent = null;
    }

    @Test
    public void storedStudentsComeBackOnTheNextStart() {
        AppUtils.loadStudentsList(context);
        AppUtils.loadCurrentStudent(context);

        assertEquals(2, AppConfig.students.size());
        assertEquals("anna@e4e.school", AppConfig.students.get(0).getUsername());
        assertEquals(Integer.valueOf(9), AppConfig.currentStudent.getId());
    }

    @Test
    public void choosingAStudentByIdMakesItTheStoredCurrentOne() {
        AppUtils.loadStudentsList(context);
        // Id 7 selects the first stored student, which must be persisted as well: the current
        // student is cleared and reloaded to show it.
        AppUtils.setCurrentStudentById(7L, context);

        AppConfig.currentStudent = null;
        AppUtils.loadCurrentStudent(context);
        assertEquals(Integer.valueOf(7), AppConfig.currentStudent.getId());
    }
}
