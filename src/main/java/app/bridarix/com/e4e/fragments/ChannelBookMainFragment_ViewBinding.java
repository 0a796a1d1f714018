/*
 * Binds ChannelBookMainFragment's pager: the constructor looks up the pager id in source and
 * stores it in mViewPager, throwing if the view is missing or of another type. unbind clears that
 * field and the target, so a second call throws.
 */
package app.bridarix.com.e4e.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class ChannelBookMainFragment_ViewBinding implements Unbinder {
  private ChannelBookMainFragment target;

  public ChannelBookMainFragment_ViewBinding(ChannelBookMainFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ChannelBookMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
