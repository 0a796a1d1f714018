/*
 * Hosts one form for three jobs, chosen by the integer "view_id" extra: adding a medication,
 * editing one, or requesting a checkup. onCreate puts the matching fragment in the container, and
 * the activity then reaches it only through the StateProvider field contentFragment. A save click
 * does nothing unless the form is valid. It then fills in account, class and branch ids from a
 * string resource and AppConfig.currentStudent, and sends the payload through one of three
 * Retrofit calls. onDismiss shows a loading overlay and locks the form when a request starts, and
 * every callback undoes this with onConfirm. Each call is kept in a field so the back, quit and
 * destroy paths can cancel it.
 */
package app.bridarix.com.e4e;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.callback.StateProvider;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.MedicalCareEditMedicationFragment;
import app.bridarix.com.e4e.fragments.MedicalCheckupRequestFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.checkup.CheckupRecord;
import app.bridarix.com.e4e.checkup.Medication;
import app.bridarix.com.e4e.checkup.MedicationSchedule;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonIcon;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.tajchert.nammu.Nammu;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicalCareEditActivity extends AppCompatActivity implements ConfirmationListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.btn_close)
    ButtonIcon btn_close;
    @BindView(R.id.btn_save)
    ButtonIcon btn_save;
    @BindView(R.id.container_loading)
    FrameLayout loadingFrameLayout;
    /**
     * Assigned in onCreate before any click listener can fire. The save, back and close handlers
     * all dereference it without a null check.
     */
    StateProvider contentFragment = null;

    @BindView(R.id.container)
    FrameLayout frameLayout;

    /**
     * The last add, update and checkup calls started. The back and destroy paths cancel each one
     * that is non-null and then set it to null.
     */
    private Call<JsonObject> addMedicationCall;
    private Call<JsonObject> updateMedicationCall;
    private Call<JsonObject> requestCheckupCall;
    /**
     * Extras of the launching Intent. They are read again in the save handler, so the "view_id"
     * chosen at launch also picks the save path.
     */
    private Bundle extras=null;
    private String logTag=MedicalCareEditActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_medical_care_edit);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        extras = intent.getExtras();
        if (extras != null) {
            // The toolbar keeps its layout title unless a "view_title" string is passed.
            if (extras.getString("view_title") != null) {
                ((TextView) toolbar.findViewById(R.id.title)).setText(extras.getString("view_title"));
            }
        }
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the form is invalid the click is ignored and save stays enabled.
                if (contentFragment.isValid()) {
                    // Disabled so a second tap cannot send a duplicate request. Every failure
                    // branch in the three request methods turns it back on, and success closes the
                    // screen.
                    btn_save.setEnabled(false);
                    // view_id 4: new medication, 5: edit medication, 6: checkup request
                    if (extras.getInt("view_id") == 4) {
                        // The cast requires the medication fragment's payload to be a Medication.
                        // That holds because any view_id other than 6 installs that fragment.
                        Medication payload = (Medication) contentFragment.getPayload();
                        // The account id comes from a string resource, so it must parse as an int
                        // or parseInt throws.
                        payload.setAccountId(Integer.parseInt(getString(R.string.accountID)));
                        payload.setClassId(AppConfig.currentStudent.getCurrentClass().getId());
                        payload.setBranchId(AppConfig.currentStudent.getBranchId());
                        // Indices 0 to 4 are read below, so this array must hold at least five
                        // flags and must not be null.
                        boolean[] selectedWeekDays = payload.getSelectedWeekDays();
                        ArrayList<MedicationSchedule> medicalSchedules=new ArrayList<MedicationSchedule>();
                        // Builds one schedule per time string, and all of them share the same five
                        // weekday flags. For example, times "08:00" and "14:00" with flags
                        // true,false,true,false,true give two schedules that differ only in their
                        // time.
                        for (String time : payload.getTimes()){
                            MedicationSchedule medicalSchedule=new MedicationSchedule(null,
                                    false,
                                    Integer.parseInt(getString(R.string.accountID)),
                                    AppConfig.currentStudent.getBranchId(),
                                    AppConfig.currentStudent.getCurrentClass().getId(),
                                    AppConfig.currentStudent.getUserId(),
                                    false,
                                    selectedWeekDays[0],
                                    selectedWeekDays[1],
                                    selectedWeekDays[2],
                                    selectedWeekDays[3],
                                    selectedWeekDays[4],
                                    false,
                                    time,
                                    null);
                            medicalSchedules.add(medicalSchedule);
                        }
                        payload.setMedicationSchedule(medicalSchedules);
                        // The times and weekday flags are cleared once they are folded into the
                        // schedule list. Retries resend this same object and do not repeat the
                        // loop.
                        payload.setTimes(null);
                        payload.setSelectedWeekDays(null);
                        // Stamped in the device's default time zone with the pattern
                        // day-month-year hours:minutes, 24-hour clock.
                        payload.setCreationDate((new SimpleDateFormat("dd-MM-yyyy HH:mm")).format(new Date()));
                        saveMedication(payload);
                    }else if (extras.getInt("view_id") == 5) {
                        // Builds the payload the same way as the new-medication branch. The
                        // difference is the record id handling below and sending through
                        // updateMedication.
                        Medication payload = (Medication) contentFragment.getPayload();
                        payload.setAccountId(Integer.parseInt(getString(R.string.accountID)));
                        payload.setClassId(AppConfig.currentStudent.getCurrentClass().getId());
                        payload.setBranchId(AppConfig.currentStudent.getBranchId());
                        boolean[] selectedWeekDays = payload.getSelectedWeekDays();
                        ArrayList<MedicationSchedule> medicalSchedules = new ArrayList<MedicationSchedule>();
                        for (String time : payload.getTimes()) {
                            MedicationSchedule medicalSchedule = new MedicationSchedule(null,
                                    false,
                                    Integer.parseInt(getString(R.string.accountID)),
                                    AppConfig.currentStudent.getBranchId(),
                                    AppConfig.currentStudent.getCurrentClass().getId(),
                                    AppConfig.currentStudent.getUserId(),
                                    false,
                                    selectedWeekDays[0],
                                    selectedWeekDays[1],
                                    selectedWeekDays[2],
                                    selectedWeekDays[3],
                                    selectedWeekDays[4],
                                    false,
                                    time,
                                    null);
                            medicalSchedules.add(medicalSchedule);
                        }
                        payload.setMedicationSchedule(medicalSchedules);
                        payload.setTimes(null);
                        payload.setSelectedWeekDays(null);
                        // Read before being cleared and passed separately. It is unboxed to int,
                        // so it must be non-null here. updateMedication puts it back on the
                        // payload in every callback, so a retry or the returned result still has
                        // it.
                        int medicalRecordId=payload.getMedicalRecordId();
                        payload.setMedicalRecordId(null);
                        updateMedication(payload,medicalRecordId);
                    } else if (extras.getInt("view_id") == 6) {
                        // A checkup has no schedule conversion. It only gets the ids, the student
                        // and a creation stamp.
                        CheckupRecord record = (CheckupRecord) contentFragment.getPayload();
                        record.setAccountId(Integer.parseInt(getString(R.string.accountID)));
                        record.setClassId(AppConfig.currentStudent.getCurrentClass().getId());
                        record.setBranchId(AppConfig.currentStudent.getBranchId());
                        // The student is sent as a JSON object holding only its "id", the current
                        // student's user id.
                        JsonObject student=new JsonObject();
                        student.addProperty("id",AppConfig.currentStudent.getUserId());
                        record.setStudent(student);
                        record.setCreationDate((new SimpleDateFormat("dd-MM-yyyy HH:mm")).format(new Date()));
                        saveCheckup(record);
                    }
                }
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed, so the unsaved-changes check still applies.
                onBackPressed();
            }
        });

        // Any view_id other than 6 gets the medication fragment with the full extras as arguments.
        // The checkup fragment is given no arguments.
        if (extras.getInt("view_id") != 6) {
            MedicalCareEditMedicationFragment fragment = new MedicalCareEditMedicationFragment();
            contentFragment = fragment;
            fragment.setArguments(extras);
            // replace keeps a single form fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }else{
            MedicalCheckupRequestFragment fragment = new MedicalCheckupRequestFragment();
            contentFragment = fragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // When isUnchanged() is true the screen closes without asking. Otherwise a confirmation
        // dialog is shown, and only its confirm button closes it. Both exits cancel any request
        // still in flight.
        if (contentFragment.isUnchanged()) {
            if(addMedicationCall != null){
                addMedicationCall.cancel();
                addMedicationCall=null;
            }
            if(updateMedicationCall != null){
                updateMedicationCall.cancel();
                updateMedicationCall=null;
            }
            if(requestCheckupCall != null){
                requestCheckupCall.cancel();
                requestCheckupCall=null;
            }
            SnackbarHelper.dismissSnackbar();
            finish();
        } else {
            DialogUtils.createCancelQuitDialog(this, getString(R.string.are_you_sure),
                    getString(R.string.are_you_sure_quit_dialog_mssg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel button only dismisses the dialog, and the screen stays
                            // open with its request untouched.
                            dialog.dismiss();
                        }
                    },new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(addMedicationCall != null){
                                addMedicationCall.cancel();
                                addMedicationCall=null;
                            }
                            if(updateMedicationCall != null){
                                updateMedicationCall.cancel();
                                updateMedicationCall=null;
                            }
                            if(requestCheckupCall != null){
                                requestCheckupCall.cancel();
                                requestCheckupCall=null;
                            }
                            SnackbarHelper.dismissSnackbar();
                            finish();
                            // The extra toast is shown only when leaving edit mode. It uses the
                            // application context because the activity is already finishing.
                            if (extras != null && extras.getInt("view_id") == 5) {
                                Toast.makeText(getApplicationContext(), R.string.cancel_edit_medication, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Runs the same cleanup as the back paths, so a request is also cancelled when the activity is
     * destroyed some other way.
     */
    @Override
    public void onDestroy (){
        SnackbarHelper.dismissSnackbar();
        if(addMedicationCall != null){
            addMedicationCall.cancel();
            addMedicationCall=null;
        }
        if(updateMedicationCall != null){
            updateMedicationCall.cancel();
            updateMedicationCall=null;
        }
        if(requestCheckupCall != null){
            requestCheckupCall.cancel();
            requestCheckupCall=null;
        }
        super.onDestroy();
    }

    /**
     * Hands the answer to a storage permission request on to Nammu, which calls the form back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts each request: it shows the overlay above the form and disables the views inside the
     * form container.
     */
    @Override
    public void onDismiss() {
        loadingFrameLayout.setVisibility(View.VISIBLE);
        AppUtils.disableViews(frameLayout);
    }

    /**
     * Every callback calls this before it branches, so the overlay is gone whatever the outcome.
     */
    @Override
    public void onConfirm() {
        loadingFrameLayout.setVisibility(View.GONE);
        AppUtils.enableViews(frameLayout);
    }

    /**
     * On success the screen closes and a toast is shown. On an HTTP error, save is re-enabled and
     * the response is passed to Timber.d, with no snackbar. On a network failure a snackbar
     * offers a retry that resends the same record.
     */
    public void saveCheckup(final CheckupRecord record){
        onDismiss();
        requestCheckupCall=App.getPrimaryService().requestCheckup(AppConfig.accessToken,record);
        requestCheckupCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                onConfirm();
                if (response.isSuccessful()) {
                    finish();
                    Toast.makeText(MedicalCareEditActivity.this, R.string.save_request_checkup, Toast.LENGTH_SHORT).show();
                } else {
                    btn_save.setEnabled(true);
                    timber.log.Timber.d((response.toString()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                btn_save.setEnabled(true);
                onConfirm();
                if (t != null && t.getMessage() != null)
                    timber.log.Timber.e(logTag, t.getMessage());
                SnackbarHelper.showSnackbarWithAction(getString(R.string.error_network), MedicalCareEditActivity.this, getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveCheckup(record);
                    }
                });
            }
        });
    }

    /**
     * Sends a new medication with the access token and the current student's user id. Success
     * closes the screen with a toast. An HTTP error re-enables save and only logs, with no
     * snackbar. A network failure offers a retry that calls this method again with the same
     * object, which replaces addMedicationCall.
     */
    public void saveMedication(final Medication medication) {
        onDismiss();
        addMedicationCall=App.getPrimaryService().addMedication(AppConfig.accessToken, medication,AppConfig.currentStudent.getUserId());
        addMedicationCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                onConfirm();
                if (response.isSuccessful()) {
                    finish();
                    Toast.makeText(MedicalCareEditActivity.this, R.string.save_new_medication, Toast.LENGTH_SHORT).show();
                } else {
                    btn_save.setEnabled(true);
                    timber.log.Timber.d((response.toString()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                btn_save.setEnabled(true);
                onConfirm();
                if (t!=null && t.getMessage()!=null)timber.log.Timber.e(logTag, t.getMessage());
                SnackbarHelper.showSnackbarWithAction(getString(R.string.error_network), MedicalCareEditActivity.this, getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveMedication(medication);
                    }
                });
            }
        });
    }

    /**
     * Sends the edited medication and its record id as separate arguments. Success returns
     * RESULT_OK with the medication serialized under the "medication" extra. Unlike
     * saveMedication, an HTTP error also shows the network error snackbar, but it offers no retry;
     * only onFailure offers one.
     */
    public void updateMedication(final Medication medication,final int medicalRecordId) {
        onDismiss();
        updateMedicationCall = App.getPrimaryService().updateMedication(AppConfig.accessToken, medication, medicalRecordId);
        updateMedicationCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                onConfirm();
                if (response.isSuccessful()) {
                    medication.setMedicalRecordId(medicalRecordId);
                    Intent intent=new Intent();
                    // The Serializable cast means Medication must implement Serializable, or this
                    // throws a ClassCastException.
                    intent.putExtra("medication",(Serializable) medication);
                    setResult(RESULT_OK,intent);
                    // The toast is shown before finish and uses the application context, so it
                    // stays visible after the activity closes.
                    Toast.makeText(getApplicationContext(), R.string.save_edit_medication, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    btn_save.setEnabled(true);
                    medication.setMedicalRecordId(medicalRecordId);
                    timber.log.Timber.d((response.toString()));
                    SnackbarHelper.showSnackbar(getString(R.string.error_network),MedicalCareEditActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                btn_save.setEnabled(true);
                onConfirm();
                medication.setMedicalRecordId(medicalRecordId);
                if (t!=null && t.getMessage()!=null)timber.log.Timber.e(logTag, t.getMessage());
                SnackbarHelper.showSnackbarWithAction(getString(R.string.error_network),MedicalCareEditActivity.this,getString(R.string.retry),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateMedication(medication,medicalRecordId);
                    }
                });
            }
        });
    }

}
