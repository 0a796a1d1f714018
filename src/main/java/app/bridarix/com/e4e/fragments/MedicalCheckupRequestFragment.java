/*
 * Shows a checkup request form, bound through data binding to a CheckupRecord model that the
 * listeners keep up to date. The complaint start date comes from a single-date calendar dialog,
 * and the fever period from a range calendar dialog. Each dialog uses the other's stored date as
 * its bound: the range cannot start before the complaint, and the complaint date cannot come after
 * the fever start. Dates are stored as "dd-MM-yyyy 00:01" strings. Through StateProvider, the host
 * can ask whether the form is valid (errors are marked on the fields), whether it is untouched,
 * and get the model as the payload.
 */
package app.bridarix.com.e4e.fragments;

import android.animation.Animator;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import app.bridarix.com.e4e.callback.StateProvider;
import app.bridarix.com.e4e.databinding.ComplaintFormBinding;
import app.bridarix.com.e4e.checkup.CheckupRecord;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.view.DayDecorator;
import app.bridarix.com.e4e.view.DisabledDayDecorator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MedicalCheckupRequestFragment extends Fragment implements StateProvider {
    /**
     * One model per fragment instance. It is shared by the binding, every listener and getPayload,
     * so all edits go into this object.
     */
    private CheckupRecord viewModel = new CheckupRecord();
    private ComplaintFormBinding binding;
    /**
     * Reads back the stored "dd-MM-yyyy 00:01" strings. DateFormat.parse(String) stops after the
     * date part and ignores the trailing time, so no separate format is needed.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_medical_request_checkup, container, false);
        View view = binding.getRoot();
        // The model must be set on the binding before bindListeners runs, because the listeners
        // write into it.
        binding.setViewModel(viewModel);
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        SnackbarHelper.dismissSnackbar();
        super.onDestroy();
    }

    /**
     * Needs binding to be set, so it runs only from onCreateView after the inflate.
     */
    public void bindListeners() {
        binding.requestComplaint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field clears the complaint, so the form asks for it again.
                if (editable == null || editable.toString().length() == 0) {
                    viewModel.setComplaint(null);
                    return;
                }
                viewModel.setComplaint(editable.toString());
            }
        });

        // The date field is edited only through the picker. Returning true consumes every touch,
        // so the field does not take focus or open the keyboard, and only ACTION_DOWN opens the
        // dialog, once per tap.
        binding.sinceWhen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    showSingleDatePicker();
                return true;
            }
        });

        binding.dateRange.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    showDateRangePicker();
                return true;
            }
        });

        // Selects "no fever" before the listener is attached, so this default neither runs the
        // fade-out nor writes hasFever to the model.
        binding.radioGroup.check(R.id.rbtn_fever_no);
        binding.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbtn_fever_yes:
                        // Shows the hidden fever fields before the fade-in, then moves focus to
                        // the date range, which is the next thing to fill.
                        binding.feverContainer.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInDown).duration(700L).playOn(binding.feverContainer);

                        binding.dateRange.requestFocus();
                        viewModel.setHasFever(true);
                        break;
                    case R.id.rbtn_fever_no:
                        // Hiding waits for the fade-out to end; setting GONE right away would cut
                        // the animation off.
                        YoYo.AnimatorCallback callback = new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                //Make this part invisible once animation is over
                                binding.feverContainer.setVisibility(View.GONE);
                            }
                        };
                        YoYo.with(Techniques.FadeOutUp).duration(700L).onEnd(callback).playOn(binding.feverContainer);
                        viewModel.setHasFever(false);
                        break;
                }
            }
        });

        binding.temperature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text, or text that is not a number yet such as ".", counts as not
                // entered (0).
                try {
                    // Text such as "38.5" is stored as 38.5; isValid later treats 0 as blank and
                    // anything below 37 as too low.
                    viewModel.setTemperature(Double.valueOf(editable.toString()));
                } catch (NumberFormatException e) {
                    viewModel.setTemperature(0);
                }
            }
        });
    }

    /**
     * Rebuilds the earlier choice from the model first. A start date without an end date becomes
     * one selected day with the switch forced on. A start and an end become every day from start
     * to end inclusive; for example, a start two days before the end gives three entries, with the
     * first being the start and the last being the end.
     */
    public void showDateRangePicker() {
        final ArrayList<Date> datesList = new ArrayList<>();
        // Set only when a start date exists with no end date, which is what the "still has fever"
        // case stores.
        Boolean forceSwitch = false;

        if (viewModel.getFeverStartDate() != null) {
            try {
                Date date1 = dateFormat.parse(viewModel.getFeverStartDate());
                Calendar startDate = Calendar.getInstance();
                startDate.setTime(date1);

                if (viewModel.getFeverEndDate() == null) {
                    datesList.clear();
                    datesList.add(startDate.getTime());
                    forceSwitch = true;
                } else {
                    Date date2 = dateFormat.parse(viewModel.getFeverEndDate());
                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(date2);
                    datesList.clear();
                    // Adds each day before the end, then the end itself outside the loop, so the
                    // end is in the list even when it equals the start.
                    while (startDate.before(endDate)) {
                        datesList.add(startDate.getTime());
                        startDate.add(Calendar.DATE, 1);
                    }
                    datesList.add(endDate.getTime());
                    forceSwitch = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The complaint start date, if stored, becomes the earliest day the calendar allows; the
        // latest day allowed is today.
        Date startDate = null;
        try {
            if (viewModel.getComplaintStartDate() != null)
                startDate = dateFormat.parse(viewModel.getComplaintStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_datepicker_switch);
        final MaterialCalendarView mcv = (MaterialCalendarView) dialog.findViewById(R.id.calendarView);
        mcv.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        mcv.state().edit().setMaximumDate(new Date()).commit();

        if (startDate != null) {
            mcv.state().edit().setMinimumDate(startDate).commit();
        }
        mcv.addDecorator(new DisabledDayDecorator(getContext()));
        mcv.addDecorator(new DayDecorator(getContext()));
        mcv.setShowOtherDates(MaterialCalendarView.SHOW_DECORATED_DISABLED);
        mcv.setAllowClickDaysOutsideCurrentMonth(false);
        // Marks the previous choice on the calendar so reopening the dialog shows what was picked
        // before.
        if (datesList.size() != 0)
            for (Date date : datesList)
                mcv.setDateSelected(date, true);

        final SwitchCompat stillHasFeverSwitch = (SwitchCompat) dialog.findViewById(R.id.switch_btn);
        stillHasFeverSwitch.setText(getString(R.string.request_checkup_still_has_fever));
        if (forceSwitch)
            stillHasFeverSwitch.setChecked(true);

        // Turning the switch on keeps only the first day selected on the calendar. datesList keeps
        // all its days, but when the switch is on the Done button reads only index 0.
        stillHasFeverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && datesList.size() != 0) {
                    mcv.setDateSelected(datesList.get(0), true);
                    for (int i = 1; i < datesList.size(); i++)
                        mcv.setDateSelected(datesList.get(i), false);
                }
            }
        });

        mcv.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
                // Picking a new range means the fever has ended, so the switch is turned off and
                // the list is replaced with the range's days.
                stillHasFeverSwitch.setChecked(false);
                datesList.clear();
                for (CalendarDay calendarDay : dates) {
                    datesList.add(calendarDay.getDate());
                }
            }
        });

        mcv.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // A single tap replaces the list with that one day, which Done then treats as a
                // start, or as a one-day fever when the switch is off.
                datesList.clear();
                datesList.add(date.getDate());
            }
        });

        ButtonFlat button = (ButtonFlat) dialog.findViewById(R.id.btn_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done covers three cases: switch on stores only a start with a null end; one day
                // stores it as both start and end; several days store the first and last. With an
                // empty list, the model is left as it was and the field is cleared.
                dialog.dismiss();
                String dateText = "";
                if (stillHasFeverSwitch.isChecked() && datesList.size() != 0) {
                    String start_date = new SimpleDateFormat("dd-MM-yyyy").format(datesList.get(0));
                    dateText = "Started on " + start_date + " and still has a fever";
                    // Appends " 00:01" to every stored date; the dateFormat above reads these back
                    // by ignoring that suffix.
                    viewModel.setFeverStartDate(start_date + " 00:01");
                    viewModel.setFeverEndDate(null);
                } else if (!stillHasFeverSwitch.isChecked() && datesList.size() != 0) {
                    if (datesList.size() == 1) {
                        String date = new SimpleDateFormat("dd-MM-yyyy").format(datesList.get(0));
                        dateText = "Started and ended on " + date;
                        viewModel.setFeverStartDate(date + " 00:01");
                        viewModel.setFeverEndDate(date + " 00:01");
                    } else {
                        String start_date = new SimpleDateFormat("dd-MM-yyyy").format(datesList.get(0));
                        String end_date = new SimpleDateFormat("dd-MM-yyyy").format(datesList.get(datesList.size() - 1));
                        dateText = "Started on " + start_date + " till " + end_date;
                        viewModel.setFeverStartDate(start_date + " 00:01");
                        viewModel.setFeverEndDate(end_date + " 00:01");
                    }
                }
                binding.dateRange.setText(dateText);
            }
        });
        if (!dialog.isShowing())
            dialog.show();
    }

    public void showSingleDatePicker() {
        final ArrayList<CalendarDay> datesList = new ArrayList<>();

        // Preselects from the field's text rather than the model's string; the date listener
        // writes the field in dd-MM-yyyy form at the same moment it writes the model.
        if (viewModel.getComplaintStartDate() != null && viewModel.getComplaintStartDate().length() != 0) {
            try {
                Date date = dateFormat.parse(binding.sinceWhen.getText().toString());
                datesList.clear();
                datesList.add(new CalendarDay(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Date dateMax = null;

        try {
            // The latest complaint date allowed is the fever start if there is one, otherwise
            // today, so the complaint cannot begin after the fever. If the stored fever date fails
            // to parse, dateMax stays null and no maximum is set.
            if (viewModel.getFeverStartDate() != null && viewModel.getFeverStartDate().length() != 0)
                dateMax = dateFormat.parse(viewModel.getFeverStartDate());
            else
                dateMax = new Date();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_datepicker);
        MaterialCalendarView mcv = (MaterialCalendarView) dialog.findViewById(R.id.calendarView);
        mcv.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        if (dateMax != null) {
            mcv.state().edit().setMaximumDate(dateMax).commit();
        }
        mcv.addDecorator(new DisabledDayDecorator(getContext()));
        mcv.addDecorator(new DayDecorator(getContext()));
        mcv.setShowOtherDates(MaterialCalendarView.SHOW_DECORATED_DISABLED);
        mcv.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Each tap writes straight to the field and the model, so Done only has to close
                // the dialog.
                String item = new SimpleDateFormat("dd-MM-yyyy").format(date.getDate());
                binding.sinceWhen.setText(item);
                viewModel.setComplaintStartDate(item + " 00:01");
            }
        });
        mcv.setAllowClickDaysOutsideCurrentMonth(false);
        if (datesList.size() != 0)
            for (CalendarDay date : datesList)
                mcv.setDateSelected(date, true);

        ButtonFlat button = (ButtonFlat) dialog.findViewById(R.id.btn_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing())
            dialog.show();
    }

    @Override
    public Boolean isValid() {
        // Checks every field instead of stopping at the first failure, so all errors show at once.
        // Each passing field has any earlier error cleared, and focus ends on the last failing
        // field, with the complaint text checked last.
        Boolean valid = true;

        // The date range and temperature are required only when fever was answered yes.
        if (viewModel.getHasFever()) {
            if (viewModel.getFeverStartDate() == null) {
                binding.dateRange.requestFocus();
                binding.dateRange.setError(getString(R.string.error_date_range));
                binding.dateRange.requestFocus();
                valid = false;
            } else if (binding.dateRange.getError() != null)
                binding.dateRange.setError(null);

            // 0 means nothing or no number was typed, and it gets the blank error. Other values
            // must be at least 37: 36.9 fails with the temperature error, while 37 passes.
            if (viewModel.getTemperature() == 0) {
                binding.temperature.setError(getString(R.string.error_blank));
                binding.temperature.requestFocus();
                valid = false;
            } else if (viewModel.getTemperature() < 37) {
                binding.temperature.setError(getString(R.string.request_checkup_error_temperature));
                binding.temperature.requestFocus();
                valid = false;
            } else if (binding.temperature.getError() != null)
                binding.temperature.setError(null);
        }

        if (viewModel.getComplaintStartDate() == null) {
            binding.sinceWhen.requestFocus();
            binding.sinceWhen.setError(getString(R.string.error_blank));
            binding.sinceWhen.requestFocus();
            valid = false;
        } else if (binding.sinceWhen.getError() != null)
            binding.sinceWhen.setError(null);

        if (viewModel.getComplaint() == null || viewModel.getComplaint().length() == 0) {
            binding.requestComplaint.setError(getString(R.string.error_blank));
            binding.requestComplaint.requestFocus();
            valid = false;
        } else if (binding.requestComplaint.getError() != null)
            binding.requestComplaint.setError(null);
        return valid;
    }

    @Override
    public Boolean isUnchanged() {
        // True only when all eight listed model fields still hold their starting null or false
        // values; temperature is not checked, so a typed temperature alone still counts as
        // unchanged.
        if (viewModel.getComplaint() == null && viewModel.getComplaintStartDate() == null &&
                viewModel.getHasFever() == false && viewModel.getFeverStartDate() == null &&
                viewModel.getFeverEndDate() == null && viewModel.getAdministeredMedications() == null &&
                viewModel.getComments() == null && viewModel.getDoctorComments() == null)
            return true;
        else
            return false;
    }

    @Override
    public Object getPayload() {
        // Returns the live model the form keeps editing, not a snapshot.
        return viewModel;
    }
}
