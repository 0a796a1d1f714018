/*
 * Renders the launcher flow to image files. Native graphics mode and the fixed 360x640dp qualifier
 * give the drawn pixels real content and a repeatable size. write idles the looper, draws the
 * window's decor view into a bitmap and saves it as a PNG. open clicks a button, waits until an
 * activity start is recorded and builds that activity from the recorded intent. The single test
 * chains these so each screen is captured in the order a user reaches it.
 */
package app.bridarix.com.e4e;

import static app.bridarix.com.e4e.stubserver.TestSession.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bridarix.roboto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README: runs the launcher activity against the server stand-in and
 * writes each screen it shows to target/screens/ as PNG: the intro slides, then the screens that
 * its buttons open, and the main screen after logging in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartScreensTest {

    /**
     * Relative path, so the files land under the directory the tests run in; the test creates it
     * with mkdirs before anything is written.
     */
    private static final File SCREENS = new File("target/screens");

    private static File write(Activity activity, String name) throws Exception {
        // Idling first lets layout and posted work finish, so the decor view has its real size and
        // its latest state; a zero width or height would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the button and shows the activity that it starts (once the server has answered). */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // peek leaves the intent queued, so the poll can test for it repeatedly;
        // getNextStartedActivity then removes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The target class is loaded by the name in the intent's component, so any activity can be
        // built; the unchecked cast is what the warning suppression covers.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    @Test
    public void writesTheScreensOfTheStart() throws Exception {
        SCREENS.mkdirs();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager slides = splash.findViewById(R.id.container);
        // Passing false jumps straight to each slide, so the capture never shows a half-finished
        // scroll; the length check only proves that some bytes were written.
        for (int i = 0; i < slides.getAdapter().getCount(); i++) {
            slides.setCurrentItem(i, false);
            assertTrue(write(splash, "1-intro-" + (i + 1)).length() > 0);
        }
        write(open(splash, R.id.btnIntroTour), "2-tour");
        // Each open removes the next intent that splash started, so the tour intent is already
        // consumed when register is tapped.
        Activity accessCode = open(splash, R.id.btnIntroRegister);
        ((TextView) accessCode.findViewById(R.id.etAccessCode)).setText("4711-2018");
        write(accessCode, "2-access-code");
        // The access code is typed before submitting, so the registration form opens for that
        // code.
        write(open(accessCode, R.id.btnSubmitAccessCode), "2-register");

        Activity login = open(splash, R.id.btnIntroLogin);
        ((TextView) login.findViewById(R.id.etUsername)).setText("mona.haddad");
        ((TextView) login.findViewById(R.id.etPassword)).setText("mona-2018");
        write(login, "3-login");
        write(open(login, R.id.btnLogin), "4-main");
    }
}
