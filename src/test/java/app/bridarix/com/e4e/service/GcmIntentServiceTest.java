/*
 * Checks push handling for every non-chat feature type. A broadcast must schedule GcmIntentService
 * as a job. Running its work must raise that type's stored badge and post one more notification,
 * and the notification's intent must open MainActivity on the matching fragment. Each screen's
 * visible flag in AppConfig is static, so the tests set the flags explicitly. A second test covers
 * a push arriving while another screen is visible, and the badge being cleared afterwards.
 */
package app.bridarix.com.e4e.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.bridarix.com.e4e.MainActivity;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.ChannelBookMainFragment;
import app.bridarix.com.e4e.fragments.MedicalCareMainFragment;
import app.bridarix.com.e4e.fragments.NotificationsFragment;
import app.bridarix.com.e4e.fragments.PermissionNoteFragment;
import app.bridarix.com.e4e.fragments.SignedIn;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.student.Student;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class GcmIntentServiceTest {

    /** Omar's parent signed in, as the login screen leaves it. */
    private static void signedIn() throws Exception {
        SignedIn.omar();
        // Stores every student from the parent's user data, not just the selected one.
        AppUtils.saveStudentsList(Arrays.asList(new Gson().fromJson(App.getSecondaryService().getUserData("0",
                "mona.haddad@e4e.school", "mona-2018", AppConfig.accessToken).execute().body()
                .getAsJsonArray("studentsList"), Student[].class)));
        // OAUTHStartDate is stamped now and parentId set to 100 in the app's preferences.
        AppConfig.preferences.edit().putLong("OAUTHStartDate", System.currentTimeMillis()).putInt("parentId", 100).commit();
    }

    @Test
    public void eachPushCountsPostsANotificationWhoseTapOpensItsScreen() throws Exception {
        signedIn();
        // no screen of the app is shown (earlier tests may leave their flags set)
        AppConfig.mainActivityVisible = AppConfig.chatVisible = AppConfig.channelBookVisible = AppConfig.permissionNotesVisible = AppConfig.medicalCareVisible = false;
        Context context = RuntimeEnvironment.getApplication();
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // a chat push shows the bubble or ChatHeadPermission's notification instead (ChatHeadServiceTest)
        Object[][] pushes = {
                {"Notification", NotificationsFragment.class, (Function<Student, Object>) Student::getNotificationsCount, 1},
                {"permissionNote", PermissionNoteFragment.class, (Function<Student, Object>) Student::getPermissionsCount, 1},
                {"MedicalCare", MedicalCareMainFragment.class, (Function<Student, Object>) Student::getMedicalCareCount, 1},
                {"DailyReport", ChannelBookMainFragment.class, (Function<Student, Object>) Student::getDailyReportBadge, "New"},
                {"DailyReportComment", ChannelBookMainFragment.class, (Function<Student, Object>) Student::getDailyReportBadge, "New"},
                {"Report", ChannelBookMainFragment.class, null, null}};
        // Each row holds TYPE, the fragment its tap must show, the Student getter for its badge
        // and the expected value; the Report row has no badge to check.
        for (Object[] push : pushes) {
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("TYPE", (String) push[0])
                    .putExtra("TITLE", "Title of " + push[0]).putExtra("BODY", "Body").putExtra("REPORT_ID", "22");
            // The ordered broadcast carries the package category, and idling runs the receiver,
            // which must enqueue exactly a job for GcmIntentService.
            context.sendOrderedBroadcast(message.addCategory(context.getPackageName()), null);
            shadowOf(Looper.getMainLooper()).idle();
            JobInfo job = jobs.getAllPendingJobs().get(0);
            assertEquals(GcmIntentService.class.getName(), job.getService().getClassName());
            // The job is cancelled and its work run by hand, so each row is handled exactly once.
            jobs.cancelAll();
            service.onHandleWork(message);

            // Badges are read from the student reloaded from preferences, so the assertion holds
            // only if the service saved the change.
            AppUtils.loadCurrentStudent(context);
            if (push[2] != null) {
                assertEquals(push[0].toString(), push[3], ((Function<Student, Object>) push[2]).apply(AppConfig.currentStudent));
            }
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            Notification notification = posted.get(posted.size() - 1);
            // Notifications accumulate: after row n, counting from 1, exactly n are posted, so the
            // MedicalCare row expects 3; the last one posted belongs to this push.
            assertEquals(push[0].toString(), 1 + Arrays.asList(pushes).indexOf(push), posted.size());

            // A tap is simulated by starting MainActivity with the content intent's saved intent;
            // waitUntil polls until the frame holds the row's fragment class.
            ActivityController<MainActivity> tapped = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(notification.contentIntent).getSavedIntent()).setup();
            SignedIn.waitUntil(() -> ((Class<?>) push[1]).isInstance(tapped.get().getSupportFragmentManager().findFragmentById(R.id.frame_container)));
            tapped.pause().stop().destroy();
        }
    }

    @Test
    public void aDailyReportCommentCountsWhileThePermissionNotesAreShownAndLaterSavesStayInTheAppsPreferences() throws Exception {
        signedIn();
        // With the channel book hidden and the permission notes shown, a DailyReportComment must
        // still set the badge to New.
        AppConfig.channelBookVisible = false;
        AppConfig.permissionNotesVisible = true;
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        service.onHandleWork(new Intent().putExtra("TYPE", "DailyReportComment"));
        AppConfig.permissionNotesVisible = false;
        assertEquals("New", AppConfig.currentStudent.getDailyReportBadge());

        // the main screen, open all along, clears the badge as it shows the report: that is what is read next
        AppConfig.currentStudent.setDailyReportBadge("");
        // Saving and then loading makes the cleared badge what the preferences hold, so the
        // earlier New is not read back.
        AppUtils.saveCurrentStudent(AppConfig.currentStudent);
        AppUtils.loadCurrentStudent(service);
        assertEquals("", AppConfig.currentStudent.getDailyReportBadge());
        GcmIntentService.featureType = null; // handled, as the main screen leaves it
    }
}
