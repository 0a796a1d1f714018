/*
 * Pages full screen through a list of image URLs, one FullScreenImageFragment per URL. It uses the
 * state-saving pager base, so off-screen fragments can be destroyed.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;

import app.bridarix.com.e4e.fragments.FullScreenImageFragment;

import java.util.ArrayList;

public class UrlPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    ArrayList<String> urls;
    Activity activity;


    public UrlPagerAdapter(android.support.v4.app.FragmentManager fm, ArrayList<String> urls, Activity activity) {
        super(fm);
        this.urls = urls;
        this.activity = activity;
    }

    /**
     * Builds a new FullScreenImageFragment on every call; urls must cover every index below getCount().
     */
    @Override
    public Fragment getItem(int position) {
        return new FullScreenImageFragment(urls.get(position), activity);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the base class, so pages keep their positions when the adapter is told of a
        // change.
        return super.getItemPosition(object);
    }
}
