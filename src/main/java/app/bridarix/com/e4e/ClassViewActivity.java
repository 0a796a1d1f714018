/*
 * Plays one video from the URL extra in a VideoView with standard media controls, keeping the
 * screen on while it is shown. onCreate parses the URL, and prepareVideo starts loading with the
 * progress bar visible. onPrepared starts playback and hides the bar once the video size is
 * reported. A server-died error triggers retryPlayback, which reloads the same URI and so passes
 * through onPrepared again, while any other error shows an error dialog.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import app.bridarix.com.e4e.utils.LangUtils;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.roboto.R;
import com.google.android.gms.common.ErrorDialogFragment;

import logging.util.Logger;

public class ClassViewActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    VideoView videoView;
    private ProgressBar progressBar;
    private MediaController mediaController;
    private Uri videoUri;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_view);
        LangUtils.applyLanguage(this);
        videoView = findViewById(R.id.videoview);

        progressBar = findViewById(R.id.progressBar_video);

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setKeepScreenOn(true);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing or blank URL leaves videoUri null, so nothing is loaded.
            if (intent.getStringExtra("URL") != null && !StringUtils.isBlank(intent.getStringExtra("URL"))) {
                Logger.info("Url", "onCreate: " + intent.getStringExtra("URL"));
                videoUri = Uri.parse(intent.getStringExtra("URL"));
                videoUrl = intent.getStringExtra("URL");
                prepareVideo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView = null;
        }
    }

    private void prepareVideo() {
        if (videoUri != null) {
            videoView.setVideoURI(videoUri);
            progressBar.setVisibility(View.VISIBLE);
            videoView.requestFocus();
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Logger.error("VideoError", "Media player error " + what + "/" + extra);
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            DialogFragment newFragment = new ErrorDialogFragment();
            newFragment.show(getFragmentManager(), "Error");
        } else {
            retryPlayback();
        }
        // Returning true marks the error as handled, so VideoView does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // The bar is hidden here rather than in onPrepared, and start is called again once the
        // size is known.
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                mp.start();
            }
        });
    }

    private void retryPlayback() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Stops the failed player and sets the same URI again, which prepares a fresh one that
        // reuses the listeners set in prepareVideo.
        videoView.stopPlayback();
        videoView.setVideoURI(videoUri);
    }
}
