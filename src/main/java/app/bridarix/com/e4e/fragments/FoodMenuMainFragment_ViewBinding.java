/*
 * Wires FoodMenuMainFragment's view fields to the views with the same ids in the inflated layout,
 * and routes Try Again clicks to retry. unbind clears those fields on the fragment and removes the
 * click listener. Any required view that is missing or of the wrong type throws while binding. A
 * second unbind throws IllegalStateException because the target is already cleared.
 */
package app.bridarix.com.e4e.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.view.SlidingTabLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class FoodMenuMainFragment_ViewBinding implements Unbinder {
  private FoodMenuMainFragment target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View tryAgainView;

  public FoodMenuMainFragment_ViewBinding(final FoodMenuMainFragment target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", SlidingTabLayout.class);
    target.foodMenuProgressBar = Utils.findRequiredViewAsType(source, R.id.foodMenuProgressBarr, "field 'foodMenuProgressBar'", ProgressBar.class);
    target.noFoodMenuRL = Utils.findRequiredViewAsType(source, R.id.noFoodMenuRL, "field 'noFoodMenuRL'", RelativeLayout.class);
    target.loadingRL = Utils.findRequiredViewAsType(source, R.id.loadingRL, "field 'loadingRL'", RelativeLayout.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'dateTextView'", TextView.class);
    target.DateRelativLayout = Utils.findRequiredViewAsType(source, R.id.DateRelativLayout, "field 'DateRelativLayout'", RelativeLayout.class);
    target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
    // The single view found here serves both as the tryAgain field and as the click source for
    // retry.
    View view = Utils.findRequiredView(source, R.id.tryAgain, "field 'tryAgain' and method 'retry'");
    target.tryAgain = Utils.castView(view, R.id.tryAgain, "field 'tryAgain'", Button.class);
    tryAgainView = view;
    // The debouncing listener drops clicks that come too quickly after one another; castParam
    // turns the clicked view into the Button that retry expects.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retry(Utils.castParam(p0, "doClick", 0, "retry", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    FoodMenuMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.pager = null;
    target.tabs = null;
    target.foodMenuProgressBar = null;
    target.noFoodMenuRL = null;
    target.loadingRL = null;
    target.dateTextView = null;
    target.DateRelativLayout = null;
    target.tv = null;
    target.tryAgain = null;

    // Removing the listener stops the button from calling back into a fragment whose bindings are
    // cleared.
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
  }
}
