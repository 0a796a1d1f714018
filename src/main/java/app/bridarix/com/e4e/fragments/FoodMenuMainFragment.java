/*
 * Fetches the current student's weekly food menu, converts it from JSON and shows it as swipeable
 * tabs with a date range. loadFoodMenu sends the request; its callback switches among three screen
 * states, loading, empty and content, through showLoading, showEmptyState and showContent. The Try
 * Again button reloads when the network is up. onDestroyView cancels the request still in flight,
 * and a cancelled call does not switch to the empty state.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.adapters.TabsPagerAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.menu.FoodMenu;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.view.SlidingTabLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridarix.roboto.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FoodMenuMainFragment extends Fragment {
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.tabs)
    SlidingTabLayout tabs;
    @BindView(R.id.foodMenuProgressBarr)
    ProgressBar foodMenuProgressBar;
    @BindView(R.id.noFoodMenuRL)
    RelativeLayout noFoodMenuRL;
    @BindView(R.id.loadingRL)
    RelativeLayout loadingRL;
    @BindView(R.id.dateTextView)
    TextView dateTextView;
    @BindView(R.id.DateRelativLayout)
    RelativeLayout DateRelativLayout;
    private TabsPagerAdapter adapter;
    /**
     * Day titles read from R.array.week and passed to the tabs adapter.
     */
    private CharSequence[] weekDays;
    /**
     * The request in flight, kept so onDestroyView can cancel it.
     */
    private Call<JsonElement> foodMenuCall;
    private FoodMenu foodMenu;
    @BindView(R.id.tv)
    TextView tv;
    @BindView(R.id.tryAgain)
    Button tryAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_food_menu_main_layout, container, false);
        ButterKnife.bind(this, view);

        // Must be loaded before loadFoodMenu, because its callback passes weekDays to the adapter.
        weekDays = getResources().getStringArray(R.array.week);

        loadFoodMenu();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        SnackbarHelper.dismissSnackbar();
        if (foodMenuCall != null) {
            foodMenuCall.cancel();
            foodMenuCall = null;
        }
        super.onDestroyView();
    }

    private void loadFoodMenu() {
        // Falls back to -1 when there is no current student or the student has no user id.
        int userId = -1;
        if (AppConfig.currentStudent != null && AppConfig.currentStudent.getUserId() != null) {
            userId = AppConfig.currentStudent.getUserId();
        }
        foodMenuCall = App.getSecondaryService().getFoodMenu(userId, AppConfig.accessToken);
        foodMenuCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The raw HTTP response shows whether the cache or the network served the reply;
                // this is used only for logging.
                if(response.raw().cacheResponse() != null) {
                    Timber.i("RESPONSE FROM CACHE: loadFoodMenuRetro");
                }
                if(response.raw().networkResponse() != null) {
                    Timber.i("RESPONSE FROM SERVER: loadFoodMenuRetro");
                }
                if (response.isSuccessful()) {
                    Timber.d("loadFoodMenuRetro success!");
                    final Gson gson = new Gson();
                    JsonElement body = response.body();
                    // Gson maps the JSON tree onto a FoodMenu.
                    foodMenu = gson.fromJson(body, FoodMenu.class);

                    // A menu with at least one day gets a five-page adapter; an empty day list
                    // shows the empty state.
                    if (foodMenu.getFoodMenuDaysList().size() > 0){
                        showContent();
                        adapter = new TabsPagerAdapter(
                                getFragmentManager(), weekDays, 5, foodMenu, getActivity());
                        pager.setAdapter(adapter);
                        DateRelativLayout.setVisibility(View.VISIBLE);
                        // For Arabic, the pager opens on page 4, the last of the five, and the
                        // Arabic-language label is used. In both branches the period strings are
                        // cut to their first 5 characters, so a string shorter than 5 throws
                        // StringIndexOutOfBoundsException.
                        if(LangUtils.getLanguage(getActivity()).equals("ar")){
                            pager.setCurrentItem(4);
                            dateTextView.setText("من "+foodMenu.getPeriodFrom().substring(0, 5) +" إلى " + foodMenu.getPeriodTo().substring(0, 5));
                        } else{
                            dateTextView.setText("From "+foodMenu.getPeriodFrom().substring(0, 5) +" To " + foodMenu.getPeriodTo().substring(0, 5));
                        }
                        tabs.setDistributeEvenly(true);
                        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                            @Override
                            public int getIndicatorColor(int position) {
                                return getResources().getColor(R.color.tabsScrollColor);
                            }
                        });
                        tabs.setViewPager(pager);
                    } else{
                        showEmptyState();
                    }
                } else {
                    Timber.e("ERROR: loadFoodMenuRetro, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                    // The empty state is skipped only when the error body's string equals the
                    // cancellation exception's class name.
                    if(!response.errorBody().toString().equals("java.util.concurrent.CancellationException")) {
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Timber.e("ERROR: loadFoodMenuRetro, error mssg: " + (t != null ? t.getMessage() : ""));
                // Throwable.toString is the bare class name only when the message is null. So only
                // a cancellation without a message is kept from showing the empty state.
                if(t != null && !t.toString().equals("java.util.concurrent.CancellationException")) {
                    showEmptyState();
                }
            }
        });
    }

    /**
     * When online, shows the loading state and sends the request again; when offline, shows a
     * snackbar and the empty state.
     */
    @OnClick(R.id.tryAgain)
    public void retry(Button button) {
        boolean isOnline = NetworkUtils.isNetworkAvailable(getActivity());
        if (isOnline) {
            showLoading();
            loadFoodMenu();
        }else{
            SnackbarHelper.showSnackbar(getActivity().getResources().getString(R.string.cannot_connect), getActivity());
            showEmptyState();
        }
    }

    /**
     * Each state helper sets all four views, so calling one fully replaces the previous state.
     */
    private void showContent() {
        loadingRL.setVisibility(View.GONE);
        noFoodMenuRL.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        loadingRL.setVisibility(View.GONE);
        noFoodMenuRL.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingRL.setVisibility(View.VISIBLE);
        noFoodMenuRL.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
    }
}
