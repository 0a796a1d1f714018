/*
 * ButterKnife binding for BusTrackerFragment. The constructor assigns eight views from the
 * inflated layout to the fragment's fields, and unbind sets the same eight fields back to null.
 */
package app.bridarix.com.e4e.fragments;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;
import com.getbase.floatingactionbutton.FloatingActionButton;

public class BusTrackerFragment_ViewBinding implements Unbinder {
  private BusTrackerFragment target;

  public BusTrackerFragment_ViewBinding(BusTrackerFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view is not of the given
    // class, such as the two FloatingActionButton views here.
    target.btn_show_bus = Utils.findRequiredViewAsType(source, R.id.btn_show_bus, "field 'btn_show_bus'", FloatingActionButton.class);
    target.btn_show_home = Utils.findRequiredViewAsType(source, R.id.btn_show_home, "field 'btn_show_home'", FloatingActionButton.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", FrameLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", FrameLayout.class);
    // otherLayout is cast to ConstraintLayout, while mainLayout, loadingLayout and parentView are
    // FrameLayouts; changing a layout's root type requires the matching class here.
    target.otherLayout = Utils.findRequiredViewAsType(source, R.id.otherLayout, "field 'otherLayout'", ConstraintLayout.class);
    target.otherTextView = Utils.findRequiredViewAsType(source, R.id.otherTextView, "field 'otherTextView'", TextView.class);
    target.otherImageView = Utils.findRequiredViewAsType(source, R.id.otherImageView, "field 'otherImageView'", ImageView.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parentView, "field 'parentView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    BusTrackerFragment target = this.target;
    // Calling unbind twice throws IllegalStateException; the fields are nulled only on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_show_bus = null;
    target.btn_show_home = null;
    target.mainLayout = null;
    target.loadingLayout = null;
    target.otherLayout = null;
    target.otherTextView = null;
    target.otherImageView = null;
    target.parentView = null;
  }
}
