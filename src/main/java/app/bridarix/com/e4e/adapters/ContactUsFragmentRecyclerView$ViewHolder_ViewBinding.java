/*
 * Connects a ContactUsFragmentRecyclerView.ViewHolder to the views of one inflated contact row and
 * later releases it. The constructor looks up four required views by id and stores them in the
 * holder's fields, and unbind sets those fields back to null.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class ContactUsFragmentRecyclerView$ViewHolder_ViewBinding implements Unbinder {
  private ContactUsFragmentRecyclerView.ViewHolder target;

  /**
   * Each lookup throws an exception naming the field if the id is missing or the view has another
   * type, so the row layout must contain all four views.
   */
  public ContactUsFragmentRecyclerView$ViewHolder_ViewBinding(ContactUsFragmentRecyclerView.ViewHolder target,
      View source) {
    this.target = target;

    target.ivContactUsIcon = Utils.findRequiredViewAsType(source, R.id.ivContactUsIcon, "field 'ivContactUsIcon'", ImageView.class);
    target.tvContactUsTitle = Utils.findRequiredViewAsType(source, R.id.tvContactUsTitle, "field 'tvContactUsTitle'", TextView.class);
    target.tvContactUsContent = Utils.findRequiredViewAsType(source, R.id.tvContactUsContent, "field 'tvContactUsContent'", TextView.class);
    target.MainLayout = Utils.findRequiredViewAsType(source, R.id.MainLayout, "field 'MainLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ContactUsFragmentRecyclerView.ViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind finds it null and throws here
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivContactUsIcon = null;
    target.tvContactUsTitle = null;
    target.tvContactUsContent = null;
    target.MainLayout = null;
  }
}
