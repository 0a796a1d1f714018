/*
 * Feeds a two-page ViewPager with BusTrackerListFragment instances, page 0 built from primaryItems
 * and page 1 from secondaryItems. Both pages get the same pickup and dropoff flags and account
 * settings in their argument bundle, and differ only in "view_id" (21 or 22) and the "data" list.
 */
package app.bridarix.com.e4e.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.bridarix.com.e4e.fragments.BusTrackerListFragment;
import app.bridarix.com.e4e.bus.model.BusAccountSettings;
import app.bridarix.com.e4e.bus.model.CommuteRecord;

import java.util.ArrayList;

public class BusTrackerPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private ArrayList<CommuteRecord> primaryItems = new ArrayList<CommuteRecord>();
    private ArrayList<CommuteRecord> secondaryItems = new ArrayList<CommuteRecord>();
    /**
     * Boxed Booleans that putBoolean unboxes, so both must be non-null by the time a page is
     * created, or getItem throws NullPointerException.
     */
    private Boolean canChangeDropoff, canChangePickup;
    private BusAccountSettings accountBusConfiguration;

    public BusTrackerPagerAdapter(BusAccountSettings accountBusConfiguration, Boolean canChangePickup, Boolean canChangeDropoff, FragmentManager supportFragmentManager, ArrayList<CommuteRecord> primaryItems, ArrayList<CommuteRecord> secondaryItems) {
        super(supportFragmentManager);
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
        this.canChangeDropoff = canChangeDropoff;
        this.canChangePickup = canChangePickup;
        this.accountBusConfiguration = accountBusConfiguration;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two cases handled in getItem.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for that position yet,
        // so pages already created keep the arguments they were built with.
        switch (position) {
            case 0:
                Bundle bundle2 = new Bundle();
                // view_id 21 marks the primary page; the secondary page uses 22.
                bundle2.putInt("view_id", 21);
                bundle2.putParcelableArrayList("data", primaryItems);
                bundle2.putBoolean("canChangeDropoff", canChangeDropoff);
                bundle2.putBoolean("canChangePickup", canChangePickup);
                bundle2.putSerializable("accountBusConfiguration", accountBusConfiguration);
                BusTrackerListFragment fragment2 = new BusTrackerListFragment();
                fragment2.setArguments(bundle2);
                return fragment2;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putInt("view_id", 22);
                bundle.putParcelableArrayList("data", secondaryItems);
                bundle.putBoolean("canChangeDropoff", canChangeDropoff);
                bundle.putBoolean("canChangePickup", canChangePickup);
                bundle.putSerializable("accountBusConfiguration", accountBusConfiguration);
                BusTrackerListFragment fragment = new BusTrackerListFragment();
                fragment.setArguments(bundle);
                return fragment;
            default:
                // Reached only for positions outside 0..1, which getCount never allows.
                return null;
        }
    }
}
