/*
 * Links the four text fields of UserProfileActivity (username, address, mobile, email) to their
 * layout views by id, and clears them on unbind.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class UserProfileActivity_ViewBinding implements Unbinder {
  private UserProfileActivity target;

  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not a TextView, so a
    // layout mismatch fails at bind time.
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.usernameContent, "field 'usernameTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.addressContent, "field 'addressTextView'", TextView.class);
    target.mobileTextView = Utils.findRequiredViewAsType(source, R.id.mobileContent, "field 'mobileTextView'", TextView.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailContent, "field 'emailTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    UserProfileActivity target = this.target;
    // Only one unbind is allowed; target is nulled first, so a repeat call throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameTextView = null;
    target.addressTextView = null;
    target.mobileTextView = null;
    target.emailTextView = null;
  }
}
