/*
 * Plays one video full screen. It builds a VideoView in code as the whole content and attaches a
 * MediaController anchored to it. It then starts playback of the "video_name" extra, parsed as a
 * URI. FLAG_FULLSCREEN is set before the view so the status bar stays hidden.
 */
package app.velsavo.urmomentz.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file or URL given as "video_name" full screen, with the platform's media controls.
 */
public class VideoPlayerActivity extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView = new VideoView(this);
        setContentView(videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_name")));
        videoView.start();
    }
}
