/*
 * Connects a MedicalCareAdapter.EmptyViewHolder to the empty-state row. The constructor finds the
 * required txt_empty_state view and stores it as textView, and unbind clears that field, throwing
 * if the bindings were already cleared.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class MedicalCareAdapter$EmptyViewHolder_ViewBinding implements Unbinder {
  private MedicalCareAdapter.EmptyViewHolder target;

  public MedicalCareAdapter$EmptyViewHolder_ViewBinding(MedicalCareAdapter.EmptyViewHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.txt_empty_state, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    MedicalCareAdapter.EmptyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
