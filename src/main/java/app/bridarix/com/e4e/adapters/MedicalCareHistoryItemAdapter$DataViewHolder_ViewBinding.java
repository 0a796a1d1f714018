/*
 * Binds the five views of MedicalCareHistoryItemAdapter.DataViewHolder from a row view by id and
 * clears them again on unbind. findRequiredViewAsType throws if a view is missing or of the wrong
 * type, naming the field in the message. unbind works once per binding; a second call throws
 * IllegalStateException.
 */
package app.bridarix.com.e4e.adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bridarix.roboto.R;

public class MedicalCareHistoryItemAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private MedicalCareHistoryItemAdapter.DataViewHolder target;

  public MedicalCareHistoryItemAdapter$DataViewHolder_ViewBinding(MedicalCareHistoryItemAdapter.DataViewHolder target,
      View source) {
    this.target = target;

    // The quoted field description is used only in the exception message when the view cannot be
    // bound.
    target.cardView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card_item, "field 'cardView'", CardView.class);
    target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.info = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    target.date = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

  @Override
  public void unbind() {
    MedicalCareHistoryItemAdapter.DataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled so that a repeated unbind fails at the check above.
    this.target = null;

    target.cardView = null;
    target.icon = null;
    target.title = null;
    target.info = null;
    target.date = null;
  }
}
