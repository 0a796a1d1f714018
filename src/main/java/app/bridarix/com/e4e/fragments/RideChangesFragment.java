/*
 * Fetches the current student's ride-change records, sorts them and shows them in a two-tab pager.
 * onCreateView reads the bus settings from the arguments and computes the pickup and dropoff
 * permission flags. It then binds the views, sets up the toolbar and tab titles, and starts
 * loadRideChanges. That method shows the loading overlay through onDismiss and enqueues a Retrofit
 * call. The callback splits records into active and inactive lists, sorts each by creation day,
 * hides the overlay through onConfirm, and builds a BusTrackerPagerAdapter from both lists and
 * both flags. The flags and lists are fields shared between the setup step and the callback.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.bridarix.com.e4e.adapters.BusTrackerPagerAdapter;
import app.bridarix.com.e4e.bus.model.BusAccountSettings;
import app.bridarix.com.e4e.bus.model.CommuteRecord;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists ride-change requests in two tabs, current and history, and serves as its own
 * ConfirmationListener so onDismiss/onConfirm toggle the loading overlay.
 */
public class RideChangesFragment extends Fragment implements ConfirmationListener {
  /**
   * Log tag used by the request callbacks.
   */
  private final String tag = RideChangesFragment.class.getSimpleName();
  @BindView(R.id.navigation_tab_strip)
  NavigationTabStrip navigationTabStrip;
  @BindView(R.id.view_pager)
  ViewPager viewPager;
  @BindView(R.id.mainLayout)
  LinearLayout mainLayout;
  @BindView(R.id.loadingLayout)
  FrameLayout loadingLayout;
  @BindView(R.id.toolbar)
  Toolbar actionBarToolBar;
  /**
   * Built again after each successful response, then attached by setupViewPager.
   */
  private BusTrackerPagerAdapter pagerAdapter;
  /**
   * Comes from the "accountBusConfiguration" argument and supplies both the time windows and the
   * adapter settings.
   */
  private BusAccountSettings accountBusConfiguration;
  /**
   * These two lists are reused across loads and are refilled on each successful response.
   */
  private ArrayList<CommuteRecord> currentRequests = new ArrayList<>();
  private ArrayList<CommuteRecord> historyRequests = new ArrayList<>();
  /**
   * The flags stay null until updateWindowFlags runs; onCreateView calls it before the request, so
   * the adapter receives set values.
   */
  private Boolean canChangePickup;
  private Boolean canChangeDropoff;

  /**
   * Android recreates fragments through a public no-argument constructor, so data arrives through
   * getArguments instead.
   */
  public RideChangesFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView =
        inflater.inflate(R.layout.fragment_ride_changes, container, false);
    // getArguments must be set with this key; without it, updateWindowFlags fails on a null
    // configuration.
    accountBusConfiguration = (BusAccountSettings) getArguments().getSerializable("accountBusConfiguration");
    // The flags are computed once per view creation, so they reflect the time the screen opened,
    // not the time the response arrives.
    updateWindowFlags();

    // Binding must happen before any toolbar or pager access below.
    ButterKnife.bind(RideChangesFragment.this, rootView);
    // This lets the home item reach onOptionsItemSelected.
    setHasOptionsMenu(true);

