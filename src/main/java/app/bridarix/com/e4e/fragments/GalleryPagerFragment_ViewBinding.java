/*
 * Binds five views of the inflated gallery layout into the GalleryPagerFragment fields by resource
 * id, and unbind sets them back to null.
 */
package app.bridarix.com.e4e.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

public class GalleryPagerFragment_ViewBinding implements Unbinder {
  private GalleryPagerFragment target;

  public GalleryPagerFragment_ViewBinding(GalleryPagerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another class, and the
    // quoted field name appears in that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBarCircularIndeterminate.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'tvHint'", TextView.class);
    target.btnTryAgain = Utils.findRequiredViewAsType(source, R.id.tryAgain, "field 'btnTryAgain'", Button.class);
    target.retryRelativeLayout = Utils.findRequiredViewAsType(source, R.id.retry_layout, "field 'retryRelativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GalleryPagerFragment target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.progressBar = null;
    target.tvHint = null;
    target.btnTryAgain = null;
    target.retryRelativeLayout = null;
  }
}
