package app.bridarix.com.e4e.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridarix.com.e4e.FullScreenGalleryPagerActivity;
import app.bridarix.com.e4e.GalleryActivity;
import app.bridarix.com.e4e.PDFViewer;
import app.bridarix.com.e4e.adapters.NotificationAdapter;
import app.bridarix.com.e4e.config.AppConfig;

import com.bridarix.roboto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AttachmentsTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.omar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignedIn.storageAsOnADevice();
    }

    @Test
    public void anImageOpensTheGalleryPagerWhichJumpsToTheImagePicked() throws Exception {
        AppCompatActivity activity = SignedIn.host(NotificationsFragment.newInstance(1));
        View image = page(activity, 1, R.id.ivCard);
        image.performClick();
        Intent images = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenGalleryPagerActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(2, images.getStringArrayListExtra("IMAGES").size());

        ActivityController<FullScreenGalleryPagerActivity> shown = Robolectric.buildActivity(FullScreenGalleryPagerActivity.class, images).setup();
        FullScreenGalleryPagerActivity pager = shown.get();
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.gallery));
        Intent pick = shadowOf(pager).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.my_recycler_view);
        SignedIn.waitUntil(() -> grid.getChildCount() == 2);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(gallery.isFinishing());
        shadowOf(pager).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        // turned, the screen shows its images again
        ImageView again = shown.recreate().get().findViewById(R.id.image);
        SignedIn.waitUntil(() -> again.getDrawable() != null);
    }

    @Test
    public void aFileOfNoTypeIsDownloadedAndShared() throws Exception {
        AppCompatActivity activity = SignedIn.host(NotificationsFragment.newInstance(1));
        page(activity, 1, R.id.ivCard);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        pager(list, 1).setCurrentItem(2, false);
        Button download = attachmentButton(activity, 1, "Sports day times.txt");
        assertEquals("Download", download.getText().toString());
        download.performClick();
        SignedIn.waitUntil(() -> "Open".contentEquals(download.getText()));
        assertTrue(new File(AppConfig.downloadDirectory, "sports-day-times.txt").length() > 0);
        ((NotificationAdapter.NotificationViewHolder) list.getChildViewHolder(list.getChildAt(1))).shareButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPdfIsDownloadedAndShownByTheViewer() throws Exception {
        AppCompatActivity activity = SignedIn.host(NotificationsFragment.newInstance(2));
        Button open = attachmentButton(activity, 0, "Term report.pdf");
        open.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewer.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(PDFViewer.class, intent).setup();
        File pdf = new File(AppConfig.downloadDirectory, "term-report.pdf");
        SignedIn.waitUntil(() -> pdf.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherFileIsDownloadedThenOpened() throws Exception {
        AppCompatActivity activity = SignedIn.host(NotificationsFragment.newInstance(2));
        Button download = attachmentButton(activity, 0, "Reading list.txt");
        assertEquals("Download", download.getText().toString());
        download.performClick();
        SignedIn.waitUntil(() -> "Open".contentEquals(download.getText()));
        assertTrue(new File(AppConfig.downloadDirectory, "reading-list.txt").length() > 0);

        download.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        // the card's share button hands on the document shown, through the app picked in the chooser
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        pager(list, 0).setCurrentItem(1, false);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(AppConfig.anyMime), mail);
        ((NotificationAdapter.NotificationViewHolder) list.getChildViewHolder(list.getChildAt(0))).shareButton.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Uri shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("reading-list.txt", shared.getLastPathSegment());
    }

    /** The view with this id on an attachment page of the notification at this row, once the page is shown. */
    private static View page(AppCompatActivity activity, int row, int id) throws Exception {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        View[] found = new View[1];
        SignedIn.waitUntil(() -> list.getChildCount() > row && (found[0] = pager(list, row).findViewById(id)) != null);
        return found[0];
    }

    /** The row's attachment pager (it takes a new id on each bind). */
    private static ViewPager pager(RecyclerView list, int row) {
        return ((NotificationAdapter.NotificationViewHolder) list.getChildViewHolder(list.getChildAt(row))).mediaPager;
    }

    private static Button attachmentButton(AppCompatActivity activity, int row, String name) throws Exception {
        page(activity, row, R.id.button_attachment_download);
        ViewGroup pager = pager(activity.findViewById(R.id.my_recycler_view), row);
        Button[] found = new Button[1];
        SignedIn.waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView label = pager.getChildAt(i).findViewById(R.id.textView_attachment_name);
                if (label != null && name.contentEquals(label.getText())) {
                    found[0] = pager.getChildAt(i).findViewById(R.id.button_attachment_download);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
