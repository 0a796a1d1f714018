/*
 * Shows three fixed tabs for one medical record: medication details, the checkup report and the
 * incident, all fed from the Bundle passed in. Page 0 receives that Bundle as it is. Pages 1 and 2
 * read the MedicalRecordDetails stored under "medical_record_object" and get a new Bundle holding
 * only the checkup or the incident, plus a "view_id" that names which of the two it holds.
 */
package app.bridarix.com.e4e.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.bridarix.com.e4e.fragments.MedicalCareCheckupIncidentDetailsFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMedicationDetailsFragment;
import app.bridarix.com.e4e.checkup.Checkup;
import app.bridarix.com.e4e.checkup.Incident;
import app.bridarix.com.e4e.checkup.MedicalRecordDetails;

public class MedicalCarePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private Bundle arguments;

    public MedicalCarePagerAdapter(android.support.v4.app.FragmentManager fm, Bundle arguments) {
        super(fm);
        this.arguments = arguments;

    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0 : {
                MedicalCareMedicationDetailsFragment fragment = new MedicalCareMedicationDetailsFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
            case 1 : {
                MedicalCareCheckupIncidentDetailsFragment fragment = new MedicalCareCheckupIncidentDetailsFragment();

                // Whenever page 1 or page 2 is created, the bundle must hold a
                // MedicalRecordDetails under this key.
                Checkup checkup = ((MedicalRecordDetails) arguments.getSerializable("medical_record_object")).getMedicalRecord().getCheckup();

                Bundle args = new Bundle();
                args.putString("view_id", "checkup_report");
                args.putSerializable("checkup_report", checkup);

                fragment.setArguments(args);
                return fragment;
            }
            case 2: {
                MedicalCareCheckupIncidentDetailsFragment fragment = new MedicalCareCheckupIncidentDetailsFragment();

                Incident incident = ((MedicalRecordDetails) arguments.getSerializable("medical_record_object")).getMedicalRecord().getIncident();

                Bundle args = new Bundle();
                args.putString("view_id", "incident");
                args.putSerializable("incident", incident);

                fragment.setArguments(args);
                return fragment;
            }

        }
        // Reached only for positions outside 0 to 2, which getCount() never reports.
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Field initializers run in the constructor whatever their place in the source, so getCount()
     * already sees 3.
     */
    private int pageCount = 3;

}
