/*
 * Shows one of three history lists (medication, incidents or checkup reports) in a RecyclerView,
 * picked by the "view_id" argument, under a toolbar whose up arrow leads back. The list and the
 * whole argument Bundle go to a MedicalCareHistoryItemAdapter together with this fragment as its
 * ConfirmationListener, so the adapter can cover the screen with the loading overlay through
 * onDismiss and lift it again through onConfirm. The layout must be bound before either callback
 * runs, since both use the bound frame layouts.
 */
package app.bridarix.com.e4e.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.bridarix.com.e4e.adapters.MedicalCareHistoryItemAdapter;
import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import java.util.ArrayList;

public class MedicalCareMoreFragment extends Fragment implements ConfirmationListener{
    @BindView(R.id.history_list)
    RecyclerView history_list;
    @BindView(R.id.container_loading)
    FrameLayout loadingFrameLayout;
    @BindView(R.id.container)
    FrameLayout frameLayout;

    private ArrayList<Parcelable> medicationList, incidentList, checkupList;

    private MedicalCareHistoryItemAdapter incidentAdapter, checkupAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medical_care_history_list, container, false);
        // Fills the three @BindView fields from the inflated layout; the ConfirmationListener
        // callbacks depend on loadingFrameLayout and frameLayout being set here.
        ButterKnife.bind(this, view);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow icon follows the app language: "ar" gets the Arabic drawable, "en" the
        // English one, and any other code keeps the toolbar's default indicator.
        if(LangUtils.getLanguage(getActivity()).equals("ar"))
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_arabic);
        else if(LangUtils.getLanguage(getActivity()).equals("en")){
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_english);
        }

        Bundle args = getArguments();
        Context context = view.getContext();

        if(args != null) {
            // The title is taken from the "view_title" argument only when it is present; otherwise
            // the action bar keeps its current title.
            if(args.getString("view_title") != null)
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(args.getString("view_title"));
        }

        // Same RecyclerView as the bound history_list field, looked up again by its id.
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.history_list);
        rv.setLayoutManager(new LinearLayoutManager(context));

        if(args != null) {
            // Each case reads its list under its own key: 1 is "medication_more", 2 is
            // "incident_more", 3 is "checkup_report_more".
            switch (args.getInt("view_id")){
                case 1:
                    medicationList = args.getParcelableArrayList("medication_more");
                    // Unlike the other two cases, the medication adapter is not kept in a field.
                    rv.setAdapter(new MedicalCareHistoryItemAdapter(getActivity(), medicationList, args, this));
                    break;
                case 2:
                    incidentList = args.getParcelableArrayList("incident_more");
                    incidentAdapter = new MedicalCareHistoryItemAdapter(getActivity(), incidentList, args, this);
                    rv.setAdapter(incidentAdapter);
                    break;
                case 3:
                    checkupList = args.getParcelableArrayList("checkup_report_more");
                    checkupAdapter = new MedicalCareHistoryItemAdapter(getActivity(), checkupList, args, this);
                    rv.setAdapter(checkupAdapter);
                    break;
            }
        }

        // The fall-down layout animation is set first, then the rows are rebound and the animation
        // scheduled, so it plays over the rows on their next layout.
        rv.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down));
        rv.getAdapter().notifyDataSetChanged();
        rv.scheduleLayoutAnimation();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button; the call still falls through to
            // super and returns its result.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context){super.onAttach(context);}

    @Override
    public void onPause() {super.onPause();}

    @Override
    public void onResume() {super.onResume();}

    /**
     * Called through ConfirmationListener. frameLayout stays blocked until onConfirm is called.
     */
    @Override
    public void onDismiss() {
        loadingFrameLayout.setVisibility(View.VISIBLE);
        AppUtils.disableViews(frameLayout);
    }

    @Override
    public void onConfirm() {
        // Reverses onDismiss: hides the overlay and re-enables the container's views.
        loadingFrameLayout.setVisibility(View.GONE);
        AppUtils.enableViews(frameLayout);
    }
}
