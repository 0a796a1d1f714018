/*
 * Lists commute records passed in through the fragment arguments, or shows otherLayout when there
 * are none. onCreateView reads the records, the pickup and drop-off flags and the bus settings
 * from the arguments and hands them to a BusTrackerListAdapter. The adapter receives this fragment
 * as its ConfirmationListener. Its onDismiss and onConfirm callbacks toggle a loading overlay and
 * disable or re-enable the list.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.bridarix.com.e4e.adapters.BusTrackerListAdapter;
import app.bridarix.com.e4e.bus.model.BusAccountSettings;
import app.bridarix.com.e4e.bus.model.CommuteRecord;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.utils.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import java.util.ArrayList;

public class BusTrackerListFragment extends Fragment implements ConfirmationListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.otherLayout)
    LinearLayout otherLayout;

    @BindView(R.id.loadingLayout)
    FrameLayout loadingLayout;

    private ArrayList<CommuteRecord> rides;

    public BusTrackerListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_bus_tracker_list, container, false);

        ButterKnife.bind(this, view);

        // getArguments() must return a bundle holding the keys data, canChangePickup,
        // canChangeDropoff, accountBusConfiguration and view_id; a missing boolean key reads as
        // false.
        rides = getArguments().getParcelableArrayList("data");

        Boolean changePickup = getArguments().getBoolean("canChangePickup");
        Boolean changeDrop = getArguments().getBoolean("canChangeDropoff");
        BusAccountSettings settings = (BusAccountSettings) getArguments().getSerializable("accountBusConfiguration");

        if (rides != null && rides.size() != 0) {

            recyclerView.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);

            BusTrackerListAdapter adapter = null;

            // view_id 21 passes true and 22 passes false as the adapter's final argument.
            switch (getArguments().getInt("view_id")) {
                case 21:
                    adapter = new BusTrackerListAdapter(settings, changePickup, changeDrop, this, getActivity(), rides, true);
                    break;
                case 22:
                    adapter = new BusTrackerListAdapter(settings, changePickup, changeDrop, this, getActivity(), rides, false);
                    break;
            }

            // The fall-down animation is attached before the adapter and started by
            // scheduleLayoutAnimation after it, so the rows animate in on the first layout.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.getAdapter().notifyDataSetChanged();

            recyclerView.scheduleLayoutAnimation();

        } else {

            recyclerView.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void updateRides(ArrayList<CommuteRecord> rides) {

        // Only a null or empty list changes anything: the list is hidden and otherLayout shown. A
        // non-empty list leaves the views and the adapter as they are.
        if (rides == null || rides.size() == 0) {

            recyclerView.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss() {
        // Shows the loading overlay and disables the list through AppUtils; onConfirm reverses
        // both steps.
        loadingLayout.setVisibility(View.VISIBLE);
        AppUtils.disableViews(recyclerView);
    }

    @Override
    public void onConfirm() {
        loadingLayout.setVisibility(View.GONE);
        AppUtils.enableViews(recyclerView);
    }
}
