package app.bridarix.com.e4e.fragments;

import static app.bridarix.com.e4e.stubserver.TestSession.login;
import static app.bridarix.com.e4e.stubserver.TestSession.show;
import static app.bridarix.com.e4e.stubserver.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import app.bridarix.com.e4e.ClassViewActivity;
import app.bridarix.com.e4e.config.AppConfig;

import com.bridarix.roboto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassViewFragmentTest {

    @Test
    public void enabledCameraPlaysItsStreamInTheVideoPlayerAndADisabledOneDoesNot() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        final ClassViewFragment fragment = show(new ClassViewFragment());
        waitFor(() -> fragment.getListAdapter() != null);
        ListView list = fragment.getListView();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar).getVisibility());

        View live = list.getAdapter().getView(0, null, list);
        assertEquals("KG1-B Classroom", ((TextView) live.findViewById(R.id.tvClassName)).getText().toString());
        live.findViewById(R.id.ibPlay).performClick();
        Intent play = shadowOf(fragment.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("rtsp://viewer:kg1b-2018@127.0.0.21:554/ch1", play.getDataString());
        assertEquals("video/*", play.getType());

        View offline = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.ibPlay).getVisibility());
        offline.findViewById(R.id.ibPlay).performClick();
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());

        // The chooser offers the app's own player, which plays the stream.
        assertEquals(ClassViewActivity.class.getName(), fragment.getActivity().getPackageManager().queryIntentActivities(play, 0).get(0).activityInfo.name);
        play.setClass(fragment.getActivity(), ClassViewActivity.class);
        ClassViewActivity player = Robolectric.buildActivity(ClassViewActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.videoview);
        assertEquals(play.getDataString(), shadowOf(video).getVideoURIString());
    }

    @Test
    public void noCamerasShowsItsMessage() throws Exception {
        login("mona.haddad@e4e.school", "mona-2018", 1);
        final ClassViewFragment fragment = show(new ClassViewFragment());
        final TextView noResults = fragment.getView().findViewById(R.id.tvNoResults);
        waitFor(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(fragment.getString(R.string.no_available_cameras), noResults.getText().toString());
    }

    @Test
    public void retryAfterAFailedLoadShowsTheLoadingViewsAndThenTheCameras() throws Exception {
        login("sara.haddad@e4e.school", "sara-2018", 0);
        String url = AppConfig.cameraUrl;
        AppConfig.cameraUrl = url + "/missing";
        final ClassViewFragment fragment = show(new ClassViewFragment());
        final View error = fragment.getView().findViewById(R.id.tvErrorLoading);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        AppConfig.cameraUrl = url;
        fragment.getView().findViewById(R.id.btnRetryloading).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> fragment.getListAdapter() != null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.btnRetryloading).getVisibility());
    }
}
