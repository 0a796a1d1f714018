/*
 * Shows a list of Medication items as cards with one view type, each card giving the medicine
 * name, the dosage and the creation day. Tapping a card opens MedicalCareMedicationDetailsFragment
 * for that medication in the activity's container and adds it to the back stack.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.fragments.MedicalCareMedicationDetailsFragment;
import app.bridarix.com.e4e.checkup.Medication;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import java.util.ArrayList;

public class MedicalCareDetailsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every element must be a Medication, because onBindViewHolder casts each one without
     * checking.
     */
    private final ArrayList<Parcelable> items;
    private Activity activity;

    public MedicalCareDetailsItemAdapter(Activity activity,  ArrayList<Parcelable> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MedicalCareDetailsItemAdapter.DataViewHolder(inflater.inflate(R.layout.medical_care_details_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        MedicalCareDetailsItemAdapter.DataViewHolder holder = (MedicalCareDetailsItemAdapter.DataViewHolder) viewHolder;
        final Medication medication = (Medication) items.get(position);
        holder.title.setText(medication.getMedicine().getName());
        // The dosage type keeps its original casing here, unlike the lowercased text in
        // MedicalCareAdapter.
        holder.info.setText(medication.getDosageNumber() + " " + medication.getDosageType().getType());
        // Only the text before the first space of the creation date is shown.
        holder.date.setText(medication.getCreationDate().split(" ")[0]);

        // A tap replaces the fragment in R.id.container with this medication's details and adds
        // the transaction to the back stack, so Back returns to the list; the activity must be an
        // AppCompatActivity.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MedicalCareMedicationDetailsFragment fragment = new MedicalCareMedicationDetailsFragment();
                // The arguments set fromMedicalCareMoreFragment and created_by_mob to false and
                // created_by_web to true, and they carry the Medication as a Serializable.
                Bundle args = new Bundle();
                args.putBoolean("fromMedicalCareMoreFragment",false);
                args.putBoolean("created_by_web",true);
                args.putBoolean("created_by_mob",false);
                args.putSerializable("medication",medication);
                fragment.setArguments(args);
                ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        });
    }
    @Override
    public int getItemCount() { return items.size(); }

    static class DataViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.relativeLayout)
        RelativeLayout relativeLayout;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.info)
        TextView info;
        @BindView(R.id.date)
        TextView date;

        DataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
