/*
 * Checks that an account with a health policy gets its PDF downloaded into
 * AppConfig.downloadDirectory and shown from the edit form. The test grants write-storage
 * permission and stores the policy flag and its URL in the app preferences. The first form must
 * download the file before the health-policy button turns visible. After external storage is
 * pointed above the download folder, a second form must show the button straight after setup, with
 * no waiting, because the file is already there. Tapping the button must start a view intent for
 * that file.
 */
package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.fragments.MedicalCareSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.bridarix.com.e4e.MedicalCareEditActivity;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MedicalCareHealthPolicyTest {

    @Test
    public void accountHealthPolicyDownloadsOnceIntoTheDownloadFolderAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so the download is allowed to write into the download folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // what the shell stores after asking the server for the account's health policy
        AppConfig.preferences = AppUtils.getAppPreferences(app);
        // The URL is built from the e4e.baseUrl system property, and commit writes it
        // synchronously, before the activity reads the preferences.
        AppConfig.preferences.edit().putBoolean("has_health_policy", true).putString("health_policy",
                "{\"healthPolicyURL\":\"" + System.getProperty("e4e.baseUrl") + "/files/health_policy.pdf\"}").commit();
        Intent intent = new Intent(app, MedicalCareEditActivity.class).putExtra("view_id", 4)
                .putParcelableArrayListExtra("medicines", new ArrayList<Parcelable>())
                .putParcelableArrayListExtra("instructions", new ArrayList<Parcelable>())
                .putParcelableArrayListExtra("dosage_types", new ArrayList<Parcelable>());

        final AppCompatActivity form = Robolectric.buildActivity(MedicalCareEditActivity.class, intent).setup().get();
        // The button turns visible only after the download finishes, so it marks the moment to
        // check that the file is on disk.
        waitFor(() -> form.findViewById(R.id.btn_health_policy).getVisibility() == View.VISIBLE);
        assertTrue(new File(AppConfig.downloadDirectory, "health_policy.pdf").isFile());

        // on a device the download folder lies in external storage, which the file provider serves
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.downloadDirectory).getParentFile().getParentFile().toPath());
        // No waitFor here: the button must already be visible after setup, which holds because the
        // file from the first form is reused and not downloaded again.
        AppCompatActivity again = Robolectric.buildActivity(MedicalCareEditActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_health_policy).getVisibility());
        again.findViewById(R.id.btn_health_policy).performClick();
        // The tap must start an ACTION_VIEW intent whose data URI ends in the file name.
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("health_policy.pdf"));
    }
}
