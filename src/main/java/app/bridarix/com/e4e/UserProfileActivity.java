/*
 * Shows the signed-in student's profile and lets the user edit it, change the password and replace
 * the profile picture. loadUserInfo copies the profile from AppConfig.currentStudent into the text
 * views and into matching working and saved string fields. The edit dialogs change only the
 * working fields, and uploadUserInfo sends the fields that differ from their saved values. For a
 * new picture, the user grants storage and camera permissions, then the picture is taken, cropped
 * by UCrop and written to a local PNG. That PNG is uploaded with Ion, and the returned URL is
 * stored on the student records. onDestroy cancels pending requests before releasing the views and
 * values the callbacks use.
 */
package app.bridarix.com.e4e;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.dialog.ActionDialog;
import app.bridarix.com.e4e.tasks.LoginTask;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.CameraUtils;
import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.NetworkUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.utils.ToolbarUtils;
import app.bridarix.com.e4e.view.SquareImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import logging.util.Logger;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {

    //For change password dialog
    TextView hintTextView;
    /**
     * Views of the change-password dialog. They are looked up again each time the dialog is built
     * in onOptionsItemSelected, and its listeners read them.
     */
    EditText currentPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    CheckBox showPasswordCheckBox;

    Dialog passwordDialog, editDialog;

    /**
     * currentPassword, newPassword and confirmPassword hold the dialog's text at the moment Change
     * is tapped. userPassword is filled by loadCurrentPassword and copied into storedPassword for
     * the comparison. passwordAction is set to "resetorturnoffpass" before any listener can run.
     */
    String currentPassword, newPassword, confirmPassword, storedPassword, passwordAction, userPassword;

    LoginTask updatePasswordTask;

    Context context;

    Activity activity;

    @BindView(R.id.usernameTextView)
    TextView usernameTextView;
    @BindView(R.id.addressTextView)
    TextView addressTextView;
    @BindView(R.id.mobileTextView)
    TextView mobileTextView;
    @BindView(R.id.emailTextView)
    TextView emailTextView;


    /**
     * Working values that the edit dialogs change. Each starts equal to its saved twin, and after
     * loadUserInfo each is an empty string rather than null when the profile field is blank.
     */
    String username, address, mobile, email;

    /**
     * Values as loaded from the profile. uploadUserInfo sends a field only when its working value
     * differs from this one, so a field edited and then typed back to the same text is not sent.
     */
    String savedUsername, savedAddress, savedMobile, savedEmail;

    /**
     * Non-cancelable spinner. The image-saving methods show it before an upload, and the upload
     * callback dismisses it first thing.
     */
    ProgressDialog progressDialog;

    CollapsingToolbarLayout collapsingToolbar;

    ActionDialog editInfoDialog;

    /**
     * Pending Ion requests, kept so onDestroy can cancel them.
     */
    Future<JsonObject> passwordCall;
    Future<Response<JsonObject>> updateCall;
    Future<JsonObject> uploadCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ButterKnife.bind(this);
        LangUtils.applyLanguage(this);
        ToolbarUtils.setupToolbarWithBackButton(this, "Profile", true);
        activity = this;

        progressDialog = new ProgressDialog(UserProfileActivity.this);
        progressDialog.setMessage("Please wait ...");
        progressDialog.setCancelable(false);
        context = this;
        // Must come after the ButterKnife binding, because loadUserInfo writes into the bound text
        // views.
        loadUserInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Elapsed milliseconds since the stored OAUTHStartDate. With no stored value, the default
        // 0 makes this the whole current epoch time, which is far past the threshold, so the user
        // is sent to SplashActivity. This runs on every start, including returns from the camera
        // and the cropper.
        long expiresIn = System.currentTimeMillis() - (AppUtils.getActivityPreferences(this).getLong("OAUTHStartDate", 0));
        if (expiresIn >= 518400000) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (passwordCall != null) {
            passwordCall.cancel(true);
            passwordCall = null;
        }
        // the callbacks use the fields cleared below
        if (updateCall != null) {
            updateCall.cancel(true);
        }
        if (uploadCall != null) {
            uploadCall.cancel(true);
        }
        // The remaining fields are all dropped, releasing views, dialogs, the activity references
        // and any entered passwords. Each null check only skips a field that was never set.
        if (profileImageView != null) {
            profileImageView = null;
        }
        if (passwordDialog != null) {
            passwordDialog = null;
        }
        if (editDialog != null) {
            editDialog = null;
        }
        if (showPasswordCheckBox != null) {
            showPasswordCheckBox = null;
        }
        if (currentPasswordEdit != null) {
            currentPasswordEdit = null;
        }
        if (newPasswordEdit != null) {
            newPasswordEdit = null;
        }
        if (confirmPasswordEdit != null) {
            confirmPasswordEdit = null;
        }
        if (hintTextView != null) {
            hintTextView = null;
        }
        if (currentPassword != null) {
            currentPassword = null;
        }
        if (newPassword != null) {
            newPassword = null;
        }
        if (confirmPassword != null) {
            confirmPassword = null;
        }
        if (storedPassword != null) {
            storedPassword = null;
        }
        if (passwordAction != null) {
            passwordAction = null;
        }
        if (userPassword != null) {
            userPassword = null;
        }
        if (updatePasswordTask != null) {
            updatePasswordTask = null;
        }
        if (context != null) {
            context = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (collapsingToolbar != null) {
            collapsingToolbar = null;
        }
        if (usernameTextView != null) {
            usernameTextView = null;
        }
        if (addressTextView != null) {
            addressTextView = null;
        }
        if (mobileTextView != null) {
            mobileTextView = null;
        }
        if (emailTextView != null) {
            emailTextView = null;
        }
        if (username != null) {
            username = null;
        }
        if (address != null) {
            address = null;
        }
        if (mobile != null) {
            mobile = null;
        }
        if (email != null) {
            email = null;
        }
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (savedUsername != null) {
            savedUsername = null;
        }
        if (savedAddress != null) {
            savedAddress = null;
        }
        if (savedMobile != null) {
            savedMobile = null;
        }
        if (savedEmail != null) {
            savedEmail = null;
        }
    }

    void loadUserInfo(){
        // Refreshes AppConfig.currentStudent from storage before any field is read from it.
        AppUtils.loadCurrentStudent(this);

        // All four fields follow the same pattern. A blank value shows the no_data text and sets
        // both the working and saved values to an empty string, so the equals calls in
        // uploadUserInfo never meet null.
        if (StringUtils.isBlank(AppConfig.currentStudent.getUsername())) {
            usernameTextView.setText(getResources().getString(R.string.no_data));
            username = "";
            savedUsername = "";
        }
        else {
            // Only the part before the first "@" is shown and edited; for example, "anna@school"
            // gives "anna". uploadUserInfo appends the "@" part back when sending.
            String[] splited = AppConfig.currentStudent.getUsername().split("@");
            if (splited.length >= 1) {
                usernameTextView.setText(splited[0]);
                username = splited[0];
                savedUsername = splited[0];
            }
        }

        if (StringUtils.isBlank(AppConfig.currentStudent.getAddress())) {
            addressTextView.setText(getResources().getString(R.string.no_data));
            address = "";
            savedAddress = "";
        } else {
            addressTextView.setText(AppConfig.currentStudent.getAddress());
            address = AppConfig.currentStudent.getAddress();
            savedAddress = AppConfig.currentStudent.getAddress();
        }

        if (StringUtils.isBlank(AppConfig.currentStudent.getTelephone())) {
            mobileTextView.setText(getResources().getString(R.string.no_data));
            mobile = "";
            savedMobile = "";
        } else {
            mobileTextView.setText(AppConfig.currentStudent.getTelephone());
            mobile = AppConfig.currentStudent.getTelephone();
            savedMobile = AppConfig.currentStudent.getTelephone();
        }

        if (StringUtils.isBlank(AppConfig.currentStudent.getEmail())) {
            emailTextView.setText(getResources().getString(R.string.no_data));
            email = "";
            savedEmail = "";
        } else {
            emailTextView.setText(AppConfig.currentStudent.getEmail());
            email = AppConfig.currentStudent.getEmail();
            savedEmail = AppConfig.currentStudent.getEmail();
        }

        // Looked up by hand rather than bound by ButterKnife. It must be set before
        // loadProfileImage draws into it.
        profileImageView = (SquareImageView) findViewById(R.id.ivUserProfile);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if (AppConfig.currentStudent != null) {
            collapsingToolbar.setTitle(AppConfig.currentStudent.getName());
        } else {
            AppUtils.loadCurrentStudent(this);
            if (AppConfig.currentStudent != null) {
                collapsingToolbar.setTitle(AppConfig.currentStudent.getName());
            }
        }
        // Shows the local cached picture if one exists, otherwise the remote image URL.
        loadProfileImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A fresh dialog is built on every tap, so the field references below always point at the
        // views of the dialog currently shown.
        if (item.getItemId() == R.id.action_change_password) {
            passwordDialog = new Dialog(this);
            passwordDialog.setContentView(R.layout.dialog_change_password);
            passwordDialog.setTitle(activity.getResources().getString(R.string.changePassword));
            passwordDialog.setCancelable(true);

            //get input text boxes in this dialog
            hintTextView = (TextView) passwordDialog.findViewById(R.id.hinttv);

            currentPasswordEdit = (EditText) passwordDialog.findViewById(R.id.etCurrentPass);
            currentPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            newPasswordEdit = (EditText) passwordDialog.findViewById(R.id.etPasswordNew);
            newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            confirmPasswordEdit = (EditText) passwordDialog.findViewById(R.id.etPasswordConfirm);
            confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            showPasswordCheckBox = (CheckBox) passwordDialog.findViewById(R.id.cb_password);


            // Loads the stored password once when the dialog opens; the Change handler reloads it
            // before comparing.
            loadCurrentPassword();
            currentPasswordEdit.setEnabled(true);
            newPasswordEdit.setEnabled(true);
            confirmPasswordEdit.setEnabled(true);

            passwordAction = "resetorturnoffpass";

            // Switches all three fields between hidden and visible text together, based on the
            // checkbox state.
            showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isChecked()) {
                        currentPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        currentPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }

                }
            });


            Button btnChange = (Button) passwordDialog.findViewById(R.id.btnChange);

            btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintTextView.setText("");
                    currentPassword = currentPasswordEdit.getText().toString();
                    newPassword = newPasswordEdit.getText().toString();
                    confirmPassword = confirmPasswordEdit.getText().toString();

                    if (passwordAction.equals("resetorturnoffpass")) {
                        // Reloaded here because a successful change writes the new password to
                        // preferences only when its task finishes. For example, after a change to
                        // "abc", the next attempt must type "abc" as the current password.
                        loadCurrentPassword();
                        storedPassword = userPassword;
                        // A null stored password skips the current-password check entirely.
                        // Otherwise the typed current password must match exactly, case included.
                        if (storedPassword == null || storedPassword.equals(currentPassword)) {
                            // The checks run in order and stop at the first failure: empty new
                            // password, empty confirmation, then mismatch. Each writes its message
                            // into the hint view cleared above.
                            if (newPassword.length() < 1) {
                                hintTextView.setText("Type a password!");
                            } else if (confirmPassword.length() < 1) {
                                hintTextView.setText("Type a password!");
                            } else if (!newPassword.equals(confirmPassword)) {
                                hintTextView.setText("Passwords don't match!");
                            } else {
                                // Captured before the dialog closes, so the task callback saves
                                // the value that was sent even if the shared password fields
                                // change later.
                                final String changedPassword = newPassword;
                                passwordDialog.dismiss();

                                JSONObject payload = new JSONObject();
                                try {
                                    payload.put("id", AppConfig.currentStudent.getId());
                                    // The confirmation text is sent; at this point it equals
                                    // newPassword.
                                    payload.put("password", confirmPasswordEdit.getText().toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // LoginTask receives the JSON payload and the activity. The
                                // anonymous subclass only adds the preference write after the base
                                // post-execute work.
                                updatePasswordTask = (LoginTask) new LoginTask(UserProfileActivity.this, getString(R.string.loading), payload.toString(), activity) {
                                    @Override
                                    protected void onPostExecute(Object o) {
                                        super.onPostExecute(o);
                                        // kept only once the server has taken it, as LoginTask tells success
                                        if (o != null && ((HttpResponse) o).getStatusLine().getStatusCode() != 401 && NetworkUtils.readSessionId((HttpResponse) o, null) != null)
                                            savePreference("password", changedPassword);
                                    }
                                }.execute();
                            }
                        } else {
                            hintTextView.setText("Wrong password!");
                        }

                    }


                }
            });

            Button btnCancel = (Button) passwordDialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    passwordDialog.dismiss();
                }
            });

            passwordDialog.show();
        }
        // The toolbar back arrow behaves like onBackPressed: every activity in the task is
        // finished and MainActivity is started.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishAffinity();
            startActivity(i);
        }
        // Returns false even after handling an item, so normal menu processing continues.
        return false;
    }


    /**
     * Saves a string value in the shared preferences
     */
    public void savePreference(String key, String value) {
        // Writes to AppConfig.preferences with apply, which commits in the background.
        // loadCurrentPassword reads the "password" key through AppUtils.getAppPreferences.
        SharedPreferences.Editor editor = AppConfig.preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void loadCurrentPassword() {
        AppUtils.loadCurrentStudent(this);
        // A password stored by an earlier change wins; the student's own password is only the
        // default when no "password" key exists. The result also goes into AppConfig.password.
        AppConfig.password = AppUtils.getAppPreferences(this).getString("password", AppConfig.currentStudent.getPassword());
        userPassword = AppConfig.password;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // getImageFile deletes any existing profile picture here. The old local image is
                // therefore gone even if cropping is cancelled, and loadProfileImage then falls
                // back to the remote URL.
                startCrop(data.getData(), Uri.fromFile(getImageFile()));
            } else {
                String url = AppUtils.getActivityPreferences(this).getString("lastcuptureImage", "");
                if (!url.isEmpty()) {
                    startCrop(Uri.parse("file://" + url), Uri.fromFile(getImageFile()));
                }
            }

        }

        // The error branch tests only the result code, so a UCrop error returned for any request
        // is logged.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            saveImageFromUri(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Logger.exception(cropError);
        }

        // Handled whatever the result code is. saveImageFromIntent returns quietly when data or
        // its "uri" extra is missing.
        if (requestCode == IMAGE_REQUEST) {
            saveImageFromIntent(data);
        }

    }

    private void saveImageFromUri(Uri resultUri) {
        // A null URI, as UCrop.getOutput may return, is ignored: no spinner and no upload.
        if (resultUri != null) {
            try {
                // inSampleSize 1 decodes at full size. startCrop caps the crop at 1024 by 1024
                // pixels, so a full-size result at the default ARGB_8888 takes 1024*1024*4 =
                // 4194304 bytes.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(resultUri, "r");
                Bitmap btm =
                        BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);

                // The bitmap must be decoded before this call. The crop destination is this same
                // <id>.png file, and getImageFile deletes it before returning its path.
                File f = getImageFile();
                FileOutputStream fOut = new FileOutputStream(f);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                btm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                // Shown only after the file is written. If writing throws, the spinner never
                // appears and nothing is uploaded.
                progressDialog.show();
                uploadProfileImage(f);
                if (AppUtils.getBitmapSize(btm) < (1024 * 1024)) {
                    MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns <external storage>/<app_name>/<studentId>.png, creating the folder if needed and
     * deleting any existing file of that name; for student id 42 the file is 42.png. Callers
     * always get a path with no file behind it yet.
     */
    private File getImageFile() {
        File image = null;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        File myDir = new File(root);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File imageToBeDeleted = new File(myDir, Integer.toString(AppConfig.currentStudent.getId()) + ".png");
        if (imageToBeDeleted.exists()) {
            imageToBeDeleted.delete();
        }
        image = new File(myDir, Integer.toString(AppConfig.currentStudent.getId()) + ".png");
        return image;
    }


    /**
     * Same save-and-upload path as saveImageFromUri, except that the source URI comes from the
     * "uri" extra of the returned intent.
     */
    private void saveImageFromIntent(Intent data) {
        Uri resultUri = null;
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                resultUri = (Uri) extras.get("uri");
            }
        }
        if (resultUri != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(resultUri, "r");
                Bitmap btm =
                        BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);


                File f = getImageFile();
                FileOutputStream fOut = new FileOutputStream(f);
                btm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                progressDialog.show();
                uploadProfileImage(f);

                if (AppUtils.getBitmapSize(btm) < (1024 * 1024)) {
                    MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadProfileImage(File f) {
        // Multipart upload of the file under the "file" part, with the student id as a query
        // parameter and the access token as the Authorization header.
        uploadCall = Ion.with(context)
                .load(AppConfig.mobileAppUploadAuthUrl + "?studentId=" + Integer.toString(AppConfig.currentStudent.getId()))
                .setHeader("Authorization", AppConfig.accessToken)
                .setMultipartFile("file", "image/*", f)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // Dismissed on every outcome, success or failure, since the spinner was
                        // shown just before the call.
                        progressDialog.dismiss();
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                // A reply without "profileImg" throws JSONException and shows the
                                // error snackbar. The raw reply is logged either way.
                                String profileImgUrl = jsonObject.getString("profileImg");
                                updateProfileImageUrl(profileImgUrl);
                                // Redraws from the local file just written, which exists at this
                                // point, so the new picture shows without fetching the returned
                                // URL.
                                loadProfileImage();
                                SnackbarHelper.showSnackbarInView("Image updated successfully !", activity, activity.findViewById(R.id.fab_cards2));

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                SnackbarHelper.showSnackbarInView("Error while uploading the image !", activity, activity.findViewById(R.id.fab_cards2));
                            }
                            Logger.info(result.toString());

                        } else {
                            SnackbarHelper.showSnackbarInView("Error while uploading the image !", activity, activity.findViewById(R.id.fab_cards2));
                        }
                    }
                });
    }


    /**
     * Sets the URL on the current student and on its entry in the stored list, matched by id, then
     * saves both. A student missing from the list only changes the current record.
     */
    public void updateProfileImageUrl(String url) {
        AppUtils.loadStudentsList(this);
        AppConfig.currentStudent.setImageUrl(url);

        for (int i = 0; i < AppConfig.students.size(); i++) {
            if (AppConfig.students.get(i).getId().equals(AppConfig.currentStudent.getId())) {
                AppConfig.students.get(i).setImageUrl(url);
                break;
            }
        }
        AppUtils.saveStudentsList(AppConfig.students);
        AppUtils.saveCurrentStudent(AppConfig.currentStudent);
    }

    /**
     * The local <id>.png path used by getImageFile wins over the network. Only when that file is
     * absent does Picasso load the student's image URL, showing the default picture while loading
     * and on failure.
     */
    public void loadProfileImage() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        File myDir = new File(root);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File profile = new File(myDir, Integer.toString(AppConfig.currentStudent.getId()) + ".png");

        if (profile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(profile.getAbsolutePath());
            profileImageView.setImageBitmap(bitmap);
        } else {
            Picasso.with(context)
                    .load(AppConfig.currentStudent.getImageUrl())
                    .placeholder(R.drawable.default_profile_picture)
                    .error(R.drawable.default_profile_picture)
                    .into(profileImageView);
        }

    }


    /**
     * Click handler. Storage permission is obtained first and then camera permission; refusing
     * either stops silently. Below Android 6.0 no runtime request is made, and the camera path
     * runs directly.
     */
    public void uploadPhoto(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);


            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {

                requestCameraAccess();

            } else {
                Nammu.askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        requestCameraAccess();
                    }

                    @Override
                    public void permissionRefused() {
                    }
                });
            }
        } else {
            requestCameraAccess();
        }
    }

    /**
     * Click handler. The request is built only when the user confirms the ActionDialog, so edits
     * made through showEditDialog stay local until then.
     */
    public void uploadUserInfo(View v) {
        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JsonObject payload = new JsonObject();
                // The id is always sent; other fields go only when changed. For example, editing
                // just the mobile gives a body with "id" and "telephone" only.
                payload.addProperty("id", AppConfig.currentStudent.getId());

                if (!username.equals(savedUsername)) {
                    // Restores the part after "@" that loadUserInfo split off, using the
                    // usernameFormatWithOutAt string.
                    payload.addProperty("username", username + "@" + activity.getResources().getString(R.string.usernameFormatWithOutAt));
                }
                if (!address.equals(savedAddress)) {
                    payload.addProperty("address", address);
                }
                if (!mobile.equals(savedMobile)) {
                    payload.addProperty("telephone", mobile);
                }
                if (!email.equals(savedEmail)) {
                    payload.addProperty("email", email);
                }

                updateCall = Ion.with(context)
                        .load("PUT", AppConfig.mobileAppStudentUrl + "1")
                        .setHeader("Authorization", AppConfig.accessToken)
                        .setHeader("Content-Type", "application/json")
                        .setJsonObjectBody(payload)
                        .asJsonObject()
                        .withResponse()
                        .setCallback(new FutureCallback<Response<JsonObject>>() {
                            @Override
                            public void onCompleted(Exception e, Response<JsonObject> result) {
                                // A body in the response counts as success, and the four working
                                // values are stored locally. Otherwise the server's "err" header
                                // is shown, and a null result shows nothing.
                                try {
                                    if (result != null && result.getResult() != null) {
                                        saveUserInfo(username, address, mobile, email);
                                        SnackbarHelper.showSnackbarInView(activity.getResources().getString(R.string.successfully_updated), activity, activity.findViewById(R.id.fab_cards2));
                                    } else if (result != null) {
                                        SnackbarHelper.showSnackbar(result.getHeaders().getHeaders().getMultiMap().getString("err"), activity);
                                    }
                                } catch (Resources.NotFoundException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        });
                // Dismissed at once, without waiting for the reply.
                editInfoDialog.dismiss();
            }
        };
        editInfoDialog = new ActionDialog(this, getResources().getString(R.string.edit_profile), getResources().getString(R.string.edit_profile_message), saveListener);
        editInfoDialog.show();
    }

    /**
     * Reloads the list and the current student from storage, writes all four values onto both the
     * current student and its list entry matched by id, then saves both.
     */
    public void saveUserInfo(String stringUsername, String stringAddress, String stringMobile, String stringEmail) {
        AppUtils.loadStudentsList(context);
        AppUtils.loadCurrentStudent(context);

        AppConfig.currentStudent.setUsername(stringUsername);

        AppConfig.currentStudent.setAddress(stringAddress);

        AppConfig.currentStudent.setTelephone(stringMobile);

        AppConfig.currentStudent.setEmail(stringEmail);


        for (int i = 0; i < AppConfig.students.size(); i++) {
            if (AppConfig.students.get(i).getId().equals(AppConfig.currentStudent.getId())) {
                AppConfig.students.get(i).setUsername(stringUsername);
                AppConfig.students.get(i).setAddress(stringAddress);
                AppConfig.students.get(i).setTelephone(stringMobile);
                AppConfig.students.get(i).setEmail(stringEmail);
                break;
            }
        }
        AppUtils.saveStudentsList(AppConfig.students);
        AppUtils.saveCurrentStudent(AppConfig.currentStudent);
    }

    /**
     * Open an editDialog for edit user info
     *
     * @param infoText         to display in the edittext
     * @param whatToEdit       to show what to edit
     * @param whereTheTextView it's the textview to update
     */

    public void showEditDialog(String infoText, final String whatToEdit, final TextView whereTheTextView) {
        // A new dialog is built on each call. It changes only the given text view and the matching
        // working field; nothing is sent until uploadUserInfo.
        editDialog = new Dialog(this);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.dialog_edit_user_info);
        editDialog.setCancelable(true);

        //get input text boxes in this dialog
        final EditText infoEditText = (EditText) editDialog.findViewById(R.id.edittext);
        TextInputLayout infoInputLayout = (TextInputLayout) editDialog.findViewById(R.id.input_layout_edittext);

        Button btnChange = (Button) editDialog.findViewById(R.id.btnChange);
        Button btnCancel = (Button) editDialog.findViewById(R.id.btnCancel);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whereTheTextView.setText(infoEditText.getText().toString());

                // The field to change is chosen by comparing whatToEdit with the resource strings
                // the four edit handlers pass. A value matching none of them only updates the text
                // view.
                if (whatToEdit.equals(activity.getResources().getString(R.string.user_name))) {
                    username = infoEditText.getText().toString();
                } else if (whatToEdit.equals(activity.getResources().getString(R.string.mobile))) {
                    mobile = infoEditText.getText().toString();
                } else if (whatToEdit.equals(activity.getResources().getString(R.string.address))) {
                    address = infoEditText.getText().toString();
                } else if (whatToEdit.equals(activity.getResources().getString(R.string.E_mail))) {
                    email = infoEditText.getText().toString();
                }

                editDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close editDialog
                editDialog.dismiss();
            }
        });

        String hint = AppUtils.capitalize(whatToEdit);

        // The numeric keyboard is set only when whatToEdit equals the literal "Mobile". mobileEdit
        // passes the R.string.mobile text, so this applies when that string reads exactly
        // "Mobile".
        if (whatToEdit.equals("Mobile")) {
            infoEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        infoInputLayout.setHint(hint);
        infoEditText.setText(infoText);
        // Places the cursor after the prefilled text.
        infoEditText.setSelection(infoEditText.getText().length());
        editDialog.show();
    }

    public void usernameEdit(View v) {
        showEditDialog(username, getResources().getString(R.string.user_name), usernameTextView);
    }

    public void mobileEdit(View v) {
        showEditDialog(mobile, getResources().getString(R.string.mobile), mobileTextView);
    }

    public void addresstEdit(View v) {
        showEditDialog(address, getResources().getString(R.string.address), addressTextView);
    }

    public void emailEdit(View v) {
        showEditDialog(email, getResources().getString(R.string.E_mail), emailTextView);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the task before
        // MainActivity starts, so back never returns to this screen.
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finishAffinity();
        startActivity(i);
    }

    //region Image Upload Code
    private int IMAGE_REQUEST = 55;
    private int TAKE_PICTURE_REQUEST = 1;
    /**
     * Set in loadUserInfo and drawn into by loadProfileImage.
     */
    SquareImageView profileImageView;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so Nammu can call the PermissionCallback given to askForPermission.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reached once storage permission is held. The camera permission is requested only if it is
     * not yet granted.
     */
    private void requestCameraAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check if app has permission to access the camera.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Nammu.askForPermission(activity, Manifest.permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        openCamera();
                    }

                    @Override
                    public void permissionRefused() {

                    }
                });
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        Intent intent = null;
        {
            try {
                // CameraUtils builds the chooser intent; its result comes back under
                // TAKE_PICTURE_REQUEST.
                intent = CameraUtils.createImageChooserIntent(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(intent, TAKE_PICTURE_REQUEST);
    }

    private void startCrop(@NonNull Uri uri, Uri destinationUri) {
        // The cropped image is limited to 1024 by 1024 pixels and written to destinationUri. UCrop
        // returns it to onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
                .withMaxResultSize(1024, 1024)
                .start(this);
    }
    //endregion
}
