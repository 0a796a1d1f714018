/*
 * Drives a chat push through GcmIntentService and checks the two outcomes that depend on overlay
 * permission. With it, a ChatHeadService bubble is added to the window manager and counts unread
 * messages. Without it, a notification is posted instead. Either way, the tap opens MainActivity
 * on ChatFragment. Each test calls signedIn, then push, then opensTheChat in that order; the
 * qualifier fixes a 400dp-wide screen for measuring the bubble.
 */
package app.bridarix.com.e4e.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.bridarix.com.e4e.ChatHeadPermission;
import app.bridarix.com.e4e.MainActivity;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.fragments.ChatFragment;
import app.bridarix.com.e4e.fragments.SignedIn;
import app.bridarix.com.e4e.utils.AppUtils;

import com.bridarix.roboto.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ChatHeadServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /** Omar's parent is signed in, with the main screen and the chat hidden; returns Omar's unread chat count. */
    private int signedIn() throws Exception {
        SignedIn.omar();
        // Saves the one student as the stored list and stamps OAUTHStartDate now, as the login
        // screen leaves them.
        AppUtils.saveStudentsList(Collections.singletonList(AppConfig.currentStudent));
        AppConfig.preferences.edit().putLong("OAUTHStartDate", System.currentTimeMillis()).commit();
        // no screen of the app and no bubble is shown (earlier tests may leave their flags set)
        AppConfig.mainActivityVisible = AppConfig.chatVisible = AppConfig.chatHeadShown = false;
        // The count before any push: each chat message must raise it by one, so 3 unread becomes 4
        // after one push.
        return AppConfig.currentStudent.getChatCount();
    }

    /** A chat push as the push service handles it; the overlay settings screen it opens returns at once. */
    private ChatHeadPermission push(String body) {
        // The work is run directly, skipping the broadcast and job step; its first visible effect
        // must be starting ChatHeadPermission.
        Robolectric.setupService(GcmIntentService.class).onHandleWork(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("TYPE", "msg").putExtra("BODY", body));
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(ChatHeadPermission.class.getName(), started.getComponent().getClassName());
        // ChatHeadPermission starts the overlay settings screen for a result; answering
        // RESULT_CANCELED at once stands for returning without change, after which it must finish,
        // and the test's setCanDrawOverlays value decides what follows.
        ActivityController<ChatHeadPermission> controller = Robolectric.buildActivity(ChatHeadPermission.class, started).setup();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Runs the work the result callback posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        return controller.get();
    }

    /** The tapped intent opens the main screen on the chat. */
    private void opensTheChat(Intent tapped) throws Exception {
        // Builds MainActivity from the exact intent the tap fires and waits until its frame holds
        // a ChatFragment, then takes it through pause, stop and destroy.
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        SignedIn.waitUntil(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ChatFragment);
        main.pause().stop().destroy();
    }

    @Test
    public void withTheOverlayAllowedTheBubbleShowsTheUnreadCountAndItsTapOpensTheChat() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        int unread = signedIn();
        push("Hello");
        // The bubble service is built from the intent the push actually started, then created and
        // given start id 1.
        ServiceController<ChatHeadService> bubble = Robolectric.buildService(ChatHeadService.class,
                shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        ShadowWindowManagerImpl window = Shadow.extract(bubble.get().getSystemService(Context.WINDOW_SERVICE));
        // The most recently added window view is the bubble head.
        View head = window.getViews().get(window.getViews().size() - 1);
        TextView count = head.findViewById(R.id.textView);
        assertEquals(Integer.toString(unread + 1), count.getText().toString());
        // the bubble is its icon, with the count on it, not a strip across the screen
        int screen = View.MeasureSpec.makeMeasureSpec(application.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        // Measured at most the display width, the root must be exactly as wide as info_text, so it
        // wraps its icon rather than filling the width.
        head.measure(screen, screen);
        assertEquals(head.findViewById(R.id.info_text).getMeasuredWidth(), head.getMeasuredWidth());

        // A second push while the bubble shows starts no new service; the running bubble's count
        // moves to unread+2.
        push("Are you there?");
        assertNull(shadowOf(application).getNextStartedService());
        assertEquals(Integer.toString(unread + 2), count.getText().toString());

        // Tapping the head stops the service itself; destroying it must clear chatHeadShown and
        // remove the view, and the activity the tap started must open the chat.
        head.performClick();
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
        bubble.destroy();
        assertFalse(AppConfig.chatHeadShown);
        assertFalse(window.getViews().contains(head));
        opensTheChat(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void withTheOverlayRefusedTheMessageIsPostedAsANotificationThatOpensTheChat() throws Exception {
        // With the overlay refused, no bubble service starts, and the message body goes into
        // notification id 1, the only one posted.
        ShadowSettings.setCanDrawOverlays(false);
        signedIn();
        push("See you at 3");
        assertNull(shadowOf(application).getNextStartedService());
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("See you at 3", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shadowOf(notifications).size());
        opensTheChat(shadowOf(notification.contentIntent).getSavedIntent());
    }
}
