/*
 * Shows one pager page per branch, taking the branches from the shared AppConfig.menuItems list,
 * with sliding tabs wired to the pager. When that list is null or empty, the pager gets an empty
 * list and a connection-error snackbar appears. The snackbar is dismissed again when the view is
 * torn down.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.adapters.ContactUsPagerAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.view.SlidingTabLayout;

import com.bridarix.roboto.R;

import java.util.Collections;
import java.util.List;

public class ContactUsFragment extends Fragment {

    /**
     * Starts as an immutable empty list, so the adapter and the page limit always get a non-null
     * list, even when no branches were loaded.
     */
    private List<Branch> branches = Collections.emptyList();
    private SlidingTabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only a non-empty list replaces the default; a null or empty list leaves branches empty
        // and shows the error instead.
        if (AppConfig.menuItems != null && AppConfig.menuItems.size() > 0) {
            branches = AppConfig.menuItems;
        } else {
            showConnectionError();
        }
        ViewPager pager = null;
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_contact_us_main, container, false);
            pager = (ViewPager) view.findViewById(R.id.pager);
            ContactUsPagerAdapter adapter = new ContactUsPagerAdapter(getFragmentManager(), branches);
            // Keeps every branch page alive off screen, so swiping back does not rebuild them.
            // With no branches this passes 0, which ViewPager raises to its minimum of 1.
            pager.setOffscreenPageLimit(branches.size());
            pager.setAdapter(adapter);

            tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
            // Tabs are hidden when branchCount is 1 or less, but they are still wired to the pager
            // below.
            if (AppConfig.branchCount <= 1) {
                tabLayout.setVisibility(View.GONE);
            }
            tabLayout.setDistributeEvenly(true);
            tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position)
                {
                    return getResources().getColor(R.color.tabsScrollColor);
                }
            });
            tabLayout.setViewPager(pager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the tab strip, whose view is going away.
        tabLayout = null;
        SnackbarHelper.dismissSnackbar();
        super.onDestroyView();
    }

    private void showConnectionError() {
        // Skips the snackbar when the fragment is not attached, since both the text and the host
        // need the activity.
        if (getActivity() != null) {
            SnackbarHelper.showSnackbar(getActivity().getResources().getString(R.string.cannot_connect), getActivity());
        }
    }
}
