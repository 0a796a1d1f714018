/*
 * Shows the school's public pages inside test hosts and checks what they list and which intents
 * their taps start. Before each test the branches are fetched from the test server and built into
 * AppConfig.menuItems, the shared list the about-us, contact-us, gallery and tour screens read,
 * with AppConfig.branchCount kept equal to its size. host places a fragment in the main screen
 * through TestSession, texts collects the text of every view with one id in a subtree, and
 * clickRow taps a list row and returns the intent it started.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.bridarix.com.e4e.NewAboutUs.AboutUsResponse;
import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.GalleryImage;
import app.bridarix.com.e4e.NewAboutUs.GalleryMainFragment;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.AboutUsFragment;
import app.bridarix.com.e4e.fragments.ContactUsFragment;
import app.bridarix.com.e4e.fragments.ContactUsPagerFragment;
import app.bridarix.com.e4e.fragments.SendFeedbackFragment;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.stubserver.TestSession;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.view.JustifiedTextView;

import com.bridarix.roboto.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** About us, contact us, gallery, feedback, the tour and the newsletter against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SchoolPagesTest {

    /** Loads the branches as the intro screen does before the tour, and signs the parent in for the main screen. */
    @Before
    public void loadBranches() throws Exception {
        TestSession.login("mona.haddad@e4e.school", "mona-2018", 0);
        // menuItems is static, so it is rebuilt from scratch each time; a test that narrows it
        // does not affect the next one.
        AppConfig.menuItems = new ArrayList<>();
        for (AboutUsResponse f : App.getSecondaryService().getBranchesData("1").execute().body()) {
            AppConfig.menuItems.add(new Branch.Builder().withBranchName(f.getName()).withContact(f.getContactUs())
                    .withImages(f.getGalleryList()).withAboutUsList(f.getAboutUsList()).build());
        }
        AppConfig.branchCount = AppConfig.menuItems.size();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as the map callback and fragment work
        // posted by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the fragment in the main screen's frame, as its drawer does. */
    private static AppCompatActivity host(Fragment fragment) {
        return TestSession.inMain(fragment);
    }

    /** The texts of the views with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getId() == id) {
            // JustifiedTextView's text is read directly; any other view with the id is cast to
            // TextView, so a matching non-text view would throw.
            texts.add(root instanceof JustifiedTextView ? ((JustifiedTextView) root).getText()
                    : ((TextView) root).getText().toString());
        }
        // The instanceof check in the condition stops at leaf views, and visiting the root before
        // its children keeps layout order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    private static Intent clickRow(AppCompatActivity activity, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        // getNextStartedActivity takes intents from a queue, so each tapped row is expected to
        // start one for the results to line up with rows.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutUsShowsTheFirstBranchEntriesAndSlidesItsImages() {
        // The first branch has two entries and two images, so the slider is shown and the
        // single-image view is hidden.
        View view = host(new AboutUsFragment()).findViewById(android.R.id.content);

        assertEquals(Arrays.asList("Who we are", "Our mission"), texts(view, R.id.title));
        assertEquals("Every child learns with joy, care and respect.", texts(view, R.id.body).get(1));
        ViewPager slider = view.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(View.GONE, view.findViewById(R.id.about_us_single_image).getVisibility());
    }

    @Test
    public void aboutUsOfABranchWithOneImageShowsASinglePicture() {
        // Narrows the list to the second branch, which holds one image, so the about-us screen
        // switches to the single picture.
        AppConfig.menuItems = Collections.singletonList(AppConfig.menuItems.get(1));
        View view = host(new AboutUsFragment()).findViewById(android.R.id.content);

        assertEquals(View.GONE, view.findViewById(R.id.view_pager).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.about_us_single_image).getVisibility());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void contactUsListsEachBranchWithItsMapAndHandsTapsOn() {
        // With the language preference set to German, the first row title reads Adresse.
        AppUtils.getAppPreferences(App.getAppContext()).edit().putString("lang", "de").commit();
        AppCompatActivity activity = host(new ContactUsFragment());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        assertEquals("Garden Branch", pager.getAdapter().getPageTitle(1));

        // The pager's pages live in the fragment manager; item_position 0 picks the first branch's
        // page.
        Fragment firstPage = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof ContactUsPagerFragment && page.getArguments().getInt("item_position") == 0) firstPage = page;
        }
        RecyclerView list = firstPage.getView().findViewById(R.id.my_recycler_view);
        // Five rows in order: address, website, phone, e-mail and Facebook entry; the taps below
        // use the same row indexes.
        assertEquals(Arrays.asList("1 School Lane, Cairo", "https://school.example", "+20 2 1234 5678",
                "info@school.example", "E4E School Facebook Page"), texts(list, R.id.tvContactUsContent));
        assertEquals("Adresse", texts(list, R.id.tvContactUsTitle).get(0));

        // Tapping the address opens a geo URI whose position and query are both the first branch's
        // coordinates from AppConfig.
        assertEquals("geo:" + AppConfig.branch1Latitude + "," + AppConfig.branch1Longitude + "?q="
                + AppConfig.branch1Latitude + "," + AppConfig.branch1Longitude, clickRow(activity, list, 0).getDataString());
        assertEquals("https://school.example", clickRow(activity, list, 1).getDataString());
        Intent call = clickRow(activity, list, 2);
        // The phone row uses ACTION_DIAL with a tel: URI built from the row's text unchanged,
        // spaces included.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+20 2 1234 5678", call.getDataString());
        assertEquals("mailto:info@school.example", clickRow(activity, list, 3).getDataString());
        assertEquals("https://facebook.example/e4eschool", clickRow(activity, list, 4).getDataString());

        // A long press copies the row's text to the clipboard.
        list.getChildAt(2).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+20 2 1234 5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A one-element array holds the centre because the anonymous callback can only assign
        // through an effectively final reference.
        final LatLng[] centre = new LatLng[1];
        ((SupportMapFragment) firstPage.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        centre[0] = map.getCameraPosition().target;
                    }
                });
        // The map answers asynchronously, so the looper is idled before the centre is read; a
        // delta of 0 asks for the exact coordinates.
        idle();
        assertEquals(AppConfig.branch1Latitude, centre[0].latitude, 0);
        assertEquals(AppConfig.branch1Longitude, centre[0].longitude, 0);

        // The page's view built again on the same page lists each entry once.
        activity.getSupportFragmentManager().beginTransaction().detach(firstPage).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(firstPage).commitNow();
        assertEquals(5, ((RecyclerView) firstPage.getView().findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void contactUsInArabicTitlesAYouTubeLinkInARowThatShowedAnotherEntry() {
        AppUtils.getAppPreferences(App.getAppContext()).edit().putString("lang", "ar").commit();
        AppCompatActivity activity = host(new ContactUsFragment());
        RecyclerView list = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof ContactUsPagerFragment && page.getArguments().getInt("item_position") == 1) {
                list = page.getView().findViewById(R.id.my_recycler_view);
            }
        }
        // One holder is created and bound to row 4 and then row 5, as a recycled row would be, so
        // row 5's title must replace the one row 4 set.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 4);
        list.getAdapter().bindViewHolder(row, 5);
        // The expected value is the Arabic title text, since the language preference is ar.
        assertEquals("\u064a\u0648\u062a\u064a\u0648\u0628", ((TextView) row.itemView.findViewById(R.id.tvContactUsTitle)).getText().toString());
    }

    @Test
    public void galleryImageOpensThePagerAtItThenTheFullScreenView() {
        AppCompatActivity activity = host(new GalleryMainFragment());
        RecyclerView grid = activity.findViewById(R.id.gallery_recyclerview);
        // The grid shows the first branch's two images.
        assertEquals(2, grid.getChildCount());

        Intent open = clickRow(activity, grid, 1);
        assertEquals(GalleryPagerActivity.class.getName(), open.getComponent().getClassName());
        GalleryPagerActivity pagerActivity = Robolectric.buildActivity(GalleryPagerActivity.class, open).setup().get();
        idle();
        ViewPager pager = pagerActivity.findViewById(R.id.pager);
        // The pager opens at the tapped image, index 1.
        assertEquals(1, pager.getCurrentItem());

        View shown = null;
        for (Fragment page : pagerActivity.getSupportFragmentManager().getFragments()) {
            // The page whose user-visible hint is set is the one on screen.
            if (page.getUserVisibleHint()) shown = page.getView();
        }
        shown.performClick();
        Intent fullScreen = shadowOf(pagerActivity).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), fullScreen.getComponent().getClassName());
        // The image passed on is the second gallery image, the one the pager opened at.
        assertEquals("https://school.example/gallery/2.jpg",
                ((GalleryImage) fullScreen.getParcelableExtra("imageRes")).getImgUrl());
    }

    @Test
    public void feedbackGoesToTheSupportAddressAndNotEmpty() {
        AppCompatActivity activity = host(new SendFeedbackFragment());
        View send = activity.findViewById(R.id.btnSend);
        // Send stays disabled while the feedback text is empty.
        assertFalse(send.isEnabled());

        ((EditText) activity.findViewById(R.id.etFeedback)).setText("Please add a bus stop");
        assertTrue(send.isEnabled());
        send.performClick();
        // The started intent is a chooser; the e-mail intent sits inside it as EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@feedback.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Please add a bus stop", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void tourDrawerOpensAboutContactAndGalleryAndAboutAgain() {
        TakeATourActivity activity = Robolectric.buildActivity(TakeATourActivity.class).setup().get();
        idle();
        // The tour opens on the about-us screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutUsFragment);

        RecyclerView drawer = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Drawer rows 0, 1 and 2 are about us, contact us and gallery.
        drawer.getChildAt(1).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ContactUsFragment);
        assertEquals("Contact us", activity.getSupportActionBar().getTitle());

        drawer.getChildAt(2).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof GalleryMainFragment);

        drawer.getChildAt(0).performClick();
        idle();
        // Back on about us, the slider again holds the two images of the first branch.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getChildCount());
    }

    @Test
    public void newsletterShowsItsPage() {
        NewsletterActivity activity = Robolectric.buildActivity(NewsletterActivity.class).setup().get();
        // The first child of the content frame is the layout root, and its first child is the
        // title.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Newsletter", ((TextView) page.getChildAt(0)).getText().toString());
    }
}
