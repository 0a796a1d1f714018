/*
 * Shows the current student's notifications in a list, optionally filtered by a tag, and marks
 * items as seen while the user scrolls. loadNotifications starts each fetch; it is called on the
 * first view creation, by the try-again button, by pull-to-refresh and by a local broadcast. Each
 * new fetch cancels the one still running. A successful reply refills the list that the adapter
 * was built with and sets a download-or-open label on each attachment. A scroll reports the first
 * visible item as seen, on behalf of the parent or the student.
 */
package app.bridarix.com.e4e.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.bridarix.com.e4e.adapters.NotificationAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.notification.AttachmentItem;
import app.bridarix.com.e4e.notification.NotificationMessage;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import com.bridarix.roboto.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.util.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be created through newInstance, because onCreate reads the tag id from the arguments Bundle
 * without a null check.
 */
public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private LayoutInflater inflater;
    private View rootView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private FragmentManager fragmentManager;
    /**
     * True from the start of a fetch until its reply, so the try-again button cannot start a
     * second load while one is pending.
     */
    private boolean loading;
    private BroadcastReceiver receiver;
    private List<NotificationMessage> notifications;
    /**
     * Holds the fetch in flight, so that a newer load or onDestroyView can cancel it.
     */
    private Call<JsonArray> notificationsCall;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds only the most recent seen-by request; onDestroyView cancels that one.
     */
    private Call<JsonObject> seenByCall;
    private Button floatingButton;
    private TextView hintView;
    private Button tryAgainButton;
    /**
     * First visible adapter position, updated on every scroll; it stays -1 until the first scroll.
     * A value above 0 lets a broadcast-triggered reload show the scroll-to-top button.
     */
    private int lastVisiblePosition = -1;
    /**
     * The values -1 and -2 select the unfiltered endpoint in loadNotifications; any other value is
     * sent as a tag filter.
     */
    private int notificationTagId;

    private Resources resources;

    /**
     * Set after the first non-empty reply. Before that, errors show the hint and retry button;
     * after it, errors show a snackbar and keep pull-to-refresh enabled.
     */
    private boolean hasLoadedOnce;

    boolean active = false;

    public NotificationsFragment() {

    }

    /**
     * The id goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static Fragment newInstance(int notificationTagId) {
        Bundle args = new Bundle();
        args.putInt("notification_tag_id", notificationTagId);
        Fragment fragment = new NotificationsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationTagId = getArguments().getInt("notification_tag_id");
        notifications = new ArrayList<>();

        fragmentManager = getFragmentManager();
        // Applied before any view is inflated, so the layout is built with the chosen language.
        LangUtils.applyLanguage(getActivity());
        inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured here and used by updateDownloadStatus, which sets the download label only once
        // this is non-null.
        resources = getActivity().getResources();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_notification_main, container, false);

        hintView = (TextView) rootView.findViewById(R.id.hint);
        tryAgainButton = (Button) rootView.findViewById(R.id.tryAgain);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while a fetch is pending. Otherwise it hides the hint and retries with
                // the spinner shown.
                if (!loading) {
                    hintView.setVisibility(View.GONE);
                    tryAgainButton.setVisibility(View.GONE);
                    loadNotifications(true, false, notificationTagId);
                }
            }
        });
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.primaryColor);
        // Stays off until a load starts. loadNotifications enables it, and a failure before any
        // successful load turns it off again.
        swipeRefresh.setEnabled(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        notifications = new ArrayList<>();
        // The adapter gets this exact list object, and loadNotifications clears and refills it in
        // place before calling notifyDataSetChanged.
        adapter = new NotificationAdapter(notifications, fragmentManager, getActivity());
        recyclerView.setAdapter(adapter);
        // Runs before the first loadNotifications below, which builds its request from
        // AppConfig.currentStudent.
        AppUtils.loadCurrentStudent(getActivity());
        // Floating button to scroll to top
        floatingButton = (Button) rootView.findViewById(R.id.floating_button);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // A new notification reloads the list and offers the scroll-to-top button.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // No spinner, but the floating button may appear if the user is scrolled away from
                // the top when the reply arrives.
                loadNotifications(false, true, notificationTagId);
            }
        };
        // The first load shows the refresh spinner, because swipeRefresh was just created and is
        // non-null.
        loadNotifications(true, false, notificationTagId);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This registration is balanced by the unregister call in onPause().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.bridarix.app.NEW_NOTIFICATION"));
        // The receiver used above was created in onCreateView, which runs before onStart, so it is
        // non-null here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Reads the adapter position of the first attached child. Any exception from
                    // this or from markSeen is logged below and dropped, so scrolling keeps
                    // working.
                    int currentFirstVisible = layoutManager.getPosition(layoutManager.getChildAt(0));
                    lastVisiblePosition = currentFirstVisible;
                    // Reaching the top hides the scroll-to-top button. Example: the button was
                    // shown at position 5, and a tap scrolls to 0, so it is hidden here.
                    if (currentFirstVisible == 0) {
                        if (floatingButton != null && floatingButton.getVisibility() == View.VISIBLE) {
                            floatingButton.setVisibility(View.GONE);
                        }
                    }
                    // Called on every scroll event. markSeen sends a request only while the item's
                    // local seen flag is still false.
                    markSeen(lastVisiblePosition);
                } catch (Exception ex) {
                    Logger.debug("Exception", ex.toString());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared AppConfig flag on every resume of this fragment.
        AppConfig.cameraEnabled = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancelling makes Retrofit deliver onFailure with isCanceled() true, and those branches
        // skip the UI updates.
        if (notificationsCall != null) {
            notificationsCall.cancel();
            notificationsCall = null;
        }
        if (seenByCall != null) {
            seenByCall.cancel();
            seenByCall = null;
        }
        // Drops the references to views and data that belong to the destroyed view hierarchy.
        rootView = null;
        receiver = null;
        swipeRefresh = null;
        floatingButton = null;
        notifications = null;
        fragmentManager = null;
        recyclerView = null;
        adapter = null;
        layoutManager = null;
        SnackbarHelper.dismissSnackbar();
        super.onDestroyView();
    }

    /**
     * The position indexes the notifications list directly. An out-of-range value throws, which
     * the scroll listener catches.
     */
    public void markSeen(int currentFirstVisible) {
        JsonObject notificationObject = new JsonObject();
        notificationObject.addProperty("deviceType", Build.BRAND + " " + Build.MODEL);
        notificationObject.addProperty("macAddress", AppConfig.macAddress);
        notificationObject.addProperty("openWhere", "list");
        SharedPreferences appPreferences = AppUtils.getAppPreferences(getActivity());
        // A stored parentId other than -1 means a parent is using the app, so the parent's seen
        // flag is checked. Otherwise the student's seen flag is checked.
        if (appPreferences.getInt("parentId", -1) != -1) {
            if (notifications.get(currentFirstVisible).getSeenStatus() != null && !notifications.get(currentFirstVisible).getSeenStatus().isSeenByParent()) {
                int parentId = appPreferences.getInt("parentId", -1);
                String parentName = appPreferences.getString("UserParentName", "");
                if (parentId != -1) {
                    // The local flag is set before the request is sent, so later scrolls over the
                    // same item send nothing, even if the request fails.
                    notifications.get(currentFirstVisible).getSeenStatus().setSeenByParent(true);
                    notificationObject.addProperty("type", "Parent");
                    notificationObject.addProperty("name", parentName);
                    notificationObject.addProperty("id", Integer.toString(parentId));
                    markSeenByService(currentFirstVisible, notificationObject, "Parent");
                }
            }
        } else {
            if (notifications.get(currentFirstVisible).getSeenStatus() != null && !notifications.get(currentFirstVisible).getSeenStatus().isSeenByStudent()) {
                notifications.get(currentFirstVisible).getSeenStatus().setSeenByStudent(true);
                notificationObject.addProperty("type", "Student");
                // The student name and id come from AppConfig.currentStudent, which must already
                // be loaded.
                notificationObject.addProperty("name", AppConfig.currentStudent.getName());
                notificationObject.addProperty("id", Integer.toString(AppConfig.currentStudent.getId()));
                markSeenByService(currentFirstVisible, notificationObject, "Student");
            }
        }
    }

    /**
     * Posts the JSON body for the notification at the given position. The path uses the
     * notification id and the current student id, and the access token is sent along.
     */
    public void markSeenByService(final int currentFirstVisible, JsonObject notificationObj, final String type) {
        seenByCall = App.getSecondaryService().getNotificationsSeenBy(Integer.toString(notifications.get(currentFirstVisible).getId()), Integer.toString(AppConfig.currentStudent.getId()), "application/json", notificationObj, AppConfig.accessToken);
        seenByCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.raw().cacheResponse() != null) {
                    Logger.debug("RESPONSE FROM CACHE: seenByService");
                }
                if (response.raw().networkResponse() != null) {
                    Logger.debug("RESPONSE FROM SERVER: seenByService");
                }
                // The outcome is only logged. Nothing in the list or the local seen flags changes
                // on failure.
                if (response.isSuccessful()) {
                    Logger.info("seenByService success!");
                } else {
                    Logger.error("ERROR: seenByService, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.error("ERROR: seenByService, error mssg: " + (t != null ? t.getMessage() : ""));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh()
    {
        // The swipe gesture shows its own spinner, so no spinner is requested here, and no
        // floating button is offered.
        loadNotifications(false, false, notificationTagId);
    }

    /**
     * The showSwipeRefresh flag starts the spinner itself. The showFloatingButton flag lets a
     * successful reply reveal the scroll-to-top button when lastVisiblePosition is above 0.
     */
    public void loadNotifications(boolean showSwipeRefresh, final boolean showFloatingButton, int notificationTagId) {
        if (notificationsCall != null) {
            // Cancel old call
            notificationsCall.cancel();
        }

        if (swipeRefresh != null) {
            // Enabled at every load start, which undoes a disable left by an earlier failure.
            swipeRefresh.setEnabled(true);
            if (showSwipeRefresh) {
                swipeRefresh.setRefreshing(true);
            }
        }

        loading = true;

        // The token is re-read from preferences on each load, and the seen-by request reuses it.
        AppConfig.accessToken = AppUtils.getAppPreferences(getActivity()).getString("OAUTH", null);


        if (notificationTagId != -1 && notificationTagId != -2) {
            notificationsCall = App.getSecondaryService().getNotificationsWithTag(String.valueOf(AppConfig.currentStudent.getId()), String.valueOf(notificationTagId), AppConfig.accessToken);
        } else {
            notificationsCall = App.getSecondaryService().getNotifications(String.valueOf(AppConfig.currentStudent.getId()), AppConfig.accessToken);
        }
        notificationsCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.raw().cacheResponse() != null) {
                    Logger.debug("RESPONSE FROM CACHE: getNotifications");
                }
                if (response.raw().networkResponse() != null) {
                    Logger.debug("RESPONSE FROM SERVER: getNotifications");
                }
                loading = false;
                if (response.isSuccessful()) {
                    Logger.info("getNotifications success!");
                    JsonArray body = response.body();
                    if (body != null) {
                        // Cleared in place when the list exists, so the adapter's list receives
                        // the new items.
                        if (notifications != null)
                            notifications.clear();
                        else
                            notifications = new ArrayList<>();

                        for (int i = 0; i < body.size(); i++) {
                            // Each JSON element is mapped separately to NotificationMessage,
                            // keeping the server's order.
                            NotificationMessage notificationMessage = new Gson().fromJson(body.get(i), NotificationMessage.class);
                            notifications.add(notificationMessage);
                        }
                        // Must run before notifyDataSetChanged, so the rows bind with their
                        // attachment labels already set.
                        updateDownloadStatus();
                        adapter.notifyDataSetChanged();

                        // An empty reply counts as nothing to show: the hint and retry button
                        // appear, and hasLoadedOnce is left unchanged.
                        if (notifications.size() == 0) {
                            hintView.setVisibility(View.VISIBLE);
                            tryAgainButton.setVisibility(View.VISIBLE);
                        } else {
                            hintView.setVisibility(View.GONE);
                            tryAgainButton.setVisibility(View.GONE);
                            hasLoadedOnce = true;
                        }
                        if (showFloatingButton) {
                            // Example: the user is at position 3 when a broadcast reload finishes,
                            // so the button appears. At position 0 it stays hidden.
                            if (floatingButton != null && lastVisiblePosition > 0) {
                                floatingButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // A non-2xx reply without an error body changes no views; it only stops the
                    // spinner below.
                    if (response.errorBody() != null) {
                        Logger.error("ERROR: getNotifications, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                        if (swipeRefresh != null) {
                            swipeRefresh.setEnabled(false);
                        }
                        // A body whose text equals the cancellation exception's name is treated as
                        // a cancelled call and not reported to the user.
                        if (!response.errorBody().toString().equals("java.util.concurrent.CancellationException")) {
                            if (!hasLoadedOnce) {
                                // Show hint
                                hintView.setVisibility(View.VISIBLE);
                                tryAgainButton.setVisibility(View.VISIBLE);
                            } else {
                                if (getActivity() != null) {
                                    SnackbarHelper.showSnackbar("Failed to load Notifications", getActivity());
                                }
                                if (swipeRefresh != null) {
                                    swipeRefresh.setEnabled(true);
                                }
                            }
                        }
                    }
                }
                // Every reply, successful or not, stops the spinner.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // A call cancelled by a newer load leaves loading and the spinner to the newer one.
                if (!call.isCanceled()) {
                    loading = false;
                }
                Logger.error("ERROR: getNotifications, error mssg: " + (t != null ? t.getMessage() : ""));
                // A call cancelled by a newer load is not reported: the newer one answers.
                if (t != null && !call.isCanceled()) {
                    if (swipeRefresh != null) {
                        swipeRefresh.setEnabled(false);
                    }
                    // A failure whose message is the cancellation exception's name is not shown to
                    // the user.
                    if (!"java.util.concurrent.CancellationException".equals(t.getMessage())) {
                        if (!hasLoadedOnce) {
                            // Show hint
                            hintView.setVisibility(View.VISIBLE);
                            tryAgainButton.setVisibility(View.VISIBLE);
                            if (swipeRefresh != null) {
                                swipeRefresh.setRefreshing(false);
                            }
                        } else {
                            if (getActivity() != null) {
                                SnackbarHelper.showSnackbar("Failed to load Notifications", getActivity());
                            }
                            if (swipeRefresh != null) {
                                swipeRefresh.setEnabled(true);
                            }
                        }
                    }
                }
                // A cancelled call leaves the spinner running, because the newer load that
                // cancelled it will stop it.
                if (swipeRefresh != null && !call.isCanceled()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    // Labels each attachment with "download" or "open" depending on whether its file is already stored locally
    private void updateDownloadStatus() {
        // Walks every attachment of every notification. IMAGE attachments keep whatever status
        // they already had.
        if (notifications != null && notifications.size() > 0) {
            for (NotificationMessage notificationMessage : notifications) {
                for (AttachmentItem attachmentItem : notificationMessage.getAttachmentsList()) {
                    // Every attachment but an IMAGE is shown with a download button, a null type
                    // too, so each of those gets a label.
                    if (!"IMAGE".equals(attachmentItem.getType())) {
                        String fileName = getFileName(attachmentItem);
                        // An empty name means the URL had no usable name, so the attachment's own
                        // name is used instead.
                        if (fileName.length() == 0) {
                            fileName = attachmentItem.getName();
                        }

                        // All whitespace is removed before the file is looked up in
                        // AppConfig.downloadDirectory. Example: "Week 2 plan.pdf" becomes
                        // "Week2plan.pdf".
                        File file = new File(AppConfig.downloadDirectory + "/" + fileName.replaceAll("\\s+", ""));
                        if (!file.exists()) {
                            // A missing file is labelled "download" only when resources has been
                            // set. Before onActivityCreated, the old status stays.
                            if(resources != null) {
                                attachmentItem.setDownloadStatus(resources.getString(R.string.download));
                            }
                        } else {
                            // Uses the activity's resources, so the fragment must be attached when
                            // a reply arrives.
                            attachmentItem.setDownloadStatus(getActivity().getResources().getString(R.string.open));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the text between the first URL-encoded slash "%2F" and the first "?". It returns an
     * empty string when the URL is null or either marker is missing.
     */
    public String getFileName(AttachmentItem attachment) {
        String fileName = "";
        if (attachment.getUrl() != null) {
            int start = attachment.getUrl().indexOf("%2F");
            int end = attachment.getUrl().indexOf("?");
            if (end != -1 && start != -1 && end < attachment.getUrl().length()) {
                // The +3 skips the three characters of "%2F". Example:
                // ".../files%2Freport*v2.pdf?alt=x" yields "report*v2.pdf".
                fileName = attachment.getUrl().substring(start + 3, end);
                // Asterisks become underscores, so the example gives "report_v2.pdf".
                fileName = fileName.replace('*', '_');
                // When a plain slash remains, the part after the first slash is kept. Example:
                // "a/b.pdf" gives "b.pdf", and "a/b/c.pdf" gives "b".
                if (fileName.contains("/")) {
                    fileName = fileName.split("/")[1];
                }
            }
        }
        return fileName;
    }
}
