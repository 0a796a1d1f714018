/*
 * Connects a MedicalCareAdapter.DataViewHolder to one inflated data row. It looks up six required
 * views by id and stores them in the holder's fields, and unbind later clears the same six fields.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class MedicalCareAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private MedicalCareAdapter.DataViewHolder target;

  /**
   * Each lookup throws, naming the field, if the id is missing from the row or the view has
   * another type. The data row layout must therefore supply all six views, including the taken
   * image that medication rows toggle.
   */
  public MedicalCareAdapter$DataViewHolder_ViewBinding(MedicalCareAdapter.DataViewHolder target, View source) {
    this.target = target;

    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.taken = Utils.findRequiredViewAsType(source, R.id.taken, "field 'taken'", ImageView.class);
  }

  @Override
  public void unbind() {
    MedicalCareAdapter.DataViewHolder target = this.target;
    // target is set to null before the fields are cleared, so any later unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayout = null;
    target.name = null;
    target.details = null;
    target.icon = null;
    target.date = null;
    target.taken = null;
  }
}
