/*
 * Exercises the permission-note screen against the stub server. Each test logs a user in through
 * TestSession, shows the fragment inside MainActivity and polls the main looper until the server's
 * answers are bound into the RecyclerView. It then checks both the views and the receiver entry
 * the server now holds. The tests share static AppConfig state (access token, current student), so
 * every test logs in first.
 */
package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.stubserver.TestSession.login;
import static app.bridarix.com.e4e.stubserver.TestSession.show;
import static app.bridarix.com.e4e.stubserver.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.bridarix.com.e4e.adapters.PermissionNoteAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.permissionnote.PermissionNote;
import app.bridarix.com.e4e.student.Student;

import com.bridarix.roboto.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionNoteFragmentTest {

    /** The note's receiver entry for the student, as the server now holds it. */
    private static JsonObject receiver(int student, int note) throws Exception {
        // Each call makes a fresh blocking request with the current access token and scans the
        // student's whole list for the note id, so calls inside waitFor see server-side changes as
        // they happen; it returns null when no note has that id.
        for (com.google.gson.JsonElement element : App.getPrimaryService().getPermissionNotes(Integer.toString(student), AppConfig.accessToken).execute().body()) {
            if (element.getAsJsonObject().get("id").getAsInt() == note) {
                return element.getAsJsonObject().getAsJsonObject("permissionNoteReceiver");
            }
        }
        return null;
    }

    @Test
    public void notesLoadAndTheTopNoteIsMarkedReadByTheParent() throws Exception {
        login("mona.haddad@e4e.school", "mona-2018", 0);
        final RecyclerView list = show(new PermissionNoteFragment()).getView().findViewById(R.id.my_recycler_view);
        // Two children means the list request for the first student (id 7, as receiver queries)
        // has returned and both its notes are bound.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Trip to the science museum", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Marking the note read is a separate server call made after the list shows, so this polls
        // the server rather than asserting once; only the parent flag changes, while the student
        // flag stays 0.
        waitFor(() -> "1".equals(receiver(7, 1).get("parentReadStatus").getAsString()));
        assertEquals("0", receiver(7, 1).get("studentReadStatus").getAsString());
    }

    @Test
    public void afterAFailedLoadTryAgainLoadsTheNotes() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        String token = AppConfig.accessToken;
        // The real token is kept aside and an unusable one set, so the first load fails and the
        // fragment shows its tryAgain control.
        AppConfig.accessToken = "bearer expired";
        final View view = show(new PermissionNoteFragment()).getView();
        waitFor(() -> view.findViewById(R.id.tryAgain).getVisibility() == View.VISIBLE);

        // Restoring the token before the click is what lets the retry succeed; once the two cards
        // are bound, the hint view must be gone.
        AppConfig.accessToken = token;
        view.findViewById(R.id.tryAgain).performClick();
        final RecyclerView list = view.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, view.findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void acceptingBeforeTheDeadlineIsSentAndShownButAfterItIsRefused() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        final RecyclerView list = show(new PermissionNoteFragment()).getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 2);

        // Card 0 is note 1: accepting it opens a confirmation dialog, and only its ok button sends
        // the answer.
        final View card = list.getChildAt(0);
        card.findViewById(R.id.accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // check_img3 becomes visible only once the reply is handled, and accept is then disabled;
        // the server's studentStatus for note 1 reads 2 afterwards.
        waitFor(() -> card.findViewById(R.id.check_img3).getVisibility() == View.VISIBLE);
        assertFalse(card.findViewById(R.id.accept).isEnabled());
        assertEquals("2", receiver(9, 1).get("studentStatus").getAsString());

        // Card 1 is note 2, whose deadline has passed: reject shows the deadline-reached dialog
        // instead of sending, so its studentStatus on the server stays 1.
        list.getChildAt(1).findViewById(R.id.reject).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(list.getContext().getString(R.string.permission_note_deadline_reached_title),
                ((TextView) refused.findViewById(R.id.textView1)).getText().toString());
        assertEquals("1", receiver(9, 2).get("studentStatus").getAsString());
    }

    @Test
    public void aReloadWithNoNotesTakesTheShownCardsAway() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        final PermissionNoteFragment fragment = show(new PermissionNoteFragment());
        final RecyclerView list = fragment.getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 2);

        // Switching to student 10, who has no notes, and refreshing loads an empty list; the hint
        // must appear and the two cards bound before must be removed, not left on screen.
        AppConfig.currentStudent = new Gson().fromJson("{\"id\": 10, \"name\": \"Nour Haddad\"}", Student.class);
        fragment.onRefresh();
        waitFor(() -> fragment.getView().findViewById(R.id.hint).getVisibility() == View.VISIBLE);
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void aCardReusedForANoteWithoutTitleStartOrPriceShowsNoneOfTheNoteBefore() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        // A real note for student 9 and a copy without title, startDate and price, so Gson leaves
        // those three fields null in the second model.
        JsonObject note = App.getPrimaryService().getPermissionNotes("9", AppConfig.accessToken).execute().body().get(0).getAsJsonObject();
        JsonObject bare = note.deepCopy();
        bare.remove("title");
        bare.remove("startDate");
        bare.remove("price");
        Gson gson = new Gson();
        RecyclerView list = show(new PermissionNoteFragment()).getView().findViewById(R.id.my_recycler_view);
        PermissionNoteAdapter adapter = new PermissionNoteAdapter(Arrays.asList(gson.fromJson(note, PermissionNote.class),
                gson.fromJson(bare, PermissionNote.class)), list.getContext(), (Activity) list.getContext());
        // One holder is created and bound twice, as RecyclerView does when it recycles a card; the
        // second bind must overwrite the text the first set, leaving all three fields empty.
        PermissionNoteAdapter.PermissionNoteViewHolder card = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        assertEquals("", card.titleText.getText().toString());
        assertEquals("", card.dateText.getText().toString());
        assertEquals("", card.priceText.getText().toString());
    }
}
