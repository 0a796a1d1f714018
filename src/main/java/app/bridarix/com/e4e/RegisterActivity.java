/*
 * Registration screen that collects a name, username, password, email, mobile number and, when bus
 * tracking is on, a map-picked address. It checks these locally, posts them to the authenticator
 * endpoint and, on success, stores the returned student data and restarts at SplashActivity. Text
 * watching keeps the register button enabled only while the required fields are filled. The button
 * or the keyboard's done action runs validateAndRegister, which normalizes the username and calls
 * startRegistration; that shows a blocking dialog and then calls sendRegistration. The address
 * field opens a place picker whose result fills address, latitude and longitude for the request,
 * and results are shared through AppConfig static fields and preferences.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.dialog.BlockingLoadingDialog;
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
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Acts as its own TextWatcher for five input fields and as its own click listener for the register
 * button and the address field.
 */
public class RegisterActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    /**
     * The bound view fields are package-private so RegisterActivity_ViewBinding can assign them
     * when ButterKnife.bind runs in onCreate; they are null before that call.
     */
    @BindView(R.id.etName)
    EditText etStudentName;
    @BindView(R.id.etUsername)
    EditText etStudentUsername;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etConfirmPassword)
    EditText etConfirmPassword;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etMobileNumber)
    EditText etMobileNumber;
    @BindView(R.id.btnRegister)
    Button btnRegister;
    @BindView(R.id.etAddress)
    EditText etAddress;
    @BindView(R.id.input_layout_etAddress)
    TextInputLayout etAddressLayout;
    /**
     * Handle of the in-flight registration request, kept so onStop can cancel it; each
     * sendRegistration call replaces it.
     */
    Future<Response<JsonObject>> pendingRequest;

    // Loading Spinner
    BlockingLoadingDialog progressDialog;

    /**
     * username holds the normalized value set by validateAndRegister; address, latitude and
     * longitude stay null unless the place picker returned a result; studentId, studentName and
     * userType come from the launching intent.
     */
    private String studentId, studentName, userType, address, longitude, latitude, username;
    private Activity activity;
    private Boolean busTrackerEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must run right after setContentView and before setupListeners, which dereferences the
        // bound fields.
        ButterKnife.bind(this);
        LangUtils.applyLanguage(this);

        ToolbarUtils.setupToolbar(this, getResources().getString(R.string.registration));

        setupListeners();

        activity = this;

        // Bus tracking is on only when the integer resource equals exactly 1; any other value
        // hides the address field.
        busTrackerEnabled = (getResources().getInteger(R.integer.bustracker) == 1);

        // getExtras() must be non-null, so the launching intent has to carry extras; missing keys
        // fall back to an empty string. A userType of "PARENT" selects the parent request in
        // sendRegistration.
        studentName = getIntent().getExtras().getString("name", "");
        studentId = getIntent().getExtras().getString("id", "");
        userType = getIntent().getExtras().getString("user", "");

        etStudentName.setText(studentName);

        if (busTrackerEnabled)
            etAddressLayout.setVisibility(View.VISIBLE);
        else
            etAddressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the Arabic language code aligns the two password fields to the end side; other
        // languages keep the layout's gravity.
        if (LangUtils.getLanguage(this).equals("ar")) {

            etPassword.setGravity(Gravity.END);
            etConfirmPassword.setGravity(Gravity.END);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the Ion future drops a registration still in flight when the screen stops;
        // pendingRequest is null until the first request is made.
        if (pendingRequest != null) {
            pendingRequest.cancel(true);
        }
    }

    void setupListeners() {
        etStudentUsername.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etMobileNumber.addTextChangedListener(this);
        // The address field gets no text watcher, so it never affects whether the register button
        // is enabled.
        etAddress.setOnClickListener(this);

        // The first tap on the unfocused field only moves focus into it, so this listener opens
        // the picker at that point; later taps while it already has focus arrive through onClick
        // instead. The keyboard is hidden both when focus is gained and when it is lost.
        etAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (hasFocus) openPlacePicker();
            }
        });

        btnRegister.setOnClickListener(this);

        etMobileNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the done action's default handling to the system. This
                // path calls validateAndRegister even while the register button is disabled, so
                // the validation checks must stand on their own.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndRegister();
                }
                return false;
            }
        });
    }

    /**
     * A new dialog is created on every call, and only the request callback dismisses it.
     */
    void startRegistration() {
        // Show progress dialog
        progressDialog = new BlockingLoadingDialog(activity);
        progressDialog.show();
        sendRegistration(userType);
    }

    public void sendRegistration(String userType) {

        // AppConfig.preferences is reassigned here, so the callbacks below write through the same
        // shared object that other code reads from AppConfig.
        AppConfig.preferences = AppUtils.getActivityPreferences(activity);
        String accessCode = AppConfig.preferences.getString("accessCode", null);

        // Both branches post the same fields with operationId 2. The PARENT branch also sends the
        // user type and the accessCode read from preferences, which is null if it was never
        // stored.
        if (userType.equals("PARENT")) {
            pendingRequest = Ion.with(this)
                    .load(AppConfig.authenticatorAuthUrl)
                    .setHeader("Authorization", AppConfig.accessToken)
                    .setBodyParameter("operationId", Integer.toString(2))
                    .setBodyParameter("id", studentId)
                    .setBodyParameter("name", etStudentName.getText().toString().trim())
                    .setBodyParameter("username", username)
                    .setBodyParameter("address", address)
                    .setBodyParameter("latitude", latitude)
                    .setBodyParameter("longitude", longitude)
                    .setBodyParameter("email", etEmail.getText().toString().trim())
                    .setBodyParameter("password", etPassword.getText().toString().trim())
                    .setBodyParameter("telephone", etMobileNumber.getText().toString().trim())
                    .setBodyParameter("type", userType)
                    .setBodyParameter("type", userType)
                    .setBodyParameter("type", userType)
                    .setBodyParameter("accessCode", accessCode)
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            // The dialog closes before any branching, so it is dismissed on
                            // success and failure alike; the exception argument is not consulted,
                            // only whether a JSON body arrived.
                            progressDialog.dismiss();

                            if (result != null && result.getResult() != null) {
                                AppConfig.preferences.edit().putString("username", username).apply();
                                AppConfig.preferences.edit().putString("password", etPassword.getText().toString().trim()).apply();

                                Gson gson = new GsonBuilder().create();
                                Student student;

                                // A studentsList key marks a group response, decoded as
                                // StudentGroup with its id kept as parentId. The current student
                                // becomes the last list entry, so with three students index 2 is
                                // chosen. An empty or missing list leaves AppConfig.students and
                                // currentStudent with whatever they held before, and those values
                                // are still saved below.
                                if (result.getResult().get("studentsList") != null) {
                                    StudentGroup studentGroup = gson.fromJson(result.getResult(), StudentGroup.class);
                                    AppConfig.preferences.edit().putInt("parentId", studentGroup.getId()).apply();
                                    if (studentGroup != null && studentGroup.getStudentsList() != null && studentGroup.getStudentsList().size() != 0) {
                                        AppConfig.students = studentGroup.getStudentsList();
                                        AppConfig.currentStudent = studentGroup.getStudentsList().get(studentGroup.getStudentsList().size() - 1);
                                    }
                                } else {
                                    // Any other body is read as a single Student and wrapped in a
                                    // one-element list.
                                    student = gson.fromJson(result.getResult(), Student.class);
                                    if (student != null) {
                                        AppConfig.students = new ArrayList<>();
                                        AppConfig.students.add(student);
                                        AppConfig.currentStudent = student;
                                    }
                                }

                                AppUtils.getActivityPreferences(activity).edit().putString("username", username).apply();
                                AppUtils.getActivityPreferences(activity).edit().putString("password", etPassword.getText().toString().trim()).apply();
                                AppUtils.saveStudentsList(AppConfig.students);
                                AppUtils.saveCurrentStudent(AppConfig.currentStudent);

                                // CLEAR_TOP plus finishAffinity removes this screen and the
                                // activities below it in the task, so back does not return to
                                // registration.
                                Intent intent = new Intent(RegisterActivity.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finishAffinity();
                            } else if (result == null || result.getResult() == null) {
                                String resultError = result == null ? null : result.getHeaders().getHeaders().getMultiMap().getString("err");
                                if (resultError != null) {
                                    SnackbarHelper.showSnackbar(resultError, RegisterActivity.this.activity);
                                } else {
                                    SnackbarHelper.showSnackbar(getString(R.string.error), RegisterActivity.this.activity);
                                }
                            }
                        }
                    });
        } else {
            pendingRequest = Ion.with(this)
                    .load(AppConfig.authenticatorAuthUrl)
                    .setHeader("Authorization", AppConfig.accessToken)
                    .setBodyParameter("operationId", Integer.toString(2))
                    .setBodyParameter("id", studentId)
                    .setBodyParameter("name", etStudentName.getText().toString().trim())
                    .setBodyParameter("username", username)
                    .setBodyParameter("address", address)
                    .setBodyParameter("latitude", latitude)
                    .setBodyParameter("longitude", longitude)
                    .setBodyParameter("email", etEmail.getText().toString().trim())
                    .setBodyParameter("password", etPassword.getText().toString().trim())
                    .setBodyParameter("telephone", etMobileNumber.getText().toString().trim())
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            progressDialog.dismiss();

                            // Handled the same way as the PARENT callback, except that the
                            // credentials are written only through getActivityPreferences and not
                            // first into AppConfig.preferences.
                            if (result != null && result.getResult() != null) {
                                Gson gson = new GsonBuilder().create();
                                Student student;
                                if (result.getResult().get("studentsList") != null) {
                                    StudentGroup studentGroup = gson.fromJson(result.getResult(), StudentGroup.class);
                                    AppConfig.preferences.edit().putInt("parentId", studentGroup.getId()).apply();
                                    if (studentGroup != null && studentGroup.getStudentsList() != null && studentGroup.getStudentsList().size() != 0) {
                                        AppConfig.students = studentGroup.getStudentsList();
                                        AppConfig.currentStudent = studentGroup.getStudentsList().get(studentGroup.getStudentsList().size() - 1);
                                    }
                                } else {
                                    student = gson.fromJson(result.getResult(), Student.class);
                                    if (student != null) {
                                        AppConfig.students = new ArrayList<>();
                                        AppConfig.students.add(student);
                                        AppConfig.currentStudent = student;
                                    }
                                }

                                AppUtils.getActivityPreferences(activity).edit().putString("username", username).apply();
                                AppUtils.getActivityPreferences(activity).edit().putString("password", etPassword.getText().toString().trim()).apply();
                                AppUtils.saveStudentsList(AppConfig.students);
                                AppUtils.saveCurrentStudent(AppConfig.currentStudent);

                                Intent intent = new Intent(RegisterActivity.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finishAffinity();
                            } else if (result == null || result.getResult() == null) {
                                String resultError = result == null ? null : result.getHeaders().getHeaders().getMultiMap().getString("err");
                                if (resultError != null) {
                                    SnackbarHelper.showSnackbar(resultError, RegisterActivity.this.activity);
                                } else {
                                    SnackbarHelper.showSnackbar(getString(R.string.error), RegisterActivity.this.activity);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs after every edit to any of the five watched fields and rechecks all of them, not
        // just the one edited; a field holding only spaces counts as empty. The name and address
        // are not required here.
        if (etStudentUsername.getText().toString().trim().length() > 0 &&
                etPassword.getText().toString().trim().length() > 0 &&
                etConfirmPassword.getText().toString().trim().length() > 0 &&
                etEmail.getText().toString().trim().length() > 0 &&
                etMobileNumber.getText().toString().trim().length() > 0) {
            btnRegister.setEnabled(true);
            btnRegister.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            btnRegister.setEnabled(false);
            btnRegister.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Only the register button and the address field register this listener.
        if (v.getId() == R.id.btnRegister) {
            validateAndRegister();
        } else {
            if (v.getId() == R.id.etAddress) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                openPlacePicker();
            }
        }
    }

    public void openPlacePicker() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            Intent intent = builder.build(this);
            // Request code 1 is the value onActivityResult matches to recognize the picker's
            // result.
            startActivityForResult(intent, 1);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A cancelled picker leaves the earlier address and coordinates untouched.
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(this, data);
                etAddress.setText(place.getAddress());

                latitude = String.valueOf(place.getLatLng().latitude);
                longitude = String.valueOf(place.getLatLng().longitude);
                // When the place has no address text, the coordinates are used instead: latitude
                // 30.5 and longitude 31.25 give "30.5, 31.25". The field itself still shows the
                // empty address.
                address = place.getAddress().toString().length() == 0 ? latitude + ", " + longitude : place.getAddress().toString();
            }
        }
    }

    public void validateAndRegister() {
        //Add username extension
        this.username = etStudentUsername.getText().toString().trim();

        // Validation must come before normalizeUsername, which indexes the part after '@' and
        // relies on isValidUsername having ensured exactly two parts.
        if (isValidUsername(this.username)) {
            this.username = normalizeUsername(this.username);
        } else {
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.invalid_username), activity);
            return;
        }

        // Checks run in this order and stop at the first failure, each showing one message:
        // username format, password match, password length, email format, mobile length, spaces in
        // the normalized username, then network.
        if (!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.password_mismatch), activity);
            return;
        }

        // More than seven characters means the trimmed password needs at least 8 characters.
        if (!(etPassword.getText().toString().trim().toCharArray().length > 7)) {
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.invalid_password), activity);
            return;
        }
        if (!(Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                .matcher(etEmail.getText().toString().trim())).matches()) {
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.invalid_email), activity);
            return;
        }

        // Only the length is checked, 8 to 15 characters inclusive after trimming; the characters
        // themselves may be anything.
        if (!(etMobileNumber.getText().toString().trim().toCharArray().length >= 8 &&
                etMobileNumber.getText().toString().trim().toCharArray().length <= 15)) {
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.invalid_mobile), activity);
            return;
        }

        //Check if username contains spaces.
        if (this.username.contains(" ")) {
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.username_without_spaces), activity);
            return;
        }

        // Registration starts only when a network is available; otherwise nothing is sent and the
        // dialog is never shown.
        if (NetworkUtils.isNetworkAvailable(this))
             startRegistration();
        else
            SnackbarHelper.showSnackbar(activity.getResources().getString(R.string.cannot_connect), activity);
    }

    /**
     * Validate username. Username can only be valid if:
     * 1. Username does not contain '@' symbol.
     * 2. Username contains a single '@' symbol with a non-empty name before it. Example: user1@world
     *
     * @param username a string containing username
     * @return A boolean value to indicate validity.
     */
    boolean isValidUsername(String username) {

        // Worked through split: "user1@world" gives two parts and is valid; "@world" gives an
        // empty first part; "user1@" gives one part because split drops trailing empty strings;
        // "a@b@c" gives three parts. The last three are invalid, and a username without '@' is
        // always valid here.
        boolean isValid = true;
        //If contains @symbol
        if (username.contains("@")) {
            String usernameParts[] = username.trim().split("@");
            boolean hasDomain = (usernameParts.length == 2);

            if (hasDomain && !usernameParts[0].trim().equals("")) {
                isValid = true;
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Appends the default domain suffix to the username, or puts it in place of another domain,
     * unless the username already ends with the default domain.
     */
    String normalizeUsername(String username) {
        //If the username already has the default domain keep it, else put the default suffix after the lowercased name
        if (username.contains("@")) {
            // Only called after isValidUsername, so exactly two parts exist. The domain is
            // lowercased before it is compared with AppConfig.usernameDomain. On a match the
            // username is returned exactly as typed; otherwise "Ali@other" becomes "ali" followed
            // by AppConfig.usernameWithAt.
            String usernameParts[] = username.trim().split("@");
            String domain = usernameParts[1].toLowerCase();

            if (domain.equals(AppConfig.usernameDomain)) {
                return username;
            } else {
                return usernameParts[0].toLowerCase() + AppConfig.usernameWithAt;
            }

        } else {
            // Without '@' the name keeps its case, so "Ali" becomes "Ali" followed by
            // AppConfig.usernameWithAt.
            return username + AppConfig.usernameWithAt;
        }
    }
}
