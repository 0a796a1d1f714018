/*
 * Exercises the profile screen under native graphics, so decoded images have real pixels. After a
 * login whose students, current student and password are stored, it saves an edited mobile number,
 * uploads a picked and cropped photo, changes the password, and recreates the activity while a
 * save runs. Results are checked at the server through App.getPrimaryService and the uploaded
 * image's URL, as well as in AppConfig and the preferences. The steps share one activity and the
 * rows group, so their order matters. changePassword fills the menu's dialog; readAll collects a
 * stream's bytes.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.stubserver.TestSession;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;
import com.mikepenz.materialdrawer.AccountHeader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileActivityTest {

    @Test
    public void showsTheUserSavesAnEditedFieldUploadsAPhotoAndChangesThePassword() throws Exception {
        Student lina = TestSession.login("lina.haddad@e4e.school", "lina-2018", 0);
        AppUtils.loadStudentsList(App.getAppContext());
        AppUtils.saveStudentsList(AppConfig.students);
        AppUtils.saveCurrentStudent(lina);
        // A fresh OAUTHStartDate and the stored password give the screen the state a finished
        // login leaves.
        AppConfig.preferences.edit().putString("password", "lina-2018")
                .putLong("OAUTHStartDate", System.currentTimeMillis()).commit();
        // Camera and storage permissions are granted up front, so no permission request stands
        // between the photo button and the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        UserProfileActivity activity = controller.get();
        assertEquals("lina.haddad", ((TextView) activity.findViewById(R.id.usernameContent)).getText().toString());

        // the mobile number, edited and saved
        View mobileRow = (View) activity.findViewById(R.id.mobileContent).getParent();
        mobileRow.performClick();
        // The row click opens the edit dialog, which is then the latest dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edittext)).setText("0111222333");
        edit.findViewById(R.id.btnChange).performClick();
        ViewGroup rows = (ViewGroup) mobileRow.getParent();
        // The last child of the rows group starts the save, and the ok button of its confirmation
        // dialog sends it.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The save is asynchronous, so the test waits for the current student to change, then
        // reads the telephone back from the server to show it was stored there too.
        TestSession.waitFor(() -> "0111222333".equals(AppConfig.currentStudent.getTelephone()));
        assertEquals("0111222333", App.getPrimaryService().getUserData("0", "lina.haddad@e4e.school", "lina-2018",
                AppConfig.accessToken).execute().body().get("telephone").getAsString());

        // a picked photo, cropped, is uploaded
        activity.findViewById(R.id.fab_cards2).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // A 40x40 red PNG stands as the picked photo; pixel 20,20 is its centre, which is checked
        // in the views later.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The picked file is copied to the output path the crop request names, so a crop result
        // can be delivered without running the crop screen.
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath());
        // an upload that gets no answer says so
        String uploadUrl = AppConfig.mobileAppUploadAuthUrl;
        // The upload URL points at an unreachable loopback port to produce the error snackbar; it
        // is then restored and the same crop result is delivered again.
        AppConfig.mobileAppUploadAuthUrl = "http://127.0.0.1:1/";
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        TestSession.waitFor(() -> !activity.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Error while uploading the image !", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        AppConfig.mobileAppUploadAuthUrl = uploadUrl;
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        TestSession.waitFor(() -> AppConfig.currentStudent.getImageUrl() != null);
        try (InputStream served = new URL(AppConfig.currentStudent.getImageUrl()).openStream()) {
            // The served image must match the cropped file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()), readAll(served));
        }
        // under native rendering it shows in the profile, and in the drawer header of the main screen
        ImageView shown = activity.findViewById(R.id.ivUserProfile);
        // Image loading is asynchronous, so the test polls until the view holds a bitmap whose
        // centre is red.
        TestSession.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED);
        AccountHeader header = ReflectionHelpers.getField(TestSession.inMain(new Fragment()), "accountHeader");
        assertEquals(Color.RED, header.getActiveProfile().getIcon().getBitmap().getPixel(20, 20));

        // the password: a wrong current one is refused; the right one is stored once the server has taken it,
        // not when the server refuses it (a token it no longer takes)
        Dialog password = changePassword(activity, "lina-2017");
        // The wrong current password is reported in the dialog's hint, and it is asserted without
        // waiting.
        assertEquals("Wrong password!", ((TextView) password.findViewById(R.id.hinttv)).getText().toString());
        String token = AppConfig.accessToken;
        // With a token the server refuses, the change fails; once the task has finished, the
        // stored password is still the old one.
        AppConfig.accessToken = "bearer stale";
        changePassword(activity, "lina-2018");
        TestSession.waitFor(() -> activity.updatePasswordTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("lina-2018", AppConfig.preferences.getString("password", null));
        AppConfig.accessToken = token;
        password = changePassword(activity, "lina-2018");
        // With the real token back, the new password is stored; the server then grants a refresh
        // token for it, and the dialog has closed.
        TestSession.waitFor(() -> "lina-2019".equals(AppConfig.preferences.getString("password", null)));
        assertTrue(App.getPrimaryService().getRefreshToken("lina.haddad@e4e.school", "lina-2019").execute().isSuccessful());
        assertTrue(!password.isShowing());

        // a save still running when the screen is turned ends with the old screen
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // A second save is started and the activity recreated at once; the test ends only when the
        // old instance's call is done or cancelled.
        controller.recreate();
        TestSession.waitFor(() -> activity.updateCall.isDone() || activity.updateCall.isCancelled());
    }

    /**
     * Opens the dialog from the options menu and enters the given current password and the same
     * new password in both new fields.
     */
    private static Dialog changePassword(UserProfileActivity activity, String current) {
        shadowOf(activity).clickMenuItem(R.id.action_change_password);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etCurrentPass)).setText(current);
        ((EditText) password.findViewById(R.id.etPasswordNew)).setText("lina-2019");
        ((EditText) password.findViewById(R.id.etPasswordConfirm)).setText("lina-2019");
        password.findViewById(R.id.btnChange).performClick();
        return password;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops at -1 on end of stream; read returns 0 only for an empty buffer, which a
        // 4096-byte one never is.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
