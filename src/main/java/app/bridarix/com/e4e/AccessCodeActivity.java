/*
 * Lets a user enter an access code and exchanges it for a login before moving on to registration.
 * The submit button is enabled only while the field has text. Either the button or the keyboard's
 * done action calls submit, which checks the network and then runs login. login chains three
 * requests: a password grant that sends the trimmed code as both username and password, a
 * refresh_token grant that turns the returned refresh token into an access token stored in
 * AppConfig.accessToken, and registerAccessCode, which posts the code and opens RegisterActivity
 * on success. A blocking dialog covers the whole chain and is dismissed on each failing branch or
 * in the last callback.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.dialog.BlockingLoadingDialog;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import logging.util.Logger;

public class AccessCodeActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    @BindView(R.id.etAccessCode)
    EditText etAccessCode;

    @BindView(R.id.tvAccessCodeSchool)
    TextView tvAccessCodeSchool;

    @BindView(R.id.btnSubmitAccessCode)
    Button btnSubmit;

    @BindView(R.id.tvRequestAccessCode)
    TextView tvRequestAccessCode;

    /**
     * Created afresh on each login call and shown until one of the three callbacks dismisses it;
     * registerAccessCode's callback relies on it still being the dialog that login showed.
     */
    BlockingLoadingDialog progressDialog;

    /**
     * Holds this activity so the anonymous Ion callbacks can pass it as a Context to requests and
     * snackbars.
     */
    Activity activity;
    /**
     * Only the registration request is stored here, so onStop can cancel that call but not the two
     * token requests started in login.
     */
    Future<JsonObject> pendingCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_code);
        ButterKnife.bind(this);
        LangUtils.applyLanguage(this);

        activity = this;

        ToolbarUtils.setupToolbarWithLogo(this, getResources().getString(R.string.registration),
                getResources().getDrawable(R.drawable.actionbar_space_between_icon_and_title));

        setupViews();

        // The keyboard's done action submits just as the button does; returning false leaves the
        // event unconsumed, so the editor's default handling still runs.
        etAccessCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                }
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels an in-flight registration request once the activity is no longer visible; the
        // field is null until registerAccessCode has run at least once.
        if (pendingCall != null) {
            pendingCall.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void setupViews() {
        // Inserts the app name into the placeholder of the school text resource.
        tvAccessCodeSchool.setText(String.format(getString(R.string.tvAccessCodeSchool), getString(R.string.app_name)));
        btnSubmit.setOnClickListener(this);
        etAccessCode.addTextChangedListener(this);
        tvRequestAccessCode.setText(getString(R.string.tvRequestAccessCode));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmitAccessCode) {
            submit();
        }
    }

    public void submit() {
        // Without a network only the snackbar appears; no dialog is created and no request is
        // sent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            login();
        } else {
            SnackbarHelper.showSnackbar(getResources().getString(R.string.cannot_connect), this);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field rather than s, which holds the same text; for example, typing one
        // character enables the button in white, and deleting the last one disables it in gray.
        if (etAccessCode.getText().length() > 0) {
            btnSubmit.setEnabled(true);
            btnSubmit.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            btnSubmit.setEnabled(false);
            btnSubmit.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    public void login() {

        progressDialog = new BlockingLoadingDialog(activity);
        progressDialog.show();

        // Loads the preferences into the shared AppConfig field before any request, because
        // registerAccessCode later writes the code through AppConfig.preferences. The request that
        // follows sends the trimmed code as both username and password.
        AppConfig.preferences = AppUtils.getActivityPreferences(activity);
        // create a new oauth request token
        Ion.with(activity).load(AppConfig.tokenUrl)
                .setBodyParameter("grant_type", "password")
                .setBodyParameter("username", etAccessCode.getText().toString().trim())
                .setBodyParameter("password", etAccessCode.getText().toString().trim())
                .setBodyParameter("client_id", "my-trusted-client")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    // The exception is not inspected: a null result and a missing
                    // refreshToken.value both end with the dialog dismissed and the invalid-code
                    // message.
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        String refreshToken;

                        if (result != null) {
                            if (result.getAsJsonObject("refreshToken") != null && result.getAsJsonObject("refreshToken").get("value") != null) {
                                // Only the nested value string is kept; it is the sole input to
                                // the second request.
                                refreshToken = result.getAsJsonObject("refreshToken").get("value").getAsString();

                                // Second call to the same token URL, swapping the refresh token
                                // for an access token with the same client_id.
                                Ion.with(activity).load(AppConfig.tokenUrl)
                                        .setBodyParameter("grant_type", "refresh_token")
                                        .setBodyParameter("refresh_token", refreshToken)
                                        .setBodyParameter("client_id", "my-trusted-client")
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result) {
                                                if (result != null) {
                                                    if (result.get("value") != null) {
                                                        // Stored with a bearer prefix so it can be sent
                                                        // unchanged as the Authorization header; a value of
                                                        // abc becomes bearer abc.
                                                        AppConfig.accessToken = "bearer " + result.get("value").getAsString();
                                                        Logger.info("Result", "onCompleted: token received");

                                                        // The dialog stays up here; registerAccessCode's
                                                        // callback dismisses it.
                                                        registerAccessCode();
                                                    } else {
                                                        progressDialog.dismiss();
                                                        SnackbarHelper.showSnackbar(getString(R.string.invalid_access_code_err), activity);
                                                    }
                                                } else {
                                                    progressDialog.dismiss();
                                                    SnackbarHelper.showSnackbar(getString(R.string.invalid_access_code_err), activity);
                                                }
                                            }
                                        });
                            } else {
                                progressDialog.dismiss();
                                SnackbarHelper.showSnackbar(getString(R.string.invalid_access_code_err), activity);
                            }
                        } else {
                            progressDialog.dismiss();
                            SnackbarHelper.showSnackbar(getString(R.string.invalid_access_code_err), activity);
                        }
                    }
                });
    }

    private void registerAccessCode() {
        // The code is saved under accessCode before the request is sent, so it is stored whatever
        // the registration outcome.
        AppConfig.preferences.edit().putString("accessCode", etAccessCode.getText().toString().trim()).apply();

        // setCallback returns the future, which is kept so onStop can cancel it. The body carries
        // operationId 1, the trimmed code and the account id from resources.
        pendingCall = Ion.with(this)
                .load("POST", AppConfig.authenticatorAuthUrl)
                .setHeader("Authorization", AppConfig.accessToken)
                .setBodyParameter("operationId", Integer.toString(1))
                .setBodyParameter("accessCode", etAccessCode.getText().toString().trim())
                .setBodyParameter("accountId", getString(R.string.accountID))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissing first means every outcome below, including the caught
                        // exceptions, leaves no dialog on screen.
                        progressDialog.dismiss();

                        try {
                            if (result != null) {
                                Intent i = new Intent(AccessCodeActivity.this, RegisterActivity.class);

                                // A missing name or id makes get return null, so toString throws
                                // and the outer catch shows the generic message instead of Wrong
                                // Access Code.
                                if (StringUtils.isBlank(result.get("name").toString()) || StringUtils.isBlank(result.get("id").toString())) {
                                    SnackbarHelper.showSnackbar("Wrong Access Code", activity);
                                } else {
                                    try {
                                        // A non-blank relation marks a parent. A blank relation
                                        // gives STUDENT, and so does a missing relation or a JSON
                                        // null, because either one throws inside this try and
                                        // falls back to STUDENT.
                                        if (!StringUtils.isBlank(result.get("relation").getAsString())) {
                                            i.putExtra("user", "PARENT");
                                        } else {
                                            i.putExtra("user", "STUDENT");
                                        }
                                    } catch (Exception ignore) {
                                        i.putExtra("user", "STUDENT");
                                    }
                                    i.putExtra("name", result.get("name").getAsString());
                                    i.putExtra("id", result.get("id").getAsString());

                                    // Finishing right after the start removes this screen, so
                                    // going back from RegisterActivity does not return to code
                                    // entry.
                                    startActivity(i);
                                    AccessCodeActivity.this.finish();
                                }
                            } else if (e != null) {
                                // With no result, an error whose message is exactly unable to
                                // parse json is reported as a wrong code, and any other message is
                                // shown as is; if both result and e are null, nothing is shown.
                                if (e.getMessage() != null && e.getMessage().equals("unable to parse json")) {
                                    SnackbarHelper.showSnackbar("Wrong Access Code", activity);
                                } else {
                                    SnackbarHelper.showSnackbar(e.getMessage(), activity);
                                }
                            }
                        } catch (Exception ex) {
                            // Any other exception in the handling above is printed and shown as a
                            // generic message.
                            ex.printStackTrace();
                            SnackbarHelper.showSnackbar("Something went wrong", activity);
                        }
                    }
                });
    }

}
