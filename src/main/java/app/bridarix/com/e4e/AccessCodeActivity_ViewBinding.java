/*
 * Fills the activity's four view fields by looking each id up in the source view and casting it,
 * failing if a view is missing or of the wrong type, and clears them again on unbind.
 */
package app.bridarix.com.e4e;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridarix.roboto.R;

public class AccessCodeActivity_ViewBinding implements Unbinder {
  private AccessCodeActivity target;

  public AccessCodeActivity_ViewBinding(AccessCodeActivity target, View source) {
    this.target = target;

    target.etAccessCode = Utils.findRequiredViewAsType(source, R.id.etAccessCode, "field 'etAccessCode'", EditText.class);
    target.tvAccessCodeSchool = Utils.findRequiredViewAsType(source, R.id.tvAccessCodeSchool, "field 'tvAccessCodeSchool'", TextView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmitAccessCode, "field 'btnSubmit'", Button.class);
    target.tvRequestAccessCode = Utils.findRequiredViewAsType(source, R.id.tvRequestAccessCode, "field 'tvRequestAccessCode'", TextView.class);
  }

  @Override
  public void unbind() {
    AccessCodeActivity boundTarget = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (boundTarget == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    boundTarget.etAccessCode = null;
    boundTarget.tvAccessCodeSchool = null;
    boundTarget.btnSubmit = null;
    boundTarget.tvRequestAccessCode = null;
  }
}
