/*
 * Shows where the student's bus is on a map during the current tour, and handles the ride-change
 * and home-location actions. onCreateView binds the views and asks for the map asynchronously.
 * onActivityCreated then fetches the student's bus settings, works out the tour phase from the
 * account's pickup and dropoff hours, and either shows an empty-state panel or starts polling for
 * the bus position. Each poll step, trackBusLocation, updates the bus marker and posts the next
 * step while the static AppConfig.busTrackerActive flag is set; onDestroyView clears that flag and
 * cancels any open calls. Throughout, onDismiss shows the loading overlay and onConfirm hides it,
 * and a static field keeps the zoom the user picked by gesture.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridarix.com.e4e.BusTrackerActivity;
import app.bridarix.com.e4e.adapters.CustomInfoWindowAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.bus.model.BusAccountSettings;
import app.bridarix.com.e4e.bus.model.ServiceAccount;
import app.bridarix.com.e4e.bus.model.StudentSettings;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import logging.util.Logger;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Acts as its own ConfirmationListener: it calls onDismiss and onConfirm directly to show and hide
 * the loading overlay around network work, rather than from a dialog.
 */
public class BusTrackerFragment extends Fragment implements ConfirmationListener {

    /**
     * Null until getMapAsync delivers the map in setupMapAndButtons. Until then showMapMarker and
     * zoomToLocation only log, so markers drawn before the map is ready are simply skipped.
     */
    private GoogleMap googleMap;
    private static final String TAG = "BusTrackerFragment";
    @BindView(R.id.btn_show_bus)
    FloatingActionButton btn_show_bus;
    @BindView(R.id.btn_show_home)
    FloatingActionButton btn_show_home;

    @BindView(R.id.mainLayout)
    FrameLayout mainLayout;

    @BindView(R.id.loadingLayout)
    FrameLayout loadingLayout;
    @BindView(R.id.otherLayout)
    ConstraintLayout otherLayout;

    @BindView(R.id.otherImageView)
    ImageView otherImageView;
    @BindView(R.id.otherTextView)
    TextView otherTextView;

    @BindView(R.id.parentView)
    FrameLayout parentView;

    /**
     * Stays true until the first usable bus position has been shown. While it is true, a failed
     * poll shows an error and stops tracking; after that, a failed poll is retried.
     */
    private Boolean isFirstLocationLoad = true;
    /**
     * Tells whether the account defines a change window for pickup or for dropoff.
     * onOptionsItemSelected uses these flags to pick which closed-window dialog to show.
     */
    private Boolean hasPickupWindow = true;
    private Boolean hasDropoffWindow = true;
    /**
     * Tells whether the current time falls inside each change window. The flags are computed once
     * per settings load and are not re-evaluated as the clock moves, so a screen left open across
     * a window boundary keeps the old answer.
     */
    private Boolean canChangePickup = true;
    private Boolean canChangeDropoff = true;
    /**
     * Both markers are created lazily, the first time a position is known and the map exists, and
     * are then moved in place.
     */
    private Marker homeMarker;
    private Marker busMarker;
    /**
     * Read from AppConfig.currentStudent when the view is created and replaced after a successful
     * home update. Null means no home is set, which makes zoomToLocation("HOME") offer the place
     * picker.
     */
    private Double homeLatitude;
    private Double homeLongitude;
    /**
     * Null until the first successful poll. The BUS marker and the bus zoom both need these to be
     * set.
     */
    private Double busLatitude;
    private Double busLongitude;
    /**
     * Either "HOME" or "BUS", written by zoomToLocation. The first successful poll zooms to the
     * bus, so the field is set before later poll steps read it. Pressing the home button switches
     * it to "HOME", and the camera then stops following the bus.
     */
    private String lastZoomTarget;
    /**
     * Static, so the zoom the user picked survives fragment recreation and is shared by every
     * instance. It starts at 15 and is overwritten by the camera-idle listener.
     */
    private static float currentZoom = 15f;
    private CustomInfoWindowAdapter infoWindowAdapter;
    private Boolean isLoading = false;

    /**
     * Filled from the ServiceAccount whose id matches the assigned bus's system id. If no entry
     * matches, the previous values stay, which on a first load are empty strings.
     */
    private String stopName = "";
    private String stopLatitude = "";
    private String stopLongitude = "";
    /**
     * Set from the pickup or dropoff bus id when tracking starts; used only in the bus marker
     * title.
     */
    private String busId;

    /**
     * Raw account hours as received, expected as "HH:mm". The napping and at-school panels show
     * them as text.
     */
    private String amStartTimeText;
    private String amEndTimeText;
    private String pmStartTimeText;
    private String pmEndTimeText;
    /**
     * Parsed forms of the four hour strings; getTourStatus compares the current time against them.
     */
    private LocalTime amStartTime;
    private LocalTime amEndTime;
    private LocalTime pmStartTime;
    private LocalTime pmEndTime;

    /**
     * Bounds of the change windows, parsed the same way as the tour hours.
     */
    private LocalTime pickupStartLocalTime;
    private LocalTime pickupEndLocalTime;
    private LocalTime dropoffStartLocalTime;
    private LocalTime dropoffEndLocalTime;

    private Timer refreshTimer = new Timer();
    /**
     * Open calls are kept here so onDestroyView can cancel them.
     */
    private Call<JsonObject> busLocationCall;
    private Call<StudentSettings> studentBusCall;
    private Call<Void> updateHomeCall;
    /**
     * Null until the first successful settings load. It is passed as an intent extra when
     * requesting a ride change.
     */
    private StudentSettings studentBusInfo;
    private BusAccountSettings accountBusConfig;

    /**
     * "HH:mm" text of the change-window bounds, used as format arguments in the closed-window
     * dialogs.
     */
    public String pickupStartTime;
    public String pickupEndTime;
    public String dropoffStartTime;
    public String dropoffEndTime;

