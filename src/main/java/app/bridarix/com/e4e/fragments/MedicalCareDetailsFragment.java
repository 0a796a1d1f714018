/*
 * Shows the details of one medical record as three tabs (medication, checkup, incident) in a
 * ViewPager inside this fragment. The fragment arguments go unchanged to MedicalCarePagerAdapter,
 * and their "medical_record_details_id" value picks the tab that opens first. The layout's toolbar
 * becomes the activity's support action bar, and its home button, whose arrow depends on the
 * language, acts as back.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bridarix.com.e4e.adapters.MedicalCarePagerAdapter;
import app.bridarix.com.e4e.utils.LangUtils;

import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

public class MedicalCareDetailsFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole arguments Bundle is passed to the pager adapter and is also read below for the
        // starting tab.
        Bundle bundle = getArguments();
        View view = inflater.inflate(R.layout.fragment_medical_care_details, container, false);
        NavigationTabStrip navigationTabStrip = ButterKnife.findById(view, R.id.navigation_tab_strip);
        ViewPager viewPager = ButterKnife.findById(view, R.id.view_pager);

        Toolbar toolbar = ButterKnife.findById(view, R.id.toolbar);
        // Picks the back arrow that matches the reading direction; for any language other than
        // "ar" or "en", the layout's own background stays.
        if (LangUtils.getLanguage(getActivity()).equals("ar"))
            toolbar.findViewById(R.id.btn_home).setBackgroundResource(R.drawable.ic_arrow_back_arabic);
        else if (LangUtils.getLanguage(getActivity()).equals("en"))
            toolbar.findViewById(R.id.btn_home).setBackgroundResource(R.drawable.ic_arrow_back_english);
        toolbar.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the home button to the activity's back handling, so it behaves like the
                // system back key.
                getActivity().onBackPressed();
            }
        });
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        navigationTabStrip.setTitles(getString(R.string.medication), getString(R.string.checkup), getString(R.string.incident));
        // Uses the child fragment manager because the tab pages live inside this fragment.
        viewPager.setAdapter(new MedicalCarePagerAdapter(getChildFragmentManager(), bundle));
        // Maps the record type to a tab position: 1 goes to tab 0, 2 to tab 2 and 3 to tab 1. Tab
        // titles run medication, checkup, incident, so ids 2 and 3 do not follow tab order. Any
        // other value, including 0 for a missing key, stays on tab 0.
        switch (bundle.getInt("medical_record_details_id")) {
            case 1:
                viewPager.setCurrentItem(0);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;
            case 3:
                viewPager.setCurrentItem(1);
                break;
        }
        navigationTabStrip.setViewPager(viewPager);
        return view;
    }

}
