/*
 * ButterKnife binding for AboutUsFragment. The constructor looks up each of the five annotated
 * views in the inflated layout and assigns it to the fragment's field. unbind nulls those fields
 * again.
 */
package app.bridarix.com.e4e.fragments;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

public class AboutUsFragment_ViewBinding implements Unbinder {
  private AboutUsFragment target;

  public AboutUsFragment_ViewBinding(AboutUsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different class; the
    // message includes the quoted field name.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewPagerSlider = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPagerSlider'", AutoScrollViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBarCircularIndeterminate.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.aboutusSingleImage = Utils.findRequiredViewAsType(source, R.id.about_us_single_image, "field 'aboutusSingleImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    AboutUsFragment target = this.target;
    // target is cleared before the fields are nulled, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mViewPagerSlider = null;
    target.progressBar = null;
    target.mAppBarLayout = null;
    target.aboutusSingleImage = null;
  }
}
