/*
 * Shows one chat conversation for AppConfig.currentStudent. On resume it reads cached rows from
 * the local database into the message list, then asks the primary service for messages through a
 * Retrofit call. The JSON reply is parsed, trimmed to the newest AppConfig.pageSize * 10 messages,
 * stored and appended to the list that ChatMessageAdapter displays. Sending starts SendMessageTask
 * and shows the typed message at once, queuing it in pendingMessages until the task's result
 * decides whether it is stored. A local broadcast triggers an append fetch, and a swipe raises
 * pageSize and reloads the whole list; loadCachedMessages relies on the views and dbHelper set up
 * in onCreateView.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.bridarix.com.e4e.adapters.ChatMessageAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.database.MessageDbAdapter;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.Message;
import app.bridarix.com.e4e.service.ChatHeadService;
import app.bridarix.com.e4e.tasks.BaseTask;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.utils.AppUtils;

import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.google.gson.JsonArray;

import logging.util.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private ImageButton sendButton;
    private EditText messageInput;
    /**
     * List shown by the adapter. Sends and fetch callbacks append to it, a replace fetch clears
     * it, and loadCachedMessages swaps in a new list together with a new adapter.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Messages shown locally but not yet confirmed, oldest first; SendMessageTask.onPostExecute
     * takes from the front.
     */
    private List<Message> pendingMessages = new ArrayList<>();
    private ChatMessageAdapter messageAdapter;
    private ListView messageList;
    private View rootView;
    private BroadcastReceiver messageReceiver;
    private Button retryButton;
    private TextView errorText, noResultsText;
    private MessageDbAdapter dbHelper;
    private Activity activity;
    private SendMessageTask sendTask;
    /**
     * The most recent fetch call. Each fetchMessages call overwrites it, so only that call can be
     * cancelled later.
     */
    Call<JsonArray> request;
    /**
     * Written by SendMessageTask.runRequest from the send response and checked in onPostExecute to
     * decide whether the message is stored.
     */
    private String authToken;
    private int currentPage = 1;
    private boolean isLoading = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.activity = getActivity();

        // Keeps the soft keyboard hidden when the chat opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // ChatHeadService is stopped while the chat screen itself is shown.
        getActivity().stopService(new Intent(getActivity(), ChatHeadService.class));

        // An exception in this block is only printed; the listener setup after it dereferences
        // these views, so it depends on the block completing.
        try {
            rootView = inflater.inflate(R.layout.fragment_chat_main, container, false);

            ButterKnife.bind(this, rootView);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

            refreshLayout.setEnabled(true);

            refreshLayout.setColorSchemeResources(R.color.primaryColor);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Each pull grows the kept window by ten messages: with pageSize 1 a pull sets
                    // it to 2, and the replace fetch that follows keeps the newest 20. pageSize is
                    // static in AppConfig, so the growth outlasts this fragment.
                    AppConfig.pageSize++;
                    // Mode 4 is the replace mode of fetchMessages: it shows the spinner, clears
                    // the list and the cache, then reloads.
                    fetchMessages(4);
                    if (AppConfig.pageSize > 1) {
                        // Once more than one page is kept, the list is moved to its top, where the
                        // older messages appear.
                        messageList.setSelectionAfterHeaderView();
                    }
                }
            });


            sendButton = (ImageButton) rootView.findViewById(R.id.imgBtnSendMsg);
            messageInput = (EditText) rootView.findViewById(R.id.inputMsg);
            messageList = (ListView) rootView.findViewById(R.id.list_view_messages);
            retryButton = (Button) rootView.findViewById(R.id.btnRetryloading);
            errorText = (TextView) rootView.findViewById(R.id.tvErrorLoading);
            noResultsText = (TextView) rootView.findViewById(R.id.tvNoResults);
            messageAdapter = new ChatMessageAdapter(messages, activity);
        } catch(Exception e) { e.printStackTrace(); }

        messageList.setAdapter(messageAdapter);
        // Sets the starting enabled state before the watcher exists, so an empty field opens with
        // a disabled button.
        updateSendButton(messageInput.getText().toString());

        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so the button follows the current text.
                updateSendButton(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline, nothing is sent or queued; only the error snackbar appears.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // The text is read here and again for the local message before the field is
                    // cleared, so the task and the shown message carry the same text.
                    sendTask = new SendMessageTask(getActivity(), messageInput.getText().toString());
                    sendTask.execute();
                    Message message = new Message("Sam", messageInput.getText().toString(), true);
                    // Sender id and send time come from the current student and the clock; the
                    // time is the millisecond epoch as a string.
                    message.setSenderId(AppConfig.currentStudent.getUserId());
                    message.setDateTimeSent(Long.toString(System.currentTimeMillis()));
                    messages.add(message);
                    // Queued so the task's onPostExecute can store this message once the server
                    // has accepted it.
                    pendingMessages.add(message);
                    messageAdapter.notifyDataSetChanged();
                    messageInput.setText("");
                    // Scrolls to the message just added, the last row.
                    messageList.setSelection(messages.size() - 1);

                } else {
                    SnackbarHelper.showSnackbarWithAction(activity.getResources().getString(R.string.chat_error_mssg), activity, null, null);
                }
            }
        });

        // Copy the bundled database out of the assets when it is not installed yet
        try {
            // Builds the same path that getDatabasePath returns, from its parent folder plus the
            // file name.
            String databasePath = getActivity().getDatabasePath("e4e_education").getParent();

            databasePath += "/e4e_education";

            if (!getActivity().getDatabasePath("e4e_education").exists()) {
                InputStream ins = getActivity().getBaseContext().getAssets().open("e4e_education");
                FileOutputStream fos = new FileOutputStream(databasePath);
                AppUtils.copyStream(ins, fos);
            }
        } catch (FileNotFoundException e) {
            // A failed copy is only printed; the view is still set up and returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Created after the copy and before returning, because onResume reads the cache through
        // it.
        dbHelper = new MessageDbAdapter(getActivity());
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once per fragment instance; onStart registers this same object each time.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshMessages();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and unregistered in onPause(), which keeps each registration paired. Every
        // broadcast triggers a fetch that appends, but only when the network is available.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter("com.bridarix.app.NEW_MESSAGE"));
    }


    @Override
    public void onResume() {
        super.onResume();

        // AppConfig.chatVisible is true from onResume() until onPause() or onDestroy() sets it back
        // to false.
        AppConfig.chatVisible = true;

        // Online with cached rows, the cache is shown at once and an append fetch adds only ids
        // not yet shown. Online with an empty cache, a replace fetch runs with the spinner.
        // Offline, only the cache is read, and an empty one leaves the error and retry views
        // visible.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            if (loadCachedMessages()) {
                hideErrorViews();
                fetchMessages(2);
            } else {
                fetchMessages(4);
            }
        } else {
            loadCachedMessages();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppConfig.chatVisible = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {

        if (sendButton != null) {
            sendButton = null;
        }

        if (messageInput != null) {
            messageInput = null;
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
            refreshLayout = null;
        }

        if (messages != null) {
            messages = null;
        }

        if (pendingMessages != null) {
            pendingMessages = null;
        }

        if (messageAdapter != null) {
            messageAdapter = null;
        }

        if (messageList != null) {
            messageList = null;
        }

        if (authToken != null) {
            authToken = null;
        }

        if (rootView != null) {
            rootView = null;
        }

        if (messageReceiver != null) {
            messageReceiver = null;
        }

        if (retryButton != null) {
            retryButton = null;
        }

        if (errorText != null) {
            errorText = null;
        }

        if (noResultsText != null) {
            noResultsText = null;
        }

        if (dbHelper != null) {
            dbHelper = null;
        }

        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }

        if (request != null) {
            request.cancel();
            request = null;
        }

        // Finds request already null after the block above, so it has nothing left to cancel here.
        cancelRequest();

        this.activity = null;

        SnackbarHelper.dismissSnackbar();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AppConfig.chatVisible = false;
        super.onDestroy();
    }

    private void refreshMessages() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            fetchMessages(2);
        }
    }

    /**
     * Reads every cached row into a new list: columns 1 to 6 go to the Message constructor and
     * column 6, the sender id, is compared with the current student to set the own-message flag.
     * Returns true when there was at least one row. With no rows it shows the error and retry
     * views, keeps the current list and returns false. The database is closed on both paths.
     */
    private boolean loadCachedMessages() {

        dbHelper.open();
        Cursor cursor = dbHelper.queryMessages();

        if (cursor.getCount() > 0) {

            messages = new ArrayList<>();

            if (cursor.moveToFirst()) {

                do {
                    Message message = new Message(cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5), cursor.getInt(6));

                    if (cursor.getInt(6) == AppConfig.currentStudent.getUserId()) {
                        message.setSelf(true);
                    } else {
                        message.setSelf(false);
                    }
                    messages.add(message);

                } while (cursor.moveToNext());

            }

            // A new adapter is needed because the field now points at a new list; the previous
            // adapter still holds the old one.
            messageAdapter = new ChatMessageAdapter(messages, getActivity());
            messageList.setAdapter(messageAdapter);
        } else {

            errorText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            dbHelper.close();
            return false;
        }

        dbHelper.close();
        return true;
    }

    /**
     * The append and the notify run together on the UI thread, so the adapter never sees the list
     * change without being told.
     */
    private void addMessageToList(final Message message) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.add(message);
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Empties the cache before a replace fetch stores its rows; returns what the adapter's delete
     * reports.
     */
    boolean deleteCachedMessages() {
        dbHelper.open();
        boolean result = dbHelper.deleteAllMessages();
        dbHelper.close();
        return result;
    }

    /**
     * Opens and closes the database for each insert; the row holds the id, the three timestamps,
     * the text and the sender id.
     */
    void saveMessage(Message m) {
        dbHelper.open();
        dbHelper.insertMessage(m.getId(), m.getDateTimeSent(), m.getDateTimeReceived(),
                m.getDateTimeRead(), m.getMessage(), m.getSenderId());
        dbHelper.close();
    }

    /**
     * Builds messages in array order. A JSONException, such as a missing key or a wrong type,
     * stops the loop and returns the messages parsed before it; the result is never null because
     * the list exists before parsing starts. The local list hides the field of the same name.
     */
    private List<Message> parseMessages(String json) {
        JSONArray jsonArray;
        List<Message> messages = null;
        try {

            messages = new ArrayList<>();
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jo = jsonArray.getJSONObject(i);

                int id = jo.getInt("id");
                int senderId = jo.getInt("senderId");
                String m = jo.getString("message");
                String timeSent = jo.getString("dateTimeSent");
                String timeReceived = jo.getString("dateTimeRecieved");
                String timeRead = jo.getString("dateTimeRead");
                Message message = new Message();
                message.setId(id);
                message.setMessage(m);
                message.setSenderId(senderId);
                message.setDateTimeSent(timeSent);
                message.setDateTimeReceived(timeReceived);
                message.setDateTimeRead(timeRead);

                // Own messages are those whose sender id equals the current student's id.
                if (senderId == AppConfig.currentStudent.getUserId()) {
                    message.setSelf(true);
                } else {
                    message.setSelf(false);
                }

                messages.add(message);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Disables the button and swaps its background when StringUtils judges the text blank or
     * empty, otherwise enables it with the normal background.
     */
    private void updateSendButton(String s) {

        if (StringUtils.isBlank(s) || StringUtils.isEmpty(s)) {
            sendButton.setEnabled(false);
            sendButton.setBackground(getResources().getDrawable(R.drawable.fab_disabled_background));
        } else {
            sendButton.setEnabled(true);
            sendButton.setBackground(getResources().getDrawable(R.drawable.fab_background));
        }
    }

    @Override
    public void onDetach() {

        // Repeats the cancellation done in onDestroyView; each step is skipped when the field is
        // already null.
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }

        if (request != null) {
            request.cancel();
            request = null;
        }

        super.onDetach();
    }

    /**
     * Loads messages from the primary service. Mode 4 replaces: it shows the spinner, clears the
     * shown list and the cache, and scrolls to the top when more than one page is kept. Any other
     * mode appends, skipping ids already shown. Both modes keep only the newest pageSize * 10
     * messages of the reply and store each new one before showing it.
     */
    private void fetchMessages(final int operationId) {

        // Overwrites any earlier call held in request.
        request = App.getPrimaryService().getMessages(operationId, AppConfig.currentStudent.getUserId(), AppConfig.currentStudent.getSchoolId(), AppConfig.accessToken);

        if (operationId == 4) {
            refreshLayout.setEnabled(true);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }

        // Any earlier error or empty-state views are hidden before each fetch.
        hideErrorViews();

        request.enqueue(new Callback<JsonArray>() {

            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                if (response.isSuccessful()) {

                    Logger.debug("getMessagesService success!");

                    refreshLayout.setRefreshing(false);

                    // parseMessages never returns null, so the size check below always has a list
                    // to read.
                    List<Message> messages = parseMessages(response.body().toString());

                    if (messages.size() > 0) {
                        if (operationId == 4) {
                            ChatFragment.this.messages.clear();
                            // Clearing first means the duplicate check below finds nothing, so
                            // every kept message is stored and shown again.
                            deleteCachedMessages();
                        }

                        // Only the newest pageSize * 10 messages are shown
                        int totalCount = messages.size();
                        if (messages.size() > (AppConfig.pageSize * 10)) {
                            // Example: 35 messages with pageSize 2 keep the last 20, indexes 15 to
                            // 34.
                            messages = messages.subList(messages.size() - (AppConfig.pageSize * 10), messages.size());
                        }

                        errorText.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);

                        for (Message m : messages) {
                            // Each message is stored and then appended. An append fetch skips a
                            // message it returns that is already shown (same id).
                            boolean shown = false;
                            for (Message old : ChatFragment.this.messages) {
                                shown = shown || old.getId() == m.getId();
                            }
                            if (shown) {
                                continue;
                            }
                            saveMessage(m);
                            addMessageToList(m);
                        }

                        if (AppConfig.pageSize > 1 && operationId == 4) {
                            messageList.post(new Runnable() {
                                @Override
                                public void run() {
                                    messageList.setSelection(0);
                                }
                            });
                        }

                        // The swipe stays enabled only when the reply was trimmed, meaning older
                        // messages remain: 35 returned and 20 kept leaves it on, 12 returned with
                        // room for 20 turns it off.
                        refreshLayout.setEnabled(messages.size() != totalCount);

                        if (operationId == 4) {
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        // An empty reply is only reported when nothing is shown; a non-empty list
                        // is left as it is.
                        if (ChatFragment.this.messages.size() == 0) {
                            refreshLayout.setRefreshing(false);
                            showNoMessagesSnackbar();
                        }
                    }

                } else {
                    Logger.error("ERROR: getMessagesService, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));

                    // Only a 404 gets a snackbar, the inactive or deleted account message; other
                    // error codes are only logged.
                    if (response.code() == 404) {
                        SnackbarHelper.showSnackbar(activity.getResources()
                                .getString(R.string.inactive_deleted_account_error_mssg), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Logger.error("ERROR: getMessagesService, error mssg: " + ((t != null) ? t.getMessage() : ""));
                if (t != null) {
                    Logger.exception(t);

                    // Cancelling the call in onDestroyView() still ends up here. By then refreshLayout has
                    // been set to null, hence the check.
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                        SnackbarHelper.showSnackbar("No Internet Connection", activity);
                    }
                }
            }

        });
    }

    private void showNoMessagesSnackbar() {

        // Skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            SnackbarHelper.showSnackbar("No Available Messages!", getActivity());
        }
    }

    private void hideErrorViews() {
        noResultsText.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    private void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /**
     * Posts the typed text in the background to AppConfig.chatAuthUrl with operationId=2, keeps
     * the token read from the reply in the fragment's authToken, and in onPostExecute either shows
     * an error or stores the oldest pending message.
     */
    class SendMessageTask extends BaseTask {

        Context context;
        String message;


        public SendMessageTask(Context context, String message) {
            super(context);
            this.context = context;
            this.message = message;

        }

        @Override
        protected Object doInBackground(Void... params) {
            return runRequest(params);
        }

        @Override
        protected Object runRequest(Void... params) {
            super.runRequest(params);

            // A null response is passed on as the result and ends in onPostExecute's chat error
            // branch.
            HttpResponse response = NetworkUtils.postRequest(AppConfig.chatAuthUrl + "?operationId=2", message);

            authToken = NetworkUtils.readAuthToken(response, null);

            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Every finished send takes its own message, the oldest queued one, off the queue.
            Message sent = pendingMessages.isEmpty() ? null : pendingMessages.remove(0);
            if (result != null) {
                HttpResponse resp = (HttpResponse) result;

                // A 401 status shows the credentials error. Without a token in this response, the
                // text of the ERR response header is shown. Only after both checks does the sent
                // message get stored.
                if (401 == resp.getStatusLine().getStatusCode()) {
                    SnackbarHelper.showSnackbar(activity.getResources()
                            .getString(R.string.wrong_user_pass), activity);
                } else if (authToken == null) {
                    SnackbarHelper.showSnackbar(NetworkUtils.headersToMap(resp.getAllHeaders()).get("ERR"), activity);
                } else if (sent != null) {
                    saveMessage(sent);
                }
            } else {
                // With no response at all the chat error snackbar is shown; the pending message
                // has already been taken off the queue and is not stored.
                SnackbarHelper.showSnackbarWithAction(activity.getResources()
                        .getString(R.string.chat_error_mssg), activity, null, null);
            }
        }
    }
}
