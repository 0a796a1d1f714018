/*
 * Looks up the loading overlay and the main container of a MedicalCareMedicationDetailsFragment by
 * id in an inflated view and stores them in the fragment's fields, failing at once if either view
 * is absent or of another type; unbind sets both fields back to null.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class MedicalCareMedicationDetailsFragment_ViewBinding implements Unbinder {
  private MedicalCareMedicationDetailsFragment target;

  public MedicalCareMedicationDetailsFragment_ViewBinding(MedicalCareMedicationDetailsFragment target, View source) {
    this.target = target;

    // Shown by onDismiss while frameLayout is passed to the disable helper.
    target.loadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.container_loading, "field 'loadingFrameLayout'", FrameLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MedicalCareMedicationDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call throw instead of running twice.
    this.target = null;

    target.loadingFrameLayout = null;
    target.frameLayout = null;
  }
}
