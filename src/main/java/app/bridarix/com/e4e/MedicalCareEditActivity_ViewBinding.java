/*
 * Fills the five view fields of MedicalCareEditActivity from the inflated layout by id, and clears
 * them again in unbind. Each lookup is required: if a view is missing or of another type, binding
 * throws, and the message names the field.
 */
package app.bridarix.com.e4e;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonIcon;

public class MedicalCareEditActivity_ViewBinding implements Unbinder {
  private MedicalCareEditActivity target;

  public MedicalCareEditActivity_ViewBinding(MedicalCareEditActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btn_close = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btn_close'", ButtonIcon.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", ButtonIcon.class);
    target.loadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.container_loading, "field 'loadingFrameLayout'", FrameLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MedicalCareEditActivity target = this.target;
    // unbind can run once per binding. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so the binding no longer holds
    // the activity.
    this.target = null;

    target.toolbar = null;
    target.btn_close = null;
    target.btn_save = null;
    target.loadingFrameLayout = null;
    target.frameLayout = null;
  }
}
