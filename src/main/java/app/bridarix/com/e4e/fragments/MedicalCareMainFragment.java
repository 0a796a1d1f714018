/*
 * Shows a student's medical care as three cards: needed medications, incidents and doctor
 * checkups. Each card lists today's items and has a button that opens the older ones in
 * MedicalCareDetailsActivity. loadMedicalRecords() fetches the records, and its callback hands the
 * shared medicalRecords list to the three process methods, which split it into today and history
 * lists, sort them, feed the matching adapter and set the mood from today's incidents. Loads start
 * from onCreateView, onResume, pull-to-refresh, a snackbar retry and a local broadcast. The
 * floating menu opens MedicalCareEditActivity, either for a new medication after three chained
 * lookups or for a checkup request.
 */
package app.bridarix.com.e4e.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.bridarix.com.e4e.MedicalCareDetailsActivity;
import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.adapters.MedicalCareAdapter;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.callback.Labeled;
import app.bridarix.com.e4e.checkup.Checkup;
import app.bridarix.com.e4e.checkup.CheckupAttachment;
import app.bridarix.com.e4e.checkup.Incident;
import app.bridarix.com.e4e.checkup.Lookup;
import app.bridarix.com.e4e.checkup.Medication;
import app.bridarix.com.e4e.checkup.MedicationBundle;
import app.bridarix.com.e4e.checkup.MedicationSchedule;
import app.bridarix.com.e4e.checkup.Medicine;
import app.bridarix.com.e4e.checkup.MedicalRecord;
import app.bridarix.com.e4e.checkup.MedicalRecordDetails;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.view.MaxSizedRecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.q42.android.scrollingimageview.ScrollingImageView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As OnRefreshListener it reloads on the pull gesture. As ConfirmationListener its onDismiss() and
 * onConfirm() block and unblock input, and the same instance is handed to each MedicalCareAdapter.
 */
public class MedicalCareMainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ConfirmationListener {

