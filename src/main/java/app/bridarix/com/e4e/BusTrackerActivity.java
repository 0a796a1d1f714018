/*
 * Hosts either a ride changes list or a ride change request form, chosen by the view_id extra, and
 * hands the whole set of intent extras to that fragment as its arguments.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.bridarix.com.e4e.bus.model.StudentSettings;
import app.bridarix.com.e4e.fragments.RideChangeRequestFragment;
import app.bridarix.com.e4e.fragments.RideChangesFragment;

import com.bridarix.roboto.R;

public class BusTrackerActivity extends AppCompatActivity {

    private StudentSettings busInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bus_tracker);

        Bundle b = getIntent().getExtras();
        busInfo = (StudentSettings) b.getSerializable("studentBusInformation");
        // Only 20 and 23 place a fragment in frameLayout; -1 or any other id leaves the layout
        // empty.
        if (b.getInt("view_id") != -1) {
            switch (b.getInt("view_id")) {
                case 20:
                    RideChangesFragment rideChangesFragment = new RideChangesFragment();
                    rideChangesFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, rideChangesFragment).commit();
                    break;
                case 23:
                    RideChangeRequestFragment rideChangeRequestFragment = new RideChangeRequestFragment();
                    rideChangeRequestFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, rideChangeRequestFragment).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pops one entry from the framework fragment manager's back stack if it has any, otherwise
        // falls through to the default back handling.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
