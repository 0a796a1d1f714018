/*
 * Shows a student's reports as a swipeable pager with one page per day or per subscription period,
 * where the last page is today. onCreate reads the Subscription argument and picks the report type
 * from its period. It then requests the dates to highlight and computes todayPosition from the
 * start date. onCreateView builds the static adapter, which reads that static todayPosition for
 * its page count and offsets, while the page listener and onDateSet convert between page index and
 * date using today, startDate and the period. A local broadcast receiver, registered in onStart
 * and removed in onPause, offers to reload the pages, and the lifecycle methods toggle
 * AppConfig.channelBookVisible.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.bridarix.com.e4e.SplashActivity;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.subscription.Subscription;
import app.bridarix.com.e4e.utils.DateUtils;
import app.bridarix.com.e4e.utils.DialogUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelBookMainFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Index of today's page, and also the last index, since the adapter's count is todayPosition +
     * 1. It is static so the static adapter can read it, which means every instance of this
     * fragment shares it; each onCreate replaces the 999 start value.
     */
    public static int todayPosition = 999;
    /**
     * Static too, so it holds whatever the most recent onCreate assigned; a period that matches
     * none of the branches leaves the earlier value, or null, in place.
     */
    private static ReportType reportType;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    ChannelBookPagerAdapter pagerAdapter;
    /**
     * Both are set at hour, minute and second zero; they bound the date picker and anchor all
     * page-index arithmetic.
     */
    private Calendar today, startDate;
    /**
     * Date of the visible page, kept in step by onPageSelected and used as the picker's initial
     * date.
     */
    private Calendar currentDate;
    public Subscription customReport;
    private BroadcastReceiver dailyReportReceiver;
    /**
     * Stays null until a fetch returns a non-empty list, so opening the picker before that shows
     * no highlights.
     */
    Calendar[] highlightedDates;
    /**
     * Both fetch methods append to this list and nothing clears it, so the dates from every
     * response accumulate.
     */
    private List<Calendar> finalizedDates = new ArrayList<>();
    private Call<List<Long>> finalizedDatesCall;
    private Call<List<Long>> customReportDatesCall;
    private Call<List<Long>> pendingCall;


    /**
     * Stores the subscription under the "CustomReportID" key that onCreate reads back; without
     * that argument customReport stays null.
     */
    public static Fragment newInstance(Subscription customReport) {
        Fragment f = new ChannelBookMainFragment();

        Bundle args = new Bundle();
        args.putParcelable("CustomReportID", customReport);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            Subscription customReport = getArguments().getParcelable("CustomReportID");

            if (customReport != null) {
                this.customReport = customReport;


                // Id -1000 is handled as a daily view backed by the student's finalized dates; any
                // other id maps its period to a report type and fetches that subscription's own
                // dates.
                if (customReport.getId() != -1000) {

                    Long period = customReport.getPeriod();

                    // The checks are independent: 1 gives daily, 7 weekly, 30 monthly and anything
                    // over 30 X_MONTH, while a period such as 14 sets nothing here.
                    if (period == 7)
                        reportType = ReportType.WEEKLY_REPORT;
                    if (period == 30)
                        reportType = ReportType.MONTHLY_REPORT;
                    if (period > 30)
                        reportType = ReportType.X_MONTH;
                    if (period == 1)
                        reportType = ReportType.DAILY_REPORT;

                    fetchCustomReportDates(customReport.getId());
                } else {
                    reportType = ReportType.DAILY_REPORT;
                    //fetch finalized dates
                    fetchFinalizedDates();

                }

            }
        }

        String dateString;
        today = Calendar.getInstance();
        // Zeroing the time of day lets today compare as a whole day against picked dates, which
        // onDateSet builds the same way.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        currentDate = Calendar.getInstance();
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);


        startDate = Calendar.getInstance();

        if (AppConfig.currentStudent != null && AppConfig.currentStudent.getStartDate() != null) {
            // the start date is given as day-month-year
            dateString = AppConfig.currentStudent.getStartDate();
            // split[0] is the day, split[1] the 1-based month (made 0-based by subtracting 1 for
            // Calendar) and split[2] the year.
            String[] split = dateString.split("-");
            startDate.set(Integer.parseInt(split[2]), Integer.parseInt(split[1]) - 1,
                    Integer.parseInt(split[0]), 0, 0, 0);
        } else {

            // Day 0 of January rolls back under the default lenient calendar to the last day of
            // December of the previous year, so without a student start date the pages begin just
            // before this year.
            startDate.set(today.get(Calendar.YEAR), 0, 0, 0, 0, 0);

        }


        // Both counts are computed, but only the one matching the report type is kept as
        // todayPosition.
        int periodPosition = DateUtils.periodsBetween(startDate.getTime(), today.getTime(), customReport.getPeriod());

        int daysPosition = DateUtils.daysBetween(startDate.getTime(), today.getTime());


        todayPosition = reportType == ReportType.DAILY_REPORT  ? daysPosition : periodPosition;


        // A start date of today or later gives 0 or less, which would leave one page or none, so
        // the value is raised to 1 and the count to 2.
        if (todayPosition <= 0)
            todayPosition = 1;


        // Handles the local "com.bridarix.app.DailyReport" broadcast. Confirming the dialog sets
        // the same adapter again, so the pager discards its pages and requests them anew, and then
        // it jumps to today's page.
        dailyReportReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DialogUtils.createMessageDialog(getActivity(), "Daily report", "Today's report is ready, do you want  to display it?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mViewPager.setAdapter(pagerAdapter);
                        mViewPager.setCurrentItem(todayPosition);
                    }
                }).show();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_channel_book_main, container, false);
        ButterKnife.bind(this, view);

        // Must run after ButterKnife.bind, because setupViewPager uses mViewPager.
        setupViewPager();


        return view;
    }

    private void setupViewPager() {
        // The adapter keeps the customReport held at this moment and reads todayPosition live for
        // its count and offsets.
        pagerAdapter = new ChannelBookPagerAdapter(getFragmentManager(), getActivity(), customReport);
        mViewPager.setAdapter(pagerAdapter);

        // The last index, count - 1, is today's page.
        mViewPager.setCurrentItem(todayPosition);

        // Only onPageSelected does any work here: it moves currentDate to the date of the newly
        // selected page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // one page per day, or per period for the other report types, counted back from
                // today's page
                long positionInMillis = today.getTimeInMillis() + (position - todayPosition) * (reportType == ReportType.DAILY_REPORT ? 1 : customReport.getPeriod()) * 86400000L;

                // Example: daily with todayPosition 10 and page 7 gives today minus 3 × 86,400,000
                // ms, three days back; weekly with todayPosition 10 and page 8 gives today minus 2
                // × 7 days.
                currentDate.setTimeInMillis(positionInMillis);
            }
        });


    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        Calendar pickedCal = new GregorianCalendar();
        pickedCal.set(year, month, day, 0, 0, 0);
        // Dates outside startDate..today are ignored; the picker's min and max dates keep the same
        // range in the UI.
        if ((DateUtils.isSameOrAfter(today, pickedCal)) && DateUtils.isSameOrAfter(pickedCal, startDate)) {
            // Example: daily with todayPosition 100 and a date picked 5 days before today scrolls,
            // with animation, to page 95; the other types subtract whole periods instead of days.
            mViewPager.setCurrentItem(todayPosition - (reportType == ReportType.DAILY_REPORT ? DateUtils.daysBetween(pickedCal.getTime(), today.getTime()) : DateUtils.periodsBetween(pickedCal.getTime(), today.getTime(), customReport.getPeriod())), true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // This registration must stay paired with the unregister in onPause(), or the receiver leaks.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dailyReportReceiver, new IntentFilter("com.bridarix.app.DailyReport"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.channel_book_menu, menu);
    }

    /**
     * Notifications stay disabled from here until onResume() sets the flag again.
     */
    @Override
    public void onDestroy() {
        AppConfig.channelBookVisible = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (customReport != null)
            customReport = null;

        // Each outstanding request is cancelled and its reference cleared, so a response that
        // arrives after the view is gone does not reach onResponse.
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }

        if (customReportDatesCall!=null){
            customReportDatesCall.cancel();
            customReportDatesCall = null;
        }

        if (finalizedDatesCall != null) {
            finalizedDatesCall.cancel();
            finalizedDatesCall = null;
        }

        SnackbarHelper.dismissSnackbar();


        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.pickDate) {
            // Opens on the visible page's date, limited to startDate..today, with the fetched
            // report dates highlighted if they have arrived.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ChannelBookMainFragment.this, currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setMinDate(startDate);
            datePickerDialog.setMaxDate(today);


            if (highlightedDates != null) {
                datePickerDialog.setHighlightedDays(highlightedDates);
            }

            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");

            // Returning true marks the pick-date item as handled; every other item falls through
            // to the super call below.
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the finalized report dates so they can be marked in the date picker.
     */
    private void fetchFinalizedDates() {
        // Without a current student no request is made and highlightedDates stays null.
        if (AppConfig.currentStudent != null) {

            int studentId = AppConfig.currentStudent.getId();

            finalizedDatesCall = App.getSecondaryService()
                    .getAllFinalizedDatesForStudents(Integer.toString(studentId), AppConfig.accessToken);

            finalizedDatesCall.enqueue(new Callback<List<Long>>() {
                @Override
                public void onResponse(Call<List<Long>> call, Response<List<Long>> response) {
                    // Logging only: it shows whether OkHttp served the answer from its cache or
                    // from the network, and both are set when a cached response was revalidated.
                    if (response.raw().cacheResponse() != null) {
                        Timber.d("RESPONSE FROM CACHE: getAllFinalizedDatesForStudents");
                    }
                    if (response.raw().networkResponse() != null) {
                        Timber.d("RESPONSE FROM SERVER: getAllFinalizedDatesForStudents");
                    }

                    if (response.isSuccessful()) {
                        List<Long> datesMillis = response.body();

                        if (datesMillis != null && datesMillis.size() > 0) {

                            for (Long l : datesMillis) {
                                // Each value is read as epoch milliseconds into a GMT calendar, so
                                // the highlighted day is the UTC day of that instant.
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                                calendar.setTimeInMillis(l);
                                finalizedDates.add(calendar);
                            }
                            // The array is rebuilt from the whole accumulated list, so dates from
                            // any earlier response stay highlighted.
                            highlightedDates = finalizedDates.toArray(new Calendar[finalizedDates.size()]);

                        } else {
                            // An empty or missing body on a successful response is logged as an
                            // error too; Retrofit leaves errorBody null for successful responses,
                            // so the message part is then empty.
                            Timber.e("ERROR: getAllFinalizedDatesForStudents, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));

                        }

                    } else {
                        Timber.e("ERROR: getAllFinalizedDatesForStudents, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));

                    }
                }

                @Override
                public void onFailure(Call<List<Long>> call, Throwable t) {
                    Timber.e("ERROR: getAllFinalizedDatesForStudents, error mssg: " + (t != null ? t.getMessage() : ""));

                }
            });
        }


    }


    private void fetchCustomReportDates(long subscriptionId) {

        // With no current student the app restarts at SplashActivity and every activity in this
        // task affinity is finished, so no request is made.
        if (AppConfig.currentStudent == null) {
            startActivity(new Intent(getActivity(), SplashActivity.class));
            getActivity().finishAffinity();
            return;
        }

        int studentId = AppConfig.currentStudent.getId();

        customReportDatesCall = App.getSecondaryService()
                .getCustomReportDates(studentId, subscriptionId, AppConfig.accessToken);

        customReportDatesCall.enqueue(new Callback<List<Long>>() {
            @Override
            public void onResponse(Call<List<Long>> call, Response<List<Long>> response) {
                // Uses the same GMT conversion as fetchFinalizedDates and appends to the shared
                // list; unsuccessful or empty responses are dropped without logging.
                if (response.isSuccessful()) {

                    List<Long> datesMillis = response.body();

                    if (datesMillis != null && datesMillis.size() > 0) {

                        for (Long l : datesMillis) {
                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            calendar.setTimeInMillis(l);
                            finalizedDates.add(calendar);
                        }
                        highlightedDates = finalizedDates.toArray(new Calendar[finalizedDates.size()]);

                    }
                }

            }

            @Override
            public void onFailure(Call<List<Long>> call, Throwable t) {
                Timber.d(t);
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dailyReportReceiver);

        // Also cleared in onDestroy, so the flag is false whenever the fragment is not resumed.
        AppConfig.channelBookVisible = false;

    }

    /**
     * This is the only place the flag is turned on. onPause() and onDestroy() both turn it off.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppConfig.channelBookVisible = true;

    }

    /**
     * Chosen in onCreate from the subscription period. Only DAILY_REPORT is tested elsewhere, and
     * every other value steps pages by customReport.getPeriod() days.
     */
    private enum ReportType {
        DAILY_REPORT,
        WEEKLY_REPORT,
        MONTHLY_REPORT,
        X_MONTH
    }

    /**
     * Page i shows offset i − todayPosition, so the pages run from −todayPosition (oldest) up to 0
     * (today).
     */
    public static class ChannelBookPagerAdapter extends FragmentStatePagerAdapter {
        Activity activity;

        Subscription customReport;

        ChannelBookPagerAdapter(FragmentManager fm, Activity activity, Subscription customReport) {
            super(fm);
            this.activity = activity;
            this.customReport = customReport;
        }

        @Override
        public Fragment getItem(int position) {
            // Example: todayPosition 5 and position 3 give offset −2, two days or periods before
            // today.
            return ChannelBookPagerFragment.newInstance(position - todayPosition, customReport);
        }

        @Override
        public int getCount() {
            return todayPosition + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            int offset;
            if (customReport != null) {
                offset = position - todayPosition;

                // Periods -111 and 1 both get the daily title, 7 a week title and 30 or more a
                // month title; any other period, or no subscription, falls back to "Report".
                if (customReport.getPeriod() == -111) {

                    // The app language is stored as its code. Numerals are converted only on an
                    // Arabic device running the app in English.
                    if (LangUtils.getDeviceLanguage(activity).equals("ar")
                            && App.language.equals("en"))
                        return LangUtils.localizeDigits(DateUtils.getDailyDate(offset));
                    else
                        return DateUtils.getDailyDate(offset);

                } else if (customReport.getPeriod() == 7) {
                    return DateUtils.getWeekTitle(offset);
                } else if (customReport.getPeriod() >= 30) {
                    return DateUtils.getMonthTitle(offset);
                } else if (customReport.getPeriod() == 1) {
                    if (LangUtils.getDeviceLanguage(activity).equals("ar")
                            && App.language.equals("en"))
                        return LangUtils.localizeDigits(DateUtils.getDailyDate(offset));
                    else
                        return DateUtils.getDailyDate(offset);

                }
            }
            return "Report";

        }


        /**
         * Left empty, so the fragment states that FragmentStatePagerAdapter saved are never
         * applied and every page is rebuilt through getItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // saved page state is deliberately not restored
        }
    }
}
