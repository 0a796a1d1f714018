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

    target.btnLogin = Utils.a(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    target.etUsername = Utils.a(source, R.id.etUsername, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.a(source, R.id.etPassword, "field 'etPassword'", EditText.class);
  }
}
