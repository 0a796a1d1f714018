/*
 * Binds the main medical care screen into MedicalCareMainFragment: three summary cards, a floating
 * action menu with a shadow view, a photo header, a pull-to-refresh layout, two scrolling
 * background images, and two frame containers. Some lookups return a plain View, and others are
 * checked against a specific class. unbind clears the target reference, then sets all eleven
 * fields to null.
 */
package app.bridarix.com.e4e.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.q42.android.scrollingimageview.ScrollingImageView;

public class MedicalCareMainFragment_ViewBinding implements Unbinder {
  private MedicalCareMainFragment target;

  public MedicalCareMainFragment_ViewBinding(MedicalCareMainFragment target, View source) {
    this.target = target;

    // findRequiredView does no type check and returns View, so the three card fields, shadowView
    // and photoHeader only need a View type and may be any kind of widget in the layout.
    target.neededMedicationsView = Utils.findRequiredView(source, R.id.needed_medications_card, "field 'neededMedicationsView'");
    target.currentIncidentsView = Utils.findRequiredView(source, R.id.current_incidents_card, "field 'currentIncidentsView'");
    target.doctorCheckupsView = Utils.findRequiredView(source, R.id.doctor_checkups_card, "field 'doctorCheckupsView'");
    // The floating menu and the shadow view are separate fields, so the fragment can handle each
    // one on its own.
    target.floatingActionsMenu = Utils.findRequiredViewAsType(source, R.id.floating_menu, "field 'floatingActionsMenu'", FloatingActionsMenu.class);
    target.shadowView = Utils.findRequiredView(source, R.id.shadowView, "field 'shadowView'");
    target.photoHeader = Utils.findRequiredView(source, R.id.photoHeader, "field 'photoHeader'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The happy and sad backgrounds are two separate ScrollingImageView instances, and both must
    // exist in the layout.
    target.happyScrollingImageView = Utils.findRequiredViewAsType(source, R.id.scrolling_background_happy, "field 'happyScrollingImageView'", ScrollingImageView.class);
    target.sadScrollingImageView = Utils.findRequiredViewAsType(source, R.id.scrolling_background_sad, "field 'sadScrollingImageView'", ScrollingImageView.class);
    // The loading container and the main container are different ids, so each can be shown or
    // hidden on its own.
    target.loadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.container_loading, "field 'loadingFrameLayout'", FrameLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MedicalCareMainFragment target = this.target;
    // Unbinding is single-use and throws if the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.neededMedicationsView = null;
    target.currentIncidentsView = null;
    target.doctorCheckupsView = null;
    target.floatingActionsMenu = null;
    target.shadowView = null;
    target.photoHeader = null;
    target.swipeRefreshLayout = null;
    target.happyScrollingImageView = null;
    target.sadScrollingImageView = null;
    target.loadingFrameLayout = null;
    target.frameLayout = null;
  }
}
