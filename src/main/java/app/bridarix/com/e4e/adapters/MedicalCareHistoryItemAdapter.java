/*
 * Shows one kind of medical record per adapter, medications, incidents or checkups, picked by
 * "view_id" 1, 2 or 3 in the args bundle. Every row uses the same card layout; onBindViewHolder
 * casts each item to the type that viewId names and fills title, icon and date, and info only for
 * medications. Tapping a card hands the record id and the view id to the hosting Activity cast to
 * ResponseHandler, together with the ConfirmationListener and, for medications, the args bundle.
 * The activity must implement ResponseHandler, or the first tap throws ClassCastException.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.callback.ResponseHandler;
import app.bridarix.com.e4e.checkup.Checkup;
import app.bridarix.com.e4e.checkup.Incident;
import app.bridarix.com.e4e.checkup.Medication;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import java.util.ArrayList;

public class MedicalCareHistoryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every item must be of the one class viewId names; an item of another class throws
     * ClassCastException when its row is bound.
     */
    private final ArrayList<Parcelable> items;
    private int viewId;
    private Activity activity;
    private Bundle args;
    private ConfirmationListener listener;

    public MedicalCareHistoryItemAdapter(Activity activity, ArrayList<Parcelable> data,Bundle args,ConfirmationListener listener) {
        this.items = data;
        // args must be non-null; a missing "view_id" reads as 0, which matches no case, so rows
        // keep the bare layout and get no click listener.
        this.viewId=args.getInt("view_id");
        this.args = args;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new DataViewHolder(layoutInflater.inflate(R.layout.medical_care_history_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DataViewHolder dataViewHolder =(DataViewHolder) holder;
        switch (this.viewId) {
            case 1:
                final Medication med = (Medication) items.get(position);
                dataViewHolder.title.setText(med.getMedicine().getName());
                // Example: dosage number 2 with dosage type "tablets" shows "2 tablets".
                dataViewHolder.info.setText(med.getDosageNumber() + " " + med.getDosageType().getType());
                // Keeps only the text before the first space, so a time part after a space is
                // dropped, and a string with no space is shown whole.
                dataViewHolder.date.setText(med.getCreationDate().split(" ")[0]);
                // mutate gives this row its own drawable state, so later changes to it do not
                // reach other users of the same resource.
                Drawable drawableM = dataViewHolder.itemView.getResources().getDrawable(R.drawable.pill).mutate();
                dataViewHolder.icon.setImageDrawable(drawableM);
                dataViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResponseHandler handler = (ResponseHandler) activity;
                        // Medications use respondWithExtras and also pass args; incidents and
                        // checkups below use respond without it.
                        handler.respondWithExtras(med.getMedicalRecordId(),1,listener,args);
                    }
                });
                break;


            case 2:
                final Incident incident = (Incident) items.get(position);
                dataViewHolder.title.setText(incident.getTitle());
                Drawable drawable = dataViewHolder.itemView.getResources().getDrawable(R.drawable.doctors_bag).mutate();
                // Hidden for incidents and checkups; viewId is fixed for the adapter's lifetime,
                // so a holder never switches to a medication row that would need info shown again.
                dataViewHolder.info.setVisibility(View.GONE);
                dataViewHolder.icon.setImageDrawable(drawable);
                dataViewHolder.date.setText(incident.getIncidentDate().split(" ")[0]);
                dataViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResponseHandler handler = (ResponseHandler) activity;
                        handler.respond(incident.getMedicalRecordId(),2,listener);
                    }
                });
                break;

            case 3:
                final Checkup checkup = (Checkup) items.get(position);
                dataViewHolder.title.setText(checkup.getTitle());
                Drawable drawableC = dataViewHolder.itemView.getResources().getDrawable(R.drawable.stethoscope_white).mutate();
                dataViewHolder.info.setVisibility(View.GONE);
                dataViewHolder.icon.setImageDrawable(drawableC);
                dataViewHolder.date.setText(checkup.getCheckupDate().split(" ")[0]);
                dataViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResponseHandler handler = (ResponseHandler) activity;
                        handler.respond(checkup.getMedicalRecordId(),3,listener);
                    }
                });
                break;

            default:
                // An unknown viewId leaves the row unfilled and without a click listener.
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Counts every item regardless of viewId, so rows also exist when viewId matches no case.
        return items.size();
    }

    /**
     * Fields are filled by ButterKnife in the constructor and stay null before that.
     */
    static class DataViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.card_item) CardView cardView;
        @BindView(R.id.icon) ImageView icon;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.info) TextView info;
        @BindView(R.id.date) TextView date;

        DataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
