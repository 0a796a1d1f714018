/*
 * Edits one medication entry through a form whose pickers and dropdowns write straight into a
 * shared Medication object. onCreateView binds the views, shows or downloads the health policy
 * document, reads an optional Medication and the lookup lists from the fragment arguments, then
 * calls setupViews, which wires the dialogs and, when editing, fills the form and keeps a Gson
 * copy in originalMedication for comparison. The dosage and date dialogs keep their picks in
 * fields such as dosageNumber, dosageTypeName, selectedDays and continuous, so reopening a dialog
 * shows the last choice. isValid parses the typed times into the Medication while getPayload
 * rebuilds medicine, instructions and weekdays, so times reach the payload only after isValid has
 * run.
 */
package app.bridarix.com.e4e.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import app.bridarix.com.e4e.adapters.FilterableListAdapter;
import app.bridarix.com.e4e.callback.Labeled;
import app.bridarix.com.e4e.callback.StateProvider;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.checkup.CheckupAttachment;
import app.bridarix.com.e4e.checkup.CheckupSettings;
import app.bridarix.com.e4e.checkup.Lookup;
import app.bridarix.com.e4e.checkup.Medication;
import app.bridarix.com.e4e.checkup.MedicationSchedule;
import app.bridarix.com.e4e.checkup.Medicine;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.FileHelper;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.view.DayDecorator;
import app.bridarix.com.e4e.view.DisabledDayDecorator;
import app.bridarix.com.e4e.view.SingleDayDecorator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.Gson;
import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.CircularToggle;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.MaterialMultiAutoCompleteTextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form for adding or editing one medication: name, dosage, times, instructions, date range and
 * weekdays. As a StateProvider it validates input with isValid, reports whether anything
 * changed with isUnchanged, and hands back the filled Medication with getPayload.
 */
public class MedicalCareEditMedicationFragment extends Fragment implements StateProvider {

    @BindView(R.id.medicine_name)
    MaterialAutoCompleteTextView medicine_name;

    @BindView(R.id.timesAutoComplete)
    MaterialMultiAutoCompleteTextView timesAutoComplete;
    ArrayAdapter timesAdapter;
    /**
     * Snapshot of the times field text used to undo a duplicate dropdown pick; refreshed on focus
     * change and after each accepted pick.
     */
    private String timesText;

    @BindView(R.id.dosage)
    MaterialEditText dosage;
    /**
     * Dosage types offered in the right wheel of the dosage dialog; replaced by the dosage_types
     * argument in onCreateView.
     */
    ArrayList<CheckupAttachment> dosageTypes = new ArrayList<>();

    @BindView(R.id.instructionsAutoComplete)
    MaterialMultiAutoCompleteTextView instructionsAutoComplete;
    FilterableListAdapter instructionsAdapter;
    ArrayList<Labeled> instructions = new ArrayList<>();
    /**
     * Snapshot of the instructions text taken on click and after each accepted pick, restored when
     * a pick is already in the Medication's instructions.
     */
    private String instructionsText;

    @BindView(R.id.dateRange)
    MaterialEditText dateRange;
    /**
     * True when the date dialog's switch is on; it decides whether the end date is cleared and
     * whether all five weekday toggles stay enabled.
     */
    private boolean continuous = false;


    @BindView(R.id.btn_read_health_policy)
    ButtonFlat btn_read_health_policy;

    @BindView(R.id.week_days_error)
    TextView week_days_error;

    @BindView(R.id.toggle_sunday)
    CircularToggle toggle_sunday;

    @BindView(R.id.toggle_monday)
    CircularToggle toggle_monday;

    @BindView(R.id.toggle_tuesday)
    CircularToggle toggle_tuesday;

    @BindView(R.id.toggle_wednesday)
    CircularToggle toggle_wednesday;

    @BindView(R.id.toggle_thursday)
    CircularToggle toggle_thursday;

    @BindView(R.id.week_days)
    MultiSelectToggleGroup week_days;

    /**
     * Starts empty so setupViews can build the adapter; onCreateView then swaps in the medicines
     * argument through setItems.
     */
    ArrayList<Labeled> medicines = new ArrayList<>();
    FilterableListAdapter medicineAdapter;
    /**
     * Days chosen in the date dialog, kept in calendar order from first to last; the done button
     * reads the first and last entries as start and end dates.
     */
    private final List<CalendarDay> selectedDays = new ArrayList<>();

