/*
 * Looks up the four views of a ride row inside a given root view and stores them in the holder's
 * fields, then clears them again on unbind. The lookup happens in the constructor, so a missing id
 * or a view of the wrong class fails there. Unbind may run once only, because a second call finds
 * the target already null and throws.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonFlat;

public class BusTrackerListAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private BusTrackerListAdapter.DataViewHolder target;

  public BusTrackerListAdapter$DataViewHolder_ViewBinding(BusTrackerListAdapter.DataViewHolder target,
      View source) {
    this.target = target;

    target.date = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.detail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.detail, "field 'detail'", TextView.class);
    // The divider is fetched as a plain View, so no class check is made for it.
    target.divider = butterknife.internal.Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.cancel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", ButtonFlat.class);
  }

  @Override
  public void unbind() {
    BusTrackerListAdapter.DataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.detail = null;
    target.divider = null;
    target.cancel = null;
  }
}
