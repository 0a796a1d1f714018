/*
 * Walks from the dashboard to one incident's full record and checks which page and answers it
 * shows. The test signs in, loads the dashboard and taps More on the current-incidents card, then
 * builds the history activity from the intent that tap started. Tapping the "Headache" row starts
 * a second details activity, built the same way once that intent has appeared. That record must
 * open on the pager page at index 2, with the incident answers. Page 0 must then show the
 * medication and checkup answers.
 */
package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.fragments.MedicalCareSupport.findText;
import static app.bridarix.com.e4e.fragments.MedicalCareSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import app.bridarix.com.e4e.MedicalCareDetailsActivity;

import com.bridarix.roboto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedicalCareDetailsFragmentTest {

    @Test
    public void historyRowOpensItsRecordWithMedicationCheckupAndIncidentAnswers() throws Exception {
        MedicalCareSupport.signIn();
        AppCompatActivity dashboard = MedicalCareSupport.dashboard();
        dashboard.findViewById(R.id.current_incidents_card).findViewById(R.id.btn_more).performClick();
        final AppCompatActivity history = Robolectric.buildActivity(MedicalCareDetailsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        MedicalCareSupport.tapRow(history.findViewById(R.id.history_list), "Headache", R.id.card_item);
        // The row tap goes through a network lookup on another thread, so the test polls until the
        // next activity has been started.
        waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        AppCompatActivity details = Robolectric.buildActivity(MedicalCareDetailsActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();

        ViewPager pager = details.findViewById(R.id.view_pager);
        // Index 2 is the third pager page; the incident answers are checked on it before the pager
        // is moved.
        assertEquals(2, pager.getCurrentItem());
        View root = details.findViewById(android.R.id.content);
        assertNotNull(findText(root, "What was done?"));
        assertNotNull(findText(root, "Drank water"));
        View cards = findText(root, "What was done?");
        // Climbs from the question's text view to its ancestor with id main, whose direct children
        // are the answer cards; this assumes such an ancestor exists.
        while (cards.getId() != R.id.main) {
            cards = (View) cards.getParent();
        }
        assertEquals(3, ((ViewGroup) cards).getChildCount()); // "Pain?" shares the first card
        pager.setCurrentItem(0);
        // Idles the main looper so the page change and its binding have run before the texts of
        // page 0 are searched.
        shadowOf(details.getMainLooper()).idle();
        assertNotNull(findText(root, "Vitamin C"));
        assertNotNull(findText(root, "1 Tablets"));
        assertNotNull(findText(root, "Good eyesight"));
    }
}
