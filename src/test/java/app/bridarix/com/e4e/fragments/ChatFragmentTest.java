package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.stubserver.TestSession.login;
import static app.bridarix.com.e4e.stubserver.TestSession.show;
import static app.bridarix.com.e4e.stubserver.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.database.MessageDbAdapter;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.Message;

import com.bridarix.roboto.R;
import com.google.gson.JsonArray;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Test
    public void conversationLoadsWidensOnPullSendsAndIsShownFromTheCacheOffline() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        AppConfig.pageSize = 1;
        ChatFragment chat = show(new ChatFragment());
        final ListView list = chat.getView().findViewById(R.id.list_view_messages);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("Hello Sara, this is message 3 from the school.", ((Message) list.getAdapter().getItem(0)).getMessage());

        // A pull shows ten older messages more (here the two that are left).
        SwipeRefreshLayout swipe = chat.getView().findViewById(R.id.swipe);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 12);

        EditText input = chat.getView().findViewById(R.id.inputMsg);
        input.setText("   ");
        assertFalse(chat.getView().findViewById(R.id.imgBtnSendMsg).isEnabled());
        input.setText("See you tomorrow");
        chat.getView().findViewById(R.id.imgBtnSendMsg).performClick();
        assertEquals(13, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getView(12, null, list).findViewById(R.id.userImage));
        final MessageDbAdapter db = new MessageDbAdapter(App.getAppContext()).open();
        waitFor(() -> db.queryMessages().getCount() == 13);
        JsonArray onServer = App.getPrimaryService().getMessages(4, 90, 1, AppConfig.accessToken).execute().body();
        assertEquals("See you tomorrow", onServer.get(onServer.size() - 1).getAsJsonObject().get("message").getAsString());
        assertEquals(90, onServer.get(onServer.size() - 1).getAsJsonObject().get("senderId").getAsInt());

        shadowOf((ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView offline = show(new ChatFragment()).getView().findViewById(R.id.list_view_messages);
        assertEquals(13, offline.getAdapter().getCount());
        Message first = (Message) offline.getAdapter().getItem(0);
        assertEquals(1, first.getId());
        assertFalse(first.isSentByMe());
        assertTrue(((Message) offline.getAdapter().getItem(12)).isSentByMe());
    }

    @Test
    public void aNewSessionOpeningTheCachedConversationDoesNotRepeatIt() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        AppConfig.pageSize = 2;
        final View first = show(new ChatFragment()).getView();
        waitFor(() -> !first.findViewById(R.id.swipe).isEnabled());
        int shown = ((ListView) first.findViewById(R.id.list_view_messages)).getAdapter().getCount();

        // The new session's append fetch returns the whole conversation again.
        login("sara.haddad@e4e.school", "sara-2018", 0);
        final View again = show(new ChatFragment()).getView();
        waitFor(() -> !again.findViewById(R.id.swipe).isEnabled());
        assertEquals(shown, ((ListView) again.findViewById(R.id.list_view_messages)).getAdapter().getCount());
        assertEquals(shown, new MessageDbAdapter(App.getAppContext()).open().queryMessages().getCount());
    }

    @Test
    public void aFailedSendIsNotStoredAndNotTakenForTheNextOne() throws Exception {
        login("mona.haddad@e4e.school", "mona-2018", 0);
        final ChatFragment chat = show(new ChatFragment());
        waitFor(() -> snackbar(chat).equals("No Available Messages!"));
        final MessageDbAdapter db = new MessageDbAdapter(App.getAppContext()).open();
        String token = AppConfig.accessToken;
        EditText input = chat.getView().findViewById(R.id.inputMsg);

        AppConfig.accessToken = "bearer expired";
        input.setText("Lost on the way");
        chat.getView().findViewById(R.id.imgBtnSendMsg).performClick();
        waitFor(() -> snackbar(chat).equals(chat.getString(R.string.wrong_user_pass)));
        AppConfig.accessToken = token;
        input.setText("Back again");
        chat.getView().findViewById(R.id.imgBtnSendMsg).performClick();
        waitFor(() -> db.queryMessages().getCount() == 1);
        Cursor last = db.queryMessages();
        last.moveToLast();
        assertEquals("Back again", last.getString(5));

        // A later send that the server refuses without a token is not taken for sent either.
        login("mona.haddad@e4e.school", "mona-2018", 0);
        input.setText("Refused");
        chat.getView().findViewById(R.id.imgBtnSendMsg).performClick();
        waitFor(() -> snackbar(chat).equals("The message was not sent"));
        assertEquals(1, db.queryMessages().getCount());
    }

    private static String snackbar(ChatFragment chat) {
        TextView text = chat.getActivity().findViewById(R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }
}
