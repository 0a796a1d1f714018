/*
 * Binds the single gallery ImageView into ImageGalleryFragment by id and clears it on unbind.
 */
package app.bridarix.com.e4e.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class ImageGalleryFragment_ViewBinding implements Unbinder {
  private ImageGalleryFragment target;

  public ImageGalleryFragment_ViewBinding(ImageGalleryFragment target, View source) {
    this.target = target;

    target.ivGallery = Utils.findRequiredViewAsType(source, R.id.ivGallery, "field 'ivGallery'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImageGalleryFragment target = this.target;
    // Unbinding works once only; a second call throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGallery = null;
  }
}
