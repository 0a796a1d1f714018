/*
 * Hosts one medical-care fragment in R.id.container, chosen from the launching intent's extras,
 * and routes open requests from those fragments to the shared MedicalRecordOpener. A view_id of 7
 * shows a record's details: the medication view for mobile-created records, or the details view
 * for web-created ones. Any other value shows MedicalCareMoreFragment with the original extras.
 * respond and respondWithExtras both delegate to the opener with this activity as context.
 */
package app.bridarix.com.e4e;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.callback.ResponseHandler;
import app.bridarix.com.e4e.fragments.MedicalCareDetailsFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMedicationDetailsFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMoreFragment;
import app.bridarix.com.e4e.service.MedicalRecordOpener;

import butterknife.ButterKnife;

import com.bridarix.roboto.R;

public class MedicalCareDetailsActivity extends AppCompatActivity implements ResponseHandler{

    private MedicalRecordOpener service;

    /**
     * Takes the opener singleton at construction, so it is ready before onCreate and before any
     * fragment calls respond.
     */
    public MedicalCareDetailsActivity(){
        service = MedicalRecordOpener.getInstance();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_care_details);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when view_id is absent, which falls to the default branch.
        int medicalCareType = bundle.getInt("view_id");

        switch (medicalCareType){
            case 7:
                boolean isCreatedByMobile = bundle.getBoolean("created_by_mob");
                // The mobile path copies selected extras into a fresh bundle and sets
                // created_by_mob to true and created_by_web to false.
                if(isCreatedByMobile)
                {
                    MedicalCareMedicationDetailsFragment fragment = new MedicalCareMedicationDetailsFragment();
                    Bundle nBundle= new Bundle();
                    nBundle.putBoolean("fromMedicalCareMoreFragment", bundle.getBoolean("fromMedicalCareMoreFragment"));
                    nBundle.putSerializable("medical_record_object",bundle.getSerializable("medical_record_object"));
                    nBundle.putBoolean("created_by_mob",true);
                    nBundle.putBoolean("created_by_web",false);
                    nBundle.putParcelableArrayList("medication_more",bundle.getParcelableArrayList("medication_more"));
                    fragment.setArguments(nBundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment,"MedicalCareMedicationDetailsFragment").commit();
                }
                else{
                    // When neither created_by_mob nor created_by_web is set, no fragment is added
                    // and the container stays empty.
                    boolean isCreatedByWeb = bundle.getBoolean("created_by_web");
                    if(isCreatedByWeb)
                    {
                        int detail_id = 1;
                        // A missing or zero medical_record_details_id becomes 1; for example 42 is
                        // passed through, while 0 yields 1.
                        if(bundle.getInt("medical_record_details_id") != 0)
                        {
                            detail_id = bundle.getInt("medical_record_details_id");
                        }
                        MedicalCareDetailsFragment fragment = new MedicalCareDetailsFragment();
                        Bundle nBundle= new Bundle();
                        nBundle.putSerializable("medical_record_object",bundle.getSerializable("medical_record_object"));
                        nBundle.putBoolean("created_by_mob",false);
                        nBundle.putBoolean("created_by_web",true);
                        nBundle.putInt("medical_record_details_id",detail_id);
                        fragment.setArguments(nBundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment,"MedicalCareDetailsFragment").commit();
                    }
                }
                break;
            default:
                // On recreation the fragment manager restores the fragment under this tag, so the
                // check keeps a second copy from being added. The view_id 7 branch uses replace
                // instead, which swaps out whatever the container holds.
                if(getSupportFragmentManager().findFragmentByTag("MedicalCareMoreFragment")== null)
                {
                    MedicalCareMoreFragment fragment = new MedicalCareMoreFragment();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "MedicalCareMoreFragment").commit();
                }
                break;


        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // Home acts as back, then still falls through to super, whose result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void respond(int recordId, int detailsId, ConfirmationListener cl) {
        // Passes true and no extras; respondWithExtras differs only in forwarding its bundle.
        service.open(recordId, detailsId, this, cl, true, null);
    }

    @Override
    public void respondWithExtras(int recordId, int detailsId, ConfirmationListener cl, Bundle extras) {
        service.open(recordId, detailsId, this, cl, true, extras);

    }
}
