/*
 * Follows one medication from creation on the server through viewing, editing and deleting it in
 * the app. The medication is posted with a start date of tomorrow and opened through
 * MedicalRecordOpener, which starts the details activity. A first edit attempt with a bad token
 * must show the lookup error. A second attempt opens the form, saves a new time and feeds the
 * form's result back. The details must then show the new time, and the server must store it.
 * Deleting through the confirmation dialog must finish the details, after which the server answers
 * 404 for the record.
 */
package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.fragments.MedicalCareSupport.findText;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import app.bridarix.com.e4e.MedicalCareDetailsActivity;
import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.checkup.Medication;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.service.MedicalRecordOpener;

import com.bridarix.roboto.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicalCareMedicationDetailsFragmentTest {

    @Test
    public void medicationNotStartedYetIsEditedThenDeletedOnTheServer() throws Exception {
        MedicalCareSupport.signIn();
        // Now plus 86400000 ms, or 24 hours, gives tomorrow's date, so the medication has not
        // started yet.
        String tomorrow = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        Medication planned = new Gson().fromJson("{\"medicine\":{\"name\":\"Ibuprofen\"},\"dosageNumber\":1,"
                + "\"dosageType\":{\"id\":1,\"type\":\"Tablets\"},\"startDate\":\"" + tomorrow + " 00:01\",\"creationDate\":\"01-01-2020 08:00\","
                + "\"medicationSchedule\":[{\"time\":\"10:00\",\"sunday\":true,\"friday\":true}]}", Medication.class);
        // The record is created straight through the service, not the form; the returned
        // medicalRecordId is used by every later lookup.
        final int recordId = App.getPrimaryService().addMedication(AppConfig.accessToken, planned, 70)
                .execute().body().get("medicalRecordId").getAsInt();

        final AppCompatActivity dashboard = MedicalCareSupport.dashboard();
        ConfirmationListener overlay = (ConfirmationListener) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        MedicalRecordOpener.getInstance().open(recordId, 1, dashboard, overlay, false, null);
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        final AppCompatActivity details = Robolectric.buildActivity(MedicalCareDetailsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertNotNull(findText(details.findViewById(R.id.toolbar), "Ibuprofen"));
        // The schedule sets sunday and friday, so the week days must read "Sun, Fri" in that
        // order.
        assertNotNull(findText(details.findViewById(R.id.week_days), "Sun, Fri"));

        String token = AppConfig.accessToken;
        // The old token is saved first and put back after the error shows, so the later edit and
        // server checks run signed in.
        AppConfig.accessToken = "bearer expired"; // the lookups answer with an error status
        shadowOf(details).clickMenuItem(R.id.action_edit);
        waitFor(() -> findText(details.findViewById(android.R.id.content), "Something went wrong") != null);
        AppConfig.accessToken = token;

        // Drains every for-result intent started so far, so the peek below only sees the intent
        // from the second edit tap.
        while (shadowOf(details).getNextStartedActivityForResult() != null) {
            // drops the activities started earlier in this test
        }
        shadowOf(details).clickMenuItem(R.id.action_edit);
        waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        // The form is built from the same intent the details started, so receiveResult can match
        // that intent below.
        AppCompatActivity form = Robolectric.buildActivity(MedicalCareEditActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.times)).setText("8:30, "); // a one-digit hour, as the form accepts
        form.findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
        // Hands the form's result back to the details as a finished for-result call. The details
        // must then show 08:30, and the server must store it as "08:30:00".
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertNotNull(findText(details.findViewById(R.id.times), "08:30"));
        assertEquals("08:30:00", App.getPrimaryService().getMedicalRecord(AppConfig.accessToken, recordId).execute()
                .body().get(0).getMedicalRecord().getMedications().getItems().get(0).getMedicationSchedule().get(0).getTime());

        // The negative button is the one this test expects to confirm the delete; the server's 404
        // afterwards shows the record is gone.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(details::isFinishing);
        assertEquals("Medication deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(404, App.getPrimaryService().getMedicalRecord(AppConfig.accessToken, recordId).execute().code());
    }
}
