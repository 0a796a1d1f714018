/*
 * Lists the current student's permission notes in a RecyclerView with pull-to-refresh. The notes
 * are fetched through a Retrofit call and parsed with Gson into a list that the adapter reads in
 * place. Loads run when the view is created, on swipe, from the try-again button, and when a local
 * "com.bridarix.app.PERMISSION_NOTE" broadcast arrives while the receiver is registered. Scrolling
 * marks the top visible note as read: its parent or student read flag changes locally and a PUT is
 * sent. The role comes from whether a "parentId" preference is stored.
 * AppConfig.permissionNotesVisible tells other code whether this screen is showing.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.bridarix.com.e4e.adapters.PermissionNoteAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.permissionnote.PermissionNote;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PermissionNoteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The adapter's backing list. Loads clear and refill this same object, so the adapter never
	 * needs a new reference.
	 */
	private List<PermissionNote> permissionNotes = new ArrayList<>();
	private RecyclerView.Adapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefresh;
	private Call<JsonArray> permissionNotesCall;
	private TextView hint;
	/**
	 * True from the start of a load until its response or failure. It stops the try-again button
	 * from starting a second load.
	 */
	private boolean loading;
	private ButtonRectangle tryAgainButton;
	private BroadcastReceiver refreshReceiver;
	View rootView;
	private Activity activity;
	private Context context;
	private Boolean isParent;
	private Button floatingButton;
	/**
	 * Adapter position of the top row at the last scroll. It starts at -1, which counts as not at
	 * the top when deciding whether to show the floating button.
	 */
	private int firstVisiblePosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once so the same instance is registered and unregistered. It reloads with
		// showFloatingButton true, so the floating button can appear if the list is not at the top.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadPermissionNotes(AppConfig.currentStudent.getId(), false, true);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		activity = getActivity();
		context = getActivity();

		// No stored "parentId" counts as not a parent.
		if (AppUtils.getActivityPreferences(activity).getInt("parentId", -1) != -1) {
			isParent = true;
		} else {
			isParent = false;
		}

		// A view left over from an earlier onCreateView is detached from its old parent before a
		// new one is inflated.
		if (null != rootView) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (null != parent) {
				parent.removeView(rootView);
			}
		}

		try {
			rootView = inflater.inflate(R.layout.permission_note_layout_three, container, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setupViews();
		floatingButton = (Button) rootView.findViewById(R.id.floating_button);

		floatingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The floating button returns the list to its first row. Reaching row 0 then hides
				// the button through the scroll listener.
				recyclerView.smoothScrollToPosition(0);
			}
		});

		// The first load shows the spinner and leaves the floating button alone.
		loadPermissionNotes(AppConfig.currentStudent.getId(), true, false);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume and cleared in onDetach and onDestroy.
		AppConfig.permissionNotesVisible = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the unregister in onPause, so broadcasts are handled only while the receiver
		// is registered.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("com.bridarix.app.PERMISSION_NOTE"));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onDetach() {
		AppConfig.permissionNotesVisible = false;
		super.onDetach();
	}

	public void setupViews() {

		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.primaryColor);
		// Swiping stays off until a load starts. loadPermissionNotes turns it on, and each error
		// path turns it off again.
		swipeRefresh.setEnabled(false);

		hint = (TextView) rootView.findViewById(R.id.hint);

		tryAgainButton = (ButtonRectangle) rootView
				.findViewById(R.id.tryAgain);
		tryAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// loading is true while a load is under way.
				if (!loading) {
					hint.setVisibility(View.GONE);
					tryAgainButton.setVisibility(View.GONE);
					loadPermissionNotes(AppConfig.currentStudent.getId(), true, false);
				}
			}
		});

		recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PermissionNoteAdapter(permissionNotes, context, activity);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// getChildAt(0) is the topmost attached row, and getPosition turns it into its
				// adapter index.
				View topView = layoutManager.getChildAt(0);
				// An emptied list also reports a scroll, with no row to mark.
				if (topView == null) {
					return;
				}
				int position = layoutManager.getPosition(topView);
				firstVisiblePosition = position;
				if (position == 0) {
					if (floatingButton != null && floatingButton.getVisibility() == View.VISIBLE) {
						floatingButton.setVisibility(View.GONE);
					}
				}
				// Runs on every scroll event. markAsRead sends only while the note's flag is still
				// "0", so repeated scrolls over one note send a single request.
				markAsRead(firstVisiblePosition);
			}
		});
	}

	/**
	 * The request body names the reader: the stored parentId as "Parent", or the current student's
	 * id as "Student", together with device details and status "1". The URL carries the note id
	 * and the student id as query parameters. The local flag flips to "1" before the PUT and is
	 * not reset if the request fails, and the response is not used.
	 */
	public void markAsRead(int position) {

		JsonObject body = new JsonObject();
		if (isParent) {
			body.addProperty("id", Integer.toString(AppUtils.getActivityPreferences(activity).getInt("parentId", -1)));
		} else {
			body.addProperty("id", Integer.toString(AppConfig.currentStudent.getId()));
		}
		body.addProperty("openWhere", "list");
		body.addProperty("macAddress", AppConfig.macAddress);
		body.addProperty(
				"deviceType",
				android.os.Build.BRAND + " "
						+ android.os.Build.MODEL);

		body.addProperty("status", Integer.toString(1));

		if (isParent) {
			body.addProperty("type", "Parent");
		} else {
			body.addProperty("type", "Student");
		}

		body.addProperty("name", AppConfig.currentStudent.getName());

		// For example, a note id of 12 and a student id of 34 give permissionNoteReceiverAuthUrl +
		// "?permissionNoteId=12&studentId=34".
		String url = AppConfig.permissionNoteReceiverAuthUrl
				+ "?permissionNoteId=" + Integer.toString(permissionNotes.get(position).getId()) + "&studentId=" + Integer.toString(AppConfig.currentStudent.getId());

		if (isParent && permissionNotes.get(position).getPermissionNoteReceiver() != null && permissionNotes.get(position).getPermissionNoteReceiver().getParentReadStatus().equals("0")) {

			permissionNotes.get(position).getPermissionNoteReceiver().setParentReadStatus("1");

			com.koushikdutta.ion.Ion.with(activity)
					.load("PUT", url)
					.setHeader("Authorization", AppConfig.accessToken)
					.setHeader("Content-Type", "application/json")
					.setJsonObjectBody(body).asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {

						@Override
						public void onCompleted(Exception e, JsonObject result) {

							if (result != null) {
								String response = result.toString();

							}
						}
					});

		} else if (!isParent && permissionNotes.get(position).getPermissionNoteReceiver() != null && permissionNotes.get(position).getPermissionNoteReceiver().getStudentReadStatus().equals("0")) {

			permissionNotes.get(position).getPermissionNoteReceiver().setStudentReadStatus("1");

			com.koushikdutta.ion.Ion.with(activity)
					.load("PUT", url)
					.setHeader("Authorization", AppConfig.accessToken)
					.setHeader("Content-Type", "application/json")
					.setJsonObjectBody(body).asJsonObject()
					.setCallback(new FutureCallback<JsonObject>() {

						@Override
						public void onCompleted(Exception e, JsonObject result) {

							if (result != null) {
								String response = result.toString();

							}
						}
					});


		}

	}

	/**
	 * refresh controls whether the spinner is turned on here. showFloatingButton, true only for
	 * broadcast reloads, allows the floating button to appear once new data arrives.
	 */
	public void loadPermissionNotes(int studentId, boolean refresh, final boolean showFloatingButton) {

		swipeRefresh.setEnabled(true);

		if (refresh) {
			// Posted to the view's queue, so it runs after the current pass. The null check covers
			// the view being gone by then.
			swipeRefresh.post(new Runnable() {

				@Override
				public void run() {
					if (swipeRefresh != null) {
						swipeRefresh.setRefreshing(true);
					}
				}
			});
		}

		loading = true;

		// Kept in a field so onDestroy can cancel an unfinished request.
		permissionNotesCall = App.getSecondaryService()
				.getPermissionNotes(Integer.toString(studentId),
						AppConfig.accessToken);
		permissionNotesCall.enqueue(new Callback<JsonArray>() {

			@Override
			public void onResponse(Call<JsonArray> call,
					final Response<JsonArray> response) {

				// OkHttp's raw response tells whether the answer came from its cache, the network,
				// or both, and this is only logged.
				if (response.raw().cacheResponse() != null) {
					Timber.i("RESPONSE FROM CACHE: GetPermissionNote");
				}

				if (response.raw().networkResponse() != null) {
					Timber.i("RESPONSE FROM SERVER: GetPermissionNote");
				}

				if (response.isSuccessful()) {
					Timber.d("GetPermissionNote success!");
					// Cleared before the body is checked, so an empty or missing array leaves an
					// empty list with the hint and try-again button showing.
					permissionNotes.clear();
					loading = false;

					JsonArray jsonArray = response.body();

					if (jsonArray != null
							&& jsonArray.size() != 0) {
						recyclerView.setVisibility(View.VISIBLE);
						for (int i = 0; i < jsonArray
								.size(); i++) {

							Gson gson = new Gson();
							PermissionNote permissionNote = gson.fromJson(jsonArray
									.get(i), PermissionNote.class);
							permissionNotes.add(permissionNote);

						}

						if (permissionNotes != null) {
							adapter.notifyDataSetChanged();
						}

						// showFloatingButton is true only for broadcast reloads. The button appears unless
						// the list was last seen at position 0.
						if (showFloatingButton && floatingButton != null && firstVisiblePosition != 0) {
							floatingButton.setVisibility(View.VISIBLE);
						}

					} else {
						// An empty success body is logged as an error. errorBody is normally null
						// on success, so the logged message is usually empty.
						Timber.e("ERROR: GetPermissionNote, error mssg: "
								+ (response.errorBody() != null ? response
								.errorBody().toString() : ""));
						adapter.notifyDataSetChanged();
						swipeRefresh.setEnabled(false);
						hint.setVisibility(View.VISIBLE);
						tryAgainButton.setVisibility(View.VISIBLE);
					}

				} else {
					// A non-2xx status leaves the previous notes in the list and shows the hint
					// and try-again button.
					loading = false;
					Timber.e("ERROR: GetPermissionNote, error mssg: "
							+ (response.errorBody() != null ? response
							.errorBody().toString() : ""));
					swipeRefresh.setEnabled(false);
					hint.setVisibility(View.VISIBLE);
					tryAgainButton.setVisibility(View.VISIBLE);
				}

				// Runs on every response path, so the spinner stops whether or not data arrived.
				swipeRefresh.setRefreshing(false);
			}

			@Override
			public void onFailure(Call<JsonArray> call, Throwable t) {
				// A network failure or cancellation also leaves the old list untouched and offers
				// try again.
				Timber.e("ERROR: GetPermissionNote, error mssg: "
						+ (t != null ? t.getMessage() : ""));

				loading = false;
				swipeRefresh.setEnabled(false);
				hint.setVisibility(View.VISIBLE);
				tryAgainButton.setVisibility(View.VISIBLE);
				swipeRefresh.setRefreshing(false);

			}
		});

	}

	@Override
	public void onDestroy() {
		SnackbarHelper.dismissSnackbar();
		// Cancels an unfinished load and drops the call.
		if (permissionNotesCall != null) {
			permissionNotesCall.cancel();
			permissionNotesCall = null;
		}
		AppConfig.permissionNotesVisible = false;
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// The swipe already shows the spinner, so refresh is false. showFloatingButton is false, so
		// the floating button is left as it is.
		loadPermissionNotes(AppConfig.currentStudent.getId(), false, false);
	}
}
