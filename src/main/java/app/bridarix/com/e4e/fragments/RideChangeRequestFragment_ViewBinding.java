/*
 * Binds the view fields of a RideChangeRequestFragment from an inflated root view and later clears
 * them again. The constructor looks up each view by id and stores it on the target. unbind nulls
 * the same fields, so construction must come first and unbind may run only once.
 */
package app.bridarix.com.e4e.fragments;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ButtonIcon;

public class RideChangeRequestFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields were filled; it is set to null by unbind, which marks the bindings as
   * cleared.
   */
  private RideChangeRequestFragment target;

  /**
   * Each lookup throws if the id is absent from source or the view is not of the given type, and
   * the quoted field name appears in the error message, so a layout change surfaces here at bind
   * time.
   */
  public RideChangeRequestFragment_ViewBinding(RideChangeRequestFragment target, View source) {
    this.target = target;

    // Ids and field names differ in places (textView0 to textViewZero, toolbar to
    // actionBarToolBar, container_loading to loadingFrameLayout); edit both sides together.
    target.textViewZero = Utils.findRequiredViewAsType(source, R.id.textView0, "field 'textViewZero'", TextView.class);
    target.textViewOne = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textViewOne'", TextView.class);
    target.go_home = Utils.findRequiredViewAsType(source, R.id.go_home, "field 'go_home'", CheckBox.class);
    target.go_to_school = Utils.findRequiredViewAsType(source, R.id.go_to_school, "field 'go_to_school'", CheckBox.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.radioBtn_today = Utils.findRequiredViewAsType(source, R.id.radioBtn_today, "field 'radioBtn_today'", RadioButton.class);
    target.radioBtn_tomorrow = Utils.findRequiredViewAsType(source, R.id.radioBtn_tomorrow, "field 'radioBtn_tomorrow'", RadioButton.class);
    target.radioBtn_week = Utils.findRequiredViewAsType(source, R.id.radioBtn_week, "field 'radioBtn_week'", RadioButton.class);
    target.radioBtn_month = Utils.findRequiredViewAsType(source, R.id.radioBtn_month, "field 'radioBtn_month'", RadioButton.class);
    target.btn_close = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btn_close'", ButtonIcon.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", ButtonIcon.class);
    target.actionBarToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'actionBarToolBar'", Toolbar.class);
    target.loadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.container_loading, "field 'loadingFrameLayout'", FrameLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    RideChangeRequestFragment target = this.target;
    // A second unbind call fails here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, using the local copy, so any later call sees the
    // cleared state.
    this.target = null;

    // Dropping these references stops the fragment from keeping views alive after its view
    // hierarchy is gone.
    target.textViewZero = null;
    target.textViewOne = null;
    target.go_home = null;
    target.go_to_school = null;
    target.radioGroup = null;
    target.radioBtn_today = null;
    target.radioBtn_tomorrow = null;
    target.radioBtn_week = null;
    target.radioBtn_month = null;
    target.btn_close = null;
    target.btn_save = null;
    target.actionBarToolBar = null;
    target.loadingFrameLayout = null;
    target.mainLayout = null;
  }
}
