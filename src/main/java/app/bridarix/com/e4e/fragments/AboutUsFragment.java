/*
 * Shows an about-us screen built from the first Branch in the shared static AppConfig.menuItems.
 * Its about-us entries fill a vertical RecyclerView, and its gallery images fill a collapsible
 * header. onCreateView binds the views with ButterKnife and collapses the app bar. It then shows
 * either the list or a cannot-connect snackbar, and either the image header or the error state.
 * The fragment reads AppConfig.menuItems but never writes it, so that list must be filled before
 * this view is created.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.bridarix.com.e4e.NewAboutUs.AboutUs;
import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.GalleryImage;
import app.bridarix.com.e4e.adapters.AboutUsAdapter;
import app.bridarix.com.e4e.adapters.ImageGalleryPagerAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AboutUsFragment extends Fragment {

    /**
     * Gallery images shown in the header
     */
    List<GalleryImage> images = Collections.emptyList();

    @BindView(R.id.my_recycler_view)
    RecyclerView mRecyclerView;


    @BindView(R.id.view_pager)
    AutoScrollViewPager mViewPagerSlider;

    @BindView(R.id.progressBar)
    ProgressBarCircularIndeterminate progressBar;

    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;

    @BindView(R.id.about_us_single_image)
    ImageView aboutusSingleImage;

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_aboutus,
                container, false);

        ButterKnife.bind(this, view);

        // Collapses the bar without animation first; only showImageSlider expands it again, and
        // only when there are images.
        mAppBarLayout.setExpanded(false, false);

        getActivity().getResources().getString(
                R.string.accountID);

        // With no branches loaded, showErrorState shows the cannot-connect snackbar, collapses the
        // header and hides the spinner.
        if (AppConfig.menuItems.size() > 0) {

            // Only the first branch is used; any further entries in menuItems are ignored.
            Branch branch = AppConfig.menuItems.get(0);
            items = branch.getAboutUsList();
            images = branch.getImages();

            if (items.size() > 0) {
                setupRecyclerView(items);
            } else {
                showConnectionError();
            }

            // An empty gallery also goes to showErrorState, so with an empty list as well the
            // cannot-connect snackbar is requested twice.
            if (images.size() > 0) {
                displayImages();
            } else {
                showErrorState();
            }

        } else {
            showErrorState();
        }

        return view;
    }

    /**
     * Dismiss snackbar
     */
    @Override
    public void onDestroyView() {
        // Runs before super, so a snackbar from showConnectionError or showNoDataMessage is
        // dismissed while the view still exists.
        SnackbarHelper.dismissSnackbar();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the Fragment's child fragment manager by reflection after super.onDetach().
        try {
            // If this private field is absent, getDeclaredField fails and the exception is
            // rethrown unchecked, which ends the detach with a crash.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private List<AboutUs> items = Collections.emptyList();

    /**
     * The parameter shadows the items field; onCreateView passes that same list in.
     */
    private void setupRecyclerView(List<AboutUs> items) {

        progressBar.setVisibility(View.GONE);

        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout.
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        AboutUsAdapter mAdapter = new AboutUsAdapter(getActivity(), items);
        mRecyclerView.setAdapter(mAdapter);

    }

    private void showConnectionError() {
        // getActivity() is null once the fragment is detached, so the snackbar is skipped rather
        // than throwing.
        if (getActivity() != null) {
            SnackbarHelper.showSnackbar(getActivity().getResources().getString(R.string.cannot_connect), getActivity());
        }
    }

    private void showNoDataMessage() {
        if (getActivity() != null) {
            SnackbarHelper.showSnackbar("No Available Data!", getActivity());
        }
    }

    private void showImageSlider(List<GalleryImage> images) {
        try {
            /**
             * SHOW SLIDER
             */
            if (images != null) {
                // For two or more images, the single image is hidden and the pager shown. The
                // offscreen limit equals the image count, so every page stays loaded. The pager
                // auto-scrolls every 4000 ms and pauses while touched.
                if (images.size() > 1) {

                    aboutusSingleImage.setVisibility(View.GONE);
                    mViewPagerSlider.setVisibility(View.VISIBLE);
                    mViewPagerSlider.setOffscreenPageLimit(images.size());
                    mViewPagerSlider.startAutoScroll(4000);
                    mViewPagerSlider.setInterval(4000);

                    // setScrollIndicators needs API 23, so older devices skip it.
                    if (AppUtils.SdkCheck.isAtLeastMarshmallow()) {
                        mViewPagerSlider.setScrollIndicators(View.SCROLL_INDICATOR_BOTTOM);
                    }

                    mViewPagerSlider.setStopScrollWhenTouch(true);

                    // Pages are fragments nested under this one through the child fragment
                    // manager; the adapter gets its own ArrayList copy.
                    ImageGalleryPagerAdapter adapter = new ImageGalleryPagerAdapter(getChildFragmentManager(), new ArrayList<>(images));
                    mViewPagerSlider.setAdapter(adapter);
                    // The expand is posted because, with 3 images, the size()==1 check below fails
                    // and its else branch collapses the bar at once. The posted runnable runs
                    // afterwards on the UI thread and expands the bar with animation.
                    mAppBarLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppBarLayout.setExpanded(true, true);
                        }
                    });

                }

                // For exactly one image, the pager is hidden and Picasso loads the image URL into
                // the static ImageView.
                if (images.size() == 1) {
                    mViewPagerSlider.setVisibility(View.GONE);
                    mAppBarLayout.setExpanded(true, true);
                    aboutusSingleImage.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(images.get(0).getImgUrl()).into(aboutusSingleImage);

                } else {
                    mAppBarLayout.setExpanded(false, false);
                }
            } else {
                mAppBarLayout.setExpanded(false, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showErrorState() {
        showConnectionError();
        mAppBarLayout.setExpanded(false, false);
        progressBar.setVisibility(View.GONE);
    }

    private void displayImages() {
        if (images.size() > 0) {
            showImageSlider(images);
        } else {
            progressBar.setVisibility(View.GONE);
            showNoDataMessage();
        }
    }

}
