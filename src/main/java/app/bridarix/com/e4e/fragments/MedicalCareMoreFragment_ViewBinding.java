/*
 * Connects a MedicalCareMoreFragment to its inflated layout: the constructor assigns the history
 * RecyclerView and the two FrameLayouts by id, throwing if any is missing or of the wrong type,
 * and unbind sets all three fields back to null.
 */
package app.bridarix.com.e4e.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class MedicalCareMoreFragment_ViewBinding implements Unbinder {
  private MedicalCareMoreFragment target;

  public MedicalCareMoreFragment_ViewBinding(MedicalCareMoreFragment target, View source) {
    this.target = target;

    target.history_list = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'history_list'", RecyclerView.class);
    target.loadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.container_loading, "field 'loadingFrameLayout'", FrameLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MedicalCareMoreFragment target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.history_list = null;
    target.loadingFrameLayout = null;
    target.frameLayout = null;
  }
}
