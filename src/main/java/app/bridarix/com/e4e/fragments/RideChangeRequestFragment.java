/*
 * Lets the user ask for a change to a student's school bus rides: pickup (the go_to_school box),
 * dropoff (go_home) or both, for a day, tomorrow, a week or a month. onCreateView reads the
 * student's and account's bus settings from the arguments and binds the views, and setUpViews
 * fills the texts, hides the options the settings forbid and starts loading the student's existing
 * change requests into changeRequests. Save runs submitRequest, which checks the choice against
 * those stored requests before sendRideChangeRequest posts it. Both network calls cover the screen
 * through onDismiss and uncover it through onConfirm.
 */
package app.bridarix.com.e4e.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.bridarix.com.e4e.bus.model.BusAccountSettings;
import app.bridarix.com.e4e.bus.model.CommuteChange;
import app.bridarix.com.e4e.bus.model.CommuteRecord;
import app.bridarix.com.e4e.bus.model.StudentSettings;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonIcon;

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

public class RideChangeRequestFragment extends Fragment implements ConfirmationListener{
    @BindView(R.id.toolbar)
    Toolbar actionBarToolBar;
    @BindView(R.id.textView0)
    TextView textViewZero;
    @BindView(R.id.textView1)
    TextView textViewOne;
    @BindView(R.id.go_home)
    CheckBox go_home;
    @BindView(R.id.go_to_school)
    CheckBox go_to_school;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.radioBtn_today)
    RadioButton radioBtn_today;
    @BindView(R.id.radioBtn_tomorrow)
    RadioButton radioBtn_tomorrow;
    @BindView(R.id.radioBtn_week)
    RadioButton radioBtn_week;
    @BindView(R.id.radioBtn_month)
    RadioButton radioBtn_month;
    @BindView(R.id.mainLayout)
    ConstraintLayout mainLayout;
    @BindView(R.id.container_loading)
    FrameLayout loadingFrameLayout;
    @BindView(R.id.btn_close)
    ButtonIcon btn_close;
    @BindView(R.id.btn_save)
    ButtonIcon btn_save;

    private final String TAG = RideChangeRequestFragment.class.getSimpleName();
    private StudentSettings busInformation;
    private BusAccountSettings accountConfiguration;
    /**
     * Only canSubmit starts as true; the other flags are filled in onCreateView and unboxed in
     * setUpViews, so setUpViews must not run first.
     */
    private Boolean canChangePickup, canChangeDropoff, schoolEnabled, homeEnabled, canSubmit = true;
    /**
     * Active change requests of the student, sorted oldest first by creation date; it stays empty
     * until loadRideChangeRequests succeeds, and while it is empty submitRequest skips every
     * check.
     */
    private ArrayList<CommuteRecord> changeRequests = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_ride_request, container, false);

        Bundle args = getArguments();
        busInformation = (StudentSettings) args.getSerializable("studentBusInformation");
        accountConfiguration = (BusAccountSettings) args.getSerializable("accountBusConfiguration");
        // getBoolean gives false for an absent key, which hides the matching check box in
        // setUpViews.
        canChangePickup = args.getBoolean("canChangePickup");
        canChangeDropoff = args.getBoolean("canChangeDropoff");
        // Pickup times govern the ride to school and dropoff times the ride home, matching
        // go_to_school and go_home below.
        schoolEnabled = accountConfiguration.getChangePickupTimes();
        homeEnabled = accountConfiguration.getChangeDropoffTimes();

        // Bound only after the arguments are read, because setUpViews needs both the views and the
        // settings.
        ButterKnife.bind(this, view);
        setUpViews();

        return view;
    }

    public void setUpViews() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(actionBarToolBar);
        ((TextView) actionBarToolBar.findViewById(R.id.title)).setText(R.string.req_ride_change);

        // Picks the intro text by which default rides exist: both owners, the pickup owner only or
        // the dropoff owner only; with neither, textViewZero keeps its layout text.
        if (busInformation.getDefaultPickup() != null && busInformation.getDefaultDropoff() != null) {
            textViewZero.setText(String.format(getString(R.string.req_txt_0_both), AppConfig.currentStudent.getName(),
                    busInformation.getDefaultPickup().getBusOwner(),
                    busInformation.getDefaultDropoff().getBusOwner()));
        } else if (busInformation.getDefaultPickup() != null) {
            textViewZero.setText(String.format(getString(R.string.req_txt_0_pickup), AppConfig.currentStudent.getName(),
                    busInformation.getDefaultPickup().getBusOwner()));
        } else if (busInformation.getDefaultDropoff() != null) {
            textViewZero.setText(String.format(getString(R.string.req_txt_0_dropoff), AppConfig.currentStudent.getName(),
                    busInformation.getDefaultDropoff().getBusOwner()));
        }

        textViewOne.setText(String.format(getString(R.string.req_txt_1), AppConfig.currentStudent.getName()));

        // Display only the ride fields that have been activated
        if(!homeEnabled || !canChangeDropoff)
            go_home.setVisibility(View.GONE);
        // A box shows only when the account allows that kind of change and the argument flag for
        // this student is true as well.
        if(!schoolEnabled || !canChangePickup)
            go_to_school.setVisibility(View.GONE);

        // Display the radio buttons that have been activated
        org.joda.time.DateTime today = new org.joda.time.DateTime(new Date());
        org.joda.time.DateTime tomorrow = today.plusDays(1);
        // Dates are shown as a two-digit day and month and a four-digit year, separated by
        // slashes, in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String todayDate = sdf.format(today.toDate());
        String tomorrowDate = sdf.format(tomorrow.toDate());
        radioBtn_today.setText(String.format(getString(R.string.today), todayDate));  // today's date
        radioBtn_tomorrow.setText(String.format(getString(R.string.tomorrow), tomorrowDate)); // tomorrow's date

        if(!accountConfiguration.getPeriodDay())
            radioBtn_today.setVisibility(View.GONE);
        // && binds tighter than ||, so the tomorrow option hides when the setting is off, when
        // tomorrow is a Friday, or when tomorrow is a Saturday; run on a Thursday, tomorrow's day
        // of week is 5 (Friday) and the button is hidden even with the setting on.
        if(!accountConfiguration.getPeriodTomorrow() ||  // radio button disabled in settings
                accountConfiguration.getPeriodTomorrow() && tomorrow.dayOfWeek().get() == org.joda.time.DateTimeConstants.FRIDAY ||
                tomorrow.dayOfWeek().get() == org.joda.time.DateTimeConstants.SATURDAY)
            radioBtn_tomorrow.setVisibility(View.GONE);
        if(!accountConfiguration.getPeriodWeek())
            radioBtn_week.setVisibility(View.GONE);
        if(!accountConfiguration.getPeriodMonth())
            radioBtn_month.setVisibility(View.GONE);


        // Close asks before throwing away a selection; save validates and sends.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequest();
            }
        });

        // Started last, after the listeners are set; the overlay from onDismiss stays up until the
        // response arrives.
        loadRideChangeRequests();
    }

    /**
     * getCheckedRadioButtonId returns -1 when no radio button in the group is checked, so an empty
     * selection leaves at once without asking.
     */
    public void confirmQuit() {
        // If no ride change option have been selected, do not show dialog confirmation
        if (!go_home.isChecked() && !go_to_school.isChecked() && radioGroup.getCheckedRadioButtonId() == -1) {
            getActivity().onBackPressed();
        }
        // Otherwise, print a dialog to confirm the quitting operation.
        else {
            // The first listener only dismisses the dialog, so the user stays with the selection;
            // the second leaves the screen.
            DialogUtils.createCancelQuitDialog(getActivity(), getString(R.string.are_you_sure) + " "
                            + getString(R.string.quit).toLowerCase() + "?",
                    getString(R.string.are_you_sure_quit_dialog_mssg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().onBackPressed();
                        }
                    }).show();
        }
    }

    /**
     * Turns the check boxes and radio group into the request strings, then compares them with the
     * stored requests to decide whether to send at once, ask first or refuse.
     */
    public void submitRequest() {
        String requestedPeriod = null, busTour = null;
        // Check if the request is valid
        Boolean pickup = go_to_school.isChecked(),
                dropoff = go_home.isChecked();
        // Both boxes checked gives "all", one gives "pickup" or "dropoff", and none leaves busTour
        // null.
        if (pickup && dropoff) busTour = "all";
        else if (pickup) busTour = "pickup";
        else if (dropoff) busTour = "dropoff";
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtn_today) requestedPeriod = "day";
        else if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtn_tomorrow)
            requestedPeriod = "tomorrow";
        else if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtn_week) requestedPeriod = "week";
        else if (radioGroup.getCheckedRadioButtonId() == R.id.radioBtn_month)
            requestedPeriod = "month";

        // The ride is validated before the period, so with nothing selected only the ride error
        // shows.
        if (busTour == null) {
            SnackbarHelper.showSnackbar(getString(R.string.error_bustour_empty), getActivity());
            return;
        }
        if (requestedPeriod == null) {
            SnackbarHelper.showSnackbar(getString(R.string.error_period_empty), getActivity());
            return;
        }

        if (changeRequests.size() != 0) {
            // each attempt is checked anew against the earlier requests
            canSubmit = true;
            for (CommuteRecord changeRequest : changeRequests) {
                // Only the first change entry of each record is compared; a record without one is
                // skipped, as nothing tells which ride it changed.
                if (changeRequest.getStudentCommuteHistoryList().size() == 0) continue;
                CommuteChange request = changeRequest.getStudentCommuteHistoryList().get(0);

                // Same period: refused when the earlier request already changed the chosen ride;
                // for "all" it must have changed both, so an earlier pickup-only request lets an
                // "all" request pass on to the next record.
                if (changeRequest.getPeriod().equals(requestedPeriod)) {
                    if (busTour.equals("dropoff") && request.getChangedDropoff()
                            || busTour.equals("pickup") && request.getChangedPickup()
                            || busTour.equals("all") && request.getChangedDropoff() && request.getChangedPickup()) {
                        DialogUtils.createMessageDialog(getContext(), null,
                                getString(R.string.same_req),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        canSubmit = false;
                    } else {
                        continue;
                    }
                } else if (changeRequest.getPeriod().equals("week") && requestedPeriod.equals("day")
                        || changeRequest.getPeriod().equals("week") && requestedPeriod.equals("tomorrow")
                        || changeRequest.getPeriod().equals("month") && requestedPeriod.equals("week")
                        || changeRequest.getPeriod().equals("month") && requestedPeriod.equals("tomorrow")
                        || changeRequest.getPeriod().equals("month") && requestedPeriod.equals("day")) {

                    // the new period is already covered by an existing longer request
                    if (busTour.equals("dropoff") && request.getChangedDropoff()
                            || busTour.equals("pickup") && request.getChangedPickup()
                            || busTour.equals("all") && request.getChangedDropoff() && request.getChangedPickup()) {
                        DialogUtils.createMessageDialog(getContext(), null,
                                String.format(getString(R.string.smaller_req), changeRequest.getPeriod()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        canSubmit = false;
                    } else {
                        continue;
                    }
                } else if (changeRequest.getPeriod().equals("day") && requestedPeriod.equals("week")
                        || changeRequest.getPeriod().equals("day") && requestedPeriod.equals("month")
                        || changeRequest.getPeriod().equals("tomorrow") && requestedPeriod.equals("week")
                        || changeRequest.getPeriod().equals("tomorrow") && requestedPeriod.equals("month")
                        || changeRequest.getPeriod().equals("week") && requestedPeriod.equals("month")) {
                    // Copies for the anonymous listener, which can only capture effectively final
                    // locals, since busTour and requestedPeriod are assigned more than once.
                    String finalBusTour = busTour;
                    String finalRequestedPeriod = requestedPeriod;
                    // the request is only sent once the user confirms it
                    canSubmit = false;
                    // A longer request after a shorter one is never refused and the ride is not
                    // compared here; because canSubmit is already false, the request is sent only
                    // if the user says yes.
                    DialogUtils.createCustomDialog(getContext(), null,
                            String.format(getString(R.string.larger_req), changeRequest.getPeriod(), requestedPeriod),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendRideChangeRequest(finalBusTour, finalRequestedPeriod);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    canSubmit = false;
                                    dialog.dismiss();
                                }
                            }, getString(R.string.yes), getString(R.string.no)).show();
                } else {
                    continue;
                }
                // Reached only after one of the three branches showed a dialog, so the oldest
                // matching record decides and later ones are not checked.
                break;
            }
            // Still true only when no stored record matched any branch.
            if (canSubmit)
                sendRideChangeRequest(busTour, requestedPeriod);
        } else {
            // With no stored requests there is nothing to compare, so the request goes out at
            // once.
            sendRideChangeRequest(busTour, requestedPeriod);
        }
    }

    /**
     * Posts the ride and period for the current student with the account id from the string
     * resources and the stored access token; the Void body means only the response status is used.
     */
    public void sendRideChangeRequest(String busTour, String requestedPeriod) {
        String studentId = String.valueOf(AppConfig.currentStudent.getId());
        String accountId = getString(R.string.accountID);

        Call<Void> requestSender = App.getPrimaryService().requestRideChange(studentId, accountId, busTour, requestedPeriod, AppConfig.accessToken);
        // The overlay goes up before the call is queued; Retrofit on Android delivers the
        // callbacks on the main thread, where they take it down or leave the screen.
        onDismiss();

        requestSender.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A screen the user has already left has nothing to close and no toast to show.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    getActivity().onBackPressed();
                    Toast.makeText(getContext(), getString(R.string.req_ride_change_success), Toast.LENGTH_SHORT).show();
                } else {
                    // On a rejected request the overlay is lifted and the screen is still left,
                    // with an error toast.
                    onConfirm();
                    getActivity().onBackPressed();
                    Log.e(TAG, "Couldn't send ride change request.");
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (t != null)
                    Log.e(TAG, "Couldn't send ride change request, error mssg: " + t.getMessage());

                // The overlay is lifted before the isAdded check, so it comes down even when no
                // toast is shown, and the user stays on the screen to try again.
                onConfirm();
                if (!isAdded()) return;
                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches all change records of the current student, keeps the active ones in changeRequests
     * and sorts them by creation date.
     */
    public void loadRideChangeRequests() {
        String studentId = String.valueOf(AppConfig.currentStudent.getId());
        Call<List<CommuteRecord>> requestSender = App.getPrimaryService().getChangeRideRequests(studentId, AppConfig.accessToken);
        onDismiss();

        requestSender.enqueue(new Callback<List<CommuteRecord>>() {
            @Override
            public void onResponse(Call<List<CommuteRecord>> call, Response<List<CommuteRecord>> response) {
                if (response.isSuccessful()) {
                    // Clearing first keeps a repeated load from adding the same records twice.
                    changeRequests.clear();

                    for (CommuteRecord changeRequest : response.body()) {
                        Log.d(TAG, "rideChangeRequest" + changeRequest.getCreationDate());
                        if (changeRequest.getActive()){
                            changeRequests.add(changeRequest);
                        }
                    }

                    // sort the change requests dates
                    Collections.sort(changeRequests, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareDates((Parcelable) o1, (Parcelable) o2);
                        }

                        public int compareDates(Parcelable p1, Parcelable p2) {
                            // Creation dates are read as "dd-MM-yyyy" before the first space: part
                            // 0 is the day, 1 the month and 2 the year; the time after the space
                            // is ignored, so records from the same day compare equal and, as
                            // Collections.sort is stable, keep the server's order.
                            String date1 = ((CommuteRecord) p1).getCreationDate().split(" ")[0];
                            int year1 = Integer.valueOf(date1.split("-")[2]);
                            int month1 = Integer.valueOf(date1.split("-")[1]);
                            int day1 = Integer.valueOf(date1.split("-")[0]);
                            Calendar c = Calendar.getInstance();
                            // clear() wipes the current time that getInstance() filled in;
                            // otherwise both calendars would carry slightly different clock times
                            // and same-day records would not compare equal.
                            c.clear();
                            // Calendar months are zero-based
                            c.set(year1, month1 - 1, day1);

                            String date2 = ((CommuteRecord) p2).getCreationDate().split(" ")[0];
                            int year2 = Integer.valueOf(date2.split("-")[2]);
                            int month2 = Integer.valueOf(date2.split("-")[1]);
                            int day2 = Integer.valueOf(date2.split("-")[0]);
                            Calendar c2 = Calendar.getInstance();
                            c2.clear();
                            c2.set(year2, month2 - 1, day2);

                            if (c.before(c2)) return -1;
                            if (c.after(c2)) return 1;
                            return 0;
                        }
                    });
                    // The screen is unlocked only once the list is complete and sorted.
                    onConfirm();
                } else {
                    // A rejected load lifts the overlay and closes the screen with an error toast;
                    // a detached fragment returns before touching the activity.
                    Log.e(TAG, "Couldn't get ride changes.");
                    onConfirm();
                    if (!isAdded()) return;
                    getActivity().onBackPressed();
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<CommuteRecord>> call, Throwable t) {
                if (t != null)
                    Log.e(TAG, "Couldn't get ride changes, error mssg: " + t.getMessage());
                // After a network failure the screen stays open with changeRequests unchanged, so
                // if nothing was loaded a later submit skips the checks.
                onConfirm();
                // The snackbar is shown only when isAdded() is true.
                if (isAdded())
                    SnackbarHelper.showSnackbar(getString(R.string.error), getActivity());
            }
        });
    }

    /**
     * Shows the loading overlay and disables the views of mainLayout; called just before each of
     * the two network calls is queued.
     */
    @Override
    public void onDismiss() {
        loadingFrameLayout.setVisibility(View.VISIBLE);
        AppUtils.disableViews(mainLayout);
    }

    @Override
    public void onConfirm() {
        // Undoes onDismiss once a response or failure arrives.
        loadingFrameLayout.setVisibility(View.GONE);
        AppUtils.enableViews(mainLayout);
    }
}
