package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;

import app.bridarix.com.e4e.fragments.UrlPageFragment;

import java.util.ArrayList;

public class UrlPagerAdapter extends android.support.v4.app.q {

    ArrayList<String> urls;
    Activity activity;


    public UrlPagerAdapter(android.support.v4.app.k fm, ArrayList<String> urls, Activity activity) {
        super(fm);
        this.urls = urls;
        this.activity = activity;
    }

    /**
     * Builds a new UrlPageFragment on every call; urls must cover every index below b().
     */
    @Override
    public Fragment a(int position) {
        return new UrlPageFragment(urls.get(position), activity);
    }

    @Override
    public int b() {
        return urls.size();
    }

    /**
     * Same result as super.
     */
    @Override
    public int a(Object object) {
        return super.a(object);
    }
}
