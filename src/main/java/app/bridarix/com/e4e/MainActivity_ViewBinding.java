/*
 * Fills nine MainActivity view fields from the given source view by id. They cover the app bar,
 * the collapsing toolbar, the tag flow layout and its containers, the main coordinator, and the
 * tag subtitle, button and arrow. Each lookup is required, so a layout that lacks one of these ids
 * or holds a different view type fails in the constructor.
 */
package app.bridarix.com.e4e;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.utils.MyCoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

import org.apmem.tools.layouts.FlowLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Lookups run in the order written; the first failing id stops the rest.
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.AppBarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.tagsContainer = Utils.findRequiredViewAsType(source, R.id.tags_container_layout, "field 'tagsContainer'", FlowLayout.class);
    target.frame_container= Utils.findRequiredViewAsType(source, R.id.frame_container, "field 'frame_container'", CoordinatorLayout.class);
    target.tagsLayoutContainer = Utils.findRequiredViewAsType(source, R.id.tags_linear_layout_container, "field 'tagsLayoutContainer'", LinearLayout.class);
    target.mainCorCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_coordinator, "field 'mainCorCoordinatorLayout'", MyCoordinatorLayout.class);
    target.tagSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle_tag, "field 'tagSubtitle'", TextView.class);
    target.selectTagButton = Utils.findRequiredViewAsType(source, R.id.select_tag_button, "field 'selectTagButton'", RelativeLayout.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.date_picker_arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Unlike the login binding, unbind only drops the target reference: MainActivity's fields keep
    // their views, and calling it twice does not throw.
    this.target = null;
  }
}