    /**
     * Set once in onCreateView from the device calendar; Friday and Saturday count as weekend
     * days.
     */
    private boolean isWeekend = false;
    /**
     * Null until onCreateOptionsMenu runs, which happens only after setHasOptionsMenu(true).
     */
    Menu optionsMenu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bustracker, container, false);
        // The home coordinates are read before the network work starts, so the first HOME marker
        // uses the cached student record.
        homeLatitude = AppConfig.currentStudent.getHomeLatitude();
        homeLongitude = AppConfig.currentStudent.getHomeLongitude();
        // The @BindView fields are null until this call, so every view access below must come
        // after it.
        ButterKnife.bind(this, view);
        // The day is read only once; a screen kept open past midnight keeps the earlier weekend
        // decision.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.FRIDAY || day == Calendar.SATURDAY) {
            isWeekend = true;
        }
        // Without a network, map setup waits until the user presses the snackbar retry.
        // loadStudentBusInfo still runs from onActivityCreated either way.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            setupMapAndButtons();
        } else {
            // The retry reruns only the map and button setup, not the settings request.
            View.OnClickListener retryButtonAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        setupMapAndButtons();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            };
            String errorMessage = getActivity().getResources().getString(R.string.error_network);
            String retryBtnMessage = getActivity().getResources().getString(R.string.btnRetryloading);
            // The indefinite snackbar stays until it is dismissed, retried, or cleared in
            // onDestroyView.
            SnackbarHelper.showIndefiniteSnackbarOnView(parentView, errorMessage, retryBtnMessage,
                    retryButtonAction, getActivity());
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has bound the views, so the loading overlay and layouts are
        // ready for loadStudentBusInfo.
        super.onActivityCreated(savedInstanceState);
        // Starts the settings request; tracking begins only from its response.
        loadStudentBusInfo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated only once the settings response has called setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_bustracker, menu);
        // Kept so hideRideChangeItems can hide the items later.
        optionsMenu = menu;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the two ride-change items. The request item opens the request screen only while
        // a change window is open and no weekend case applies. Otherwise it explains which window
        // is closed.
        Intent i;
        switch (item.getItemId()) {

            case R.id.req_ride_change:
                // The can-change flags come from the latest settings load. If either window is
                // open, the request path is taken.
                if (canChangeDropoff || canChangePickup) {
                    // The intent is built before the null check; when no settings are loaded, it
                    // is dropped and an error snackbar is shown.
                    i = new Intent(getActivity(), BusTrackerActivity.class);
                    i.putExtra("view_id", 23);
                    i.putExtra("studentBusInformation", studentBusInfo);
                    i.putExtra("accountBusConfiguration", accountBusConfig);
                    i.putExtra("canChangeDropoff", canChangeDropoff);
                    i.putExtra("canChangePickup", canChangePickup);
                    if (studentBusInfo == null) {
                        SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                    } else {
                        boolean isWeekdendToday = false;
                        boolean isWeekendTomorrow = false;
                        // Joda's dayOfWeek uses ISO numbering, compared here with the
                        // DateTimeConstants values.
                        org.joda.time.DateTime date = new org.joda.time.DateTime(new Date());
                        org.joda.time.DateTime tomorrow = date.plusDays(1);
                        // Case one: only today's pickup is enabled and today is Friday or
                        // Saturday. For example, on a Friday with isTodayPickupEnabled true and
                        // the other three flags false, the weekend snackbar is shown instead of
                        // the request screen.
                        if (accountBusConfig.isTodayPickupEnabled() &&
                                !accountBusConfig.isTodayDropoffEnabled() &&
                                !accountBusConfig.isTomorrowDropoffEnabled() &&
                                !accountBusConfig.isTomorrowPickupEnabled() &&
                                (date.dayOfWeek().get() == DateTimeConstants.FRIDAY ||
                                        date.dayOfWeek().get() == DateTimeConstants.SATURDAY)) {
                            //today is weekend, no tours
                            isWeekdendToday = true;

                        }
                        // Case two: only tomorrow's pickup is enabled and tomorrow is Friday or
                        // Saturday. For example, on a Thursday with only isTomorrowPickupEnabled
                        // true, tomorrow is Friday, so the weekend snackbar is shown.
                        if (!accountBusConfig.isTodayPickupEnabled() && !accountBusConfig.isTodayDropoffEnabled() && !accountBusConfig.isTomorrowDropoffEnabled()
                                && accountBusConfig.isTomorrowPickupEnabled() && (tomorrow.dayOfWeek().get() == DateTimeConstants.FRIDAY || tomorrow.dayOfWeek().get() == DateTimeConstants.SATURDAY)) {
                            //tomorrow is weekend, no tours
                            isWeekendTomorrow = true;

                        }

                        //only today's dropoff is enabled and today is friday

                        if (!accountBusConfig.isTodayPickupEnabled() && accountBusConfig.isTodayDropoffEnabled() &&
                                !accountBusConfig.isTomorrowDropoffEnabled() && !accountBusConfig.isTomorrowPickupEnabled() && date.dayOfWeek().get() == DateTimeConstants.FRIDAY) {

                            // Case three: only today's dropoff is enabled and today is Friday.
                            isWeekdendToday = true;

                        }
                        // All three cases give the same message. Any other combination of the
                        // enabled flags falls through to the request screen.
                        if (isWeekdendToday) {
                            SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.empty_state_bus_weekend), getActivity());
                        } else if (isWeekendTomorrow) {
                            SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.empty_state_bus_weekend), getActivity());
                        } else {

                            startActivity(i);
                        }
                    }
                } else if (hasPickupWindow && hasDropoffWindow) {
                    DialogUtils.createMessageDialog(getContext(), null, String.format(getString(R.string.cannot_change_tours),
                            pickupStartTime, pickupEndTime, dropoffStartTime, dropoffEndTime), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();

                } else if (hasPickupWindow) {
                    // Only the pickup window exists, and it is closed.
                    DialogUtils.createMessageDialog(getContext(), null, String.format(getString(R.string.cannot_change_pickup), pickupStartTime, pickupEndTime), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                } else if (hasDropoffWindow) {
                    // Only the dropoff window exists, and it is closed. If neither window exists,
                    // no dialog is shown.
                    DialogUtils.createMessageDialog(getContext(), null, String.format(getString(R.string.cannot_change_dropoff), dropoffStartTime, dropoffEndTime), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
                // The item counts as handled even when nothing was shown.
                return true;

            case R.id.ride_changes:
                // The changes list opens whatever the window state, carrying accountBusConfig as
                // it was last loaded.
                i = new Intent(getActivity(), BusTrackerActivity.class);
                i.putExtra("view_id", 20);
                i.putExtra("accountBusConfiguration", accountBusConfig);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wires the two buttons and requests the map. It can run twice, from onCreateView and from the
     * network retry; the listeners are just set again, and the map request is skipped once
     * googleMap is set.
     */
    public void setupMapAndButtons() {

        btn_show_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // zoomToLocation records the target, so choosing the bus makes later poll steps
                // follow it.
                zoomToLocation("BUS");
            }
        });

        btn_show_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomToLocation("HOME");
            }
        });
        // The adapter is created here but applied only when showMapMarker first adds the home
        // marker.
        infoWindowAdapter = new CustomInfoWindowAdapter(getActivity());

        if (googleMap == null) {
            if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                // The map fragment is looked up through the child fragment manager. If it is not
                // found, no map ever arrives, and the markers and zooms only log.
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                if (mapFragment != null) {
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            // Storing the map enables showMapMarker, zoomToLocation and
                            // animateMarker.
                            googleMap = map;
                            googleMap.getUiSettings().setZoomControlsEnabled(false);
                            googleMap.getUiSettings().setMapToolbarEnabled(false);
                            googleMap.setBuildingsEnabled(true);
                            googleMap.setMapType(1);
                            googleMap.setTrafficEnabled(true);
                            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    // Only the home marker carries the home string as its title;
                                    // the bus marker uses the student_bus format. Tapping the home
                                    // info window starts the place picker under request code 1,
                                    // which onActivityResult checks.
                                    if (marker.getTitle().equals(BusTrackerFragment.this.getString(R.string.home))) {
                                        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                                        try {
                                            startActivityForResult(builder.build(getActivity()), 1);
                                        } catch (GooglePlayServicesRepairableException e) {
                                            e.printStackTrace();
                                        } catch (GooglePlayServicesNotAvailableException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            // keep the zoom level the user picked by gesture
                            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                                @Override
                                public void onCameraMoveStarted(int i) {
                                    // Each gesture installs a fresh idle listener that replaces
                                    // the previous one. Once installed it stays, so camera stops
                                    // caused by code also record the zoom from then on.
                                    if (i == 1) {
                                        // the zoom a gesture picks is known once the camera stops
                                        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                                            @Override
                                            public void onCameraIdle() {
                                                // This is the value every later zoomToLocation uses.
                                                // For example, if the user pinches to 17.5, the next
                                                // bus-follow step keeps 17.5 instead of 15.
                                                currentZoom = googleMap.getCameraPosition().zoom;
                                                Log.d(TAG, "ZOOM: " + String.valueOf(currentZoom));
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    });
                }
            }
        }

    }

    /**
     * Shows the loading overlay, then fetches the student's bus settings. Each empty-state branch
     * below hides the overlay with onConfirm; when tracking starts, trackBusLocation hides it
     * after its first response.
     */
    private void loadStudentBusInfo() {
        onDismiss();
        // The account id comes from a string resource and the student id from
        // AppConfig.currentStudent, sent with the stored access token.
        studentBusCall = App.getPrimaryService().getStudentBusInformation(
                getString(R.string.accountID),
                String.valueOf(AppConfig.currentStudent.getId()),
                AppConfig.accessToken);
        studentBusCall.enqueue(new Callback<StudentSettings>() {
            @Override
            public void onResponse(Call<StudentSettings> call, Response<StudentSettings> response) {
                if (response.isSuccessful()) {
                    // The options menu appears only when the global ride-change flag is set or the
                    // resource integer is 1.
                    if (AppConfig.rideChangeEnabled ||
                            getActivity().getResources().getInteger(R.integer.bustracker_ridechange) == 1) {
                        setHasOptionsMenu(true);
                    }

                    // The buttons become visible only after a successful load; both failure paths
                    // below hide them again.
                    btn_show_bus.setVisibility(VISIBLE);
                    btn_show_home.setVisibility(VISIBLE);
                    studentBusInfo = response.body();
                    // The account configuration comes from inside the response body, and all tour
                    // and window hours are read from it.
                    accountBusConfig = studentBusInfo.getAccountBusConfiguration();
                    amStartTimeText = accountBusConfig.getStartPickupTime();
                    amEndTimeText = accountBusConfig.getEndPickupTime();
                    pmStartTimeText = accountBusConfig.getStartDropoffTime();
                    pmEndTimeText = accountBusConfig.getEndDropoffTime();
                    // If any tour hour is missing, processing stops here with a snackbar; no tour
                    // phase is computed and no tracking starts.
                    if (amStartTimeText == null || amEndTimeText == null ||
                            pmStartTimeText == null || pmEndTimeText == null) {

                        Log.e(TAG, "NULL in Account bus configuration");
                        if (isAdded()) {
                            SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error_contact_account), getActivity());
                        }
                    } else {
                        // Each "HH:mm" string is split at ":" into hour and minute. For example,
                        // "07:15" gives LocalTime 07:15. A third field such as seconds is ignored,
                        // and a missing minute part throws.
                        amStartTime = new LocalTime(Integer.valueOf(amStartTimeText.split(":")[0]), Integer.valueOf(amStartTimeText.split(":")[1]));
                        amEndTime = new LocalTime(Integer.valueOf(amEndTimeText.split(":")[0]), Integer.valueOf(amEndTimeText.split(":")[1]));
                        pmStartTime = new LocalTime(Integer.valueOf(pmStartTimeText.split(":")[0]), Integer.valueOf(pmStartTimeText.split(":")[1]));
                        pmEndTime = new LocalTime(Integer.valueOf(pmEndTimeText.split(":")[0]), Integer.valueOf(pmEndTimeText.split(":")[1]));

                        // These Boolean flags may be null. Then both menu items are hidden, and
                        // the has/can flags keep their current values, which start as true.
                        if (accountBusConfig.getChangeDropoffTimes() == null ||
                                accountBusConfig.getChangePickupTimes() == null) {
                            hideRideChangeItems();
                            Log.e(TAG, "NULL in Account bus configuration");
                        } else {
                            // One reading of the clock is used for both window checks.
                            LocalTime now = LocalTime.fromDateFields(Calendar.getInstance().getTime());
                            if (accountBusConfig.getChangeDropoffTimes()) {
                                hasDropoffWindow = true;
                                dropoffStartLocalTime = new LocalTime(Integer.valueOf(accountBusConfig.getDropoffBusChangeStartTime().split(":")[0]),
                                        Integer.valueOf(accountBusConfig.getDropoffBusChangeStartTime().split(":")[1]));
                                dropoffEndLocalTime = new LocalTime(Integer.valueOf(accountBusConfig.getDropoffBusChangeEndTime().split(":")[0]),
                                        Integer.valueOf(accountBusConfig.getDropoffBusChangeEndTime().split(":")[1]));
                                // Joda's LocalTime.toString gives "HH:mm:ss.SSS", so the first
                                // five characters are "HH:mm". For example, "14:00:00.000" becomes
                                // "14:00".
                                dropoffStartTime = dropoffStartLocalTime.toString().substring(0, 5);
                                dropoffEndTime = dropoffEndLocalTime.toString().substring(0, 5);
                                // Because && binds tighter than ||, this reads as "now before
                                // start, or now at or after end". The window is therefore open
                                // from start inclusive to end exclusive. With 12:00–13:30, 12:00
                                // and 13:29 are open, while 11:59 and 13:30 are closed. A window
                                // whose start is after its end never opens.
                                if (!now.isEqual(dropoffStartLocalTime) && !now.isAfter(dropoffStartLocalTime) ||
                                        !now.isBefore(dropoffEndLocalTime)) {

                                    canChangeDropoff = false;
                                } else {
                                    canChangeDropoff = true;
                                }
                            } else {
                                // With no dropoff window, both flags are false, so the menu falls
                                // through to the pickup-only dialog or shows nothing.
                                hasDropoffWindow = false;
                                canChangeDropoff = false;
                            }
                            // Same parsing and open-window rule as for dropoff.
                            if (accountBusConfig.getChangePickupTimes()) {
                                hasPickupWindow = true;
                                pickupStartLocalTime = new LocalTime(Integer.valueOf(accountBusConfig.getPickupBusChangeStartTime().split(":")[0]),
                                        Integer.valueOf(accountBusConfig.getPickupBusChangeStartTime().split(":")[1]));
                                pickupEndLocalTime = new LocalTime(Integer.valueOf(accountBusConfig.getPickupBusChangeEndTime().split(":")[0]),
                                        Integer.valueOf(accountBusConfig.getPickupBusChangeEndTime().split(":")[1]));
                                pickupStartTime = pickupStartLocalTime.toString().substring(0, 5);
                                pickupEndTime = pickupEndLocalTime.toString().substring(0, 5);
                                if (!now.isEqual(pickupStartLocalTime) && !now.isAfter(pickupStartLocalTime) ||
                                        !now.isBefore(pickupEndLocalTime)) {
                                    canChangePickup = false;
                                } else {
                                    canChangePickup = true;
                                }
                            } else {
                                hasPickupWindow = false;
                                canChangePickup = false;
                            }
                        }

                        // On a weekend, none of the assignment checks run; only the weekend panel
                        // is shown.
                        if (!isWeekend) {
                            // The phase is taken once here; each poll step in trackBusLocation
                            // takes it again.
                            String tourStatus = getTourStatus();
                            // Without default buses, the options menu is withdrawn and both items
                            // are hidden, so the user has no ride-change entry.
                            if (studentBusInfo.getDefaultPickup() == null && studentBusInfo.getDefaultDropoff() == null) {
                                //no bus assiged
                                mainLayout.setVisibility(GONE);
                                otherLayout.setVisibility(VISIBLE);
                                otherImageView.setImageResource(R.drawable.car);
                                otherTextView.setText(R.string.empty_state_no_bus_assigned);
                                if (AppConfig.rideChangeEnabled ||
                                        getActivity().getResources().getInteger(R.integer.bustracker_ridechange) == 1) {
                                    setHasOptionsMenu(false);
                                }
                                hideRideChangeItems();
                                onConfirm();
                            } else if (tourStatus.equals("pickup")) {

                                // In the pickup phase, tracking needs an assigned pickup bus;
                                // without one, a panel is shown.
                                if (studentBusInfo.getPickupBus() != null) {
                                    busId = String.valueOf(studentBusInfo.getPickupBus().getId());
                                    mainLayout.setVisibility(VISIBLE);
                                    otherLayout.setVisibility(GONE);

                                    // Finds the stop entry by matching each ServiceAccount id to
                                    // the bus's system id. The first match's getWebServiceName,
                                    // getUsername and getPassword become the stop name, latitude
                                    // and longitude arguments of the location request.
                                    for (ServiceAccount stopElement : studentBusInfo.getLocationListenerList()) {
                                        if (stopElement.getId().equals(studentBusInfo.getPickupBus().getSystemId())) {
                                            stopName = stopElement.getWebServiceName();
                                            stopLatitude = stopElement.getUsername();
                                            stopLongitude = stopElement.getPassword();
                                            break;
                                        }
                                    }
                                    // Starts the poll loop; the loading overlay stays up until the
                                    // first location response.
                                    trackBusLocation(stopName, stopLatitude, stopLongitude, "pickup");

                                } else {
                                    //no pickup bus assiged
                                    mainLayout.setVisibility(GONE);
                                    otherLayout.setVisibility(VISIBLE);
                                    otherImageView.setImageResource(R.drawable.car);
                                    otherTextView.setText(R.string.empty_state_no_pickup_bus_assigned);
                                    onConfirm();
                                }
                            } else if (tourStatus.equals("dropoff")) {

                                // Mirrors the pickup branch for the dropoff bus and leg.
                                if (studentBusInfo.getDropOffBus() != null) {
                                    busId = String.valueOf(studentBusInfo.getDropOffBus().getId());
                                    mainLayout.setVisibility(VISIBLE);
                                    otherLayout.setVisibility(GONE);
                                    for (ServiceAccount stopElement : studentBusInfo.getLocationListenerList()) {
                                        if (stopElement.getId().equals(studentBusInfo.getDropOffBus().getSystemId())) {
                                            stopName = stopElement.getWebServiceName();
                                            stopLatitude = stopElement.getUsername();
                                            stopLongitude = stopElement.getPassword();
                                            break;
                                        }
                                    }
                                    trackBusLocation(stopName, stopLatitude, stopLongitude, "dropoff");
                                } else {
                                    //no drop0ff bus assiged
                                    mainLayout.setVisibility(GONE);
                                    otherLayout.setVisibility(VISIBLE);
                                    otherImageView.setImageResource(R.drawable.car);
                                    otherTextView.setText(R.string.empty_state_no_drop_off_bus_assigned);
                                    onConfirm();
                                }
                            } else if (studentBusInfo.getDropOffBus() == null && studentBusInfo.getPickupBus() == null) {
                                //no bus assiged
                                mainLayout.setVisibility(GONE);
                                otherLayout.setVisibility(VISIBLE);
                                otherImageView.setImageResource(R.drawable.car);
                                otherTextView.setText(R.string.empty_state_no_bus_assigned);
                                onConfirm();
                            } else if (tourStatus.equals("BUS_NAPPING")) {

                                mainLayout.setVisibility(GONE);
                                otherLayout.setVisibility(VISIBLE);
                                // The napping panel shows the morning start hour as text.
                                otherTextView.setText(String.format(getString(R.string.empty_state_bus_napping_pickup), amStartTimeText));
                                otherImageView.setImageResource(R.drawable.bus_napping);

                                onConfirm();
                            } else if (tourStatus.equals("BUS_AT_SCHOOL")) {

                                mainLayout.setVisibility(GONE);
                                otherLayout.setVisibility(VISIBLE);
                                // The at-school panel shows the afternoon start hour.
                                otherTextView.setText(String.format(getString(R.string.empty_state_bus_at_school), pmStartTimeText));
                                otherImageView.setImageResource(R.drawable.school_building);
                                onConfirm();
                            }
                        } else {
                            mainLayout.setVisibility(GONE);
                            otherLayout.setVisibility(VISIBLE);
                            otherTextView.setText(getString(R.string.empty_state_bus_weekend));
                            otherImageView.setImageResource(R.drawable.weekend);
                            onConfirm();
                        }
                    }
                } else {
                    // A non-2xx settings response leaves the map idle. getString needs the
                    // fragment attached, hence the isAdded guard.
                    Log.e(TAG, "Couldn't get tour times");
                    if (isAdded()) {
                        SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                    }
                    btn_show_bus.setVisibility(GONE);
                    btn_show_home.setVisibility(GONE);
                    onConfirm();
                }

            }

            @Override
            public void onFailure(Call<StudentSettings> call, Throwable t) {

                // The throwable is checked before logging; the same cleanup as the error response
                // follows.
                if (t != null) {
                    Log.e(TAG, "Couldn't get tour times, error mssg: " + t.getMessage());
                }
                if (isAdded()) {
                    SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                }
                btn_show_bus.setVisibility(GONE);
                btn_show_home.setVisibility(GONE);
                onConfirm();
            }
        });
    }


    /**
     * Maps the current time onto the account hours. Dropoff is checked first, so if ranges
     * overlap, dropoff wins. For example, with am 07:00–08:30 and pm 13:00–15:00: 07:00 is pickup,
     * 08:30 is BUS_AT_SCHOOL, 13:00 is dropoff, and both 06:59 and 15:00 are BUS_NAPPING. It reads
     * the four fields parsed in loadStudentBusInfo.
     */
    public String getTourStatus() {

        LocalTime now = LocalTime.fromDateFields(Calendar.getInstance().getTime());
        if ((now.isAfter(pmStartTime) || now.isEqual(pmStartTime)) && now.isBefore(pmEndTime)) {
            //return pm tour
            return "dropoff";
        } else if ((now.isAfter(amStartTime) || now.isEqual(amStartTime)) && now.isBefore(amEndTime)) {
            //return am tour
            return "pickup";
        } else if (((now.isAfter(amEndTime) || now.isEqual(amEndTime)) && now.isBefore(pmStartTime))) {
            //return bus at schoool
            return "BUS_AT_SCHOOL";

        } else if (now.isBefore(amStartTime) ||
                (now.isAfter(pmEndTime) || now.isEqual(pmEndTime))) {

            return "BUS_NAPPING";
        } else {
            // If the four hours are in ascending order, one of the ranges above always matches;
            // null can come back only when they are not.
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The poll loop checks this flag before each reschedule.
        AppConfig.busTrackerActive = true;


    }

    @Override
    public void onDestroyView() {
        // The flag is cleared first, so callbacks arriving after the cancels below do not
        // reschedule or restart the loop. A step already posted with a delay still runs once, and
        // nothing follows it.
        AppConfig.busTrackerActive = false;
        cancelBusLocationUpdates();
        // Removes any indefinite retry snackbar so it does not outlive the view.
        SnackbarHelper.dismissSnackbar();
        if (busLocationCall != null) {
            busLocationCall.cancel();
            busLocationCall = null;
        }
        if (studentBusCall != null) {
            studentBusCall.cancel();
            studentBusCall = null;
        }
        if (updateHomeCall != null) {
            updateHomeCall.cancel();
            updateHomeCall = null;
        }
        super.onDestroyView();
    }

    /**
     * One step of the bus location loop. A usable position schedules the next step 1500 ms later
     * while AppConfig.busTrackerActive is true. After the first load, error responses and failures
     * retry straight away with no delay.
     */
    public void trackBusLocation(final String stopName, final String stopLatitude, final String stopLongitude, final String locationType) {
        Log.d(TAG, "Getting bus location...");
        // Stays -1 unless the leg is "pickup" or "dropoff"; loadStudentBusInfo passes only those
        // two.
        Integer busNumber = -1;
        if (locationType.equals("pickup")) {
            // Requires the bus for this leg to be non-null; the callers check that before starting
            // tracking.
            busNumber = studentBusInfo.getPickupBus().getBusNumber();
        } else if (locationType.equals("dropoff")) {
            busNumber = studentBusInfo.getDropOffBus().getBusNumber();
        }
        // The endpoint is the service BASE_URL followed by the stop name; an empty stop name
        // leaves only the trailing "/".
        busLocationCall = App.getPrimaryService().getBusLocation(App.getPrimaryService().BASE_URL + "/" + stopName,
                stopLatitude,
                stopLongitude,
                busNumber,
                AppConfig.accessToken);
        busLocationCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The coordinates come from the "latitude" and "longitude" members of the JSON
                    // body, converted through their JSON text.
                    final Double latitude = Double.valueOf(response.body().get("latitude").toString());
                    final Double longitude = Double.valueOf(response.body().get("longitude").toString());
                    Log.d(TAG, "Got bus location, lat = " + latitude + ", lng = " + longitude);
                    //if we are changing status (ex: from bus_at_school to pickup) just wait
                    String tourStatus = getTourStatus();
                    // Polling continues only while the current phase matches the leg being
                    // tracked. For example, a pickup leg polled at 08:30 with amEnd 08:30 sees
                    // BUS_AT_SCHOOL and goes to the else branch below.
                    if (((locationType.equals("pickup") && tourStatus.equals("pickup")) ||
                            (locationType.equals("dropoff") && tourStatus.equals("dropoff")))) {
                        if (latitude != null && longitude != null) {
                            // The first usable position hides the overlay, draws both markers and
                            // centres on the bus. That zoom sets lastZoomTarget to "BUS", so later
                            // steps follow the bus.
                            if (isFirstLocationLoad) {
                                onConfirm();
                                busLatitude = response.body().get("latitude").getAsDouble();
                                busLongitude = response.body().get("longitude").getAsDouble();
                                showMapMarker("HOME");
                                showMapMarker("BUS");
                                zoomToLocation("BUS");
                                isFirstLocationLoad = false;
                                if (AppConfig.busTrackerActive) {
                                    // The Handler is bound to the current thread's looper; the
                                    // Retrofit callback runs on the main thread on Android, so the
                                    // next step is posted there.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                                        }
                                    }, 1500);
                                }
                            } else {
                                onConfirm();
                                // distanceBetween writes the metres between the old and new
                                // positions into result[0]. It must run before busLatitude and
                                // busLongitude are overwritten on the next lines, or the distance
                                // would always be 0.
                                float[] result = new float[1];

                                Location.distanceBetween(busLatitude, busLongitude, response.body().get("latitude").getAsDouble(), response.body().get("longitude").getAsDouble(), result);

                                busLatitude = response.body().get("latitude").getAsDouble();
                                busLongitude = response.body().get("longitude").getAsDouble();
                                Log.d(TAG, "Lat = " + String.valueOf(busLatitude) + ", Lng = " + String.valueOf(busLongitude) + ", distance = " + result[0]);
                                // The marker moves only when the bus moved; an identical position
                                // gives 0 metres and no animation.
                                if (result[0] > 0) {
                                    // busMarker is still null when the map was not ready at the
                                    // first load. It is then created at the new position and
                                    // animated over zero distance.
                                    if (busMarker == null) {
                                        MarkerOptions options = new MarkerOptions()
                                                .position(new LatLng(busLatitude, busLongitude))
                                                .title(String.format(getString(R.string.student_bus),
                                                        AppConfig.currentStudent.getName(), busId))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_tracker_icon));
                                        busMarker = googleMap.addMarker(options);
                                        animateMarker(busMarker, new LatLng(busLatitude, busLongitude), false);
                                    } else {
                                        animateMarker(busMarker, new LatLng(busLatitude, busLongitude), false);
                                    }
                                }
                                Log.e(TAG, "XXX, last = " + lastZoomTarget);
                                // Re-centres only while the bus was the last zoom target; pressing
                                // the home button stops following until the bus button is pressed
                                // again.
                                if (lastZoomTarget.equals("BUS")) {
                                    zoomToLocation("BUS");
                                }
                                if (AppConfig.busTrackerActive) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                                        }
                                    }, 1500);
                                }
                            }
                        } else {
                            if (isFirstLocationLoad) {
                                if (isAdded()) {
                                    SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                                }
                                onConfirm();
                                cancelBusLocationUpdates();
                            } else {
                                if (AppConfig.busTrackerActive) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                                        }
                                    }, 1500);
                                }
                            }
                        }
                    } else {
                        //check tour status
                        if (tourStatus.equals("BUS_AT_SCHOOL")) {
                            // The bus has left the tracked phase. The panel replaces the map and
                            // the loop ends. Other phase changes, such as reaching dropoff while
                            // tracking the pickup leg, match neither branch: the map stays as it
                            // is and no further step is scheduled.
                            mainLayout.setVisibility(GONE);
                            otherLayout.setVisibility(VISIBLE);
                            otherTextView.setText(String.format(getString(R.string.empty_state_bus_at_school), pmStartTimeText));
                            otherImageView.setImageResource(R.drawable.school_building);
                            cancelBusLocationUpdates();
                        } else if (tourStatus.equals("BUS_NAPPING")) {
                            mainLayout.setVisibility(GONE);
                            otherLayout.setVisibility(VISIBLE);
                            otherTextView.setText(String.format(getString(R.string.empty_state_bus_napping_pickup), amStartTimeText));
                            otherImageView.setImageResource(R.drawable.bus_napping);
                            cancelBusLocationUpdates();
                        }
                    }
                } else {
                    if (response.errorBody() != null) {
                        String errorResponse = null;
                        try {
                            // The error body can be read only once, so it is kept as a string and
                            // compared as a whole against the codes below.
                            errorResponse = response.errorBody().string();
                            Logger.debug("ERROR getting location from server! error mssg: " + errorResponse);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (errorResponse != null) {
                            switch (errorResponse) {
                                case "308":
                                    if (isAdded()) {
                                        // This snackbar is not anchored to parentView. Its retry
                                        // shows the overlay and restarts this step, and tracking
                                        // stops until then.
                                        SnackbarHelper.showIndefiniteSnackbarWithAction(getString(R.string.error),
                                                getString(R.string.btnRetryloading), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onDismiss();
                                                        trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                                                    }
                                                }, getActivity());
                                    }
                                    onConfirm();
                                    cancelBusLocationUpdates();
                                    break;
                                //bus id not found
                                case "310":
                                    // The retry works the same way as for 308, but the snackbar is
                                    // anchored to parentView.
                                    if (isAdded()) {
                                        SnackbarHelper.showIndefiniteSnackbarOnView(parentView, getString(R.string.bus_not_found),
                                                getString(R.string.btnRetryloading), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onDismiss();
                                                        trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                                                    }
                                                }, getActivity());
                                    }
                                    onConfirm();
                                    cancelBusLocationUpdates();
                                    break;
                                //bus location null
                                case "311":

                                    // Unlike 308 and 310, this shows the snackbar without the
                                    // isAdded guard and does not call cancelBusLocationUpdates.
                                    // Nothing reschedules the loop here, so only the retry button
                                    // resumes it.
                                    SnackbarHelper.showIndefiniteSnackbarOnView(parentView, getString(R.string.bus_not_transmitting),
                                            getString(R.string.btnRetryloading), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    onDismiss();
                                                    trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                                                }
                                            }, getActivity());
                                    onConfirm();

                                    break;
                                default:
                                    // On the first load the error stops tracking. Afterwards the
                                    // request is repeated at once while AppConfig.busTrackerActive is
                                    // true.
                                    if (isFirstLocationLoad) {
                                        if (isAdded()) {
                                            SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                                        }
                                        onConfirm();
                                        cancelBusLocationUpdates();
                                    } else {
                                        if (AppConfig.busTrackerActive) {
                                            trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                                        }

                                    }
                            }
                        }
                    } else {
                        // A failed response without an error body follows the same first-load rule
                        // as the default case.
                        if (isFirstLocationLoad) {
                            if (isAdded()) {
                                SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                            }
                            onConfirm();
                            cancelBusLocationUpdates();
                        } else {
                            if (AppConfig.busTrackerActive) {
                                trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (t != null) {
                    Log.e(TAG, "Could not get bus location, error mssg: " + t.getMessage());
                }
                // onFailure also covers network errors and cancelled calls. Once the flag is
                // cleared, a failure after the first load does not retry.
                if (isFirstLocationLoad) {
                    if (isAdded()) {
                        SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                    }
                    onConfirm();
                    cancelBusLocationUpdates();
                } else {
                    if (AppConfig.busTrackerActive) {
                        trackBusLocation(stopName, stopLatitude, stopLongitude, locationType);
                    }
                }
            }
        });
    }

    /**
     * Slides the marker from where it is to target over 800 ms, redrawing every 16 ms with linear
     * interpolation. For example, at 400 ms t is 0.5 and the marker sits at the midpoint.
     * hideMarker sets the visibility at the end; every call in this class passes false. It needs
     * googleMap to be set.
     */
    public void animateMarker(final Marker marker, final LatLng target, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start point is the marker position projected to the screen and back, so the
        // animation begins from its drawn pixel position.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startPosition = proj.fromScreenLocation(startPoint);
        final Interpolator interpolator = new LinearInterpolator();
        final float durationInMs = 800;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Float division gives the fraction of the 800 ms elapsed; LinearInterpolator
                // returns it unchanged.
                float t = interpolator.getInterpolation(elapsed / durationInMs);
                double lng = t * target.longitude + (1 - t) * startPosition.longitude;
                double lat = t * target.latitude + (1 - t) * startPosition.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Frames keep being posted until the fraction reaches 1.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Sends the picked home to the server and, only on success, updates the local and shared
     * copies and re-centres on home. The service call receives longitude before latitude.
     */
    private void updateHomeLocation(final Double latitude, final Double longitude, final String address) {

        updateHomeCall = App.getPrimaryService().updateHomeLocation(
                String.valueOf(AppConfig.currentStudent.getId()),
                longitude,
                latitude,
                address, AppConfig.accessToken);
        updateHomeCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "Home location updated, lat = " + String.valueOf(latitude) + ", lng = " + String.valueOf(longitude));
                    // The shared student record is updated too, so a later onCreateView reads the
                    // new home coordinates.
                    AppConfig.currentStudent.setAddress(address);
                    homeLatitude = latitude;
                    AppConfig.currentStudent.setHomeLatitude(latitude);
                    homeLongitude = longitude;
                    AppConfig.currentStudent.setHomeLongitude(longitude);
                    // The marker is moved or created, then the camera jumps to home. This sets
                    // lastZoomTarget to "HOME", so the camera stops following the bus.
                    showMapMarker("HOME");
                    zoomToLocation("HOME");
                } else {
                    Log.d(TAG, "Failed o update Home location");
                    // On failure, the home coordinates are left unchanged.
                    if (isAdded()) {
                        SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (t != null) {
                    Log.d(TAG, "Failed o update Home location, error mssg: " + t.getMessage());
                }
                if (isAdded()) {
                    SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
                }
            }
        });


    }

    /**
     * Creates the named marker on first use and moves it afterwards; any other type is ignored.
     * HOME is skipped while its coordinates are null. BUS requires busLatitude and busLongitude to
     * be set, because LatLng takes primitive doubles and null fields would fail on unboxing.
     */
    private void showMapMarker(String markerType) {
        switch (markerType) {
            case "HOME":
                Log.d(TAG, "Setting home location on map: LAT = " + homeLatitude + ", LNG = " + homeLongitude);
                if (googleMap != null && getActivity() != null) {
                    if (homeLatitude != null && homeLongitude != null) {
                        if (homeMarker == null) {
                            MarkerOptions options = new MarkerOptions()
                                    .position(new LatLng(homeLatitude, homeLongitude))
                                    .title(getString(R.string.home))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_icon));
                            // The info window adapter is set on the map as a whole, once, when the
                            // home marker is first created.
                            googleMap.setInfoWindowAdapter(infoWindowAdapter);
                            homeMarker = googleMap.addMarker(options);
                        } else {
                            homeMarker.setPosition(new LatLng(homeLatitude, homeLongitude));
                        }
                    }
                } else {
                    Log.d(TAG, "setLocation: map is null");
                }
                break;
            case "BUS":
                Log.d(TAG, "Setting bus location on map: LAT = " + busLatitude + ", LNG = " + busLongitude);

                if (googleMap != null && getActivity() != null) {
                    if (busMarker == null) {
                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(busLatitude, busLongitude))
                                .title(String.format(getString(R.string.student_bus),
                                        AppConfig.currentStudent.getName(), busId))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_tracker_icon));
                        busMarker = googleMap.addMarker(options);
                    } else {
                        busMarker.setPosition(new LatLng(busLatitude, busLongitude));
                    }
                } else {
                    Log.d(TAG, "setLocation: map is null");
                }
                break;
        }
    }

    /**
     * Centres the camera on home or bus at currentZoom and records the choice in lastZoomTarget.
     * With no home set, it offers the place picker instead. With other missing coordinates, such
     * as pressing the bus button before the first position arrives, it shows an error snackbar.
     */
    private void zoomToLocation(String markerType) {
        Double targetLatitude = 0.0;
        Double targetLongitude = 0.0;
        switch (markerType) {
            case "HOME":
                targetLatitude = homeLatitude;
                targetLongitude = homeLongitude;
                lastZoomTarget = "HOME";
                Log.d(TAG, "Zooming on home, LAT = " + targetLatitude + ", LNG = " + targetLongitude);
                break;
            case "BUS":
                targetLatitude = busLatitude;
                targetLongitude = busLongitude;
                lastZoomTarget = "BUS";
                Log.d(TAG, "Zooming on bus, LAT = " + targetLatitude + ", LNG = " + targetLongitude);
                break;
        }
        // Both home coordinates are null. Choosing yes opens the place picker under request code
        // 1, and onActivityResult then sends the result to updateHomeLocation.
        if (targetLatitude == null && targetLongitude == null && markerType.equals("HOME")) {
            Log.d(TAG, "No home location!");
            DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    try {
                        startActivityForResult(builder.build(getActivity()), 1);
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            };
            DialogInterface.OnClickListener negativeAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
            DialogUtils.createCustomDialog(getContext(), null,
                    getString(R.string.dialog_home_address_not_set),
                    positiveAction,
                    negativeAction,
                    getString(android.R.string.yes),
                    getString(android.R.string.no)).show();
        } else if (targetLatitude == null || targetLongitude == null) {

            // Covers a bus without a position yet, or a home with only one coordinate set.
            if (isAdded()) {
                SnackbarHelper.showSnackbarOnView(parentView, getString(R.string.error), getActivity());
            }
        } else {

            if (googleMap != null && getActivity() != null) {

                // All three branches move the camera the same way, without animation. The middle
                // one first recreates a missing home marker.
                if (markerType.equals("HOME") && homeMarker != null && homeMarker.getPosition() != null) {
                    Log.d(TAG, "Performing zoom...with ZOOM = " + currentZoom);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(targetLatitude, targetLongitude))
                            .zoom(currentZoom).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else if (markerType.equals("HOME") && (homeMarker == null || homeMarker.getPosition() == null)) {
                    //reload marker
                    showMapMarker("HOME");
                    Log.d(TAG, "Performing zoom...with ZOOM = " + currentZoom);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(targetLatitude, targetLongitude))
                            .zoom(currentZoom).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    Log.d(TAG, "Performing zoom...with ZOOM = " + currentZoom);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(targetLatitude, targetLongitude))
                            .zoom(currentZoom).build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } else {
                Log.d(TAG, "setLocation: map is null");
            }
        }
    }

    /**
     * Stops the in-flight location request. Requests already posted with a delay are stopped by
     * AppConfig.busTrackerActive, not here. A cancelled java.util.Timer cannot schedule tasks again.
     */
    private void cancelBusLocationUpdates() {
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (busLocationCall != null) {
            busLocationCall.cancel();
            busLocationCall = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing extra is saved; the state is rebuilt from the network on the next creation.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both place-picker launches use request code 1. A cancelled pick returns a result other
        // than RESULT_OK and is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Place place = PlacePicker.getPlace(getContext(), data);
            // The picked place's coordinates and address text are sent to the server before they
            // are stored locally.
            updateHomeLocation(place.getLatLng().latitude, place.getLatLng().longitude, place.getAddress().toString());
        }
    }

    @Override
    public void onDismiss() {
        // Shows the loading overlay and disables the map controls. It is called before the
        // settings request and by each retry button.
        loadingLayout.setVisibility(VISIBLE);
        AppUtils.disableViews(mainLayout);
    }

    @Override
    public void onConfirm() {
        // Reverses onDismiss, hiding the overlay and re-enabling the controls.
        loadingLayout.setVisibility(GONE);
        AppUtils.enableViews(mainLayout);
    }

    /**
     * Does nothing before the menu exists. The items stay hidden until the menu is created again.
     */
    public void hideRideChangeItems() {
        if (optionsMenu != null) {
            if (optionsMenu.findItem(R.id.req_ride_change) != null) {
                optionsMenu.findItem(R.id.req_ride_change).setVisible(false);
            }
            if (optionsMenu.findItem(R.id.ride_changes) != null) {
                optionsMenu.findItem(R.id.ride_changes).setVisible(false);
            }
        }
    }
}
