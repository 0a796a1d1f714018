/*
 * Finds the required LinearLayout with id main in the inflated view and stores it in the
 * fragment's main field; unbind sets it back to null.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class MedicalCareCheckupIncidentDetailsFragment_ViewBinding implements Unbinder {
  private MedicalCareCheckupIncidentDetailsFragment target;

  public MedicalCareCheckupIncidentDetailsFragment_ViewBinding(MedicalCareCheckupIncidentDetailsFragment target, View source) {
    this.target = target;

    // If the layout has no view with this id, or that view is not a LinearLayout, this throws
    // while the view is being created.
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MedicalCareCheckupIncidentDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.main = null;
  }
}
