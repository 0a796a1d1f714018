/*
 * Checks the notifications list against the signed-in account's notifications on the server. The
 * first test checks newest-first order and that showing the top card reports it seen, so a later
 * refresh brings it back seen. The second test checks that a refresh during a load, or a
 * new-notification broadcast during a pull, leads to one reload of the list. The third checks that
 * a tag id shows only that tag's notifications. The fragment is hosted through SignedIn, and
 * SignedIn.waitUntil does the waiting.
 */
package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.notification.NotificationMessage;
import app.bridarix.com.e4e.restfulServices.E4EService;

import com.bridarix.roboto.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The tall 400x1200 dp screen leaves room for all three cards, so the RecyclerView lays out every
 * item and getChildCount can count them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class NotificationsFragmentTest {

    @Test
    public void listsNewestFirstAndMarksTheOpenedOneSeen() throws Exception {
        SignedIn.omar();
        // newInstance(-1) gives the list with no tag filter; the last test passes tag 2 instead.
        NotificationsFragment fragment = (NotificationsFragment) NotificationsFragment.newInstance(-1);
        AppCompatActivity activity = SignedIn.host(fragment);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        SignedIn.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Zoo trip", ((TextView) list.getChildAt(0).findViewById(R.id.tvCardHeader)).getText().toString());
        assertEquals("Sports day", ((TextView) list.getChildAt(2).findViewById(R.id.tvCardHeader)).getText().toString());

        // the top one is shown, so it is reported seen; the next load brings it back seen
        SignedIn.waitUntil(() -> {
            try {
                JsonArray all = App.getSecondaryService().getNotifications("7", AppConfig.accessToken).execute().body();
                return all.get(0).getAsJsonObject().getAsJsonObject("seenStatus").get("seenByStudent").getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        fragment.onRefresh();
        // Reads the fragment's private notifications list by reflection, so the reloaded seen
        // state can be checked on the data itself.
        List<NotificationMessage> shown = ReflectionHelpers.getField(fragment, "notifications");
        SignedIn.waitUntil(() -> shown.size() == 3 && shown.get(0).getSeenStatus().isSeenByStudent());
    }

    @Test
    public void aRefreshDuringALoadOrANewNotificationReloadsTheList() throws Exception {
        SignedIn.omar();
        NotificationsFragment fragment = (NotificationsFragment) NotificationsFragment.newInstance(-1);
        AppCompatActivity activity = SignedIn.host(fragment);
        // A refresh straight after hosting replaces the first load, and the list must still end
        // with all three cards.
        fragment.onRefresh(); // cancels the first load
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        SignedIn.waitUntil(() -> list.getChildCount() == 3);
        SignedIn.waitUntil(() -> true);
        assertTrue(activity.findViewById(R.id.swipe).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.hint).getVisibility());

        // a new notification during a pull reloads the list, and the pull's cancelled load leaves the spinner to it
        int[] reloads = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // Sets the spinner by hand to act as a pull, refreshes, and then sends the
        // new-notification broadcast synchronously while that load is running.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.bridarix.app.NEW_NOTIFICATION"));
        okhttp3.Dispatcher calls = E4EService.E4EServiceFactory.getHttpClient(activity).dispatcher();
        // Waits until OkHttp has no running calls, so every answer has been queued on the main
        // thread.
        while (calls.runningCallsCount() > 0) {
            Thread.sleep(5);
        }
        // Runs main-thread tasks one at a time, at most 100, until the spinner stops. The count
        // must then show exactly one reload.
        for (int i = 0; i < 100 && swipe.isRefreshing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, reloads[0]);
    }

    @Test
    public void aTagShowsOnlyItsNotifications() throws Exception {
        SignedIn.omar();
        AppCompatActivity activity = SignedIn.host(NotificationsFragment.newInstance(2));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Only one notification carries tag 2, so the list must hold a single card.
        SignedIn.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Homework for the week", ((TextView) list.getChildAt(0).findViewById(R.id.tvCardHeader)).getText().toString());
    }
}