    actionBarToolBar.setTitle(R.string.ride_changes);
    actionBarToolBar.setTitleTextColor(getResources().getColor(R.color.white));
    ((AppCompatActivity) getActivity()).setSupportActionBar(actionBarToolBar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Only "ar" and "en" get a custom back arrow; any other language keeps the default indicator.
    if (LangUtils.getLanguage(getActivity()).equals("ar")) {
      ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_arabic);
    } else if (LangUtils.getLanguage(getActivity()).equals("en")) {
      ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_english);
    }

    // Two titles, current then history, both upper-cased.
    navigationTabStrip.setTitles(new String[]{
        getString(R.string.current).toUpperCase(),
        getString(R.string.history).toUpperCase()
    });

    // The view is returned while the request is still running; the pager is filled later in the
    // callback.
    loadRideChanges();

    return rootView;
  }

  // this method updates the canChangePickup/canChangeDropoff flags to indicate whether user can request or not
  public void updateWindowFlags() {
    // Only the time of day is kept, so the checks below ignore the date.
    org.joda.time.LocalTime todayTime = org.joda.time.LocalTime.fromDateFields(Calendar.getInstance().getTime());

    // Dropoff settings drive canChangeDropoff and pickup settings drive canChangePickup. Times
    // are "hours:minutes" strings, e.g. "14:30" gives 14 and 30; a value without ':' throws
    // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
    if (accountBusConfiguration.getChangeDropoffTimes()) {
      org.joda.time.LocalTime startTime =
          new org.joda.time.LocalTime(Integer.valueOf(accountBusConfiguration.getDropoffBusChangeStartTime().split(":")[0]),
              Integer.valueOf(accountBusConfiguration.getDropoffBusChangeStartTime().split(":")[1]));
      org.joda.time.LocalTime endTime =
          new org.joda.time.LocalTime(Integer.valueOf(accountBusConfiguration.getDropoffBusChangeEndTime().split(":")[0]),
              Integer.valueOf(accountBusConfiguration.getDropoffBusChangeEndTime().split(":")[1]));
      // The window includes the start and excludes the end. For 07:00 to 09:30, 07:00 and 09:29
      // give true and 09:30 gives false. If the end is at or before the start, as in 22:00 to
      // 02:00, no time passes both tests and the flag is false.
      if (((todayTime.isEqual(startTime)) || (todayTime.isAfter(startTime))) && (todayTime.isBefore(endTime))) {
        canChangeDropoff = true;
      } else {
        canChangeDropoff = false;
      }
    } else {
      canChangeDropoff = false;
    }

    // The pickup window follows the same parsing and start-inclusive, end-exclusive rule, using
    // the pickup settings.
    if (accountBusConfiguration.getChangePickupTimes()) {
      org.joda.time.LocalTime startTime =
          new org.joda.time.LocalTime(Integer.valueOf(accountBusConfiguration.getPickupBusChangeStartTime().split(":")[0]),
              Integer.valueOf(accountBusConfiguration.getPickupBusChangeStartTime().split(":")[1]));
      org.joda.time.LocalTime endTime =
          new org.joda.time.LocalTime(Integer.valueOf(accountBusConfiguration.getPickupBusChangeEndTime().split(":")[0]),
              Integer.valueOf(accountBusConfiguration.getPickupBusChangeEndTime().split(":")[1]));
      if (((todayTime.isEqual(startTime)) || (todayTime.isAfter(startTime))) && (todayTime.isBefore(endTime))) {
        canChangePickup = true;
      } else {
        canChangePickup = false;
      }
    } else {
      canChangePickup = false;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar up arrow behaves like the back button.
      case android.R.id.home:
        getActivity().onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Must run after pagerAdapter is assigned; the tab strip is attached after the adapter so it
   * sees the pages.
   */
  public void setupViewPager() {
    viewPager.setAdapter(pagerAdapter);
    navigationTabStrip.setViewPager(viewPager);
    // Converts 8 dp to pixels for the gap between pages, e.g. 16 px at density 2.0.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    viewPager.setPageMargin(pageMargin);
  }

  /**
   * Requires AppConfig.currentStudent and AppConfig.accessToken to be set; the student id is sent
   * as a string.
   */
  public void loadRideChanges() {
    // opens request panel and disables UI
    Call<List<CommuteRecord>> rideChangesCall =
        App.getPrimaryService().getChangeRideRequests(String.valueOf(AppConfig.currentStudent.getId()),
            AppConfig.accessToken);

    // The overlay is shown before enqueueing, and each callback path below hides it again with
    // onConfirm.
    onDismiss();
    // enqueue runs the request asynchronously; on Android, Retrofit delivers these callbacks on
    // the main thread, so views can be touched here.
    rideChangesCall.enqueue(new Callback<List<CommuteRecord>>() {
      @Override
      public void onResponse(Call<List<CommuteRecord>> call,
                             final Response<List<CommuteRecord>> response) {
        // isSuccessful means an HTTP 2xx status; the body is then read as the record list.
        if (response.isSuccessful()) {
          // Clearing first keeps repeated loads from duplicating records.
          currentRequests.clear();
          historyRequests.clear();
          for (CommuteRecord rideChangeRequest : response.body()) {
            Log.d(tag, "rideChangeRequest" + rideChangeRequest.getCreationDate());
            // Active records go to the current tab and all others to history.
            if (rideChangeRequest.getActive())
              currentRequests.add(rideChangeRequest);
            else
              historyRequests.add(rideChangeRequest);
          }

          // Sorts oldest first by creation day. The text before the first space splits on '-' into
          // day, month and year. Month 3 becomes Calendar month 2, and a day/month/year of 5/3/Y
          // becomes set(Y, 2, 5). The time part is ignored, and since Collections.sort is stable,
          // same-day records keep the server order.
          Collections.sort(currentRequests, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
              // Raw Comparator, so elements are cast; each element must be a CommuteRecord.
              return compareRecords((Parcelable) o1, (Parcelable) o2);
            }

            public int compareRecords(Parcelable o1, Parcelable o2) {
              String date = ((CommuteRecord) o1).getCreationDate().split(" ")[0];
              int d1Year = Integer.valueOf(date.split("-")[2]);
              int d1Month = Integer.valueOf(date.split("-")[1]);
              int d1Day = Integer.valueOf(date.split("-")[0]);
              Calendar startDate = Calendar.getInstance();
              // clear() zeroes the time fields, so two records from the same day compare as equal.
              startDate.clear();
              // Calendar months are zero-based
              startDate.set(d1Year, d1Month - 1, d1Day);

              String date2 = ((CommuteRecord) o2).getCreationDate().split(" ")[0];
              int d2Year = Integer.valueOf(date2.split("-")[2]);
              int d2Month = Integer.valueOf(date2.split("-")[1]);
              int d2Day = Integer.valueOf(date2.split("-")[0]);
              Calendar endDate = Calendar.getInstance();
              endDate.clear();
              endDate.set(d2Year, d2Month - 1, d2Day);

              if (startDate.before(endDate)) {
                return -1;
              } else if (startDate.after(endDate)) {
                return 1;
              } else {
                return 0;
              }
            }
          });

          // History uses the same ascending creation-day order.
          Collections.sort(historyRequests, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
              return compareRecords((Parcelable) o1, (Parcelable) o2);
            }

            public int compareRecords(Parcelable o1, Parcelable o2) {
              String date = ((CommuteRecord) o1).getCreationDate().split(" ")[0];
              int d1Year = Integer.valueOf(date.split("-")[2]);
              int d1Month = Integer.valueOf(date.split("-")[1]);
              int d1Day = Integer.valueOf(date.split("-")[0]);
              Calendar startDate = Calendar.getInstance();
              startDate.clear();
              // Calendar months are zero-based
              startDate.set(d1Year, d1Month - 1, d1Day);

              String date2 = ((CommuteRecord) o2).getCreationDate().split(" ")[0];
              int d2Year = Integer.valueOf(date2.split("-")[2]);
              int d2Month = Integer.valueOf(date2.split("-")[1]);
              int d2Day = Integer.valueOf(date2.split("-")[0]);
              Calendar endDate = Calendar.getInstance();
              endDate.clear();
              endDate.set(d2Year, d2Month - 1, d2Day);

              if (startDate.before(endDate)) {
                return -1;
              } else if (startDate.after(endDate)) {
                return 1;
              } else {
                return 0;
              }
            }
          });

          // done getting info, close loading panel and re-enable UI
          onConfirm();
          // a screen left before the answer has no pager to fill
          if (!isAdded()) {
            return;
          }

          // arrange the pagerAdapter
          pagerAdapter =
              new BusTrackerPagerAdapter(accountBusConfiguration, canChangePickup,
                  canChangeDropoff, getChildFragmentManager(), currentRequests, historyRequests);

          // call setup view pager
          setupViewPager();
        } else {
          // On a non-2xx status the pager is not rebuilt, so on a first load it stays without an
          // adapter.
          Log.e(tag, "Couldn't get ride changes.");
          // done getting info, close loading panel and re-enable UI
          onConfirm();
          // getString and getActivity need an attached fragment, so the snackbar is skipped once
          // the screen has been left.
          if (isAdded()) {
            SnackbarHelper.showSnackbar(getString(R.string.error), getActivity());
          }
        }
      }

      @Override
      public void onFailure(Call<List<CommuteRecord>> call, Throwable t) {
        // The message is logged only when a Throwable is given; the overlay is hidden either way.
        if (t != null) {
          Log.e(tag, "Couldn't get ride changes, error mssg: " + t.getMessage());
        }
        // done getting info, close loading panel and re-enable UI
        onConfirm();
        if (isAdded()) {
          SnackbarHelper.showSnackbar(getString(R.string.error), getActivity());
        }
      }
    });
  }

  /**
   * Shows the loading overlay and disables the views under mainLayout while a request is pending.
   */
  @Override
  public void onDismiss() {
    loadingLayout.setVisibility(View.VISIBLE);
    AppUtils.disableViews(mainLayout);
  }

  /**
   * Hides the overlay and re-enables mainLayout; every outcome of loadRideChanges calls it once,
   * matching the single onDismiss before the request.
   */
  @Override
  public void onConfirm() {
    loadingLayout.setVisibility(View.GONE);
    AppUtils.enableViews(mainLayout);
  }
}
