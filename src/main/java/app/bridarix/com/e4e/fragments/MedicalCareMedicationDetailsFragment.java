/*
 * Shows the details of a medical record's medications, chosen by launch arguments: a single
 * medication with its own toolbar for mobile- and web-created records, otherwise a list of
 * medications or one medication's detail page. For mobile-created records it adds an options menu
 * whose edit action runs three lookup requests in a chain and then opens the edit screen. That
 * screen's result rewrites the shown fields. The delete action sends a delete request only while
 * the medication's start time is still ahead. A loading overlay is shown before the lookups and
 * hidden on every outcome, and onDestroy cancels any request still pending.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.adapters.MedicalCareDetailsItemAdapter;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.callback.Labeled;
import app.bridarix.com.e4e.checkup.CheckupAttachment;
import app.bridarix.com.e4e.checkup.Lookup;
import app.bridarix.com.e4e.checkup.Medication;
import app.bridarix.com.e4e.checkup.MedicalRecord;
import app.bridarix.com.e4e.checkup.MedicalRecordDetails;
import app.bridarix.com.e4e.checkup.Medicine;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import logging.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own ConfirmationListener: onDismiss shows the loading overlay and disables the
 * content, and onConfirm reverses both, so the two calls must come in pairs around any request.
 */
public class MedicalCareMedicationDetailsFragment extends Fragment implements ConfirmationListener {

    /**
     * Host activity cast once in onCreate; used for the action bar, snackbars, dialogs and
     * navigation after a delete.
     */
    private AppCompatActivity activity;
    /**
     * Launch arguments cached in onCreate and read again by onCreateView to pick a branch.
     */
    private Bundle arguments;
    /**
     * Set from the "created_by_mob" argument; when true, onCreateView shows the standalone layout
     * and the options menu is enabled.
     */
    private boolean createdByMob = false;
    private boolean createdByWeb = false;
    /**
     * When true, a successful delete finishes the host activity instead of going back.
     */
    private boolean fromMedicalCareMore = false;
    /**
     * Assigned only by the mobile and record branches of onCreateView; its id is needed by the
     * delete request.
     */
    private MedicalRecord medicalRecord;

    /**
     * The medication currently shown, edited and deleted; onActivityResult replaces it with the
     * edited copy, so later menu checks and deletes use the new values.
     */
    private Medication medication;
    /**
     * Log tag passed to Logger.debug in the request failure handlers.
     */
    private String tag = MedicalCareMedicationDetailsFragment.class.getSimpleName();

    private MedicalRecordDetails medicalRecordDetails;

    /**
     * Bound by ButterKnife only in the mobile branch of onCreateView, which is also the only
     * branch that turns on the options menu leading to onDismiss and onConfirm.
     */
    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;

    /**
     * Overlay shown while requests run; made visible by onDismiss and hidden by onConfirm.
     */
    @BindView(R.id.loading_frame_layout)
    FrameLayout loadingFrameLayout;

    // Calls
    private Call<Void> deleteCall;

    /**
     * Each lookup call is kept in a field so onDestroy can cancel it; startEdit overwrites them on
     * every run.
     */
    private Call<List<Medicine>> medicinesCall;
    private Call<List<Lookup>> instructionsCall;
    private Call<List<CheckupAttachment>> dosageTypesCall;

    /**
     * startEdit refills these lists on each run.
     */
    final ArrayList<Labeled> medicines = new ArrayList<>();
    final ArrayList<Labeled> instructions = new ArrayList<>();
    final ArrayList<Labeled> dosageTypes = new ArrayList<>();

