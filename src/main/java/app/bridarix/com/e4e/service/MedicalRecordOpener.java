/*
 * Fetches one medical record by id and opens MedicalCareDetailsActivity with it, building a Bundle
 * whose keys depend on whether the record was created on the mobile app or elsewhere. Callers get
 * the only instance from getInstance, and open drives the whole flow. It calls the listener's
 * onDismiss, enqueues the Retrofit request, and calls onConfirm in every outcome. On success the
 * callback starts the activity; an unsuccessful response or a failure shows a snackbar whose retry
 * action calls open again with the same arguments. The last successful result stays in the
 * medicalRecordDetails field of the shared instance.
 */
package app.bridarix.com.e4e.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.bridarix.com.e4e.MedicalCareDetailsActivity;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.checkup.MedicalRecord;
import app.bridarix.com.e4e.checkup.MedicalRecordDetails;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import com.bridarix.roboto.R;

import java.util.List;

import timber.log.Timber;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicalRecordOpener {
    private String tag = MedicalRecordOpener.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and held in a static field, so
     * medicalRecordDetails persists from one call to the next.
     */
    private static MedicalRecordOpener instance = null;
    /**
     * Null until the first successful response, then overwritten with the first element of each
     * later one.
     */
    private MedicalRecordDetails medicalRecordDetails = null;

    public static MedicalRecordOpener getInstance() {
        if (instance == null) {
            instance = new MedicalRecordOpener();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MedicalRecordOpener() {
    }

    public void open(final int recordId, final int detailsId, final AppCompatActivity activity, final ConfirmationListener confirmation,
                     final boolean fromMoreFragment, final Bundle extras) {
        // The snackbar's retry action repeats the whole call, including another onDismiss before
        // the new request.
        final View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                open(recordId, detailsId, activity, confirmation, fromMoreFragment, extras);
            }
        };
        confirmation.onDismiss();
        // AppConfig.accessToken is sent exactly as stored. The callback runs later, so the
        // activity passed in must still be usable when it fires.
        App.getSecondaryService().getMedicalRecord(AppConfig.accessToken, recordId).enqueue(new Callback<List<MedicalRecordDetails>>() {
            @Override
            public void onResponse(Call<List<MedicalRecordDetails>> call, Response<List<MedicalRecordDetails>> response) {
                // These two checks only log; a response can report a cache part, a network part or
                // both, and neither changes the flow.
                if (response.raw().cacheResponse() != null)
                    Timber.d("RESPONSE FROM CACHE: getMedicalRecord");
                if (response.raw().networkResponse() != null)
                    Timber.d("RESPONSE FROM SERVER: getMedicalRecord");
                if (response.isSuccessful()) {
                    confirmation.onConfirm();
                    // Assumes the body holds at least one element; only index 0 is read.
                    medicalRecordDetails = response.body().get(0);
                    MedicalRecord medicalRecord = response.body().get(0).getMedicalRecord();
                    // A null createdFrom, or any value other than "mob", takes the second branch.
                    if (medicalRecord.getCreatedFrom() != null && medicalRecord.getCreatedFrom().equals("mob")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("view_id", 7);
                        bundle.putSerializable("medical_record_object", medicalRecordDetails);
                        bundle.putBoolean("created_by_mob", true);
                        bundle.putBoolean("created_by_web", false);
                        bundle.putBoolean("fromMedicalCareMoreFragment", fromMoreFragment);
                        // The "medication_more" list is copied only when extras were given;
                        // otherwise the key is simply absent from the bundle.
                        if (extras != null)
                            bundle.putParcelableArrayList("medication_more", extras.getParcelableArrayList("medication_more"));
                        Intent intent = new Intent(activity, MedicalCareDetailsActivity.class);
                        activity.startActivity(intent.putExtras(bundle));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("view_id", 7);
                        // Web records carry their question answers separately; attach them before showing
                        if (medicalRecordDetails.getMedicalRecord().getCheckup() != null)
                            medicalRecordDetails.getMedicalRecord().getCheckup().setQuestionAnswerList(medicalRecordDetails.getCheckupQuestionAnswerList());
                        if (medicalRecordDetails.getMedicalRecord().getIncident() != null)
                            medicalRecordDetails.getMedicalRecord().getIncident().setQuestionAnswerList(medicalRecordDetails.getIncidentQuestionAnswerList());
                        bundle.putSerializable("medical_record_object", medicalRecordDetails);
                        bundle.putBoolean("created_by_web", true);
                        bundle.putBoolean("created_by_mob", false);
                        bundle.putBoolean("fromMedicalCareMoreFragment", fromMoreFragment);
                        // Only this branch passes detailsId; the "mob" branch ignores it.
                        bundle.putInt("medical_record_details_id", detailsId);
                        Intent intent = new Intent(activity, MedicalCareDetailsActivity.class);
                        activity.startActivity(intent.putExtras(bundle));
                    }
                } else {
                    // onConfirm runs on this error path too, so each outcome matches the onDismiss
                    // made before the request with one onConfirm.
                    confirmation.onConfirm();
                    Timber.d(response.toString());
                    SnackbarHelper.showSnackbarWithAction(activity.getString(R.string.error_network), activity, activity.getString(R.string.retry), listener);
                }
            }

            @Override
            public void onFailure(Call<List<MedicalRecordDetails>> call, Throwable throwable) {
                if (throwable != null && throwable.getMessage() != null)
                    Timber.e(tag, throwable.getMessage());
                confirmation.onConfirm();
                SnackbarHelper.showSnackbarWithAction(activity.getString(R.string.error_network), activity, activity.getString(R.string.retry), listener);
            }
        });
    }
}
