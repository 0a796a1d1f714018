/*
 * Fills in a checkup request from the dashboard and checks its validation rules before it reaches
 * the server. An empty save must flag the complaint as required. With the complaint, a since-when
 * day, a fever answer of yes and a fever date set, a temperature of 36.5 must be refused. After it
 * is changed to 38.5, the save must finish the form and toast that the checkup was requested.
 */
package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.fragments.MedicalCareSupport.openPicker;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.tapDay;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.config.AppConfig;

import com.bridarix.roboto.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicalCheckupRequestFragmentTest {

    @Test
    public void checkupRequestIsValidatedAndReachesTheServer() throws Exception {
        MedicalCareSupport.signIn();
        AppCompatActivity dashboard = MedicalCareSupport.dashboard();
        dashboard.findViewById(R.id.btn_request_checkup).performClick();
        final AppCompatActivity form = Robolectric.buildActivity(MedicalCareEditActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        EditText complaint = form.findViewById(R.id.requestComplaintEditText);
        EditText temperature = form.findViewById(R.id.temperatureEditText);

        // Nothing is filled in yet, so validation must stop at the complaint field.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("This field is required", complaint.getError().toString());

        complaint.setText("Cough");
        // Each date dialog is opened by touch and given today's cell. In the fever dialog the
        // switch button is pressed before Done, as the medication form's date picker does.
        View since = openPicker(form.findViewById(R.id.sinceWhenEditText));
        assertTrue(tapDay(since, CalendarDay.today()));
        since.findViewById(R.id.btn_done).performClick();
        form.findViewById(R.id.rbtn_fever_yes).performClick();
        View fever = openPicker(form.findViewById(R.id.dateRangeEditText));
        assertTrue(tapDay(fever, CalendarDay.today()));
        fever.findViewById(R.id.switch_btn).performClick();
        fever.findViewById(R.id.btn_done).performClick();
        temperature.setText("36.5");
        // 36.5 is below the 37-degree fever limit, so this save must stop with an error on the
        // temperature field.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("A fever is 37 degrees or more", temperature.getError().toString());

        temperature.setText("38.5");
        form.findViewById(R.id.btn_save).performClick();
        // 38.5 passes, so the request goes to the server off the main thread, and the form
        // finishing marks that it was accepted.
        waitFor(form::isFinishing);
        assertEquals("Checkup requested", ShadowToast.getTextOfLatestToast());
    }
}
