/*
 * Lists the cameras returned for the current student. Each load, started when the view is created
 * or when retry is clicked, shows the loading views and enqueues a call on the secondary service
 * with a URL built from AppConfig.cameraUrl, the user id and the device MAC address. A JSON array
 * reply is parsed into ClassItem objects whose stream URL fills placeholders in the camera type's
 * urlFormat, then shown through ClassListAdapter; an empty array shows a no-cameras text, and any
 * failure shows the error text with a retry button. onDestroyView cancels the call and drops the
 * views.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bridarix.com.e4e.adapters.ClassListAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.ClassItem;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.roboto.R;
import com.google.gson.JsonArray;

import logging.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassViewFragment extends ListFragment implements View.OnClickListener {


    private ProgressBar progressBar;
    private Button retryButton;
    private View rootView;
    private TextView errorText;
    private TextView loadingText;
    private TextView noResultsText;
    private ClassListAdapter adapter;
    /**
     * Replaced by each parse result; initListView does nothing while it is null.
     */
    private List<ClassItem> classViews = new ArrayList<>();
    private String requestUrl;
    /**
     * The call in flight, cancelled and cleared in onDestroyView.
     */
    private Call<JsonArray> request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onDestroyView() {
        SnackbarHelper.dismissSnackbar();

        if (adapter != null) {
            adapter = null;
        }

        if (classViews != null) {
            classViews = null;
        }

        if (progressBar != null) {
            progressBar = null;
        }

        if (retryButton != null) {
            retryButton = null;
        }

        if (errorText != null) {
            errorText = null;
        }

        if (loadingText != null) {
            loadingText = null;
        }

        if (noResultsText != null) {
            noResultsText = null;
        }

        if (rootView != null) {
            rootView = null;
        }

        if (requestUrl != null) {
            requestUrl = null;
        }

        if (request != null) {
            request.cancel();
            request = null;
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_class_view_main, container, false);
        // Views must be bound before retryLoad, which changes their visibility.
        bindViews();

        // Every creation of the view starts a fresh load.
        retryLoad();

        return rootView;
    }


    /**
     * Builds a new adapter over the current list on each call and hands it to the ListFragment.
     */
    public void initListView() {

        if (classViews != null) {
            adapter = new ClassListAdapter(getActivity(), classViews);
            Logger.debug("count", "initListView: " + adapter.getCount());
            setListAdapter(adapter);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    void bindViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        retryButton = (Button) rootView.findViewById(R.id.btnRetryloading);
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        errorText = (TextView) rootView.findViewById(R.id.tvErrorLoading);
        // The retry button is the only view given this listener, so onClick does not check which
        // view was clicked.
        retryButton.setOnClickListener(this);
        noResultsText = (TextView) rootView.findViewById(R.id.tvNoResults);
    }

    @Override
    public void onClick(View v) {
        retryLoad();
    }

    /**
     * Each object must have name, ip, username, password, enabled and channel; a missing or
     * mistyped key raises JSONException, which ends the loop and keeps the cameras parsed so far.
     * An empty array returns an empty list, and the result is never null.
     */
    List<ClassItem> parseClassViews(String json) {

        JSONArray jsonArray;
        List<ClassItem> cameras = null;

        try {
            cameras = new ArrayList<>();
            jsonArray = new JSONArray(json);

            if (jsonArray.length() <= 0) {
                return cameras;
            }

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jo = jsonArray.getJSONObject(i);

                String name = jo.getString("name");
                String ip = jo.getString("ip");
                String username = jo.getString("username");
                String password = jo.getString("password");
                String status = jo.getString("enabled");
                int channel = jo.getInt("channel");

                JSONObject cameraType = null;

                try {
                    // A missing cameraType key, or a value that is not a JSON object, throws
                    // inside this inner try and leaves cameraType null.
                    if (!StringUtils.isBlank(jo.getString("cameraType"))) {
                        cameraType = jo.getJSONObject("cameraType");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String urlFormat = null;
                // Without a camera type the item gets a null format, type id -1 and a null URL.
                int cameraTypeId = -1;

                if (cameraType != null) {
                    // A camera type without urlFormat or id throws into the outer catch and ends
                    // parsing.
                    urlFormat = cameraType.getString("urlFormat");
                    cameraTypeId = cameraType.getInt("id");
                }

                ClassItem cam = new ClassItem(name, username, password, status, ip, urlFormat, cameraTypeId);

                cam.setChannel(channel);

                // Example: format "^CAMERA_IP^:^CHANNEL^" with ip "cam1" and channel 3 gives
                // "cam1:3".
                cam.setUrl(replaceUrlPlaceholders(urlFormat, cam));

                // The stream URL carries the camera credentials, so only the address is logged
                Logger.debug("Classview", "parseClassViewJSON: " + cam.getIp());

                cameras.add(cam);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cameras;
    }

    /**
     * Replaces every occurrence of each of the four placeholders; a null format gives a null URL.
     */
    private String replaceUrlPlaceholders(String urlFormat, ClassItem cam) {

        if (urlFormat == null) {
            return null;
        }

        return urlFormat.replace("^CAMERA_IP^", cam.getIp())
                .replace("^USERNAME^", cam.getUsername())
                .replace("^PASSWORD^", cam.getPassword())
                .replace("^CHANNEL^", String.valueOf(cam.getChannel()));
    }


    private void fetchClassViews() {

        // The query carries the current user id and this device's MAC address from AppUtils.
        requestUrl = AppConfig.cameraUrl + "?id=" + Integer.toString(AppConfig.currentStudent.getUserId()) +
                "&macAddress=" + AppUtils.getMacAddress(getActivity());

        request = App.getSecondaryService().getClassViews(requestUrl, AppConfig.accessToken);

        request.enqueue(new Callback<JsonArray>() {

            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // Both checks can log for one response when a cached copy was revalidated with the
                // server.
                if (response.raw().cacheResponse() != null) {
                    Logger.info("RESPONSE FROM CACHE: getClassViews");
                }
                if (response.raw().networkResponse() != null) {
                    Logger.info("RESPONSE FROM SERVER: getClassViews");
                }

                if (response.isSuccessful()) {

                    Logger.debug("getClassViews success!");

                    // A successful response with no body is treated as a load error.
                    JsonArray json = response.body();
                    if (json != null) {
                        String ans = json.toString();
                        Logger.debug("Json result", "onCompleted");

                        classViews = parseClassViews(ans);

                        // Either result hides the loading indicators. An empty one shows the
                        // no-cameras text, a non-empty one hands the list to the adapter.
                        if (classViews.size() > 0) {
                            initListView();
                            progressBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                        } else {
                            noResultsText.setText(R.string.no_available_cameras);
                            noResultsText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                        }
                    } else {
                        Logger.error("ERROR: getClassViews, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                        showLoadError();
                    }
                } else {
                    Logger.error("ERROR: getClassViews, error mssg: " + ((response.errorBody() != null) ? response.errorBody().toString() : ""));
                    showLoadError();
                }

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Logger.error("ERROR: getClassViews, error mssg: " + ((t != null) ? t.getMessage() : ""));
                showLoadError();
            }
        });
    }

    private void showLoadError() {
        // onDestroyView() cancels the call and clears these fields, and a cancelled call still reaches
        // onFailure. Each view is therefore checked before use.
        if (errorText != null) {
            errorText.setVisibility(View.VISIBLE);
        }

        if (retryButton != null) {
            retryButton.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Called at creation and from the retry button; each call issues a new request and replaces
     * the stored call.
     */
    private void retryLoad() {
        // The error and the retry button give way to the loading views, so a load runs one at a
        // time.
        errorText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        fetchClassViews();
    }

}