    /**
     * Set only when an edited medication has status true; it fixes the first day, so later date
     * picks are expanded from it instead of replacing it.
     */
    private CalendarDay startDay = null;
    /**
     * Dosage count chosen in the wheel, 1 to 30, or -1 before any choice; used to preselect wheel
     * position dosageNumber - 1.
     */
    private int dosageNumber = -1;
    /**
     * Type label last chosen, matched by equals against the wheel's labels to preselect its
     * position.
     */
    private String dosageTypeName = null;
    /**
     * True only when a Medication came in through the arguments; isUnchanged then compares with
     * originalMedication instead of checking for empty fields.
     */
    private boolean isEditing = false;
    /**
     * Shared object that every dialog and dropdown listener writes into and that getPayload
     * returns; never null once setupViews has finished.
     */
    private Medication medication;
    /**
     * Deep copy made by Gson serialisation and parsing, so later edits to medication do not reach
     * it.
     */
    private Medication originalMedication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medical_edit_medication, container, false);
        // Binding must come first, since every @BindView field is null until ButterKnife fills it
        // and the listener below uses btn_read_health_policy.
        ButterKnife.bind(this, view);
        btn_read_health_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The file name comes from the preference that loadHealthPolicy's download
                    // stores, so the button opens the file most recently saved there.
                    FileHelper.openFile(getActivity(), new File(AppConfig.downloadDirectory + "/" + AppUtils.getAppPreferences(getContext()).getString("health_policy_file_name", "")));
                } catch (IOException e) {
                    e.printStackTrace();
                    SnackbarHelper.showSnackbar("Cannot open file", getActivity());
                } catch (ActivityNotFoundException e) {
                    SnackbarHelper.showSnackbar("Cannot open file", getActivity());
                }
            }
        });
        // check if health policy exists
        if (AppUtils.getAppPreferences(getContext()).getBoolean("has_health_policy", false)) {
            // From Android M on, storage permission is a runtime grant, so it is checked, and
            // asked for if missing, before the policy file is looked up or downloaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    loadHealthPolicy();
                } else {
                    pl.tajchert.nammu.Nammu.askForPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new pl.tajchert.nammu.PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            loadHealthPolicy();
                        }

                        // On refusal nothing happens, so the button keeps whatever visibility it
                        // already had.
                        @Override
                        public void permissionRefused() {

                        }
                    });
                }
            } else {
                loadHealthPolicy();
            }

        } else {
            btn_read_health_policy.setVisibility(View.GONE);
        }

        Bundle arguments = getArguments();

        // Only a view_id of 5 reads a Medication from the arguments; any other value leaves
        // medication null, so setupViews treats the form as a new entry.
        if (arguments != null && arguments.get("view_id") != null) {
            switch (arguments.getInt("view_id")) {
                case 5:
                    medication = (Medication) arguments.getSerializable("medication");
                    break;
            }
        }

        // setupViews must run after medication is read, because it decides between edit mode and a
        // new empty Medication from that field.
        setupViews();
        assert arguments != null;
        // The three lists are read after setupViews so they replace the empty lists the adapters
        // were built with; the arguments must carry the medicines, instructions and dosage_types
        // keys.
        medicines = arguments.getParcelableArrayList("medicines");
        instructions = arguments.getParcelableArrayList("instructions");
        dosageTypes = arguments.getParcelableArrayList("dosage_types");
        medicineAdapter.setItems(medicines);
        medicineAdapter.notifyDataSetChanged();
        instructionsAdapter.setItems(instructions);
        instructionsAdapter.notifyDataSetChanged();

        return view;
    }

    /**
     * Shows the read button when the policy file already exists; otherwise downloads it from the
     * URL in the stored CheckupSettings JSON and shows the button only when the download succeeds.
     */
    public void loadHealthPolicy() {
        // When no file name has been saved, the name defaults to the health_policy string
        // resource.
        File healthPolicyFile = new File(AppConfig.downloadDirectory + "/" + AppUtils.getAppPreferences(getContext()).getString("health_policy_file_name", getResources().getString(R.string.health_policy)));
        if (healthPolicyFile.exists()) {
            btn_read_health_policy.setVisibility(View.VISIBLE);
        } else {
            // With no stored settings JSON there is nothing to download, so the button is hidden.
            String json = AppConfig.preferences.getString("health_policy", null);
            if (json != null) {
                final CheckupSettings checkupSettings = new Gson().fromJson(json, CheckupSettings.class);
                if (checkupSettings.getHealthPolicyUrl() == null) {
                    return;
                }
                // The file name is the URL's last path segment, split on dots; for example
                // "policy.pdf" gives two parts and the extension "pdf", while a name with no dot
                // or with two dots fails the length check and only logs an error.
                String[] strings = checkupSettings.getHealthPolicyUrl().split("/");
                String[] parts = strings[strings.length - 1].split("\\.");
                if (parts.length == 2) {

                    final String extension = parts[1];
                    File destFile = new File(AppConfig.downloadDirectory);
                    // The media scan runs only when the directory is created here, so that it
                    // shows up on the storage.
                    if (!destFile.exists()) {
                        destFile.mkdirs();
                        //creates a file or folder on sd card

                        MediaScannerConnection.scanFile(getActivity(), new String[]{destFile.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        timber.log.Timber.i("ExternalStorage", "Scanned " + path + ":");
                                        timber.log.Timber.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });
                    }
                    if (!destFile.exists()) {
                        destFile.mkdirs();
                    }
                    // Ion downloads in the background; the callback saves the file name in
                    // preferences so the next call finds the file and the read button opens it.
                    com.koushikdutta.ion.Ion.with(getContext()).load(checkupSettings.getHealthPolicyUrl())
                            .write(new File(AppConfig.downloadDirectory + "/" + getResources().getString(R.string.health_policy) + "." + extension))
                            .setCallback(new com.koushikdutta.async.future.FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File file) {
                                    // A null file means the download failed, and the button is
                                    // hidden.
                                    if (file != null) {
                                        AppUtils.getAppPreferences(getContext()).edit().putString("health_policy_file_name", getResources().getString(R.string.health_policy) + "." + extension).apply();
                                        timber.log.Timber.d("Health policy downloaded!");
                                        btn_read_health_policy.setVisibility(View.VISIBLE);
                                    } else {
                                        timber.log.Timber.e("Health policy NOT downloaded!");
                                        btn_read_health_policy.setVisibility(View.GONE);
                                    }
                                }
                            });
                } else {
                    timber.log.Timber.e("Health policy file extension error!");
                }
            } else {
                btn_read_health_policy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any snackbar shown by this fragment, such as the "Cannot open file" message,
        // before the fragment goes away.
        SnackbarHelper.dismissSnackbar();
        super.onDestroy();
    }

    /**
     * Builds the adapters and listeners, and in edit mode copies the Medication into the fields.
     * The last branch makes sure medication is non-null, which every listener relies on when it
     * later writes into it.
     */
    private void setupViews() {

        medicineAdapter = new FilterableListAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, medicines);
        medicine_name.setAdapter(medicineAdapter);

        // A medication whose status is true has its name locked and an error message shown on the
        // field.
        if (medication != null && medication.getStatus() != null && medication.getStatus()) {
            medicine_name.setClickable(false);
            medicine_name.setEnabled(false);
            medicine_name.setFocusable(false);
            medicine_name.setError(getString(R.string.error_date_range_active_med_name));
        } else {
            medicine_name.setClickable(true);
        }
        medicine_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the picked Medicine object, so getPayload can reuse it as long as the
                // typed text still equals its name.
                medication.setMedicine((Medicine) adapterView.getItemAtPosition(i));
            }
        });

        instructionsAdapter = new FilterableListAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, instructions);
        instructionsAutoComplete.setAdapter(instructionsAdapter);
        // With threshold 1 and the comma tokenizer, suggestions appear after one typed character
        // of each comma-separated entry.
        instructionsAutoComplete.setThreshold(1);
        instructionsAutoComplete.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        instructionsText = instructionsAutoComplete.getText().toString();
        instructionsAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instructionsText = instructionsAutoComplete.getText().toString();

            }
        });
        instructionsAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (medication.getInstructions() == null) {
                    medication.setInstructions(new ArrayList<Lookup>());
                }
                // Duplicate check uses the list's contains, so it depends on Lookup's equals; a
                // duplicate is undone by restoring the text from before the pick.
                if (medication.getInstructions().contains((Lookup) parent.getItemAtPosition(pos))) {
                    Log.e("Tag", String.valueOf(parent.getItemAtPosition(pos)));
                    instructionsAutoComplete.setText(instructionsText);
                } else {
                    medication.addInstruction((Lookup) parent.getItemAtPosition(pos));
                    instructionsText = instructionsAutoComplete.getText().toString();
                }

            }
        });
        String[] timeOptions = getResources().getStringArray(R.array.times);
        timesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line,
                Arrays.asList(timeOptions));
        timesAutoComplete.setThreshold(1);
        timesAutoComplete.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        timesAutoComplete.setAdapter(timesAdapter);
        timesText = timesAutoComplete.getText().toString();
        timesAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                timesText = timesAutoComplete.getText().toString();
            }
        });
        timesAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Detects a repeat by plain substring search in the snapshot text, then restores
                // that text so the repeated option is dropped.
                if (timesText.contains(String.valueOf(parent.getItemAtPosition(position)))) {
                    Log.e("Tag", "Reapeted");
                    timesAutoComplete.setText(timesText);
                } else {
                    timesText = timesAutoComplete.getText().toString();
                }
            }
        });
        // Returning true consumes every touch, so the field never opens its own editor; a new
        // dosage dialog is built only on ACTION_DOWN.
        dosage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.dialog_dosage_picker);
                    final ArrayList<String> dos = new ArrayList<>();
                    // Offers counts 1 to 30; the loop bound 31 is exclusive.
                    for (int i = 1; i < 31; i++) {
                        dos.add(String.valueOf(i));
                    }
                    final WheelPicker leftPicker = (WheelPicker) dialog.findViewById(R.id.main_wheel_left);
                    leftPicker.setData(dos);
                    List<String> dosageTypeNames = new ArrayList<>();
                    for (CheckupAttachment checkupAttachment : dosageTypes) {
                        dosageTypeNames.add(checkupAttachment.getType());
                    }
                    final WheelPicker rightPicker = (WheelPicker) dialog.findViewById(R.id.main_wheel_right);
                    rightPicker.setData(dosageTypeNames);
                    // Wheel positions are zero-based, so a stored count of 3 preselects position
                    // 2.
                    if (dosageNumber != -1) {
                        leftPicker.setSelectedItemPosition(dosageNumber - 1);
                    }
                    if (dosageTypeName != null) {
                        for (int i = 0; i < dosageTypeNames.size(); i++) {
                            if (dosageTypeNames.get(i).equals(dosageTypeName)) {
                                rightPicker.setSelectedItemPosition(i);
                                break;
                            }
                        }
                    }
                    ButtonFlat done = (ButtonFlat) dialog.findViewById(R.id.btn_done);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stores the count both in the field, for preselection next time, and
                            // in the Medication.
                            dosageNumber = Integer.valueOf(dos.get(leftPicker.getCurrentItemPosition()));
                            medication.setDosageNumber(Integer.valueOf(dos.get(leftPicker.getCurrentItemPosition())));
                            // The type is found by matching the chosen label, and the first
                            // CheckupAttachment with an equal type wins.
                            for (CheckupAttachment checkupAttachment : dosageTypes) {
                                if (checkupAttachment.getType().equals(dosageTypeNames.get(rightPicker.getCurrentItemPosition()))) {
                                    medication.setDosageType(checkupAttachment);
                                    dosageTypeName = dosageTypeNames.get(rightPicker.getCurrentItemPosition());
                                    break;
                                }
                            }
                            // The text is built from the Medication's stored dosage type, so a
                            // type must already have been set, by this loop or by the loaded
                            // medication.
                            dosage.setText(medication.getDosageNumber() + " " + medication.getDosageType().getType());
                            dialog.dismiss();
                        }
                    });
                    if (!dialog.isShowing())
                        dialog.show();
                }
                return true;
            }
        });
        dateRange.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.dialog_datepicker_switch);
                    final MaterialCalendarView calendar = (MaterialCalendarView) dialog.findViewById(R.id.calendarView);
                    calendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
                    // Days before today cannot be picked; the two decorators add their own styling
                    // on top.
                    calendar.state().edit().setMinimumDate(new Date()).commit();
                    calendar.addDecorator(new DisabledDayDecorator(getContext()));
                    calendar.addDecorator(new DayDecorator(getContext()));
                    final SwitchCompat continuousSwitch = (SwitchCompat) dialog.findViewById(R.id.switch_btn);
                    continuousSwitch.setText(getString(R.string.continuous));
                    continuousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                continuous = true;
                            } else {
                                continuous = false;
                            }
                            // Turning continuous on keeps only the first selected day highlighted,
                            // since a continuous course has a start but no end.
                            if (isChecked && selectedDays.size() != 0) {
                                calendar.setDateSelected(selectedDays.get(0), true);
                                for (int i = 1; i < selectedDays.size(); i++) {
                                    calendar.setDateSelected(selectedDays.get(i), false);
                                }
                            }
                        }
                    });
                    // Restores the last selection: just the first day when continuous, otherwise
                    // every stored day.
                    if (continuous) {
                        continuousSwitch.setChecked(true);

                        if (selectedDays.size() != 0) {
                            calendar.setDateSelected(selectedDays.get(0), true);
                        }
                    } else {
                        if (selectedDays.size() != 0) {
                            for (CalendarDay calendarDay : selectedDays) {
                                calendar.setDateSelected(calendarDay, true);
                            }
                        }
                    }
                    calendar.setOnRangeSelectedListener(new OnRangeSelectedListener() {
                        @Override
                        public void onRangeSelected(MaterialCalendarView materialCalendarView, List<CalendarDay> list) {
                            // A new range turns continuous off; through the switch listener this
                            // also sets the continuous field to false.
                            continuousSwitch.setChecked(false);
                            selectedDays.clear();
                            if (startDay != null) {
                                // a range ending before the fixed start day is rejected
                                if (startDay.isAfter(list.get(list.size() - 1))) {
                                    for (CalendarDay calendarDay : list) {
                                        calendar.setDateSelected(calendarDay, false);
                                    }
                                } else {
                                    // Rebuilds from startDay instead of the range's own first day.
                                    // Example: startDay on the 10th and a range ending on the 12th
                                    // give the 10th and 11th from the loop and the 12th after it,
                                    // three days in all.
                                    selectedDays.clear();
                                    CalendarDay start = startDay;
                                    CalendarDay end = list.get(list.size() - 1);
                                    Calendar startCal = Calendar.getInstance();
                                    startCal.setTime(start.getDate());
                                    Calendar endCal = Calendar.getInstance();
                                    endCal.setTime(end.getDate());
                                    while (startCal.before(endCal)) {
                                        CalendarDay current = CalendarDay.from(startCal);
                                        selectedDays.add(current);
                                        startCal.add(Calendar.DATE, 1);
                                        // Marks the next day as selected after each step, so every
                                        // day up to the end shows as picked.
                                        calendar.setDateSelected(startCal, true);
                                    }
                                    CalendarDay current = CalendarDay.from(endCal);
                                    selectedDays.add(current);
                                    calendar.setDateSelected(endCal, true);
                                }


                            } else {
                                // Without a fixed start, the library's range is stored as given.
                                selectedDays.clear();
                                for (CalendarDay calendarDay : list) {
                                    selectedDays.add(calendarDay);
                                }
                            }

                        }
                    });
                    calendar.setOnDateChangedListener(new OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean b) {
                            // With a fixed start, a single tap before it keeps only startDay, and
                            // a tap on or after it selects every day from startDay through the
                            // tapped day.
                            if (startDay != null) {
                                if (startDay.isAfter(calendarDay)) {
                                    selectedDays.clear();
                                    selectedDays.add(startDay);
                                } else {
                                    selectedDays.clear();
                                    CalendarDay start = startDay;
                                    CalendarDay end = calendarDay;
                                    Calendar startCal = Calendar.getInstance();
                                    startCal.setTime(start.getDate());
                                    Calendar endCal = Calendar.getInstance();
                                    endCal.setTime(end.getDate());
                                    while (startCal.before(endCal)) {
                                        CalendarDay current = CalendarDay.from(startCal);
                                        selectedDays.add(current);
                                        startCal.add(Calendar.DATE, 1);
                                        calendar.setDateSelected(startCal, true);

                                    }
                                    CalendarDay current = CalendarDay.from(endCal);
                                    selectedDays.add(current);
                                    calendar.setDateSelected(endCal, true);
                                }
                            } else {
                                // Without a fixed start, a single tap replaces the whole selection
                                // with that one day.
                                selectedDays.clear();
                                selectedDays.add(calendarDay);
                            }

                        }
                    });
                    // The fixed start is selected again and gets its own decorator each time the
                    // dialog opens.
                    if (startDay != null) {
                        calendar.setDateSelected(startDay, true);
                        calendar.addDecorator(new SingleDayDecorator(getContext(), startDay));
                    }

                    ButtonFlat done = (ButtonFlat) dialog.findViewById(R.id.btn_done);
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            String dateText = "";
                            // Four cases: continuous with days uses the first day; continuous with
                            // none uses today and stores it; a single day gives equal start and
                            // end; more days give first and last. Not continuous with no days
                            // leaves the text empty and the dates untouched.
                            if (continuousSwitch.isChecked() && selectedDays.size() != 0) {

                                // Dates are stored as "dd-MM-yyyy" plus " 00:01"; setupViews
                                // parses them back by splitting on the space and dashes.
                                String startDate = new SimpleDateFormat("dd-MM-yyyy").format(selectedDays.get(0).getDate());
                                dateText = "Starts on " + startDate + " and is continuous";
                                medication.setStartDate(startDate + " 00:01");
                                medication.setEndDate(null);
                            } else if (continuousSwitch.isChecked() && selectedDays.size() == 0) {
                                String startDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                                dateText = "Starts on " + startDate + " and is continuous";
                                medication.setStartDate(startDate + " 00:01");
                                medication.setEndDate(null);
                                selectedDays.add(CalendarDay.today());
                            } else if (!continuousSwitch.isChecked() && selectedDays.size() != 0) {
                                if (selectedDays.size() == 1) {
                                    String startDate = new SimpleDateFormat("dd-MM-yyyy").format(selectedDays.get(0).getDate());
                                    dateText = "On " + startDate;
                                    medication.setStartDate(startDate + " 00:01");
                                    medication.setEndDate(startDate + " 00:01");
                                } else {
                                    String startDate = new SimpleDateFormat("dd-MM-yyyy").format(selectedDays.get(0).getDate());
                                    String endDate = new SimpleDateFormat("dd-MM-yyyy").format(selectedDays.get(selectedDays.size() - 1).getDate());
                                    dateText = "Starts on " + startDate + " till " + endDate;
                                    medication.setStartDate(startDate + " 00:01");
                                    medication.setEndDate(endDate + " 00:01");
                                }
                            }

                            dateRange.setText(dateText);
                            // Each new date choice clears all five weekday toggles, so earlier
                            // weekday picks cannot fall outside the new range.
                            toggle_sunday.setChecked(false);
                            toggle_monday.setChecked(false);
                            toggle_tuesday.setChecked(false);
                            toggle_wednesday.setChecked(false);
                            toggle_thursday.setChecked(false);
                            // For a finite range only weekdays that occur in it stay enabled;
                            // Friday and Saturday have no toggle and match no case.
                            if (!continuous) {
                                toggle_sunday.setEnabled(false);
                                toggle_monday.setEnabled(false);
                                toggle_tuesday.setEnabled(false);
                                toggle_wednesday.setEnabled(false);
                                toggle_thursday.setEnabled(false);

                                for (CalendarDay calendarDay : selectedDays) {

                                    switch (calendarDay.getCalendar().get(Calendar.DAY_OF_WEEK)) {
                                        case Calendar.SUNDAY:
                                            toggle_sunday.setEnabled(true);
                                            continue;
                                        case Calendar.MONDAY:
                                            toggle_monday.setEnabled(true);
                                            continue;
                                        case Calendar.TUESDAY:
                                            toggle_tuesday.setEnabled(true);
                                            continue;
                                        case Calendar.WEDNESDAY:
                                            toggle_wednesday.setEnabled(true);
                                            continue;
                                        case Calendar.THURSDAY:
                                            toggle_thursday.setEnabled(true);

                                    }


                                }
                            } else {
                                toggle_sunday.setEnabled(true);
                                toggle_monday.setEnabled(true);
                                toggle_tuesday.setEnabled(true);
                                toggle_wednesday.setEnabled(true);
                                toggle_thursday.setEnabled(true);
                            }
                        }
                    });

                    if (!dialog.isShowing())
                        dialog.show();

                }
                return true;
            }
        });
        if (medication != null) {
            isEditing = true;
            // The Gson round trip gives originalMedication its own copy of every nested object for
            // isUnchanged to compare against.
            originalMedication = new Gson().fromJson(new Gson().toJson(medication), Medication.class);
            // Edit mode expects the Medication to have a medicine and a dosage type, because both
            // are read here without null checks.
            medicine_name.setText(medication.getMedicine().getName());
            String dose = medication.getDosageNumber() + " " + medication.getDosageType().getType();
            dosageNumber = medication.getDosageNumber();
            dosageTypeName = medication.getDosageType().getType();
            dosage.setText(dose);
            selectedDays.clear();
            String date;
            if (medication.getEndDate() != null) {
                // Equal start and end strings mean a single-day course, shown as "On" followed by
                // the stored start string.
                if (medication.getStartDate().equals(medication.getEndDate())) {
                    date = "On " + medication.getStartDate();
                    String date1 = medication.getStartDate().split(" ")[0];
                    int year1 = Integer.valueOf(date1.split("-")[2]);
                    int month1 = Integer.valueOf(date1.split("-")[1]);
                    int day1 = Integer.valueOf(date1.split("-")[0]);
                    // The stored month is one-based and is made zero-based for CalendarDay.from,
                    // so month 3 becomes 2.
                    CalendarDay calendarDay = CalendarDay.from(year1, month1 - 1, day1);
                    selectedDays.add(calendarDay);
                } else {
                    String sDate = medication.getStartDate().split(" ")[0];
                    int sYear = Integer.valueOf(sDate.split("-")[2]);
                    int sMonth = Integer.valueOf(sDate.split("-")[1]);
                    int sDay = Integer.valueOf(sDate.split("-")[0]);
                    CalendarDay start = CalendarDay.from(sYear, sMonth - 1, sDay);
                    String eDate = medication.getEndDate().split(" ")[0];
                    int eYear = Integer.valueOf(eDate.split("-")[2]);
                    int eMonth = Integer.valueOf(eDate.split("-")[1]);
                    int eDay = Integer.valueOf(eDate.split("-")[0]);
                    CalendarDay end = CalendarDay.from(eYear, eMonth - 1, eDay);
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(start.getDate());
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(end.getDate());
                    // Expands start to end the same way as the range listener: each day before the
                    // end, then the end day itself.
                    while (startCal.before(endCal)) {
                        CalendarDay current = CalendarDay.from(startCal);
                        selectedDays.add(current);
                        startCal.add(Calendar.DATE, 1);
                    }
                    CalendarDay current = CalendarDay.from(endCal);
                    selectedDays.add(current);
                    date = medication.getStartDate().split(" ")[0] + " to " + medication.getEndDate().split(" ")[0];
                }
                // The continuous field is still false at this point in edit mode, so a loaded
                // finite range enables only the weekdays it contains.
                if (!continuous) {
                    toggle_sunday.setEnabled(false);
                    toggle_monday.setEnabled(false);
                    toggle_tuesday.setEnabled(false);
                    toggle_wednesday.setEnabled(false);
                    toggle_thursday.setEnabled(false);

                    for (CalendarDay calendarDay : selectedDays) {

                        switch (calendarDay.getCalendar().get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.SUNDAY:
                                toggle_sunday.setEnabled(true);
                                continue;
                            case Calendar.MONDAY:
                                toggle_monday.setEnabled(true);
                                continue;
                            case Calendar.TUESDAY:
                                toggle_tuesday.setEnabled(true);
                                continue;
                            case Calendar.WEDNESDAY:
                                toggle_wednesday.setEnabled(true);
                                continue;
                            case Calendar.THURSDAY:
                                toggle_thursday.setEnabled(true);

                        }


                    }
                } else {
                    toggle_sunday.setEnabled(true);
                    toggle_monday.setEnabled(true);
                    toggle_tuesday.setEnabled(true);
                    toggle_wednesday.setEnabled(true);
                    toggle_thursday.setEnabled(true);
                }
            } else {
                // A null end date means a continuous course: only the start day is stored and the
                // continuous flag is set.
                date = medication.getStartDate().split(" ")[0] + " and is continuous";
                String date1 = medication.getStartDate().split(" ")[0];
                int year1 = Integer.valueOf(date1.split("-")[2]);
                int month1 = Integer.valueOf(date1.split("-")[1]);
                int day1 = Integer.valueOf(date1.split("-")[0]);
                CalendarDay calendarDay = CalendarDay.from(year1, month1 - 1, day1);
                selectedDays.add(calendarDay);
                continuous = true;
            }

            dateRange.setText(date);
            // Weekday checks come from the first schedule entry alone, so the schedule list must
            // not be empty.
            week_days.check(R.id.sun, medication.getMedicationSchedule().get(0).getSunday());
            week_days.check(R.id.mon, medication.getMedicationSchedule().get(0).getMonday());
            week_days.check(R.id.tues, medication.getMedicationSchedule().get(0).getTuesday());
            week_days.check(R.id.wed, medication.getMedicationSchedule().get(0).getWednesday());
            week_days.check(R.id.thurs, medication.getMedicationSchedule().get(0).getThursday());
            String times = "";
            for (MedicationSchedule schedule : medication.getMedicationSchedule()) {
                // Keeps the first five characters of each schedule time and adds ", ", so the text
                // ends with a separator ready for the tokenizer.
                times = times.concat(schedule.getTime().substring(0, 5) + ", ");
            }
            timesAutoComplete.setText(times);
            String instructions = "";
            if (medication.getInstructions() != null && medication.getInstructions().size() > 0) {
                for (Lookup lookup : medication.getInstructions()) {
                    instructions = instructions.concat(lookup.getName() + ", ");
                }
            }
            instructionsAutoComplete.setText(instructions);
            // An active medication fixes startDay to its stored start, which the date dialog then
            // uses as the start of any new pick.
            if (medication.getStatus() != null && medication.getStatus()) {
                String date2 = medication.getStartDate().split(" ")[0];
                int year2 = Integer.valueOf(date2.split("-")[2]);
                int month2 = Integer.valueOf(date2.split("-")[1]);
                int day2 = Integer.valueOf(date2.split("-")[0]);
                startDay = CalendarDay.from(year2, month2 - 1, day2);
                dateRange.setError(getString(R.string.error_date_range_active_med_start_date));
            }
        } else {
            // A new entry starts from an empty Medication, which isUnchanged checks field by field.
            medication = new Medication();
        }

    }

    /**
     * Checks every field in turn and sets the error on each bad one instead of stopping at the
     * first, so all problems show at once. Besides validating, it replaces the Medication's times
     * with the parsed list.
     */
    @Override
    public Boolean isValid() {
        Boolean isValid = true;
        boolean isFormatValid = true;
        if (timesAutoComplete.getText() == null || timesAutoComplete.getText().length() == 0) {
            timesAutoComplete.requestFocus();
            timesAutoComplete.setError(getString(R.string.error_blank));
            isValid = false;
        } else if (timesAutoComplete.getText() != null && timesAutoComplete.getText().length() > 0) {

            medication.setTimes(new ArrayList<String>());
            ArrayList<String> times = new ArrayList<>();
            times.addAll(Arrays.asList(timesAutoComplete.getText().toString().split(",")));
            // Accepts an hour of 0 to 23, with or without a leading zero, and minutes from a small
            // set such as 00 or 30; "14:15" fails.
            Pattern regex = Pattern.compile("^([0-9]|0[0-9]|1[0-9]|2[0-3]):[0|3]0$");

            for (String time : times) {
                // The text after the trailing comma is a single space; skipping it keeps "08:00, "
                // from failing the pattern.
                if (time.equals(" "))
                    continue;
                time = time.trim();
                Matcher matcher = regex.matcher(time);
                if (!matcher.matches()) {
                    isFormatValid = false;
                    break;
                }
                // Pads one-digit hours, so "9:30" is stored as "09:30" while "13:00" stays as it
                // is.
                medication.getTimes().add(time.length() == 4 ? "0" + time : time);
            }
            // One bad entry stops the loop, so the times list keeps only the entries before it.
            if (!isFormatValid) {
                timesAutoComplete.setError(getString(R.string.error_blank_time));
                isValid = false;
            }

        } else if (timesAutoComplete.getError() != null || timesAutoComplete.getError().length() > 0) {
            timesAutoComplete.setError("");
        }


        // At least one weekday toggle must be checked; the error goes to the separate text view
        // under the group.
        if (week_days.getCheckedIds() == null || week_days.getCheckedIds().size() == 0) {
            week_days_error.setText(getString(R.string.error_week_days));
            isValid = false;
        } else if (week_days_error.getText() != null || week_days_error.getText() != "") {
            week_days_error.setText("");
        }

        // The date field counts as filled only when the date dialog, or edit mode, has set a start
        // date on the Medication, not by its text.
        if (medication.getStartDate() == null) {
            dateRange.setError(getString(R.string.error_blank));
            isValid = false;
        } else {
            if (dateRange.getError() != null) {
                dateRange.setError(null);
            }
        }

        if (dosage.getText() == null || dosage.getText().length() == 0) {

            dosage.setError(getString(R.string.error_blank));
            isValid = false;
        } else {
            if (dosage.getError() != null) {
                dosage.setError(null);
            }
        }
        // An empty medicine name sets an error, but no branch here clears that error once a name
        // is entered.
        if (medicine_name.getText() == null || medicine_name.getText().length() == 0) {

            medicine_name.setError(getString(R.string.error_blank));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public Boolean isUnchanged() {
        boolean isUnchanged = true;
        if (isEditing) {
            // Any difference from the loaded copy makes this false. Entries compare by value, and a
            // null end date counts as unchanged.
            if (!(medication.getMedicine().equals(originalMedication.getMedicine())) || !(medication.getDosageType().getType().equals(originalMedication.getDosageType().getType())) || !(medication.getDosageNumber() == originalMedication.getDosageNumber()) || !(medication.getStartDate().equals(originalMedication.getStartDate())) || !(medication.getEndDate() == null || medication.getEndDate().equals(originalMedication.getEndDate())) || !(medication.getInstructions() == null ? originalMedication.getInstructions() == null : medication.getInstructions().equals(originalMedication.getInstructions())) || !(medication.getMedicationSchedule().equals(originalMedication.getMedicationSchedule()))) {
                isUnchanged = false;
            }
        } else {
            // For a new entry any field set by a dialog or dropdown counts as a change; times are
            // not checked because only isValid sets them.
            if (medication.getMedicine() != null || medication.getDosageType() != null || medication.getDosageNumber() != 0 || medication.getStartDate() != null || medication.getEndDate() != null || medication.getInstructions() != null || medication.getMedicationSchedule() != null) {
                isUnchanged = false;
            }
        }
        return isUnchanged;
    }

    @Override
    public Object getPayload() {
        // A typed name that differs from the picked medicine replaces it with a new Medicine
        // carrying only the name.
        if (medication.getMedicine() == null || !medication.getMedicine().getName().equals(medicine_name.getText().toString())) {
            medication.setMedicine(new Medicine(null, medicine_name.getText().toString(), null, false));
        }
        // When no instruction was picked from the dropdown, every comma-separated entry becomes a
        // new Lookup with only a name; blank entries are skipped.
        if (medication.getInstructions() == null && (instructionsAutoComplete.getText() != null || instructionsAutoComplete.getText().toString().length() > 0)) {
            medication.setInstructions(new ArrayList<Lookup>());
            for (String name : instructionsAutoComplete.getText().toString().split(",")) {
                if (name.equals(" "))
                    continue;
                name = name.trim();
                if (name.length() > 0) {
                    Lookup newLookup = new Lookup(null, name, null, false);
                    medication.getInstructions().add(newLookup);
                }

            }
        } else {
            // Otherwise the list is rebuilt from the text: entries whose label matches a known
            // instruction reuse that Lookup, and the rest become new name-only Lookups.
            medication.setInstructions(new ArrayList<Lookup>());
            ArrayList<String> instructions = new ArrayList<>();
            instructions.addAll(Arrays.asList(instructionsAutoComplete.getText().toString().split(",")));
            for (String instruction : instructions) {
                if (instruction.equals(" "))
                    continue;
                instruction = instruction.trim();
                boolean isRepeated = false;
                for (Labeled labeled : this.instructions) {
                    if (labeled.getLabel().equals(instruction)) {
                        isRepeated = true;
                        medication.getInstructions().add((Lookup) labeled);
                        break;
                    }
                }
                if (!isRepeated) {
                    Lookup lookup = new Lookup(null, instruction, null, false);
                    medication.getInstructions().add(lookup);
                }

            }
        }
        Set<Integer> ids = week_days.getCheckedIds();
        // Five flags in order Sunday, Monday, Tuesday, Wednesday, Thursday, matching the five
        // toggles in the group.
        boolean[] selectedWeekdays = {ids.contains(R.id.sun), ids.contains(R.id.mon), ids.contains(R.id.tues), ids.contains(R.id.wed), ids.contains(R.id.thurs),};
        medication.setSelectedWeekDays(selectedWeekdays);
        return medication;
    }
}
