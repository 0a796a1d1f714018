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
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;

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
}
