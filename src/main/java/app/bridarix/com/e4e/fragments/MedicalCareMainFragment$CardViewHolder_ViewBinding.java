/*
 * Wires a CardViewHolder's title and recyclerView fields from the given view by id, and
 * ButterKnife's helper fails if either view is absent or of another type; unbind() nulls both
 * fields.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.TextView;

import app.bridarix.com.e4e.view.MaxSizedRecyclerView;

import butterknife.Unbinder;

import com.bridarix.roboto.R;

public class MedicalCareMainFragment$CardViewHolder_ViewBinding implements Unbinder {
  private MedicalCareMainFragment.CardViewHolder target;

  public MedicalCareMainFragment$CardViewHolder_ViewBinding(MedicalCareMainFragment.CardViewHolder target, View source) {
    this.target = target;
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card_title, "field 'title'", TextView.class);
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", MaxSizedRecyclerView.class);
  }

  @Override
  public void unbind() {
    MedicalCareMainFragment.CardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind() throw at the check above.
    this.target = null;

    target.title = null;
    target.recyclerView = null;
  }
}
