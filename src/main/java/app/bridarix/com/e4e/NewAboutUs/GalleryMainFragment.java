/*
 * Builds a ViewPager with one GalleryPagerFragment per branch in the shared AppConfig.menuItems
 * list, titles each page by branch name and links the pager to a SlidingTabLayout. An empty list
 * shows a snackbar and leaves the pager with no pages.
 */
package app.bridarix.com.e4e.NewAboutUs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.GalleryPagerFragment;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.view.SlidingTabLayout;

import com.bridarix.roboto.R;

import java.util.List;

/**
 * The gallery: one tab per branch of AppConfig.menuItems, each page showing that branch's images
 * in a grid (GalleryPagerFragment). Tabs are hidden when there is only one branch.
 */
public class GalleryMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us_main, container, false);
        // The adapter keeps this reference, so it sees changes made to this same list but not a
        // different list assigned to menuItems later.
        final List<Branch> branches = AppConfig.menuItems;
        if (branches.isEmpty()) {
            SnackbarHelper.showSnackbar(getString(R.string.cannot_connect), getActivity());
        }
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // FragmentStatePagerAdapter on the child fragment manager lets pages be dropped and
        // created again, each time from the position and branch that getItem passes.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return GalleryPagerFragment.newInstance(position, branches.get(position));
            }

            @Override
            public int getCount() {
                return branches.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return branches.get(position).getBranchName();
            }
        });
        SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
        // This check uses AppConfig.branchCount, not the list size, and the tabs stay wired to the
        // pager even while hidden.
        if (AppConfig.branchCount <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(pager);
        return view;
    }
}
