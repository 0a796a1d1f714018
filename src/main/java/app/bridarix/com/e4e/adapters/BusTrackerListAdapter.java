/*
 * Shows a student's recorded bus ride changes as list rows and lets active ones be cancelled
 * through the primary service. The constructor stores the schedule and right away works out
 * whether pickup and dropoff changes are allowed at the current time of day. The Boolean flags
 * passed in are overwritten by that step. Binding fills a row's date and builds its wording from
 * the first history entry, the upcoming flag, the cancellation date and the period. Pressing
 * cancel opens a confirmation dialog, then applies the window checks, then sends an asynchronous
 * request that removes the row on success.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bridarix.com.e4e.bus.model.BusAccountSettings;
import app.bridarix.com.e4e.bus.model.CommuteChange;
import app.bridarix.com.e4e.bus.model.CommuteRecord;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.BusTrackerListFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusTrackerListAdapter extends RecyclerView.Adapter {

    /**
     * Log tag, taken from the simple class name.
     */
    private final String tag = BusTrackerListAdapter.class.getSimpleName();
    /**
     * Told about the cancel request through onDismiss before it is sent and onConfirm when it
     * ends, and handed the updated list through updateRides on success.
     */
    private BusTrackerListFragment fragment;
    /**
     * The caller's list itself, not a copy, so the removal in cancelRideChange also changes the
     * list the caller holds.
     */
    private ArrayList<CommuteRecord> rides;
    private BusAccountSettings schedule;
    /**
     * True selects future wording for day, tomorrow, week and month. False selects past wording,
     * which also depends on whether the change was cancelled.
     */
    private Boolean isUpcoming;
    /**
     * Written by updateRideFlags and read by cancelRideChange. They reflect the time of the last
     * updateRideFlags call, not the time of the cancel.
     */
    private Boolean pickupAllowed, dropoffAllowed;
    /**
     * Window bounds as HH:mm, used in the refusal messages. Each pair stays null while its change
     * option is off in the schedule.
     */
    private String pickupStart, pickupEnd, dropoffStart, dropoffEnd;
    private Activity activity;

    public BusTrackerListAdapter(final BusAccountSettings schedule, final Boolean pickupAllowed, final Boolean dropoffAllowed, final BusTrackerListFragment fragment, final Activity activity, final ArrayList<CommuteRecord> rides, final Boolean isUpcoming) {
        this.rides = rides;
        this.isUpcoming = isUpcoming;
        this.activity = activity;
        this.fragment = fragment;
        this.dropoffAllowed = dropoffAllowed;
        this.pickupAllowed = pickupAllowed;
        this.schedule = schedule;

        // Must run after schedule is assigned, since updateRideFlags reads it.
        updateRideFlags();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DataViewHolder(inflater.inflate(R.layout.ride_change_item, parent, false));
    }

    // A change is allowed only from the start time until before the end time
    public void updateRideFlags() {
        // Only the time of day from the device clock is kept; the date is dropped, so the window
        // repeats every day.
        final LocalTime currentTime = LocalTime.fromDateFields(Calendar.getInstance().getTime());

        if (schedule.getChangeDropoffTimes()) {
            // Each time is split on ':' into hours and minutes. For example "7:5" becomes
            // LocalTime(7,5), whose string "07:05:00.000" is cut to "07:05" for display. Anything
            // after a second colon is ignored. A value with no colon or a non-numeric part throws
            // while the adapter is being built.
            final LocalTime dropoffStartLocalTime = new LocalTime(Integer.valueOf(schedule.getDropoffBusChangeStartTime().split(":")[0]), Integer.valueOf(schedule.getDropoffBusChangeStartTime().split(":")[1]));
            final LocalTime dropoffEndLocalTime = new LocalTime(Integer.valueOf(schedule.getDropoffBusChangeEndTime().split(":")[0]), Integer.valueOf(schedule.getDropoffBusChangeEndTime().split(":")[1]));
            dropoffStart = dropoffStartLocalTime.toString().substring(0, 5);
            dropoffEnd = dropoffEndLocalTime.toString().substring(0, 5);
            // Example with a window of 07:00 to 09:00: at 07:00 and at 08:59 a change is allowed,
            // at 09:00 it is not. When the end is not after the start, no time of day passes this
            // test.
            if ((currentTime.isEqual(dropoffStartLocalTime) || currentTime.isAfter(dropoffStartLocalTime)) && currentTime.isBefore(dropoffEndLocalTime)) {
                dropoffAllowed = true;
            } else {
                dropoffAllowed = false;
            }
        } else {
            dropoffAllowed = false;
        }

        // Pickup follows the same parsing and half-open window as dropoff, using its own schedule
        // fields and flag.
        if (schedule.getChangePickupTimes()) {
            final LocalTime pickupStartLocalTime = new LocalTime(Integer.valueOf(schedule.getPickupBusChangeStartTime().split(":")[0]), Integer.valueOf(schedule.getPickupBusChangeStartTime().split(":")[1]));
            final LocalTime pickupEndLocalTime = new LocalTime(Integer.valueOf(schedule.getPickupBusChangeEndTime().split(":")[0]), Integer.valueOf(schedule.getPickupBusChangeEndTime().split(":")[1]));
            pickupStart = pickupStartLocalTime.toString().substring(0, 5);
            pickupEnd = pickupEndLocalTime.toString().substring(0, 5);

            if ((currentTime.isEqual(pickupStartLocalTime) || currentTime.isAfter(pickupStartLocalTime)) && currentTime.isBefore(pickupEndLocalTime)) {
                pickupAllowed = true;
            } else {
                pickupAllowed = false;
            }
        } else {
            pickupAllowed = false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds because onCreateViewHolder only ever creates DataViewHolder.
        DataViewHolder holder = (DataViewHolder) viewHolder;
        final CommuteRecord ride = rides.get(position);
        holder.date.setText(ride.getCreationDate());

        // Both branches set visibility, because a recycled holder may still show the previous
        // row's button. GONE also removes the space the button and divider took.
        if (ride.getActive()) {
            holder.cancel.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            // The listener keeps the position from this bind. cancelRideChange removes by that
            // index, and the notifyDataSetChanged that follows a removal rebinds every row, so the
            // kept indices are refreshed.
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Asks for confirmation first. Only "yes" reaches cancelRideChange, which
                    // then applies the time-window checks.
                    DialogUtils.createCustomDialog(activity, null,
                            activity.getString(R.string.are_you_sure) + " " + activity.getString(R.string.cancel_change).toLowerCase(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Runs on "yes". The time-window checks and the request happen
                                    // inside cancelRideChange.
                                    cancelRideChange(position, ride);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // "No" only closes the dialog and leaves the ride unchanged.
                                    dialogInterface.dismiss();
                                }
                            }, activity.getString(R.string.yes), activity.getString(R.string.no)).show();
                }
            });
        } else {
            holder.cancel.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        // Cleared first, so a recycled holder never keeps the previous row's wording.
        holder.detail.setText("");
        // Guards the get(0) below. Such rows show an error snackbar every time they are bound, and
        // their detail text stays empty.
        if (ride.getStudentCommuteHistoryList().size() == 0) {
            Log.d(tag, "No student commute history");
            SnackbarHelper.showSnackbar(activity.getString(R.string.error), activity);
        } else {
            // Only the first history entry decides the wording. Any later entries are not read
            // here.
            CommuteChange studentCommuteHistory = ride.getStudentCommuteHistoryList().get(0);
            // The name comes from the globally stored current student, not from the ride.
            final String studentName = AppConfig.currentStudent.getName();

            // Both legs changed selects the home-and-school wording, and pickup alone selects the
            // school wording. Every other case falls to the home wording, including a history
            // entry that marks neither leg as changed.
            if (isUpcoming) {
                if (studentCommuteHistory.getChangedPickup() && studentCommuteHistory.getChangedDropoff()) {
                    // A period other than those listed leaves the detail text empty. A null
                    // period throws NullPointerException from the switch.
                    switch (ride.getPeriod()) {
                        case "day":
                            holder.detail.setText(String.format(activity.getString(R.string.going_to_home_school_today), studentName));
                            break;
                        case "tomorrow":
                            holder.detail.setText(String.format(activity.getString(R.string.going_to_home_school_tomorrow), studentName));
                            break;
                        case "week":
                            holder.detail.setText(String.format(activity.getString(R.string.going_to_home_school_for_the_rest), studentName, activity.getString(R.string.week)));
                            break;
                        case "month":
                            holder.detail.setText(String.format(activity.getString(R.string.going_to_home_school_for_the_rest), studentName, activity.getString(R.string.month)));
                            break;
                    }
                } else if (studentCommuteHistory.getChangedPickup()) {
                    switch (ride.getPeriod()) {
                        case "day":
                            holder.detail.setText(String.format(activity.getString(R.string.going_to_school_today), studentName));
                            break;
                        case "tomorrow":
                            holder.detail.setText(String.format(activity.getString(R.string.going_to_school_tomorrow), studentName));
                            break;
                        case "week":
                            holder.detail.setText(String.format(activity.getString(R.string.going_to_school_for_the_rest), studentName, activity.getString(R.string.week)));
                            break;
                        case "month":
                            holder.detail.setText(String.format(activity.getString(R.string.going_to_school_for_the_rest), studentName, activity.getString(R.string.month)));
                            break;
                    }
                } else {
                    switch (ride.getPeriod()) {
                        case "day":
                            holder.detail.setText(String.format(activity.getString(R.string.going_home_today), studentName));
                            break;
                        case "tomorrow":
                            holder.detail.setText(String.format(activity.getString(R.string.going_home_tomorrow), studentName));
                            break;
                        case "week":
                            holder.detail.setText(String.format(activity.getString(R.string.going_home_for_the_rest), studentName, activity.getString(R.string.week)));
                            break;
                        case "month":
                            holder.detail.setText(String.format(activity.getString(R.string.going_home_for_the_rest), studentName, activity.getString(R.string.month)));
                            break;
                    }
                }
            } else {
                // A cancelled past change only has week and month wording, so a "day" or
                // "tomorrow" period leaves the detail empty. The cancellation date string is
                // passed as the third format argument.
                if (ride.getCancelledOn() != null) {
                    String cancelledOn = ride.getCancelledOn();
                    if (studentCommuteHistory.getChangedPickup() && studentCommuteHistory.getChangedDropoff()) {
                        switch (ride.getPeriod()) {
                            case "week":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_home_school_for_the_rest_cancelled), studentName, activity.getString(R.string.week), cancelledOn));
                                break;
                            case "month":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_home_school_for_the_rest_cancelled), studentName, activity.getString(R.string.month), cancelledOn));
                                break;
                        }
                    } else if (studentCommuteHistory.getChangedPickup()) {
                        switch (ride.getPeriod()) {
                            case "week":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_school_for_the_rest_cancelled), studentName, activity.getString(R.string.week), cancelledOn));
                                break;
                            case "month":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_school_for_the_rest_cancelled), studentName, activity.getString(R.string.month), cancelledOn));
                                break;
                        }
                    } else {
                        switch (ride.getPeriod()) {
                            case "week":
                                holder.detail.setText(String.format(activity.getString(R.string.went_home_for_the_rest_cancelled), studentName, activity.getString(R.string.week), cancelledOn));
                                break;
                            case "month":
                                holder.detail.setText(String.format(activity.getString(R.string.went_home_for_the_rest_cancelled), studentName, activity.getString(R.string.month), cancelledOn));
                                break;
                        }
                    }
                } else {
                    if (studentCommuteHistory.getChangedPickup() && studentCommuteHistory.getChangedDropoff()) {
                        switch (ride.getPeriod()) {
                            case "day":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_home_school_on_this_day), studentName));
                                break;
                            case "week":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_home_school_for_the_rest), studentName, activity.getString(R.string.week)));
                                break;
                            case "month":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_home_school_for_the_rest), studentName, activity.getString(R.string.month)));
                                break;
                        }
                    } else if (studentCommuteHistory.getChangedPickup()) {
                        switch (ride.getPeriod()) {
                            case "day":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_school_on_this_day), studentName));
                                break;
                            case "week":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_school_for_the_rest), studentName, activity.getString(R.string.week)));
                                break;
                            case "month":
                                holder.detail.setText(String.format(activity.getString(R.string.went_to_school_for_the_rest), studentName, activity.getString(R.string.month)));
                                break;
                        }
                    } else {
                        switch (ride.getPeriod()) {
                            case "day":
                                holder.detail.setText(String.format(activity.getString(R.string.went_home_on_this_day), studentName));
                                break;
                            case "week":
                                holder.detail.setText(String.format(activity.getString(R.string.went_home_for_the_rest), studentName, activity.getString(R.string.week)));
                                break;
                            case "month":
                                holder.detail.setText(String.format(activity.getString(R.string.went_home_for_the_rest), studentName, activity.getString(R.string.month)));
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Follows the list size directly. Because a removal is paired with notifyDataSetChanged,
        // the count and the shown rows stay in step.
        return rides.size();
    }

    /**
     * Called from the confirmation dialog's "yes" button. It either shows a refusal message or
     * sends the cancel request, never both.
     */
    void cancelRideChange(int position, CommuteRecord ride) {
        Date c = Calendar.getInstance().getTime();
        // The timestamp uses the device's default time zone and a 24-hour clock. It is sent to the
        // service as the cancellation time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = df.format(c);

        // A change that touched a closed window is refused with a message listing both windows,
        // and no request is sent. A change with no history entry has no window to check.
        if (ride.getStudentCommuteHistoryList().size() != 0 && ((ride.getStudentCommuteHistoryList().get(0).getChangedDropoff() && !dropoffAllowed) || (ride.getStudentCommuteHistoryList().get(0).getChangedPickup() && !pickupAllowed))) {
            DialogUtils.createMessageDialog(activity, null,
                    String.format(activity.getString(R.string.cannot_change_tours), pickupStart, pickupEnd, dropoffStart, dropoffEnd),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                        }
                    }).show();
        } else if (ride.getStudentCommuteHistoryList().size() != 0 && ride.getStudentCommuteHistoryList().get(0).getChangedPickup() && !pickupAllowed) {
            DialogUtils.createMessageDialog(activity, null,
                    String.format(activity.getString(R.string.cannot_change_pickup), pickupStart, pickupEnd),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                        }
                    }).show();
        } else if (ride.getStudentCommuteHistoryList().size() != 0 && ride.getStudentCommuteHistoryList().get(0).getChangedDropoff() && !dropoffAllowed) {
            DialogUtils.createMessageDialog(activity, null,
                    String.format(activity.getString(R.string.cannot_change_dropoff), dropoffStart, dropoffEnd),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            arg0.dismiss();
                        }
                    }).show();
        } else {
            // Student id, ride id, timestamp and access token go to the service as strings.
            // Building the Call sends nothing until enqueue below.
            Call<Void> call = App.getPrimaryService().cancelRideChange(String.valueOf(AppConfig.currentStudent.getId()), String.valueOf(ride.getId()), startTime, AppConfig.accessToken);

            // fragment.onDismiss runs before the request is queued. fragment.onConfirm runs when
            // a response or a failure arrives.
            fragment.onDismiss();
            // Retrofit delivers these callbacks on Android's main thread, which is why they can
            // touch views and the adapter directly.
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(final Call<Void> call, final Response<Void> response) {
                    // onConfirm runs before the outcome is checked, so the fragment is told the
                    // request ended whether or not it succeeded.
                    fragment.onConfirm();

                    // A non-successful HTTP status only logs and shows an error; the row stays in
                    // the list.
                    if (response.isSuccessful()) {
                        // The index is the one kept when the row was bound. Removing it changes
                        // the shared list that is then passed to the fragment.
                        rides.remove(position);
                        // A full refresh rather than a single-item removal, so every remaining row
                        // rebinds with its new position for the cancel listener.
                        notifyDataSetChanged();
                        fragment.updateRides(rides);
                        SnackbarHelper.showSimpleSnackbar(activity.getString(R.string.request_cancelled), activity);
                    } else {
                        Log.e(tag, "Couldn't cancel ride change");
                        SnackbarHelper.showSnackbar(activity.getString(R.string.error), activity);
                    }
                }

                @Override
                public void onFailure(final Call<Void> call, final Throwable t) {
                    // The Throwable is checked before its message is read; the fragment is still
                    // told and the error is still shown either way.
                    if (t != null) {
                        Log.e(tag, "Couldn't cancel ride change, error mssg: " + t.getMessage());
                    }
                    // This pairs with the earlier onDismiss on the failure path as well, so the
                    // fragment never waits without an end signal.
                    fragment.onConfirm();
                    SnackbarHelper.showSnackbar(activity.getString(R.string.error), activity);
                }
            });
        }
    }

    /**
     * Fields are package-private so the generated binding class can assign them. They are filled
     * by ButterKnife.bind in the constructor.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.divider)
        View divider;
        @BindView(R.id.detail)
        TextView detail;
        @BindView(R.id.cancel)
        ButtonFlat cancel;

        DataViewHolder(View view) {
            super(view);
            // Binding runs after super so the fields are set before the adapter binds data. The
            // Unbinder returned here is not kept.
            ButterKnife.bind(this, view);
        }
    }
}
