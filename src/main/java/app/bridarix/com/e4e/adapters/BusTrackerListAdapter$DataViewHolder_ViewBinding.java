package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;

/**
 * Assigns each DataViewHolder field from the view with the matching id in the inflated row.
 */
public class BusTrackerListAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private BusTrackerListAdapter.DataViewHolder target;

  public BusTrackerListAdapter$DataViewHolder_ViewBinding(BusTrackerListAdapter.DataViewHolder target,
      View source) {
    this.target = target;

    target.date = butterknife.a.b_2.a(source, R.id.date, "field 'date'", TextView.class);
    target.detail = butterknife.a.b_2.a(source, R.id.detail, "field 'detail'", TextView.class);
    // divider is declared as a plain View, so no class argument is passed.
    target.divider = butterknife.a.b_2.a(source, R.id.divider, "field 'divider'");
    target.cancel = butterknife.a.b_2.a(source, R.id.cancel, "field 'cancel'", ButtonFlat.class);
  }
}
