/*
 * Connects a MedicalCareDetailsItemAdapter.DataViewHolder to one medication card. The constructor
 * finds four required views by id, the clickable RelativeLayout and three TextViews, and stores
 * them in the holder; unbind clears them again.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class MedicalCareDetailsItemAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private MedicalCareDetailsItemAdapter.DataViewHolder target;

  /**
   * A missing id, or a view of another type, makes the constructor throw with the field's name.
   */
  public MedicalCareDetailsItemAdapter$DataViewHolder_ViewBinding(MedicalCareDetailsItemAdapter.DataViewHolder target,
      View source) {
    this.target = target;

    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

  @Override
  public void unbind() {
    MedicalCareDetailsItemAdapter.DataViewHolder target = this.target;
    // target is cleared first, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayout = null;
    target.title = null;
    target.info = null;
    target.date = null;
  }
}
