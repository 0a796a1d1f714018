/*
 * Drives the signed-in main screen under Robolectric: signedInFor fills AppConfig and the stored
 * preferences as the start screens leave them, then builds MainActivity, and the tests read its
 * private drawer and account header by reflection. Drawer taps go through open, which calls the
 * drawer's click listener with the item found by identifier and returns the fragment then in the
 * frame container. Static state such as MainActivity.selectedTagId and the AppConfig fields
 * outlives a single test, so tests that depend on it set it first. The configuration qualifiers
 * fix a 400 by 1200 dp screen for every test.
 */
package app.bridarix.com.e4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.AboutUsFragment;
import app.bridarix.com.e4e.fragments.BusTrackerFragment;
import app.bridarix.com.e4e.fragments.ChannelBookMainFragment;
import app.bridarix.com.e4e.fragments.ChatFragment;
import app.bridarix.com.e4e.fragments.ClassViewFragment;
import app.bridarix.com.e4e.fragments.ContactUsFragment;
import app.bridarix.com.e4e.fragments.FoodMenuMainFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMainFragment;
import app.bridarix.com.e4e.fragments.NotificationsFragment;
import app.bridarix.com.e4e.fragments.PermissionNoteFragment;
import app.bridarix.com.e4e.fragments.SendFeedbackFragment;
import app.bridarix.com.e4e.fragments.SignedIn;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.restfulServices.E4EService;
import app.bridarix.com.e4e.service.GcmIntentService;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.stubserver.TestSession;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MainActivityTest {

    /** Leaves the parent's login as the start screens do (two students, reports, tags), then opens the main screen. */
    private static MainActivity signedInFor(long loginAge) throws Exception {
        // The student returned by the login is stored as the current one below, after the whole
        // AppConfig.students list is saved.
        Student omar = TestSession.login("mona.haddad@e4e.school", "mona-2018", 0);
        AppConfig.preferences = AppUtils.getActivityPreferences(RuntimeEnvironment.getApplication());
        AppUtils.saveStudentsList(AppConfig.students);
        AppUtils.saveCurrentStudent(omar);
        // loginAge is subtracted from now to back-date the stored token;
        // aLoginOlderThanSixDaysReturnsToTheIntro passes seven days so the main screen rejects it.
        AppConfig.preferences.edit().putString("OAUTH", AppConfig.accessToken)
                .putLong("OAUTHStartDate", System.currentTimeMillis() - loginAge).commit();
        // Reports and tags are fetched synchronously with execute(), so AppConfig already holds
        // them when the activity reads them during setup.
        AppConfig.customReports = App.getSecondaryService().getReports(1).execute().body();
        AppConfig.tags = App.getSecondaryService().getTags(1, AppConfig.accessToken).execute().body();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The numbers of the drawer's items (the divider and the reports group have none of their own). */
    private static List<Long> ids(Drawer drawer) {
        List<Long> ids = new ArrayList<>();
        for (IDrawerItem item : drawer.getDrawerItems()) {
            // Top-level items count only with a positive identifier, but every sub-item of an
            // expandable group is added, so the group's reports appear in drawer order right after
            // the items before the group.
            if (item.getIdentifier() > 0) {
                ids.add(item.getIdentifier());
            }
            if (item instanceof ExpandableDrawerItem) {
                for (Object sub : ((ExpandableDrawerItem) item).getSubItems()) {
                    ids.add(((IDrawerItem) sub).getIdentifier());
                }
            }
        }
        return ids;
    }

    /**
     * Looks inside expandable groups instead of matching the group itself, so a report sub-item is
     * tapped by its own identifier; a group's own identifier is never compared.
     */
    private static IDrawerItem item(Drawer drawer, long id) {
        for (IDrawerItem item : drawer.getDrawerItems()) {
            if (item instanceof ExpandableDrawerItem) {
                for (Object sub : ((ExpandableDrawerItem) item).getSubItems()) {
                    if (((IDrawerItem) sub).getIdentifier() == id) {
                        return (IDrawerItem) sub;
                    }
                }
            } else if (item.getIdentifier() == id) {
                return item;
            }
        }
        // An unknown identifier fails the test at once rather than handing null to the click
        // listener.
        throw new AssertionError("no drawer item " + id);
    }

    /** Taps the drawer item as the drawer does and returns the screen it shows. */
    private static Fragment open(MainActivity activity, long id) throws Exception {
        Drawer drawer = ReflectionHelpers.getField(activity, "drawer");
        // Only the item carries meaning here: the listener gets a null view and position 0.
        drawer.getOnDrawerItemClickListener().onItemClick(null, 0, item(drawer, id));
        // The condition is met at once, so this only gives SignedIn.waitUntil its pass before the
        // frame container is read.
        SignedIn.waitUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static int notificationsShown(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Returns -1 while the list or its adapter is missing, so a waited-for count such as 3
        // cannot match before the list exists.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void theDrawerHoldsTheStudentsFeaturesAndEachOpensItsScreen() throws Exception {
        MainActivity activity = signedInFor(0);
        Drawer drawer = ReflectionHelpers.getField(activity, "drawer");
        // Expected order: 1, 5, 4, 3, 6, then the reports 1110 and 1111 from the expandable group,
        // then 8, 9, 2, 20, 21, 23, 24, 25; items with identifier 0 or less are dropped by ids.
        assertEquals(Arrays.asList(1L, 5L, 4L, 3L, 6L, 1110L, 1111L, 8L, 9L, 2L, 20L, 21L, 23L, 24L, 25L),
                ids(drawer));
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NotificationsFragment);

        // Each pair is an identifier and the fragment class its tap must show; 1111, a report
        // sub-item, opens the same class as 2.
        Object[][] screens = {{2L, ChannelBookMainFragment.class}, {3L, FoodMenuMainFragment.class},
                {4L, ChatFragment.class}, {5L, ClassViewFragment.class}, {6L, PermissionNoteFragment.class},
                {8L, MedicalCareMainFragment.class}, {9L, BusTrackerFragment.class},
                {20L, AboutUsFragment.class}, {21L, ContactUsFragment.class}, {24L, SendFeedbackFragment.class},
                {1111L, ChannelBookMainFragment.class}};
        for (Object[] screen : screens) {
            assertEquals(screen[1], open(activity, (Long) screen[0]).getClass());
        }
        // The loop ends on 1111, so this title belongs to that report.
        assertEquals("Monthly Behaviour", activity.getSupportActionBar().getTitle());
        // the account's health policy, fetched at the start, is kept for the medical care screens
        SharedPreferences preferences = AppUtils.getActivityPreferences(activity);
        SignedIn.waitUntil(() -> "health_policy.pdf".equals(preferences.getString("health_policy_file_name", null)));
        assertTrue(preferences.getBoolean("has_health_policy", false));

        // 23 starts SettingsActivity and finishes the main screen instead of replacing the frame
        // content.
        open(activity, 23L);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTitleStandsOverTheTagSelectorOnlyOnNotifications() throws Exception {
        // selectedTagId is static and survives earlier tests, so it is reset to -1 before the
        // screen is built; the subtitle then reads All Tags.
        ReflectionHelpers.setStaticField(MainActivity.class, "selectedTagId", -1);
        MainActivity activity = signedInFor(0);
        TextView title = activity.findViewById(R.id.toolbar_title);
        open(activity, 1L);
        assertTrue(title.isShown());
        assertEquals("Notifications", title.getText().toString());
        assertEquals("All Tags", ((TextView) activity.findViewById(R.id.subtitle_tag)).getText().toString());
        open(activity, 1110L);
        assertFalse(title.isShown());
        assertEquals("Weekly Progress", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void switchingStudentReloadsTheDrawerAndLogoutReturnsToTheIntro() throws Exception {
        ReflectionHelpers.setStaticField(MainActivity.class, "selectedTagId", -1); // all tags, whichever a test chose
        MainActivity activity = signedInFor(0);
        // Omar's three notifications are waited for first, so the count of 2 below comes from the
        // switch and not from an unfinished first load.
        SignedIn.waitUntil(() -> notificationsShown(activity) == 3);
        AccountHeader header = ReflectionHelpers.getField(activity, "accountHeader");
        // 8 is Lina's profile identifier; passing true fires the header's profile listener as a
        // real tap would, which changes AppConfig.currentStudent.
        header.setActiveProfile(8L, true);
        SignedIn.waitUntil(() -> true);
        assertEquals("Lina Haddad", AppConfig.currentStudent.getName());
        // the notifications shown are Lina's now: two of Omar's three are hers too
        SignedIn.waitUntil(() -> notificationsShown(activity) == 2);
        // Lina's enrollment lists no features: the build's own set, with the newsletter
        Drawer drawer = ReflectionHelpers.getField(activity, "drawer");
        assertTrue(ids(drawer).containsAll(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 1110L, 25L)));
        open(activity, 7L);
        assertEquals(NewsletterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        open(activity, 25L);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        SharedPreferences preferences = AppUtils.getActivityPreferences(activity);
        assertNull(preferences.getString("OAUTH", null));
        assertNull(preferences.getString("currentStudent", null));
        // The default -5 makes a missing key fail; 8 is the student active at logout, kept while
        // the token and current student are removed.
        assertEquals(8, preferences.getInt("LAST_STUDENT_ID", -5));
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intro.getComponent().getClassName());
        // CLEAR_TASK must be among the flags so the splash screen starts with no older screens
        // behind it.
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReportPushWhoseScreenClosesBeforeTheReportsArriveIsDropped() throws Exception {
        signedInFor(0);
        // A second main screen is built after the signed-in one; the push fields below are static
        // on GcmIntentService and are set before this screen is resumed again.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        GcmIntentService.reportId = 21L;
        GcmIntentService.featureType = "Report";
        GcmIntentService.gcmReceived = true;
        shown.pause().resume(); // the push's notification tapped
        shown.pause().stop().destroy(); // and the screen left at once
        // No assertion follows: the test waits until the shared OkHttp dispatcher has no running
        // calls left after the screen is destroyed.
        okhttp3.Dispatcher calls = E4EService.E4EServiceFactory.getHttpClient(RuntimeEnvironment.getApplication()).dispatcher();
        SignedIn.waitUntil(() -> calls.runningCallsCount() == 0);
    }

    @Test
    public void aLoginOlderThanSixDaysReturnsToTheIntro() throws Exception {
        // Seven days is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms back from now, beyond the six-day
        // limit in the test's name.
        MainActivity activity = signedInFor(7L * 24 * 60 * 60 * 1000);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTagChipShowsOnlyItsNotifications() throws Exception {
        MainActivity activity = signedInFor(0);
        ViewGroup chips = activity.findViewById(R.id.tags_container_layout);
        // Four chips are laid out, and the one at index 2 is Homework.
        assertEquals(4, chips.getChildCount());
        View homework = chips.getChildAt(2);
        assertEquals("Homework", ((TextView) homework.findViewById(R.id.tagName)).getText().toString());
        homework.performClick();
        SignedIn.waitUntil(() -> true);
        assertEquals("Homework", ((TextView) activity.findViewById(R.id.subtitle_tag)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Only one notification remains under that tag, and its card header is checked.
        SignedIn.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Homework for the week", ((TextView) list.getChildAt(0).findViewById(R.id.tvCardHeader)).getText().toString());
    }
}
