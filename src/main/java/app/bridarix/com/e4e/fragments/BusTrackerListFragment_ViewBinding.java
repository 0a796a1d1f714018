/*
 * ButterKnife binding for BusTrackerListFragment that assigns its three views from the inflated
 * layout and nulls them in unbind.
 */
package app.bridarix.com.e4e.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class BusTrackerListFragment_ViewBinding implements Unbinder {
  private BusTrackerListFragment target;

  public BusTrackerListFragment_ViewBinding(BusTrackerListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The view with this id must be a LinearLayout, matching the fragment's field type, or the
    // lookup throws.
    target.otherLayout = Utils.findRequiredViewAsType(source, R.id.otherLayout, "field 'otherLayout'", LinearLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BusTrackerListFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.otherLayout = null;
    target.loadingLayout = null;
  }
}
