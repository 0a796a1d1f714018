package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.subscription.Subscription;

import com.bridarix.roboto.R;
import com.google.gson.JsonArray;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelBookTest {

    @Test
    public void dailyReportOfAChosenDateShowsItsCardsAndComments() throws Exception {
        SignedIn.omar();
        AppConfig.dailyReportCommentsEnabled = true; // the school lets parents comment on daily reports
        Subscription daily = new Subscription();
        daily.setId(-1000L);
        daily.setPeriod(-111L);
        View page = showReport(daily, 2, 16);
        assertEquals("Activities|Mood|Nap time", questions(page));
        comment(page, "Thank you!", 2);
        JsonArray saved = App.getSecondaryService().getDailyReportComments("16-12-2018", "7", AppConfig.accessToken).execute().body();
        assertEquals("Thank you!", saved.get(1).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void dailyReportOpensOnTodayAndTodaysReportReturnsThere() throws Exception {
        SignedIn.omar(); // enrolled on 01-09-2018, more than 1000 days back
        AppConfig.dailyReportCommentsEnabled = false;
        Subscription daily = new Subscription();
        daily.setId(-1000L);
        daily.setPeriod(-111L);
        AppCompatActivity activity = SignedIn.host(ChannelBookMainFragment.newInstance(daily));
        ViewPager pager = activity.findViewById(R.id.pager);
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        SignedIn.waitUntil(() -> today.equals(((TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).getText().toString()));
        SignedIn.waitUntil(() -> pageShown(activity, pager) != null && pageShown(activity, pager).findViewById(R.id.tvNoResults).isShown());
        pager.setCurrentItem(0);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.bridarix.app.DailyReport"));
        SignedIn.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChannelBookMainFragment.todayPosition, pager.getCurrentItem());
    }

    @Test
    public void weeklyReportShowsTheWeekOfTheChosenDate() throws Exception {
        SignedIn.omar();
        Subscription weekly = null;
        for (Subscription report : App.getSecondaryService().getReports(1).execute().body()) {
            weekly = report.getId() == 21 ? report : weekly;
        }
        View page = showReport(weekly, 1, 6);
        assertEquals("Reading|Behaviour", questions(page));
        comment(page, "Great week", 2);
        // the date button then opens on the week shown
        AppCompatActivity activity = (AppCompatActivity) page.getContext();
        shadowOf(activity).clickMenuItem(R.id.pickDate);
        activity.getFragmentManager().executePendingTransactions();
        MonthAdapter.CalendarDay shown = ((DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog")).getSelectedDay();
        assertEquals("2018-11", shown.getYear() + "-" + shown.getMonth());
    }

    /** Opens the report, waits for its highlighted dates, picks a day of December 2018 with the date button and waits for its cards. */
    private static View showReport(Subscription report, int datesExpected, int day) throws Exception {
        ChannelBookMainFragment book = (ChannelBookMainFragment) ChannelBookMainFragment.newInstance(report);
        AppCompatActivity activity = SignedIn.host(book);
        SignedIn.waitUntil(() -> book.highlightedDates != null);
        assertEquals(datesExpected, book.highlightedDates.length);
        // the date button opens the picker, and its OK moves to the picked day
        shadowOf(activity).clickMenuItem(R.id.pickDate);
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(2018, 11, day);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        ViewPager pager = activity.findViewById(R.id.pager);
        SignedIn.waitUntil(() -> pageShown(activity, pager) != null
                && ((LinearLayout) pageShown(activity, pager).findViewById(R.id.main)).getChildCount() > 0);
        View page = pageShown(activity, pager);
        ListView comments = page.findViewById(R.id.list);
        SignedIn.waitUntil(() -> comments.getAdapter().getCount() == 1);
        return page;
    }

    /** The view of the pager's current page, or null while it isn't made. */
    private static View pageShown(AppCompatActivity activity, ViewPager pager) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelBookPagerFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("Number") == pager.getCurrentItem() - ChannelBookMainFragment.todayPosition) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The questions of the report's cards, the two halves of a shared card one after the other. */
    private static String questions(View page) {
        List<String> texts = new ArrayList<>();
        LinearLayout cards = page.findViewById(R.id.main);
        for (int i = 0; i < cards.getChildCount(); i++) {
            for (int id : new int[]{R.id.question, R.id.LeftQuestion}) {
                TextView question = cards.getChildAt(i).findViewById(id);
                if (question != null) {
                    texts.add(question.getText().toString());
                }
            }
        }
        return String.join("|", texts);
    }

    private static void comment(View page, String text, int expected) throws Exception {
        ((EditText) page.findViewById(R.id.etCurrentPass)).setText(text);
        page.findViewById(R.id.send).performClick();
        ListView comments = page.findViewById(R.id.list);
        SignedIn.waitUntil(() -> comments.getAdapter().getCount() == expected);
        assertTrue(((EditText) page.findViewById(R.id.etCurrentPass)).getText().length() == 0);
    }
}
