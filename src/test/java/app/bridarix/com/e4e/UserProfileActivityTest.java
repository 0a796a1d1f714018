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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        AppUtils.saveStudentsList(AppConfig.notices);
        AppUtils.saveCurrentStudent(lina);
        AppConfig.preferences.edit().putString("password", "lina-2018")
                .putLong("OAUTHStartDate", System.currentTimeMillis()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("lina.haddad", ((TextView) activity.findViewById(R.id.usernameContent)).getText().toString());

        // the mobile number, edited and saved
        View mobileRow = (View) activity.findViewById(R.id.mobileContent).getParent();
        mobileRow.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edittext)).setText("0111222333");
        edit.findViewById(R.id.btnChange).performClick();
        ViewGroup rows = (ViewGroup) mobileRow.getParent();
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSession.waitFor(() -> "0111222333".equals(AppConfig.selectedNotice.getTelephone()));
        assertEquals("0111222333", App.getPrimaryService().getUserData("0", "lina.haddad@e4e.school", "lina-2018",
                AppConfig.accessToken).execute().body().get("telephone").getAsString());

        // a picked photo, cropped, is uploaded
        activity.findViewById(R.id.fab_cards2).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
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
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        TestSession.waitFor(() -> AppConfig.selectedNotice.getImageUrl() != null);
        try (InputStream served = new URL(AppConfig.selectedNotice.getImageUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()), readAll(served));
        }
        // under native rendering it shows in the profile, and in the drawer header of the main screen
        ImageView shown = activity.findViewById(R.id.ivUserProfile);
        TestSession.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED);
        AccountHeader header = ReflectionHelpers.getField(TestSession.inMain(new Fragment()), "accountHeader");
        assertEquals(Color.RED, header.getActiveProfile().getIcon().getBitmap().getPixel(20, 20));

        // the password: a wrong current one is refused, the right one changes it on the server
        shadowOf(activity).clickMenuItem(R.id.action_change_password);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etCurrentPass)).setText("lina-2017");
        ((EditText) password.findViewById(R.id.etPasswordNew)).setText("lina-2019");
        ((EditText) password.findViewById(R.id.etPasswordConfirm)).setText("lina-2019");
        password.findViewById(R.id.btnChange).performClick();
        assertEquals("Wrong password!", ((TextView) password.findViewById(R.id.hinttv)).getText().toString());
        ((EditText) password.findViewById(R.id.etCurrentPass)).setText("lina-2018");
        password.findViewById(R.id.btnChange).performClick();
        TestSession.waitFor(() -> App.getPrimaryService().getRefreshToken("lina.haddad@e4e.school", "lina-2019").execute().isSuccessful());
        assertEquals("lina-2019", AppConfig.preferences.getString("password", null));
        assertTrue(!password.isShowing());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
