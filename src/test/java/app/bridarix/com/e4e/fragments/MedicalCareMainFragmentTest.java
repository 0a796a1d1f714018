/*
 * Checks the medical-care dashboard against the signed-in account's records. The first test reads
 * today's cards and the mood face, then opens the incident history through More. It checks that
 * this history still binds its own rows after the medication history is opened too. The second
 * test makes refresh and lookup requests fail with a bad access token. The error texts must show,
 * and the swipe refresh must stop spinning and stay enabled.
 */
package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.fragments.MedicalCareSupport.findText;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.schoolDay;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import app.bridarix.com.e4e.MedicalCareDetailsActivity;
import app.bridarix.com.e4e.config.AppConfig;

import com.bridarix.roboto.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedicalCareMainFragmentTest {

    /**
     * Signs in again before each test, because both tests read and change the shared static
     * AppConfig session.
     */
    @Before
    public void signIn() throws Exception {
        MedicalCareSupport.signIn();
    }

    @Test
    public void dashboardShowsTodayInItsCardsWithTheMoodAndMoreOpensTheHistory() throws Exception {
        AppCompatActivity activity = MedicalCareSupport.dashboard();
        View root = activity.findViewById(android.R.id.content);

        View incidents = root.findViewById(R.id.current_incidents_card);
        assertNotNull(findText(root.findViewById(R.id.doctor_checkups_card), "Daily checkup"));
        View needed = root.findViewById(R.id.needed_medications_card);
        // On school days the needed card must list the 08:00 and 14:30 doses, and on other days it
        // must show only the empty message; both checks follow schoolDay.
        assertEquals(schoolDay(), findText(needed, "08:00") != null && findText(needed, "14:30") != null);
        assertEquals(!schoolDay(), findText(needed, "No medications needed today") != null);
        ImageButton face = root.findViewById(R.id.fab_app_bar);
        // Checks which drawable resource the mood button was created from, since the image itself
        // cannot be compared.
        assertEquals(R.drawable.sad_face, shadowOf(face.getDrawable()).getCreatedFromResId());

        incidents.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        // The incident card's More asks for view_id 2; the history activity built from that intent
        // must list the "Headache" incident.
        assertEquals(2, more.getIntExtra("view_id", 0));
        AppCompatActivity history = Robolectric.buildActivity(MedicalCareDetailsActivity.class, more).setup().get();
        assertNotNull(findText(history.findViewById(R.id.history_list), "Headache"));

        // with the medication history open too, the incident history still binds its own rows
        needed.findViewById(R.id.btn_more).performClick();
        // Builds the medication history from the second More intent but keeps no reference to it;
        // only its effect on the open incident history matters.
        Robolectric.buildActivity(MedicalCareDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        RecyclerView list = history.findViewById(R.id.history_list);
        list.getAdapter().notifyDataSetChanged();
        // A rebind is forced and then a second of looper time passes, so any delayed work the
        // other history queued runs before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(findText(list, "Headache"));
    }

    @Test
    public void failedRequestsAreShownAndLeaveTheDashboardUsable() throws Exception {
        AppCompatActivity activity = MedicalCareSupport.dashboard();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
        // A bad token makes the server refuse the refresh, which must show the network error, stop
        // the spinner and leave pull-to-refresh enabled.
        AppConfig.accessToken = "bearer expired";
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefresh();
        waitFor(() -> findText(activity.findViewById(android.R.id.content), activity.getString(R.string.error_network)) != null);
        assertFalse(swipe.isRefreshing());
        assertTrue(swipe.isEnabled());

        activity.findViewById(R.id.btn_add_medication).performClick(); // its lookups answer with an error status
        waitFor(() -> findText(activity.findViewById(android.R.id.content), activity.getString(R.string.error_something_wrong)) != null);
    }
}
