/*
 * Binds the five view fields of a RideChangesFragment from its root view and clears them on
 * unbind. The constructor sets every field. unbind nulls them and can run only once.
 */
package app.bridarix.com.e4e.fragments;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

public class RideChangesFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, which marks the bindings as cleared.
   */
  private RideChangesFragment target;

  /**
   * Each field is set by id, and binding throws if a view is missing or of another type.
   */
  public RideChangesFragment_ViewBinding(RideChangesFragment target, View source) {
    this.target = target;

    target.navigationTabStrip = Utils.findRequiredViewAsType(source, R.id.navigation_tab_strip, "field 'navigationTabStrip'", NavigationTabStrip.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // mainLayout and loadingLayout must exist before loadRideChanges calls onDismiss.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", LinearLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", FrameLayout.class);
    target.actionBarToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'actionBarToolBar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    RideChangesFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed view hierarchy be collected.
    target.navigationTabStrip = null;
    target.viewPager = null;
    target.mainLayout = null;
    target.loadingLayout = null;
    target.actionBarToolBar = null;
  }
}
