/*
 * Lists one kind of medical-care entry in a RecyclerView and switches the whole list between three
 * displays: shimmering loading rows, data rows, and a single empty-state row. The int type given
 * to the constructor picks the kind (1 medication bundles, 2 incidents, 3 checkups). That code
 * decides how items are cast and which icon, date, height and empty text are used. getItemViewType
 * derives the display from the loading flag and the list size, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Tapping a data row passes the item's medical
 * record id and the type code to the shared MedicalRecordOpener.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.callback.ConfirmationListener;
import app.bridarix.com.e4e.checkup.Checkup;
import app.bridarix.com.e4e.checkup.Incident;
import app.bridarix.com.e4e.checkup.Medication;
import app.bridarix.com.e4e.checkup.MedicationBundle;
import app.bridarix.com.e4e.service.MedicalRecordOpener;
import app.bridarix.com.e4e.utils.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

public class MedicalCareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements must match the type code: MedicationBundle for 1, Incident for 2, Checkup for 3.
     * Any other class fails with a ClassCastException when the row is bound.
     */
    private ArrayList<Parcelable> items;
    /**
     * Starts true, so every row is a loading row until setLoading(false) is called.
     */
    private boolean loading = true;
    private MedicalRecordOpener careService = MedicalRecordOpener.getInstance();
    private Activity activity;
    private ConfirmationListener listener;
    private String TAG = MedicalCareAdapter.class.getSimpleName();
    /**
     * The same code is passed as the second argument to MedicalRecordOpener.open when a data row
     * is tapped.
     */
    private int type;

    public MedicalCareAdapter(Activity activity, ConfirmationListener listener, int type, ArrayList<Parcelable> items) {
        this.type = type;
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Neither setter notifies the RecyclerView, so the caller must call a notify method before the
     * new state is drawn.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setItems(ArrayList<Parcelable> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new MedicalCareAdapter.LoadingViewHolder(inflater.inflate(R.layout.medical_care_list_item_loading, parent, false));
            case 1:
                return new MedicalCareAdapter.DataViewHolder(inflater.inflate(R.layout.medical_care_list_item, parent, false));
            case 2:
                return new MedicalCareAdapter.EmptyViewHolder(inflater.inflate(R.layout.medical_care_list_item_empty, parent, false));
            // Unknown view types fall back to the empty layout, the same as case 2.
            default:
                return new MedicalCareAdapter.EmptyViewHolder(inflater.inflate(R.layout.medical_care_list_item_empty, parent, false));
        }
    }

    // 0: loading, 1: data, 2: empty
    @Override
    public int getItemViewType(int position) {
        // The type depends only on adapter state, not on position, so all rows share one type at a
        // time; for example, with three items while loading, all three rows shimmer.
        if (loading) return 0;
        else {
            // An empty list gives type 2, and getItemCount reports a count of 1 for it, so exactly
            // one empty row appears.
            if (items.size() == 0) return 2;
            else return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type is used, so the cast in each case matches the layout that
        // onCreateViewHolder inflated for that type.
        switch (holder.getItemViewType()) {
            case 0:
                ((ShimmerLayout) holder.itemView.findViewById(R.id.shimmer_layout)).startShimmerAnimation();
                break;
            case 1:
                // Each branch sets the row height in code, 60dp for medications and 50dp for
                // incidents and checkups, and requestLayout applies the new height.
                if (type == 1) {
                    final MedicalCareAdapter.DataViewHolder dataViewHolder = (MedicalCareAdapter.DataViewHolder) holder;
                    final MedicationBundle medicationBundle = ((MedicationBundle) items.get(position));
                    final Medication medication = medicationBundle.getMedication();
                    dataViewHolder.linearLayout.getLayoutParams().height = AppUtils.dipToPixels(activity, 60);
                    dataViewHolder.linearLayout.requestLayout();
                    dataViewHolder.name.setText(medication.getMedicine().getName());
                    // Shows the dosage count followed by the lowercased dosage type; for example,
                    // 2 and "Tablet" give "2 tablet".
                    dataViewHolder.details.setText(medication.getDosageNumber() + " " + medication.getDosageType().getType().toLowerCase());

                    // mutate gives this row its own drawable state, so the color filter does not
                    // tint other uses of the same drawable resource.
                    Drawable dr = dataViewHolder.itemView.getResources().getDrawable(R.drawable.pill);
                    Drawable mDrawable = dr.mutate();
                    mDrawable.setColorFilter(dataViewHolder.itemView.getResources().getColor(R.color.primaryColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    dataViewHolder.icon.setImageDrawable(mDrawable);
                    // Shows the first five characters of the schedule time, for example "08:30:00"
                    // becomes "08:30", so the time text must be at least five characters long.
                    dataViewHolder.date.setText(medicationBundle.getSchedule().getTime().substring(0,5));

                    // A missing status counts as not taken. Setting GONE also hides a check mark
                    // left over from a recycled row.
                    if (medicationBundle.getSchedule().getStatus() != null && medicationBundle.getSchedule().getStatus().isTaken()) {
                        dataViewHolder.taken.setVisibility(View.VISIBLE);
                    } else {
                        dataViewHolder.taken.setVisibility(View.GONE);
                    }
                    dataViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The record is opened as kind 1, and the activity must be an
                            // AppCompatActivity for this cast to succeed.
                            careService.open(medication.getMedicalRecordId(), 1, (AppCompatActivity) activity, listener, false, null);
                        }
                    });
                } else if (type == 2) {
                    final MedicalCareAdapter.DataViewHolder dataViewHolder = (MedicalCareAdapter.DataViewHolder) holder;
                    final Incident incident = ((Incident) items.get(position));
                    dataViewHolder.linearLayout.getLayoutParams().height = AppUtils.dipToPixels(activity, 50);
                    dataViewHolder.linearLayout.requestLayout();
                    dataViewHolder.name.setText(incident.getTitle());
                    Drawable dr = dataViewHolder.itemView.getResources().getDrawable(R.drawable.doctors_bag);
                    Drawable mDrawable = dr.mutate();
                    mDrawable.setColorFilter(dataViewHolder.itemView.getResources().getColor(R.color.primaryColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    dataViewHolder.icon.setImageDrawable(mDrawable);
                    // Only the text before the first space is shown, for example "A B" shows "A";
                    // a date without a space is shown whole.
                    dataViewHolder.date.setText(incident.getIncidentDate().split(" ")[0]);
                    dataViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            careService.open(incident.getMedicalRecordId(), 2, (AppCompatActivity) activity, listener, false, null);
                        }
                    });
                } else if (type == 3) {
                    final MedicalCareAdapter.DataViewHolder dataViewHolder = (MedicalCareAdapter.DataViewHolder) holder;
                    final Checkup checkup = ((Checkup) items.get(position));
                    dataViewHolder.linearLayout.getLayoutParams().height = AppUtils.dipToPixels(activity, 50);
                    dataViewHolder.linearLayout.requestLayout();
                    dataViewHolder.name.setText(checkup.getTitle());
                    Drawable dr = dataViewHolder.itemView.getResources().getDrawable(R.drawable.stethoscope_white);
                    Drawable mDrawable = dr.mutate();
                    mDrawable.setColorFilter(dataViewHolder.itemView.getResources().getColor(R.color.primaryColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    dataViewHolder.icon.setImageDrawable(mDrawable);
                    dataViewHolder.date.setText(checkup.getCheckupDate().split(" ")[0]);
                    dataViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            careService.open(checkup.getMedicalRecordId(), 3, (AppCompatActivity) activity, listener, false, null);
                        }
                    });
                }
                // A type other than 1, 2 or 3 leaves the data row unbound.
                break;
            case 2:
                MedicalCareAdapter.EmptyViewHolder emptyViewHolder = (MedicalCareAdapter.EmptyViewHolder) holder;
                // The empty text follows the same type codes; any other code leaves the layout's
                // own text.
                if (type == 1) {
                    emptyViewHolder.textView.setText(R.string.no_needed_medications);
                } else if (type == 2) {
                    emptyViewHolder.textView.setText(R.string.no_incidents_today);
                } else if (type == 3) {
                    emptyViewHolder.textView.setText(R.string.no_checkups_today);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, used for the loading or empty display; otherwise
        // there is one row per item.
        return items.size() == 0 ? 1 : items.size();
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_empty_state)
        TextView textView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Needs no bound fields, because binding only reaches the layout's shimmer_layout view through
     * itemView.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class DataViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.linearLayout)
        LinearLayout linearLayout;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.details)
        TextView details;
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.taken)
        ImageView taken;

        /**
         * The constructor is private, so only MedicalCareAdapter creates these holders;
         * ButterKnife fills the six annotated fields from the row.
         */
        private DataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
