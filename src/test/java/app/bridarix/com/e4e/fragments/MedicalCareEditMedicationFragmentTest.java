/*
 * Fills in a new medication form from the dashboard and follows it until the dashboard shows it. A
 * first save with an empty name must set the required-field error and keep the form open. The test
 * then sets the name, picks a dosage on two wheels, picks today as the start in the date dialog
 * and ticks Sunday to Thursday. It also types times and instructions with trailing separators.
 * Once the save finishes the form, the reloaded dashboard must show the medication: on its needed
 * card on a school day, or as the last entry of the history that More opens on other days.
 */
package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.fragments.MedicalCareSupport.findText;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.openPicker;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.schoolDay;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.tapDay;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;

import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.checkup.Medication;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bridarix.roboto.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicalCareEditMedicationFragmentTest {

    @Test
    public void newMedicationIsValidatedSavedAndShownOnTheDashboard() throws Exception {
        MedicalCareSupport.signIn();
        AppCompatActivity dashboard = MedicalCareSupport.dashboard();
        // The add button opens the form through a lookup answered off the main thread, so the test
        // waits for the started intent before building the form activity.
        dashboard.findViewById(R.id.btn_add_medication).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        final AppCompatActivity form = Robolectric.buildActivity(MedicalCareEditActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        // Nothing is filled in yet, so this save must stop at validation and leave the form open.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("This field is required", ((EditText) form.findViewById(R.id.medication_name)).getError().toString());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.medication_name)).setText("Amoxicillin");
        // openPicker presses the field and returns the dialog's view; wheel positions 1 and 1 are
        // what the school-day branch below expects to see as "2 spoons".
        View dosage = openPicker(form.findViewById(R.id.dosage));
        ((WheelPicker) dosage.findViewById(R.id.main_wheel_left)).setSelectedItemPosition(1);
        ((WheelPicker) dosage.findViewById(R.id.main_wheel_right)).setSelectedItemPosition(1);
        dosage.findViewById(R.id.btn_done).performClick();
        View dates = openPicker(form.findViewById(R.id.dateRange));
        // only the picked day shows the selection circle
        assertTrue(tapDay(dates, CalendarDay.today()));
        // circledDays also asserts that every day cell's circle matches its checked state, so a
        // stale circle on another day fails here, not just a wrong count.
        assertEquals(1, circledDays(dates));
        dates.findViewById(R.id.switch_btn).performClick();
        dates.findViewById(R.id.btn_done).performClick();
        // These are the same days that schoolDay counts, so on any school day the new medication
        // is due today and appears on the needed card.
        for (int day : new int[]{R.id.sun, R.id.mon, R.id.tues, R.id.wed, R.id.thurs}) {
            form.findViewById(day).performClick();
        }
        ((EditText) form.findViewById(R.id.times)).setText("8:30, 13:00, ");
        ((EditText) form.findViewById(R.id.instructions)).setText("With water, ");
        // The text fields end in ", ", so this save also shows that the form accepts a trailing
        // empty entry.
        form.findViewById(R.id.btn_save).performClick();
        // Saving posts to the server off the main thread; the form finishing marks success, and
        // the toast is read only after that.
        waitFor(form::isFinishing);
        assertEquals("Medication saved", ShadowToast.getTextOfLatestToast());

        AppCompatActivity reloaded = MedicalCareSupport.dashboard();
        View needed = reloaded.findViewById(R.id.needed_medications_card);
        // Uses the same weekday rule as the dashboard, so the test holds on whichever day it runs.
        if (schoolDay()) {
            assertNotNull(findText(needed, "2 spoons"));
            // "8:30" was typed with a one-digit hour; the card shows it padded as 08:30.
            assertNotNull(findText(needed, "08:30"));
        } else {
            needed.findViewById(R.id.btn_more).performClick();
            // On other days the needed card has no rows, so the check reads the parcelables that
            // More passes to the history and takes the newest one, which is last.
            ArrayList<Parcelable> history = shadowOf(reloaded).getNextStartedActivity().getParcelableArrayListExtra("medication_more");
            assertEquals("Amoxicillin", ((Medication) history.get(history.size() - 1)).getMedicine().getName());
        }
    }

    /** The day cells under root that show the selection circle; each must show it exactly when it is selected. */
    private static int circledDays(View root) {
        // Day cells are recognised by their class's simple name; a cell counts as circled when its
        // background exists and currently has a drawable. For example, after one day is tapped,
        // one cell is checked and circled, and the sum is 1. Any other view adds up the counts of
        // its children, so leaves that are not day cells count 0.
        if (root instanceof CheckedTextView && root.getClass().getSimpleName().equals("DayView")) {
            boolean circled = root.getBackground() != null && root.getBackground().getCurrent() != null;
            assertEquals(((CheckedTextView) root).isChecked(), circled);
            return circled ? 1 : 0;
        }
        int circled = 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            circled += circledDays(((ViewGroup) root).getChildAt(i));
        }
        return circled;
    }
}
