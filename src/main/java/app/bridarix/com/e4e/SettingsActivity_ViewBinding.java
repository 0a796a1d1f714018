/*
 * Connects the view fields of SettingsActivity to their layout views by id, and clears them again
 * on unbind.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view has a different
    // type. A layout mismatch therefore fails here rather than later, as a null field.
    target.refreshTagsLayout = Utils.findRequiredViewAsType(source, R.id.refresh_tags_layout, "field 'refreshTagsLayout'", RelativeLayout.class);
    target.versionNumberLayout = Utils.findRequiredViewAsType(source, R.id.version_number_layout, "field 'versionNumberLayout'", RelativeLayout.class);
    target.versionNumberTv = Utils.findRequiredViewAsType(source, R.id.version_number_textview, "field 'versionNumberTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind is rejected, because target has already been cleared to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshTagsLayout = null;
    target.versionNumberLayout = null;
    target.versionNumberTv = null;
  }
}
