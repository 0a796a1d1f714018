/*
 * Finds the gallery image view in a row's root view and stores it in the holder's item field.
 * Unbind clears that field and the stored holder, and a second unbind throws.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.bridarix.roboto.R;

public class CarouselAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private CarouselAdapter.DataViewHolder target;

  public CarouselAdapter$DataViewHolder_ViewBinding(CarouselAdapter.DataViewHolder target,
      View source) {
    this.target = target;

    target.item = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gallery_item, "field 'item'", ImageView.class);
  }

  @Override
  public void unbind() {
    CarouselAdapter.DataViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item = null;
  }
}
