/*
 * Drives the medication edit activity directly from a hand-built intent, without the dashboard or
 * a sign-in. The form helper fills the intent with two medicines, one dosage type, no instructions
 * and an existing medication scheduled for Sunday at 08:00. One test checks that leaving with
 * unchanged values finishes the form, while a changed dosage makes back show a dialog instead. The
 * other types into the medicine field, picks from the filtered list and checks that the form's
 * payload holds the picked medicine.
 */
package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.fragments.MedicalCareSupport.openPicker;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.callback.StateProvider;
import app.bridarix.com.e4e.checkup.CheckupAttachment;
import app.bridarix.com.e4e.checkup.Medication;
import app.bridarix.com.e4e.checkup.Medicine;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bridarix.roboto.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MedicalCareEditRulesTest {
    /**
     * Builds the model objects from JSON in the server's field layout, so they carry the same
     * fields an answer from the server would.
     */
    private final Gson gson = new Gson();

    /**
     * Every call builds and sets up a fresh activity, so each test can compare a form left
     * untouched with one that was changed.
     */
    private AppCompatActivity form(int viewId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalCareEditActivity.class)
                .putExtra("view_id", viewId)
                .putParcelableArrayListExtra("medicines", new ArrayList<Parcelable>(Arrays.asList(
                        gson.fromJson("{\"id\":1,\"name\":\"Paracetamol\"}", Medicine.class),
                        gson.fromJson("{\"id\":2,\"name\":\"Amoxicillin\"}", Medicine.class))))
                .putParcelableArrayListExtra("instructions", new ArrayList<Parcelable>())
                .putParcelableArrayListExtra("dosage_types", new ArrayList<Parcelable>(Arrays.asList(
                        gson.fromJson("{\"id\":1,\"type\":\"Tablets\"}", CheckupAttachment.class))))
                .putExtra("medication", (java.io.Serializable) gson.fromJson("{\"id\":3,\"status\":false,"
                        + "\"medicine\":{\"id\":1,\"name\":\"Paracetamol\"},\"dosageNumber\":2,\"dosageType\":"
                        + "{\"id\":1,\"type\":\"Tablets\"},\"startDate\":\"01-09-2030 00:01\",\"instructions\":[],"
                        + "\"medicationSchedule\":[{\"time\":\"08:00:00\",\"sunday\":true}]}", Medication.class));
        // setup drives the activity through create, start and resume, so its fragment and views
        // exist when this returns.
        return Robolectric.buildActivity(MedicalCareEditActivity.class, intent).setup().get();
    }

    @Test
    public void editedMedicationAsksBeforeItsChangesAreDropped() {
        // The values still match the loaded medication, so back must finish the form at once.
        AppCompatActivity unchanged = form(5);
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        // Moving the left dosage wheel to position 2 differs from the loaded dosage of 2 tablets.
        // Back must then keep the form open and show a dialog.
        AppCompatActivity changed = form(5);
        View dosage = openPicker(changed.findViewById(R.id.dosage));
        ((WheelPicker) dosage.findViewById(R.id.main_wheel_left)).setSelectedItemPosition(2);
        dosage.findViewById(R.id.btn_done).performClick();
        changed.onBackPressed();
        assertFalse(changed.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void medicinePickedFromTheFilteredListIsTheOneShown() throws Exception {
        // Of the two medicines, only "Amoxicillin" contains "Amo", so the filter leaves one entry;
        // the count is polled because filtering runs off the main thread.
        AppCompatActivity form = form(4);
        final AutoCompleteTextView name = form.findViewById(R.id.medication_name);
        name.setText("Amo");
        waitFor(() -> name.getAdapter().getCount() == 1);
        // onItemClick needs an AdapterView as its parent, so a throwaway ListView over the same
        // adapter stands in for the dropdown; position 0 is the single match.
        ListView shown = new ListView(form);
        shown.setAdapter(name.getAdapter());
        name.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        // Passing false sets the text without filtering again, as picking an item from a dropdown
        // does.
        name.setText("Amoxicillin", false);
        // Reads back the state of the first fragment and compares the whole Medicine, id 2, so a
        // pick that fills in only the name does not pass.
        Medication medication = (Medication) ((StateProvider) form.getSupportFragmentManager().getFragments().get(0)).getPayload();
        assertEquals(gson.fromJson("{\"id\":2,\"name\":\"Amoxicillin\"}", Medicine.class), medication.getMedicine());

        // text that matches no medicine empties the list, and a list showing it is told so
        name.setText("Zz");
        waitFor(() -> name.getAdapter().getCount() == 0);
        // Laying out the list makes it read the now-empty adapter; the test passes as long as that
        // goes through without an exception.
        shown.layout(0, 0, 100, 100);
    }
}
