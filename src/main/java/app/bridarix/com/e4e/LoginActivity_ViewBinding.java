/*
 * Connects LoginActivity's button and two text fields to views in the given source by id, and
 * clears them again on unbind. findRequiredViewAsType fails if an id is missing or names a view of
 * another type.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.etUsername, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
  }

  @Override
  public void unbind() {
    LoginActivity boundTarget = this.target;
    // A second unbind throws, since the target is dropped on the first.
    if (boundTarget == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    boundTarget.btnLogin = null;
    boundTarget.etUsername = null;
    boundTarget.etPassword = null;
  }
}
