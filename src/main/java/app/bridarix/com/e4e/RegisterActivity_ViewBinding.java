/*
 * Connects RegisterActivity's view fields to the views of its content layout and releases them
 * again. The constructor finds each view by id under source and assigns it to the activity's
 * package-private field. ButterKnife's findRequiredViewAsType fails if a view is missing or of
 * another type, using the quoted field description in its message. unbind nulls every field and
 * the target.
 */
package app.bridarix.com.e4e;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;
    target.etStudentName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etStudentName'", EditText.class);
    target.etStudentUsername = Utils.findRequiredViewAsType(source, R.id.etUsername, "field 'etStudentUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.etConfirmPassword, "field 'etConfirmPassword'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etMobileNumber = Utils.findRequiredViewAsType(source, R.id.etMobileNumber, "field 'etMobileNumber'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'etAddress'", EditText.class);
    target.etAddressLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_etAddress, "field 'etAddressLayout'", TextInputLayout.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
  }

  @Override
  public void unbind() {
    RegisterActivity boundTarget = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (boundTarget == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    boundTarget.etStudentName = null;
    boundTarget.etStudentUsername = null;
    boundTarget.etPassword = null;
    boundTarget.etConfirmPassword = null;
    boundTarget.etEmail = null;
    boundTarget.etMobileNumber = null;
    boundTarget.etAddress = null;
    boundTarget.etAddressLayout = null;
    boundTarget.btnRegister = null;
  }
}