    /**
     * Reads the launch flags before any view exists; missing boolean keys read as false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be an AppCompatActivity or this cast throws ClassCastException; the cast
        // is needed for setSupportActionBar in onCreateView.
        activity = (AppCompatActivity) getActivity();
        // Arguments must be set when the fragment is created, since the getBoolean calls below use
        // them without a null check.
        arguments = getArguments();
        fromMedicalCareMore = arguments.getBoolean("fromMedicalCareMoreFragment");
        createdByMob = arguments.getBoolean("created_by_mob");
        if (createdByMob) {
            // Only mobile-created records get the edit and delete menu; the other branches show no
            // menu from this fragment.
            setHasOptionsMenu(true);
        }
        createdByWeb = arguments.getBoolean("created_by_web");
    }

    /**
     * Releases the shared snackbar and the requests this fragment started before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {

        SnackbarHelper.dismissSnackbar();

        // Clears a global flag kept in AppConfig as this screen goes away.
        AppConfig.medicalCareVisible = false;

        // Retrofit reports a cancelled enqueued call to its onFailure, which is why those handlers
        // check isAdded before calling getString.
        if (deleteCall != null) {
            deleteCall.cancel();
            deleteCall = null;
        }

        if (medicinesCall != null) {
            medicinesCall.cancel();
            medicinesCall = null;
        }

        if (instructionsCall != null) {
            instructionsCall.cancel();
            instructionsCall = null;
        }

        if (dosageTypesCall != null) {
            dosageTypesCall.cancel();
            dosageTypesCall = null;
        }

        super.onDestroy();
    }

    /**
     * Picks one of three layouts from the flags read in onCreate and fills it from the medication
     * data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;

        // Records created on mobile or on the web use the standalone layout with its own toolbar;
        // web records pass the medication directly in the arguments,
        // all other records are shown from the medical record object
        if (createdByMob) {
            // Get medical care from arguments
            medicalRecordDetails = (MedicalRecordDetails) arguments.getSerializable("medical_record_object");
            // The argument must hold a MedicalRecordDetails; a missing object fails on this
            // dereference.
            medicalRecord = medicalRecordDetails.getMedicalRecord();

            view = inflater.inflate(R.layout.fragment_medical_care_details_medication_only, container, false);
            Toolbar toolbar = view.findViewById(R.id.toolbar);


            // Replaces the host's action bar with this layout's toolbar, so the up button arrives
            // in onOptionsItemSelected as android.R.id.home.
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Arabic and English get their own back-arrow drawables; any other language keeps the
            // default up indicator.
            if (LangUtils.getLanguage(activity).equals("ar")) {
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_arabic);
            } else if (LangUtils.getLanguage(activity).equals("en")) {
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_english);
            }

            // Get the medication object
            medication = medicalRecord.getMedications().getItems().get(0);

            // Stamps the record's id onto the medication, which startEdit later hands whole to the
            // edit screen.
            medication.setMedicalRecordId(medicalRecord.getId());

            // Set view contents
            TextView title = toolbar.findViewById(R.id.title);
            title.setText(medication.getMedicine().getName());

            // Joins dosage number and type with one space; for example a number of 2 and a type of
            // "tablet" give "2 tablet".
            String details = String.valueOf(medication.getDosageNumber()) + " " + medication.getDosageType().getType();
            TextView detailsView = view.findViewById(R.id.details_dosage);
            detailsView.setText(details);

            TextView startDate = view.findViewById(R.id.start_date);
            // Keeps the text before the first space, so "25-03-2020 08:00" shows as "25-03-2020".
            startDate.setText(medication.getStartDate().split(" ")[0]);

            // A null or empty end date shows the "continuous" string instead of a date.
            if (medication.getEndDate() == null || medication.getEndDate().length() == 0) {
                TextView endDate = view.findViewById(R.id.end_date);
                endDate.setText(getString(R.string.continuous));
            } else {
                TextView endDate = view.findViewById(R.id.end_date);
                endDate.setText(medication.getEndDate().split(" ")[0]);
            }

            TextView weekDays = view.findViewById(R.id.week_days);
            // Week days and times both come from the same schedule, formatted by
            // AppUtils.formatSelection with ", " between items; only the last argument differs.
            weekDays.setText(AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 1));

            TextView times = view.findViewById(R.id.times);
            times.setText(AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 2));


            // Null or empty instructions show a placeholder; otherwise each instruction goes on
            // its own line.
            if (medication.getInstructions() == null || medication.getInstructions().size() == 0) {
                TextView instructions = view.findViewById(R.id.details_instructions);
                instructions.setText(getString(R.string.no_instructions));
            } else {
                TextView instructions = view.findViewById(R.id.details_instructions);
                instructions.setText(AppUtils.formatSelection(medication.getInstructions(), "\n", 3));
            }

            // Binding happens only in this branch, so frameLayout and loadingFrameLayout stay null
            // in the other two.
            ButterKnife.bind(this, view);

        } else if (createdByWeb && arguments.getSerializable("medication") != null) {

            // The medication comes straight from the arguments here, so medicalRecord and
            // medicalRecordDetails are not read.
            medication = (Medication) arguments.getSerializable("medication");

            view = inflater.inflate(R.layout.fragment_medical_care_details_medication_only, container, false);
            Toolbar toolbar = view.findViewById(R.id.toolbar);

            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (LangUtils.getLanguage(activity).equals("ar")) {
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_arabic);
            } else if (LangUtils.getLanguage(activity).equals("en")) {
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_english);
            }

            // Set view contents
            TextView title = toolbar.findViewById(R.id.title);
            title.setText(medication.getMedicine().getName());

            String details = String.valueOf(medication.getDosageNumber()) + " " + medication.getDosageType().getType();
            TextView detailsView = view.findViewById(R.id.details_dosage);
            detailsView.setText(details);

            TextView startDate = view.findViewById(R.id.start_date);
            startDate.setText(medication.getStartDate().split(" ")[0]);

            if (medication.getEndDate() == null || medication.getEndDate().length() == 0) {
                TextView endDate = view.findViewById(R.id.end_date);
                endDate.setText(getString(R.string.continuous));
            } else {
                TextView endDate = view.findViewById(R.id.end_date);
                endDate.setText(medication.getEndDate().split(" ")[0]);
            }

            TextView weekDays = view.findViewById(R.id.week_days);
            weekDays.setText(AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 1));

            TextView times = view.findViewById(R.id.times);
            times.setText(AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 2));


            if (medication.getInstructions() == null || medication.getInstructions().size() == 0) {
                TextView instructions = view.findViewById(R.id.details_instructions);
                instructions.setText(getString(R.string.no_instructions));
            } else {
                TextView instructions = view.findViewById(R.id.details_instructions);
                instructions.setText(AppUtils.formatSelection(medication.getInstructions(), "\n", 3));
            }

        } else {


            // Get medical care from arguments
            medicalRecordDetails = (MedicalRecordDetails) arguments.getSerializable("medical_record_object");
            // Same argument key as the mobile branch, read here for records that are neither
            // mobile nor web-created.
            medicalRecord = medicalRecordDetails.getMedicalRecord();

            // A present record whose medications object is null gets the empty-state layout with
            // the "nothing here" text.
            if (medicalRecord != null && medicalRecord.getMedications() == null) {
                view = inflater.inflate(R.layout.fragment_medical_care_details_empty_state, container, false);
                TextView textView = view.findViewById(R.id.textView);
                textView.setText(R.string.empty_state_nothing_here);
            } else {

                // More than one medication selects 10, the list layout; otherwise 11, the
                // single-medication page. For example, three items pick 10 and one item picks 11.
                int layout = medicalRecord.getMedications().getItems().size() > 1 ? 10 : 11;
                switch (layout) {
                    case 10:
                        view = inflater.inflate(R.layout.medical_care_medication_list, container, false);
                        // The adapter takes Parcelables, so the record's medication items are
                        // copied into a new list rather than passed as is.
                        ArrayList<Parcelable> medications = new ArrayList<>();
                        medications.addAll(medicalRecord.getMedications().getItems());

                        RecyclerView medicationList = view.findViewById(R.id.medication_list);
                        RecyclerView.Adapter medicationsAdapter = new MedicalCareDetailsItemAdapter(activity, medications);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                        medicationList.setLayoutManager(layoutManager);
                        medicationList.setAdapter(medicationsAdapter);
                        medicationList.addItemDecoration(new DividerItemDecoration(medicationList.getContext(), layoutManager.getOrientation()));
                        // The fall-down animation is loaded and scheduled so it plays on the
                        // list's first layout pass.
                        medicationList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down));
                        medicationList.scheduleLayoutAnimation();
                        break;

                    case 11:
                        // This layout has no toolbar of its own; the title view is looked up in
                        // the page itself.
                        view = inflater.inflate(R.layout.fragment_medical_care_details_medication, container, false);
                        // Medical Care Medication object is in index 0
                        medication = medicalRecord.getMedications().getItems().get(0);

                        // Set view contents

                        TextView title = view.findViewById(R.id.title);
                        title.setText(medication.getMedicine().getName());

                        String details = String.valueOf(medication.getDosageNumber()) + " " + medication.getDosageType().getType();
                        TextView detailsView = view.findViewById(R.id.details_dosage);
                        detailsView.setText(details);

                        TextView startDate = view.findViewById(R.id.start_date);
                        startDate.setText(medication.getStartDate().split(" ")[0]);

                        if (medication.getEndDate() == null || medication.getEndDate().length() == 0) {
                            TextView endDate = view.findViewById(R.id.end_date);
                            endDate.setText(getString(R.string.continuous));
                        } else {
                            TextView endDate = view.findViewById(R.id.end_date);
                            endDate.setText(medication.getEndDate().split(" ")[0]);
                        }

                        TextView weekDays = view.findViewById(R.id.week_days);
                        weekDays.setText(AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 1));

                        TextView times = view.findViewById(R.id.times);
                        times.setText(AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 2));


                        if (medication.getInstructions() == null || medication.getInstructions().size() == 0) {
                            TextView instructions = view.findViewById(R.id.details_instructions);
                            instructions.setText(getString(R.string.no_instructions));
                        } else {
                            TextView instructions = view.findViewById(R.id.details_instructions);
                            instructions.setText(AppUtils.formatSelection(medication.getInstructions(), "\n", 3));
                        }

                        break;
                    default:
                        view = null;
                        break;
                }

            }

        }

        // Returns whichever layout the chosen branch inflated.
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Called only when setHasOptionsMenu(true) ran in onCreate, that is, for mobile-created
        // records.
        inflater.inflate(R.menu.medical_care_details, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // With no end date the edit action stays as inflated.
        if (medication.getEndDate() != null && medication.getEndDate().length() != 0) {
            // Disable and hide the edit action depending on how the end date compares with today
            final String endDate = medication.getEndDate().split(" ")[0];

            // The end date is stored as "dd-MM-yyyy", so the parts are passed in reverse as year,
            // month and day, the month counted from zero as CalendarDay does. For example,
            // "25-03-2020" becomes from(2020, 2, 25). A non-numeric part throws
            // NumberFormatException.
            final CalendarDay date = CalendarDay.from(
                    Integer.valueOf(endDate.split("-")[2]),
                    Integer.valueOf(endDate.split("-")[1]) - 1,
                    Integer.valueOf(endDate.split("-")[0])
            );

            // Only an end date strictly before today hides edit; an end date of today keeps it
            // visible and enabled.
            if (date.isBefore(CalendarDay.today())) {
                menu.findItem(R.id.action_edit).setEnabled(false);
                menu.findItem(R.id.action_edit).setVisible(false);
            }
        }
    }

    /**
     * Handles the up button and the edit and delete actions; every case still returns the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                break;
            case R.id.action_edit:
                // The network check runs before startEdit, so the loading overlay is never shown
                // while offline.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    startEdit();
                } else {
                    SnackbarHelper.showSnackbar(getString(R.string.error_network), activity);
                }
                break;

            case R.id.action_delete:
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    SnackbarHelper.showSnackbar(getString(R.string.error_network), activity);
                } else {

                    // This deletion check is client based
                    // Only allow deletion while the current date is before the medication's start date
                    String startDateString = medication.getStartDate();

                    // Formatting now with the same pattern and parsing it back cuts the current
                    // time to whole minutes. For example, at 08:00:45 the current date becomes
                    // "25-03-2020 08:00", equal to a start of "25-03-2020 08:00", so deletion is
                    // refused.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    String currentDate = simpleDateFormat.format(new Date());

                    try {
                        // A start date that does not match "dd-MM-yyyy HH:mm" throws
                        // ParseException and leads to the generic error dialog below.
                        Date startDate = simpleDateFormat.parse(startDateString);
                        Date matchDate = simpleDateFormat.parse(currentDate);

                        // At or after the start minute the medication cannot be deleted and only
                        // an error message is shown.
                        if (matchDate.after(startDate) || matchDate.equals(startDate)) {
                            DialogUtils.createMessageDialog(getContext(), getString(R.string.error_title),
                                    getString(R.string.error_cant_delete_medication),
                                    (dialog, which) -> dialog.dismiss()).show();
                        } else {
                            // Before the start minute a confirmation dialog asks first; only its
                            // second listener sends the delete request.
                            DialogUtils.createCancelDeleteDialog(activity, getString(R.string.are_you_sure),
                                    getString(R.string.are_you_sure_delete_dialog_mssg),
                                    (dialog, which) -> dialog.dismiss(),
                                    (dialog, which) -> {
                                        // Needs both the medication id and medicalRecord.
                                        // Only the mobile-created and record branches of
                                        // onCreateView assign medicalRecord; the web branch
                                        // leaves it unassigned.
                                        deleteCall = App.getPrimaryService().deleteMedication(
                                                AppConfig.accessToken,
                                                medication.getId(), medicalRecord.getId()
                                        );

                                        // The call is stored in deleteCall so onDestroy can cancel
                                        // it if the screen closes while it is pending.
                                        deleteCall.enqueue(new Callback<Void>() {
                                            @Override
                                            public void onResponse(Call<Void> call, Response<Void> response) {
                                                // A non-successful response is only logged, with no
                                                // message to the user.
                                                if (response.isSuccessful()) {
                                                    Toast.makeText(activity.getApplicationContext(), R.string.delete_medication, Toast.LENGTH_SHORT).show();
                                                    if (fromMedicalCareMore) {
                                                        MedicalCareMoreFragment medicalCareMoreFragment = new MedicalCareMoreFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("view_id", 1);
                                                        bundle.putString("view_title", getResources().getString(R.string.medications_more_title));
                                                        ArrayList<Parcelable> parcelables = getArguments().getParcelableArrayList("medication_more");
                                                        ArrayList<Parcelable> medications = new ArrayList<>();

                                                        // After a delete reached from the "more" screen the
                                                        // whole host activity is closed; otherwise the back
                                                        // action pops this screen.
                                                        activity.finish();
                                                    } else {
                                                        activity.onBackPressed();
                                                    }
                                                } else {
                                                    Logger.info(response.toString());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Void> call, Throwable t) {

                                                // Dismisses the confirmation dialog captured by the
                                                // click handler, so the user can retry after a
                                                // failure.
                                                dialog.dismiss();

                                                if (t != null && t.getMessage() != null) {
                                                    Logger.debug(tag, t.getMessage());
                                                }

                                                // getString needs the fragment attached; the check
                                                // also covers failures reported after onDestroy
                                                // cancels the call.
                                                if (isAdded()) {
                                                    SnackbarHelper.showSnackbar(getString(R.string.error_network), activity);
                                                }

                                            }
                                        });


                                    }).show();
                        }

                    } catch (ParseException e) {
                        // Reuses the cancel/delete dialog with a null second listener to show a
                        // generic error when the start date cannot be parsed.
                        DialogUtils.createCancelDeleteDialog(getContext(), getString(R.string.error_title),
                                getString(R.string.error_something_wrong),
                                (dialog, which) -> dialog.dismiss(), null).show();
                    }


                }
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs three lookups in sequence: medicines, then instructions, then dosage types, each
     * started only after the previous one succeeds. The edit screen opens only when all three
     * succeed. Any other outcome also calls onConfirm, so the loading overlay never stays shown.
     */
    public void startEdit() {


        // Shows the overlay before the first request; each success or failure path below ends in
        // onConfirm to hide it.
        onDismiss();

        // Fetch medical care info
        medicinesCall = App.getPrimaryService().getMedicines(
                AppConfig.accessToken);

        medicinesCall.enqueue(new Callback<List<Medicine>>() {
            @Override
            public void onResponse(Call<List<Medicine>> call, Response<List<Medicine>> response) {
                if (response.isSuccessful()) {

                    List<Medicine> medicineList = response.body();
                    // Cleared before refilling so repeated edits do not stack duplicate entries.
                    medicines.clear();
                    medicines.addAll(medicineList);

                    instructionsCall = App.getPrimaryService().getInstructions(
                            AppConfig.accessToken);

                    instructionsCall.enqueue(new Callback<List<Lookup>>() {
                        @Override
                        public void onResponse(Call<List<Lookup>> call, Response<List<Lookup>> response) {
                            if (response.isSuccessful()) {

                                // Lookup items go into a list of Labeled and then into
                                // putParcelableArrayList, so these types must be both Labeled and
                                // Parcelable.
                                List<Lookup> instructionsList = response.body();
                                instructions.clear();
                                instructions.addAll(instructionsList);

                                dosageTypesCall = App.getPrimaryService().getDosageTypes(
                                        AppConfig.accessToken);

                                dosageTypesCall.enqueue(new Callback<List<CheckupAttachment>>() {
                                    @Override
                                    public void onResponse(Call<List<CheckupAttachment>> call, Response<List<CheckupAttachment>> response) {
                                        if (response.isSuccessful()) {

                                            List<CheckupAttachment> dosageTypesList = response.body();
                                            dosageTypes.clear();
                                            dosageTypes.addAll(dosageTypesList);

                                            // Packs the current medication and the three lookup
                                            // lists for MedicalCareEditActivity under fixed keys.
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("view_id", 5);
                                            bundle.putSerializable("medication", medication);
                                            bundle.putString("view_title", getString(R.string.edit_medication));
                                            bundle.putParcelableArrayList("medicines", medicines);
                                            bundle.putParcelableArrayList("instructions", instructions);
                                            bundle.putParcelableArrayList("dosage_types", dosageTypes);

                                            Intent intent = new Intent(activity, MedicalCareEditActivity.class);
                                            intent.putExtras(bundle);
                                            // Request code 1 is the one onActivityResult handles;
                                            // the edited medication comes back in the result.
                                            startActivityForResult(intent, 1);
                                            // The overlay is hidden once the edit screen is
                                            // launched, not when it returns.
                                            onConfirm();

                                        } else {
                                            // A non-successful dosage-types response ends the
                                            // chain with the generic error snackbar; network
                                            // failures get the network error instead.
                                            onConfirm();
                                            if (isAdded()) {
                                                SnackbarHelper.showSnackbar(getString(R.string.error_something_wrong), activity);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<List<CheckupAttachment>> call, Throwable t) {
                                        onConfirm();

                                        if (t != null && t.getMessage() != null) {
                                            Logger.debug(tag, t.getMessage());
                                        }

                                        if (isAdded()) {
                                            SnackbarHelper.showSnackbar(getString(R.string.error_network), activity);
                                        }
                                    }
                                });

                            } else {
                                // Stopping here leaves the medicines already loaded but does not
                                // open the edit screen.
                                onConfirm();
                                if (isAdded()) {
                                    SnackbarHelper.showSnackbar(getString(R.string.error_something_wrong), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Lookup>> call, Throwable t) {
                            onConfirm();

                            if (t != null && t.getMessage() != null) {
                                Logger.debug(tag, t.getMessage());
                            }

                            if (isAdded()) {
                                SnackbarHelper.showSnackbar(getString(R.string.error_network), activity);
                            }
                        }
                    });
                } else {
                    // A non-successful medicines response ends the chain before any further
                    // request is made.
                    onConfirm();
                    if (isAdded()) {
                        SnackbarHelper.showSnackbar(getString(R.string.error_something_wrong), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Medicine>> call, Throwable t) {
                onConfirm();

                if (t != null && t.getMessage() != null) {
                    Logger.debug(tag, t.getMessage());
                }

                if (isAdded()) {
                    SnackbarHelper.showSnackbar(getString(R.string.error_network), activity);
                }
            }
        });


    }

    /**
     * Updates the shown fields from the edited medication returned by the edit screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled edit leaves the screen and the medication field unchanged.
                if (resultCode == Activity.RESULT_OK) {

                    // getView is null once the view is destroyed; the result is then ignored and
                    // the medication field keeps its old value.
                    View view = getView();
                    if (view != null) {

                        // The returned extras must carry a "medication" entry; it replaces the
                        // field used by later menu checks and deletes.
                        medication = (Medication) data.getExtras().getSerializable("medication");

                        // Set view contents
                        TextView title = view.findViewById(R.id.title);
                        title.setText(medication.getMedicine().getName());

                        String details = String.valueOf(medication.getDosageNumber()) + " " + medication.getDosageType().getType();
                        TextView detailsView = view.findViewById(R.id.details_dosage);
                        detailsView.setText(details);

                        TextView startDate = view.findViewById(R.id.start_date);
                        startDate.setText(medication.getStartDate().split(" ")[0]);

                        if (medication.getEndDate() == null || medication.getEndDate().length() == 0) {
                            TextView endDate = view.findViewById(R.id.end_date);
                            endDate.setText(getString(R.string.continuous));
                        } else {
                            TextView endDate = view.findViewById(R.id.end_date);
                            endDate.setText(medication.getEndDate().split(" ")[0]);
                        }

                        TextView weekDays = view.findViewById(R.id.week_days);
                        weekDays.setText(AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 1));

                        TextView times = view.findViewById(R.id.times);
                        times.setText(AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 2));


                        if (medication.getInstructions() == null || medication.getInstructions().size() == 0) {
                            TextView instructions = view.findViewById(R.id.details_instructions);
                            instructions.setText(getString(R.string.no_instructions));
                        } else {
                            TextView instructions = view.findViewById(R.id.details_instructions);
                            instructions.setText(AppUtils.formatSelection(medication.getInstructions(), "\n", 3));
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the overlay and disables the content views; relies on the views bound in
     * onCreateView's mobile branch.
     */
    @Override
    public void onDismiss() {
        // Display loading progress bar
        loadingFrameLayout.setVisibility(View.VISIBLE);
        // Disable views
        AppUtils.disableViews(frameLayout);
    }

    /**
     * Hides the overlay and re-enables the content views; each path of startEdit calls it once.
     */
    @Override
    public void onConfirm() {
        // Hide loading progress bar
        loadingFrameLayout.setVisibility(View.GONE);
        // Enable views
        AppUtils.enableViews(frameLayout);
    }


}
