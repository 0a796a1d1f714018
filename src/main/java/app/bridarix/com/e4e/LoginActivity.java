/*
 * Signs a user in through three chained asynchronous calls and then opens the main screen.
 * attemptLogin checks and normalizes the username, then startLogin shows a blocking dialog and
 * requests a refresh token. On success that token is saved and exchanged for an access token,
 * which is saved in turn before the user's data is fetched. The last step stores credentials and
 * the student list in AppConfig and preferences before navigateToMain replaces the task. The
 * failure branches dismiss the dialog and show a snackbar.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.dialog.BlockingLoadingDialog;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.model.auth.AuthToken;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.student.StudentGroup;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.ToolbarUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import logging.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    /**
     * These fields are filled by LoginActivity_ViewBinding when ButterKnife.bind runs in onCreate;
     * they are null before that.
     */
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.etUsername)
    EditText etUsername;

    @BindView(R.id.etPassword)
    EditText etPassword;

    /**
     * Holds the username from the latest attemptLogin; the later token and user-data calls read
     * it, so it must be set before startLogin.
     */
    private String username;
    /**
     * Refers to this activity; used as the context for preferences, dialogs and snackbars inside
     * the asynchronous callbacks.
     */
    private Activity activity;

    /**
     * Created anew by every startLogin; the callbacks dismiss whichever dialog is current.
     */
    BlockingLoadingDialog loadingDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before setupListeners, which uses the bound views.
        ButterKnife.bind(this);
        LangUtils.applyLanguage(LoginActivity.this);
        activity = this;
        ToolbarUtils.setupToolbarWithLogo(LoginActivity.this, getResources().getString(R.string.btnLogin), getResources().getDrawable(R.drawable.actionbar_space_between_icon_and_title));
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With an Arabic locale the password field's gravity is set to END; other languages keep
        // the layout's gravity.
        Locale locale= getResources().getConfiguration().locale;
        if(locale!=null)
            if(locale.getLanguage().equals("ar"))
                if(etPassword!=null)
                {
                    etPassword.setGravity(Gravity.END);
                }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pendingLogin != null) {
            pendingLogin.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    void setupListeners(){
        etUsername.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        btnLogin.setOnClickListener(this);
        // Pressing Done on the keyboard starts a login directly, without regard to the button's
        // enabled state; returning false lets the default editor action still run.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            attemptLogin();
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
        // Runs on every edit of either field: the button is enabled only while both trimmed texts
        // are non-empty, so whitespace alone keeps it disabled.
        if(etUsername.getText().toString().trim().length() > 0 && etPassword.getText().toString().trim().length() > 0)
            btnLogin.setEnabled(true);
        else
            btnLogin.setEnabled(false);
    }


    com.koushikdutta.async.future.Future<JsonObject> pendingLogin;
    /**
     * Entry point from the button and the Done key. The trimmed username is validated and then
     * rewritten to the app domain before the network check, so any login that starts uses the
     * normalized form.
     */
    public void attemptLogin() {
        username = etUsername.getText().toString().trim();
        if (isValidUsername(username)) {
            username = normalizeUsername(username);
            if (NetworkUtils.isNetworkAvailable(this)) {
                startLogin();
            } else {
                SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.cannot_connect), activity);
            }
        } else {
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.invalid_username), activity);
        }
    }



    boolean isValidUsername(String username) {
        if(username.contains("@")) {             // check contains @ if contains
            String[] sides = username.trim().split("@");
            boolean containsLeftAndRight = sides.length == 2;
            boolean leftSideIsNotEmpty = containsLeftAndRight && !sides[0].trim().equals("");
            if(containsLeftAndRight & leftSideIsNotEmpty)
                return true;
            else
                return false;
        } else {            // there is no domain part
            return true;
        }
    }
    /**
     * Relies on isValidUsername having passed, so a name with '@' has two parts. If the domain
     * part equals AppConfig.usernameDomain ignoring case, the name is returned unchanged.
     * Otherwise the left part is lower-cased and AppConfig.usernameWithAt appended, so "Ali@Other"
     * becomes "ali" plus that suffix. A name without '@' keeps its case and gets the suffix
     * appended.
     */
    String normalizeUsername(String username){
        if(username.contains("@")) {                        // check we have sides
            String[] sides = username.trim().split("@");
            boolean alreadyCorrect = sides[1].toLowerCase().equals(AppConfig.usernameDomain);
            if(alreadyCorrect) {
                return username;
            } else {                                        // put the default domain in place of the other
                return sides[0].toLowerCase() + AppConfig.usernameWithAt;
            }
        } else {
            return username + AppConfig.usernameWithAt;
        }
    }

    /**
     * Shows a dialog that blocks input while the token chain runs; the password is read from the
     * field here and trimmed, the same way fetchUserData and saveUserSession read it later.
     */
    public void startLogin() {
        loadingDialog = new BlockingLoadingDialog(activity);
        loadingDialog.show();
        requestRefreshToken(username, etPassword.getText().toString().trim());
    }

    private void saveAccessToken(String accessToken) {
        // The token is stored with the "bearer " prefix already applied, so fetchUserData sends
        // AppConfig.accessToken as-is; the save time in milliseconds goes to OAUTHStartDate
        // alongside it.
        AppConfig.accessToken = "bearer " + accessToken;
        AppUtils.getActivityPreferences(activity).edit().putString("OAUTH", AppConfig.accessToken).apply();
        AppUtils.getActivityPreferences(activity).edit().putLong("OAUTHStartDate", System.currentTimeMillis()).apply();
    }

    private void saveRefreshToken(String refreshToken) {
        // Kept both in AppConfig and in preferences under AppConfig.refreshTokenKey.
        AppConfig.refreshTokenValue = refreshToken;
        AppUtils.getActivityPreferences(activity).edit().putString(AppConfig.refreshTokenKey,
                AppConfig.refreshTokenValue).apply();
    }

    /**
     * First link of the chain: exchanges username and password for a refresh token.
     */
    private void requestRefreshToken(String username, String password) {
        App.getSecondaryService().getRefreshToken(username, password).
                enqueue(new Callback<AuthToken>() {
                    @Override
                    public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                        // The cache and network checks only log where the response came from and
                        // do not affect the outcome.
                        if (response.raw().cacheResponse() != null) {
                            Logger.debug("RESPONSE FROM CACHE: getRefreshTokenByRetrofit");
                        }
                        if (response.raw().networkResponse() != null) {
                            Logger.debug("RESPONSE FROM SERVER: getRefreshTokenByRetrofit");
                        }
                        if (response.isSuccessful()) {
                            Logger.debug("Nice");
                            Logger.info("getRefreshTokenByRetrofit success!");
                            // A successful status with an empty body is treated like rejected
                            // credentials, ending the chain and closing the dialog.
                            if(response.body() != null) {
                                String value = response.body().getRefreshToken().getValue();
                                saveRefreshToken(value);
                                requestAccessToken(value);
                            } else{
                                loadingDialog.dismiss();
                                SnackbarHelper.showSnackbar("invalid login credentials", activity);
                            }
                        } else {
                            Logger.error("ERROR: getRefreshTokenByRetrofit, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                            loadingDialog.dismiss();
                            SnackbarHelper.showSnackbar("invalid login credentials", activity);
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthToken> call, Throwable t) {
                        Logger.error("ERROR: getRefreshTokenByRetrofit, error mssg: " + (t != null ? t.getMessage() : ""));

                        if (t != null) {
                            Logger.exception(t);
                            loadingDialog.dismiss();
                            SnackbarHelper.showSnackbar("invalid login credentials", activity);
                        }
                    }
                });
    }

    /**
     * Second link: trades the saved refresh token for an access token and, once it is saved,
     * starts fetchUserData.
     */
    private void requestAccessToken(String refreshToken) {
        App.getSecondaryService().getAccessToken(refreshToken).
                enqueue(new Callback<AuthToken>() {
                    @Override
                    public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                        if (response.raw().cacheResponse() != null) {
                            Logger.debug("RESPONSE FROM CACHE: getAccessToken");
                        }
                        if (response.raw().networkResponse() != null) {
                            Logger.debug("RESPONSE FROM SERVER: getAccessToken");
                        }
                        if (response.isSuccessful()) {
                            Logger.info("getAccessToken success!");
                            if(response.body() != null) {
                                String value = response.body().getValue();
                                saveAccessToken(value);
                                fetchUserData();
                            }
                        } else {
                            Logger.error("ERROR: getAccessToken, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                            loadingDialog.dismiss();
                            SnackbarHelper.showSnackbar("invalid login credentials", activity);
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthToken> call, Throwable t) {
                        Logger.error("ERROR: getAccessToken, error mssg: " + (t != null ? t.getMessage() : ""));
                        loadingDialog.dismiss();
                        SnackbarHelper.showSnackbar("invalid login credentials", activity);
                    }
                });
    }

    /**
     * Last link: sends "0", the username, the trimmed password and the bearer token. The dialog is
     * dismissed before the status is checked, so either outcome leaves it closed.
     */
    public void fetchUserData() {
        App.getSecondaryService().getUserData(Integer.toString(0),
                username,
                etPassword.getText().toString().trim(),
                AppConfig.accessToken).
                enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.raw().cacheResponse() != null) {
                            Logger.debug("RESPONSE FROM CACHE: getUserData");
                        }
                        if (response.raw().networkResponse() != null) {
                            Logger.debug("RESPONSE FROM SERVER: getUserData");
                        }
                        loadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            Logger.info("getUserData success!");
                            JsonObject jsonObject = response.body();
                            // saveUserSession must run first because it assigns
                            // AppConfig.preferences, which the studentsList branch writes parentId
                            // to.
                            saveUserSession();
                            Gson gson = new GsonBuilder().create();
                            // A studentsList key marks a parent account: its id is saved as
                            // parentId and the last student in the list becomes current, so the
                            // list must hold at least one entry. Otherwise the whole object is
                            // read as a single Student, which becomes both the only list entry and
                            // the current student.
                            if (jsonObject.get("studentsList") != null){
                                StudentGroup studentGroup = gson.fromJson(jsonObject, StudentGroup.class);
                                AppConfig.preferences.edit().putInt("parentId",studentGroup.getId()).apply();
                                AppConfig.students = studentGroup.getStudentsList();
                                AppConfig.currentStudent= studentGroup.getStudentsList().get(studentGroup.getStudentsList().size()-1);
                            }

                            else{
                                Student student = gson.fromJson(jsonObject, Student.class);
                                AppConfig.students = new ArrayList<Student>();
                                AppConfig.students.add(student);
                                AppConfig.currentStudent= student;
                            }
                            // Both branches end here, persisting the list and current student
                            // before navigateToMain.
                            AppUtils.saveStudentsList(AppConfig.students);
                            AppUtils.saveCurrentStudent(AppConfig.currentStudent);
                            navigateToMain();

                        }else{
                            Logger.error("ERROR: getUserData, error mssg: " + (response.errorBody() != null ? response.errorBody().toString() : ""));
                            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.wrong_user_pass), activity);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Logger.error("ERROR: getUserData, error mssg: " + (t != null ? t.getMessage() : ""));
                        loadingDialog.dismiss();
                        SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.wrong_user_pass), activity);
                    }
                });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP plus finishAffinity removes this screen and any activities of the
     * same affinity beneath it, so back from the main screen does not return to login.
     */
    private void navigateToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
    }

    private void saveUserSession() {
        // Refreshes AppConfig.preferences from this activity's preferences before saving the
        // username and trimmed password to it.
        AppConfig.preferences = AppUtils.getActivityPreferences(activity);
        AppConfig.preferences.edit().putString("username", username).apply();
        AppConfig.preferences.edit().putString("password", etPassword.getText().toString().trim()).apply();
    }

}
