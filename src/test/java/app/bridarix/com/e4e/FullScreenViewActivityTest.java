/*
 * Checks that the full-screen image screen saves the picture it loaded and hands the saved file to
 * an app picked for sharing. The intent carries the image address, built from the e4e.baseUrl
 * system property, and the name the file is saved under. The test waits for the activity's bitmap
 * field before using the menu, because downloading and sharing both work from the loaded picture.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.SignedIn;

import com.bridarix.roboto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FullScreenViewActivityTest {

    @Test
    public void downloadSavesTheImageAndShareHandsItToTheAppChosen() throws Exception {
        // Prepares the session and storage with the SignedIn helpers before the activity is built,
        // since the download writes into AppConfig.downloadDirectory.
        SignedIn.omar();
        SignedIn.storageAsOnADevice();
        Intent intent = new Intent().putExtra("imageURL",
                System.getProperty("e4e.baseUrl") + "/files.ent/o/attachments%2Fsports-field.png?alt=media")
                .putExtra("imageName", "Sports field.png");
        FullScreenViewActivity activity = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
        SignedIn.waitUntil(() -> ReflectionHelpers.getField(activity, "bitmap") != null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_download));
        assertTrue(new File(AppConfig.downloadDirectory, "Sports field.png").length() > 0);

        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Share";
        messages.nonLocalizedLabel = "Messages";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), messages);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.messages", shared.getPackage());
        // The stream extra must point at the file written by the download step, recognised by its
        // name at the end of the path.
        assertTrue(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("Sports field.png"));
    }
}