    /**
     * Disabled through AppUtils while loadingFrameLayout is made visible, and re-enabled when it
     * is hidden again.
     */
    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.loading_content)
    FrameLayout loadingFrameLayout;

    @BindView(R.id.photo_header)
    View photoHeader;

    @BindView(R.id.shadowView)
    View shadowView;

    /**
     * Each of these three includes a card layout with card_title, recyclerView and btn_more, which
     * CardViewHolder and the findViewById calls in setupViews() expect.
     */
    @BindView(R.id.currentIncidentsView)
    View currentIncidentsView;

    @BindView(R.id.neededMedicationsView)
    View neededMedicationsView;

    @BindView(R.id.doctorCheckupsView)
    View doctorCheckupsView;

    @BindView(R.id.fab_menu)
    FloatingActionsMenu floatingActionsMenu;

    /**
     * Only one of the two is visible and scrolling at a time; setMood() swaps them.
     */
    @BindView(R.id.happyScrollingImageView)
    ScrollingImageView happyScrollingImageView;

    @BindView(R.id.sadScrollingImageView)
    ScrollingImageView sadScrollingImageView;

    /**
     * Kept so onDestroy() can cancel whatever is still pending; each new request overwrites its
     * field.
     */
    private Call<List<MedicalRecordDetails>> medicalRecordsCall;
    private Call<List<Medicine>> medicinesCall;
    private Call<List<Lookup>> instructionsCall;
    private Call<List<CheckupAttachment>> dosageTypesCall;
    private BroadcastReceiver medicalCareReceiver;

    private String logTag = MedicalCareMainFragment.class.getSimpleName();
    /**
     * Filled by the three lookups in openAddMedication() and passed whole to the editor. They are
     * cleared before each refill, so a repeat open does not pile up entries.
     */
    final ArrayList<Labeled> medicines = new ArrayList<>();
    final ArrayList<Labeled> instructions = new ArrayList<>();
    final ArrayList<CheckupAttachment> dosageTypes = new ArrayList<>();
    /**
     * Last successful response body, read by all three process methods; it keeps its previous
     * contents when a load fails.
     */
    private ArrayList<MedicalRecordDetails> medicalRecords = new ArrayList<>();

    /**
     * Today's rows per card. The process methods replace these with new lists on each load, so the
     * adapters receive the new ones through setItems().
     */
    private ArrayList<Parcelable> todayMedications = new ArrayList<>();
    private ArrayList<Parcelable> todayIncidents = new ArrayList<>();
    private ArrayList<Parcelable> todayCheckups = new ArrayList<>();

    /**
     * Older items per card, sorted newest first. The btn_more handlers read these fields at click
     * time, so they always pass the lists from the latest load.
     */
    private ArrayList<Parcelable> medicationHistory = new ArrayList<>();
    private ArrayList<Parcelable> incidentHistory = new ArrayList<>();
    private ArrayList<Parcelable> checkupHistory = new ArrayList<>();

    /**
     * Null until setupViews() creates them. loadMedicalRecords() and the process methods use them
     * only from a later callback or posted runnable, after onCreateView() has finished.
     */
    private MedicalCareAdapter neededMedicationsAdapter = null;
    private MedicalCareAdapter incidentsAdapter = null;
    private MedicalCareAdapter checkupsAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here but registered only in onStart() and removed in onStop(). Any broadcast on
        // the filter action reloads as a refresh.
        medicalCareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    loadMedicalRecords(true);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    /**
     * Blocks input by showing the loading overlay and disabling frameLayout; onConfirm() below
     * undoes both. openAddMedication() pairs them around its request chain.
     */
    @Override
    public void onDismiss() {
        loadingFrameLayout.setVisibility(View.VISIBLE);
        AppUtils.disableViews(frameLayout);
    }

    @Override
    public void onConfirm() {
        loadingFrameLayout.setVisibility(View.GONE);
        AppUtils.enableViews(frameLayout);
    }

    /**
     * Binds a card's title and list through the generated $CardViewHolder_ViewBinding; it is used
     * only inside setupViews() and is never unbound.
     */
    static class CardViewHolder {
        @BindView(R.id.card_title)
        TextView title;

        @BindView(R.id.recyclerView)
        MaxSizedRecyclerView recyclerView;

        private CardViewHolder(View root) {
            ButterKnife.bind(this, root);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_medical_care_main, container, false);
        ButterKnife.bind(this, root);

        // Any stored value other than happy yields the sad look. A successful load later resets
        // the mood from today's incidents without storing it.
        if (AppUtils.getAppPreferences(getActivity()).getString("student_mood", "happy").equals("happy")) {
            setMood("happy");
        } else {
            setMood("sad");
        }

        // Records are requested before setupViews() builds the adapters. This order works because,
        // with isRefresh false, the adapters are first touched in the asynchronous response
        // callback.
        try {
            loadMedicalRecords(false);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        setupViews();

        return root;
    }

    private void setupViews() {
        // setTranslationZ exists only from API 21, so older devices skip the elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            photoHeader.setTranslationZ(6);
            photoHeader.invalidate();
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor);
        // Pull-to-refresh stays off until a load's callback turns it back on.
        swipeRefreshLayout.setEnabled(false);

        CardViewHolder neededMedicationsViewHolder = new CardViewHolder(neededMedicationsView);
        neededMedicationsViewHolder.title.setText(getResources().getString(R.string.needed_medications));
        MaxSizedRecyclerView neededMedicationsRecyclerView = neededMedicationsViewHolder.recyclerView;
        // The section numbers 1, 2 and 3 given to setupRecyclerView match the view_id that each
        // card's btn_more puts in its extras.
        setupRecyclerView(neededMedicationsRecyclerView, 1);
        ((ButtonFlat)neededMedicationsView.findViewById(R.id.btn_more)).setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(50, getResources()));
        neededMedicationsView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty history disables the button and shows a toast.
                // processNeededMedications() re-enables it once a load finds history.
                if (medicationHistory.size() == 0){
                    view.setEnabled(false);

                    Toast.makeText(
                            getContext(),
                            R.string.no_history_medication,
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Bundle extras = new Bundle();
                    extras.putInt("view_id", 1);
                    extras.putString("view_title", getResources().getString(R.string.medications_more_title));
                    // Each card uses its own extras key: medication_more here, incident_more and
                    // checkup_report_more below.
                    extras.putParcelableArrayList("medication_more", medicationHistory);
                    Intent intent = new Intent(getActivity(), MedicalCareDetailsActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });

        CardViewHolder currentIncidentsViewHolder = new CardViewHolder(currentIncidentsView);
        currentIncidentsViewHolder.title.setText(getResources().getString(R.string.current_incidents));
        MaxSizedRecyclerView currentIncidentsRecyclerView = currentIncidentsViewHolder.recyclerView;
        setupRecyclerView(currentIncidentsRecyclerView, 2);
        ((ButtonFlat)currentIncidentsView.findViewById(R.id.btn_more)).setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(50, getResources()));
        currentIncidentsView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (incidentHistory.size() == 0){
                    view.setEnabled(false);

                    Toast.makeText(
                            getContext(),
                            R.string.no_history_incidents,
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Bundle extras = new Bundle();
                    extras.putInt("view_id", 2);
                    extras.putString("view_title", getResources().getString(R.string.incidents_more_title));
                    extras.putParcelableArrayList("incident_more", incidentHistory);
                    Intent intent = new Intent(getActivity(), MedicalCareDetailsActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });

        CardViewHolder doctorCheckupsViewHolder = new CardViewHolder(doctorCheckupsView);
        doctorCheckupsViewHolder.title.setText(getResources().getString(R.string.doctor_checkups));
        MaxSizedRecyclerView doctorCheckupsRecyclerView = doctorCheckupsViewHolder.recyclerView;
        setupRecyclerView(doctorCheckupsRecyclerView, 3);
        ((ButtonFlat)doctorCheckupsView.findViewById(R.id.btn_more)).setRippleSpeed(com.gc.materialdesign.utils.Utils.dpToPx(50, getResources()));
        doctorCheckupsView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkupHistory.size() == 0){
                    view.setEnabled(false);

                    Toast.makeText(
                            getContext(),
                            R.string.no_history_checkups,
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Bundle extras = new Bundle();
                    extras.putInt("view_id", 3);
                    extras.putString("view_title", getResources().getString(R.string.checkups_more_title));
                    extras.putParcelableArrayList("checkup_report_more", checkupHistory);
                    Intent intent = new Intent(getActivity(), MedicalCareDetailsActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });

        CircleImageView profileImage = photoHeader.findViewById(R.id.profileImage);
        // The default picture is shown while the image loads and again if loading fails.
        Picasso.with(getContext()).load(AppConfig.currentStudent.getImageUrl()).placeholder(R.drawable.default_profile_picture).error(R.drawable.default_profile_picture).into(profileImage);

        // The shadow view is visible only while the menu is expanded. Tapping it, handled at the
        // end of this method, hides it and collapses the menu.
        floatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener(){

            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                shadowView.setVisibility(View.GONE);
            }
        });

        FloatingActionButton addMedicationFab = floatingActionsMenu.findViewById(R.id.btn_add_medication);
        addMedicationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first because openAddMedication() blocks input at once
                // and starts three requests.
                if (NetworkUtils.isNetworkAvailable(getContext())){
                    openAddMedication();
                } else {
                    SnackbarHelper.showSnackbar(
                            getString(R.string.error_network),
                            getActivity());
                }
            }
        });

        // The button is shown when either the runtime flag is set or the requestCheckup integer
        // resource equals 1; otherwise its visibility is left as the layout sets it. It opens the
        // editor with view_id 6 and, unlike add medication, makes no network check.
        if (AppConfig.requestCheckupEnabled || getResources().getInteger(R.integer.requestCheckup) == 1){
            FloatingActionButton requestCheckupFab = floatingActionsMenu.findViewById(R.id.btn_request_checkup);
            requestCheckupFab.setVisibility(View.VISIBLE);
            requestCheckupFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle extras = new Bundle();
                    extras.putInt("view_id", 6);
                    extras.putString("view_title", getString(R.string.request_checkup));
                    floatingActionsMenu.collapse();
                    Intent intent = new Intent(getActivity(), MedicalCareEditActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
        }
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.setVisibility(View.GONE);
                floatingActionsMenu.collapse();
            }
        });
    }

    /**
     * Gives the list a vertical LinearLayoutManager and a divider. For sections 1 to 3 it builds
     * the adapter over that section's today list and stores it in its field for later updates; any
     * other section leaves the list without an adapter.
     */
    private void setupRecyclerView(MaxSizedRecyclerView recyclerView, int section){
        Context context = recyclerView.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                linearLayoutManager.getOrientation());

        if (section == 1){
            neededMedicationsAdapter = new MedicalCareAdapter(getActivity(), this, 1, todayMedications);
            recyclerView.setAdapter(neededMedicationsAdapter);
        } else if (section == 2){
            incidentsAdapter = new MedicalCareAdapter(getActivity(), this, 2, todayIncidents);
            recyclerView.setAdapter(incidentsAdapter);
        } else if (section == 3){
            checkupsAdapter = new MedicalCareAdapter(getActivity(), this, 3, todayCheckups);
            recyclerView.setAdapter(checkupsAdapter);
        }
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Fetches all medical records and splits them into today and history for the three cards.
     * isRefresh shows the spinner, puts the adapters into loading state and picks the refresh
     * error text. Pull-to-refresh is off for the duration and comes back once the request ends, so
     * the gesture cannot start an overlapping request.
     */
    private void loadMedicalRecords(final boolean isRefresh) throws ParseException {
        swipeRefreshLayout.setEnabled(false);
        if (isRefresh){
            // Posted, so the spinner and the adapters' loading state are set on a later pass of
            // the UI thread. Refresh loads come only from the gesture, a retry or the broadcast,
            // all of which follow setupViews().
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null){
                        swipeRefreshLayout.setRefreshing(true);
                    }
                    neededMedicationsAdapter.setLoading(true);
                    neededMedicationsAdapter.notifyDataSetChanged();
                    incidentsAdapter.setLoading(true);
                    incidentsAdapter.notifyDataSetChanged();
                    checkupsAdapter.setLoading(true);
                    checkupsAdapter.notifyDataSetChanged();
                }
            });
        }

        // Retry action for the error snackbars below; it always reloads as a refresh.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadMedicalRecords(true);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        };

        // The accountID string resource must parse as a decimal int, or NumberFormatException is
        // thrown before enqueue. The call is kept in a field so onDestroy() can cancel it.
        medicalRecordsCall = App.getSecondaryService().getMedicalRecords(
                AppConfig.accessToken,
                AppConfig.currentStudent.getSchool().getId(),
                AppConfig.currentStudent.getId(),
                AppConfig.currentStudent.getParentId(),
                Integer.parseInt(getResources().getString(R.string.accountID)));
        medicalRecordsCall.enqueue(new Callback<List<MedicalRecordDetails>>() {
            @Override
            public void onResponse(Call<List<MedicalRecordDetails>> call, Response<List<MedicalRecordDetails>> response) {
                // Logging only. OkHttp sets both when it revalidated a cached copy with the
                // server, so both lines may print for a single response.
                if (response.raw().cacheResponse() != null) {
                    timber.log.Timber.d("RESPONSE FROM CACHE: getMedicalRecords");
                }
                if (response.raw().networkResponse() != null) {
                    timber.log.Timber.d("RESPONSE FROM SERVER: getMedicalRecords");
                }

                // Only a 2xx response replaces the records; other outcomes leave the last data on
                // screen.
                if (response.isSuccessful()){
                    List<MedicalRecordDetails> medicalRecordDetails = response.body();
                    medicalRecords.clear();
                    medicalRecords.addAll(medicalRecordDetails);

                    // Each process method rebuilds only its own lists from medicalRecords, so
                    // their order among themselves does not matter. processIncidents() must still
                    // finish before the mood check.
                    try {
                        processNeededMedications();
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        processCheckups();
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    processIncidents();

                    // No incident dated today gives the happy look; one or more gives sad.
                    if (todayIncidents.size() == 0){
                        setMood("happy");
                    } else {
                        setMood("sad");
                    }

                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);

                } else {
                    // A non-2xx response turns pull-to-refresh back on, beside the retry action.
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                    timber.log.Timber.d(response.toString());
                    // getString() needs the fragment attached, and the response may arrive after
                    // it was removed.
                    if (isAdded()) {
                        SnackbarHelper.showSnackbarWithAction(
                                getString(R.string.error_network),
                                getActivity(),
                                getString(R.string.retry),
                                listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MedicalRecordDetails>> call, Throwable t) {
                if (t != null && t.getMessage() != null){
                    timber.log.Timber.e(logTag, t.getMessage());
                }
                // Pull-to-refresh comes back after a failure, beside the retry action.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                // Only the message differs: error_refresh for refresh loads, error_network
                // otherwise.
                if (isRefresh){
                    if (isAdded()) {
                        SnackbarHelper.showSnackbarWithAction(
                                getString(R.string.error_refresh),
                                getActivity(),
                                getString(R.string.retry),
                                listener);
                    }
                } else {
                    if (isAdded()){
                        SnackbarHelper.showSnackbarWithAction(
                                getString(R.string.error_network),
                                getActivity(),
                                getString(R.string.retry),
                                listener);
                    }
                }
            }
        });
        // Runs right after enqueue, before the runnable posted above, so on a refresh the spinner
        // is still switched on and later cleared by the callback.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Puts each active medication whose first schedule entry is flagged for today into today's
     * list, one row per schedule entry, and every other medication into history.
     */
    private void processNeededMedications() throws ParseException {
        medicationHistory = new ArrayList<>();
        todayMedications = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        // DAY_OF_WEEK follows the device's default time zone. The switch below handles Sunday to
        // Thursday only, so on Friday and Saturday recurring stays false and every active
        // medication goes to history.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        for (MedicalRecordDetails medicalRecordDetails : medicalRecords){
            MedicalRecord medicalRecord = medicalRecordDetails.getMedicalRecord();
            if (medicalRecord.getMedications() != null){
                for (Medication medication : medicalRecord.getMedications().getItems()){
                    // Records without medications are skipped above, and null entries in the items
                    // list are skipped here.
                    if (medication != null){
                        // Stamps the owning record's id onto the medication, which both lists then
                        // carry.
                        medication.setMedicalRecordId(medicalRecord.getId());

                        // Only the first schedule entry's day flags decide today's membership, so
                        // each medication needs at least one entry.
                        MedicationSchedule medicationSchedule = medication.getMedicationSchedule().get(0);

                        // A null status counts as inactive, so such a medication goes to history.
                        if (medication.getStatus() != null && medication.getStatus()){

                            boolean recurring = false;

                            switch (day){
                                case Calendar.SUNDAY:
                                    recurring = medicationSchedule.getSunday();
                                    break;
                                case Calendar.MONDAY:
                                    recurring = medicationSchedule.getMonday();
                                    break;
                                case Calendar.TUESDAY:
                                    recurring = medicationSchedule.getTuesday();
                                    break;
                                case Calendar.WEDNESDAY:
                                    recurring = medicationSchedule.getWednesday();
                                    break;
                                case Calendar.THURSDAY:
                                    recurring = medicationSchedule.getThursday();
                                    break;
                            }

                            if (recurring){

                                // Every schedule entry becomes its own row with its own dose. A
                                // medication with entries at 08:00:00 and 20:00:00 gives two rows.
                                for(MedicationSchedule medicationScheduleItem : medication.getMedicationSchedule()){
                                    todayMedications.add(new MedicationBundle(
                                            medication,
                                            medicationScheduleItem,
                                            medicationScheduleItem.getDose()));
                                }
                            } else {
                                medicationHistory.add(medication);
                            }
                        } else {
                            medicationHistory.add(medication);
                        }
                    }
                }
            }
        }

        if (todayMedications != null && todayMedications.size() != 0){
            MaxSizedRecyclerView fixedHeightRecyclerView = neededMedicationsView.findViewById(R.id.recyclerView);
            // The limit is set only when today's list has items and is not reset on a later load
            // that finds none.
            fixedHeightRecyclerView.setMaxHeight(270);
        }

        // Re-enables a button that the click handler may have disabled earlier, once history has
        // items.
        if (medicationHistory.size() == 0){
            neededMedicationsView.findViewById(R.id.btn_more).setEnabled(false);
        } else {
            neededMedicationsView.findViewById(R.id.btn_more).setEnabled(true);
        }

        // Orders today's rows by schedule time, earliest first, so 08:00:00 sorts before 13:30:00.
        // Each time must match HH:mm:ss, or Joda-Time's parse throws IllegalArgumentException.
        Collections.sort(todayMedications, new Comparator() {
            @Override
            public int compare(Object medicationBundleItem1, Object medicationBundleItem2) {
                return compareParcelables((Parcelable) medicationBundleItem1, (Parcelable) medicationBundleItem2);
            }

            public int compareParcelables(Parcelable medicationBundleItem1, Parcelable medicationBundleItem2) {
                org.joda.time.LocalTime scheduledTime1 = org.joda.time.DateTime.parse(
                        ((MedicationBundle) medicationBundleItem1).getSchedule().getTime(),
                        org.joda.time.format.DateTimeFormat.forPattern("HH:mm:ss")
                ).toLocalTime();

                org.joda.time.LocalTime scheduledTime2 = org.joda.time.DateTime.parse(
                        ((MedicationBundle) medicationBundleItem2).getSchedule().getTime(),
                        org.joda.time.format.DateTimeFormat.forPattern("HH:mm:ss")
                ).toLocalTime();

                if (scheduledTime1.isBefore(scheduledTime2)) {
                    return -1;
                } else if (scheduledTime1.isAfter(scheduledTime2)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Orders history by the day part of getCreationDate(), expected as dd-MM-yyyy then a space
        // and the time. After split("-"), index 2 is the year, 1 the month and 0 the day. Time is
        // ignored, so same-day items compare equal and keep their order, since Collections.sort is
        // stable.
        Collections.sort(medicationHistory, new Comparator() {
            @Override
            public int compare(Object medication1, Object medication2) {
                return compareParcelables((Parcelable) medication1, (Parcelable) medication2);
            }

            public int compareParcelables(Parcelable medication1, Parcelable medication2) {
                String datePart1 = ((Medication) medication1).getCreationDate().split(" ")[0];
                CalendarDay localDate1 = CalendarDay.from(
                        Integer.valueOf(datePart1.split("-")[2]),
                        Integer.valueOf(datePart1.split("-")[1]),
                        Integer.valueOf(datePart1.split("-")[0]));

                String datePart2 = ((Medication) medication2).getCreationDate().split(" ")[0];
                CalendarDay localDate2 = CalendarDay.from(
                        Integer.valueOf(datePart2.split("-")[2]),
                        Integer.valueOf(datePart2.split("-")[1]),
                        Integer.valueOf(datePart2.split("-")[0]));

                // The second date is compared against the first, so later days come first: a
                // day-10 item sorts ahead of a day-3 item in the same month.
                if (localDate2.isBefore(localDate1)) {
                    return -1;
                } else if (localDate2.isAfter(localDate1)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // The adapter was given the earlier list object, which the reassignment at the top left
        // behind, so the new sorted list is passed in here.
        neededMedicationsAdapter.setItems(todayMedications);
        neededMedicationsAdapter.setLoading(false);
        neededMedicationsAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts each record's incident, if present, into today or history by comparing the date part
     * of getIncidentDate() with today's date. It then sorts history newest first and updates the
     * incidents adapter.
     */
    private void processIncidents(){
        incidentHistory = new ArrayList<>();
        todayIncidents = new ArrayList<>();

        Date date = new Date();

        for (MedicalRecordDetails medicalRecordDetails : medicalRecords){
            MedicalRecord medicalRecord = medicalRecordDetails.getMedicalRecord();
            Incident incident = medicalRecord.getIncident();

            if (incident != null){
                incident.setRecordId(medicalRecord.getId());

                // Today is formatted with zero padding in the default locale, so a match needs the
                // incident text in exactly that form. Day 7 of month 3 must read 07-03 followed by
                // the year; 7-3 would land in history.
                String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
                String incidentDate = incident.getIncidentDate().split(" ")[0];

                if (incidentDate.equals(currentDate)){
                    todayIncidents.add(incident);
                } else {
                    incidentHistory.add(incident);
                }
            }
        }

        if (todayIncidents != null && todayIncidents.size() != 0){
            MaxSizedRecyclerView fixedHeightRecyclerView = currentIncidentsView.findViewById(R.id.recyclerView);
            // The same 240 limit is used for checkups, against 270 for medications, and likewise
            // is never reset.
            fixedHeightRecyclerView.setMaxHeight(240);
        }

        if (incidentHistory.size() == 0){
            currentIncidentsView.findViewById(R.id.btn_more).setEnabled(false);
        } else {
            currentIncidentsView.findViewById(R.id.btn_more).setEnabled(true);
        }

        Collections.sort(incidentHistory, new Comparator() {
            @Override
            public int compare(Object incident1, Object incident2) {
                return compareParcelables((Parcelable) incident1, (Parcelable) incident2);
            }

            public int compareParcelables(Parcelable incident1, Parcelable incident2) {
                String datePart1 = ((Incident) incident1).getIncidentDate().split(" ")[0];
                CalendarDay localDate1 = CalendarDay.from(
                        Integer.valueOf(datePart1.split("-")[2]),
                        Integer.valueOf(datePart1.split("-")[1]),
                        Integer.valueOf(datePart1.split("-")[0]));

                String datePart2 = ((Incident) incident2).getIncidentDate().split(" ")[0];
                CalendarDay localDate2 = CalendarDay.from(
                        Integer.valueOf(datePart2.split("-")[2]),
                        Integer.valueOf(datePart2.split("-")[1]),
                        Integer.valueOf(datePart2.split("-")[0]));

                // Later days sort first, as in the medication history.
                if (localDate2.isBefore(localDate1)) {
                    return -1;
                } else if (localDate2.isAfter(localDate1)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // The new list replaces the one the adapter was built with.
        incidentsAdapter.setItems(todayIncidents);
        incidentsAdapter.setLoading(false);
        incidentsAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the same split as processIncidents() to each record's checkup and getCheckupDate()
     * and feeds the checkups adapter. Here today's date is formatted with an explicit default
     * locale.
     */
    private void processCheckups() throws ParseException {
        checkupHistory = new ArrayList<>();
        todayCheckups = new ArrayList<>();

        Date date = new Date();

        for (MedicalRecordDetails medicalRecordDetails : medicalRecords){
            MedicalRecord medicalRecord = medicalRecordDetails.getMedicalRecord();
            Checkup checkup = medicalRecord.getCheckup();

            if (checkup != null){
                checkup.setRecordId(medicalRecord.getId());

                String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date);
                String checkupDate = checkup.getCheckupDate().split(" ")[0];

                // Only the text before the first space is compared, so a checkup at any time today
                // lands in today's list.
                if (checkupDate.equals(currentDate)){
                    todayCheckups.add(checkup);
                } else {
                    checkupHistory.add(checkup);
                }
            }
        }

        if (todayCheckups != null && todayCheckups.size() != 0){
            MaxSizedRecyclerView fixedHeightRecyclerView = doctorCheckupsView.findViewById(R.id.recyclerView);
            fixedHeightRecyclerView.setMaxHeight(240);
        }

        if (checkupHistory.size() == 0){
            doctorCheckupsView.findViewById(R.id.btn_more).setEnabled(false);
        } else {
            doctorCheckupsView.findViewById(R.id.btn_more).setEnabled(true);
        }

        Collections.sort(checkupHistory, new Comparator() {
            @Override
            public int compare(Object checkupItem1, Object checkupItem2) {
                return compareParcelables((Parcelable) checkupItem1, (Parcelable) checkupItem2);
            }

            public int compareParcelables(Parcelable checkup1, Parcelable checkup2) {
                String datePart1 = ((Checkup) checkup1).getCheckupDate().split(" ")[0];
                CalendarDay localDate1 = CalendarDay.from(
                        Integer.valueOf(datePart1.split("-")[2]),
                        Integer.valueOf(datePart1.split("-")[1]),
                        Integer.valueOf(datePart1.split("-")[0]));

                String datePart2 = ((Checkup) checkup2).getCheckupDate().split(" ")[0];
                CalendarDay localDate2 = CalendarDay.from(
                        Integer.valueOf(datePart2.split("-")[2]),
                        Integer.valueOf(datePart2.split("-")[1]),
                        Integer.valueOf(datePart2.split("-")[0]));

                if (localDate2.isBefore(localDate1)) {
                    return -1;
                } else if (localDate2.isAfter(localDate1)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // The new list replaces the one the adapter was built with.
        checkupsAdapter.setItems(todayCheckups);
        checkupsAdapter.setLoading(false);
        checkupsAdapter.notifyDataSetChanged();
    }

    /**
     * Chains three requests in order (medicines, then instructions, then dosage types) and opens
     * the new-medication editor only when all three succeed. Input is blocked through onDismiss at
     * the start and unblocked through onConfirm once the chain ends, whatever its outcome.
     */
    public void openAddMedication(){
        onDismiss();

        medicinesCall = App.getPrimaryService().getMedicines(AppConfig.accessToken);
        medicinesCall.enqueue(new Callback<List<Medicine>>() {
            @Override
            public void onResponse(Call<List<Medicine>> call, Response<List<Medicine>> response) {
                if (response.isSuccessful()){
                    List<Medicine> medicineItems = response.body();
                    // The lists are final fields, so they are cleared and refilled in place; each
                    // open starts from the fresh response.
                    medicines.clear();
                    medicines.addAll(medicineItems);

                    // Started only after medicines succeed; each call is kept in a field so
                    // onDestroy() can cancel it.
                    instructionsCall = App.getPrimaryService().getInstructions(AppConfig.accessToken);
                    instructionsCall.enqueue(new Callback<List<Lookup>>() {
                        @Override
                        public void onResponse(Call<List<Lookup>> call, Response<List<Lookup>> response) {
                            if (response.isSuccessful()){
                                List<Lookup> instructionItems = response.body();
                                instructions.clear();
                                instructions.addAll(instructionItems);

                                // Dosage types are requested only after instructions succeed, so a
                                // failure at any step stops the chain and the later lookups are
                                // not fetched.
                                dosageTypesCall = App.getPrimaryService().getDosageTypes(AppConfig.accessToken);
                                dosageTypesCall.enqueue(new Callback<List<CheckupAttachment>>() {
                                    @Override
                                    public void onResponse(Call<List<CheckupAttachment>> call, Response<List<CheckupAttachment>> response) {
                                        if (response.isSuccessful()){
                                            List<CheckupAttachment> dosageTypeItems = response.body();
                                            dosageTypes.clear();
                                            dosageTypes.addAll(dosageTypeItems);

                                            Bundle extras = new Bundle();
                                            extras.putInt("view_id", 4);
                                            extras.putString("view_title", getString(R.string.new_medication));
                                            // All three lookup lists go to the editor as
                                            // parcelable extras, together with view_id 4.
                                            extras.putParcelableArrayList("medicines", medicines);
                                            extras.putParcelableArrayList("instructions", instructions);
                                            extras.putParcelableArrayList("dosage_types", dosageTypes);

                                            // Collapses the menu so it is closed when the user
                                            // comes back; onConfirm() then lifts the input block
                                            // for that return.
                                            floatingActionsMenu.collapse();
                                            Intent intent = new Intent(getActivity(), MedicalCareEditActivity.class);
                                            intent.putExtras(extras);
                                            startActivity(intent);

                                            onConfirm();
                                        } else {
                                            // A non-2xx response at any step shows
                                            // error_something_wrong, while transport failures show
                                            // error_network.
                                            onConfirm();
                                            if (isAdded()){
                                                SnackbarHelper.showSnackbar(
                                                        getString(R.string.error_something_wrong),
                                                        getActivity());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<List<CheckupAttachment>> call, Throwable t) {
                                        onConfirm();
                                        if (t != null && t.getMessage() != null){
                                            timber.log.Timber.e(logTag, t.getMessage());
                                        }

                                        if (isAdded()){
                                            SnackbarHelper.showSnackbar(
                                                    getString(R.string.error_network),
                                                    getActivity());
                                        }
                                    }
                                });
                            } else {
                                onConfirm();
                                if (isAdded()){
                                    SnackbarHelper.showSnackbar(
                                            getString(R.string.error_something_wrong),
                                            getActivity());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Lookup>> call, Throwable t) {
                            onConfirm();
                            if (t != null && t.getMessage() != null){
                                timber.log.Timber.e(logTag, t.getMessage());
                            }

                            if (isAdded()){
                                SnackbarHelper.showSnackbar(
                                        getString(R.string.error_network),
                                        getActivity());
                            }
                        }
                    });
                } else {
                    onConfirm();
                    if (isAdded()){
                        SnackbarHelper.showSnackbar(
                                getString(R.string.error_something_wrong),
                                getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Medicine>> call, Throwable t) {
                onConfirm();
                if (t != null && t.getMessage() != null){
                    timber.log.Timber.e(logTag, t.getMessage());
                }

                if (isAdded()){
                    SnackbarHelper.showSnackbar(
                            getString(R.string.error_network),
                            getActivity());
                }
            }
        });
    }

    /**
     * Accepts only happy or sad; any other value leaves the header unchanged. It stops the hidden
     * animation before starting the shown one, so only one scrolls at a time.
     */
    public void setMood(String mood) {
        if (mood.equals("happy")) {
            ((ImageButton)photoHeader.findViewById(R.id.fab_app_bar)).setImageResource(R.drawable.happy_face);
            sadScrollingImageView.stop();
            sadScrollingImageView.setVisibility(View.GONE);
            happyScrollingImageView.setVisibility(View.VISIBLE);
            happyScrollingImageView.start();
        } else if (mood.equals("sad")) {
            ((ImageButton)photoHeader.findViewById(R.id.fab_app_bar)).setImageResource(R.drawable.sad_face);
            happyScrollingImageView.stop();
            happyScrollingImageView.setVisibility(View.GONE);
            sadScrollingImageView.setVisibility(View.VISIBLE);
            sadScrollingImageView.start();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // medicalCareVisible is set true here and in onStart(), and cleared in onStop(), onPause()
        // and onDestroy().
        AppConfig.medicalCareVisible = true;
        // Reloads on each resume while online. On first display this follows the load from
        // onCreateView(), so two requests run and medicalRecordsCall keeps only the second for
        // onDestroy().
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            try {
                loadMedicalRecords(false);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        } else {
            if (isAdded()) {
                SnackbarHelper.showSnackbar(
                        getString(R.string.error_no_internet_connection),
                        getActivity());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppConfig.medicalCareVisible = true;
        // Must stay paired with unregisterReceiver in onStop(). Only local broadcasts with this
        // action reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(medicalCareReceiver, new IntentFilter("com.bridarix.app.MEDICAL_CARE"));
    }

    @Override
    public void onStop() {
        super.onStop();
        AppConfig.medicalCareVisible = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(medicalCareReceiver);
    }

    @Override
    public void onPause() {
        AppConfig.medicalCareVisible = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels every request still held. Retrofit reports a cancelled call through onFailure,
        // where the snackbars are guarded by isAdded().
        SnackbarHelper.dismissSnackbar();
        AppConfig.medicalCareVisible = false;
        if (medicalRecordsCall != null) {
            medicalRecordsCall.cancel();
            medicalRecordsCall = null;
        }
        if (medicinesCall != null){
            medicinesCall.cancel();
            medicinesCall = null;
        }
        if (instructionsCall != null){
            instructionsCall.cancel();
            instructionsCall = null;
        }
        if (dosageTypesCall != null){
            dosageTypesCall.cancel();
            dosageTypesCall = null;
        }
        super.onDestroy();
    }

    /**
     * Called on the pull gesture registered in setupViews(); it reloads as a refresh so the
     * adapters show their loading state.
     */
    @Override
    public void onRefresh() {
        try {
            loadMedicalRecords(true);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }
}
