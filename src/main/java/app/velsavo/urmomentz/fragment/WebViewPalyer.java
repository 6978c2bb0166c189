/*
 * Full-screen screen that shows one stored item named by the "video_name" extra. A name ending in
 * ".mp3" is played with MediaPlayer, with play/pause, 10-second seek buttons and a seek bar. Any
 * other name is loaded as an image with Glide. Addresses join the storage_url string, the email id
 * from Utility and the name. For audio, a false "checkfile" extra makes the name itself the
 * source. Once playback starts, seekUpdation reposts itself every second through seekHandler. The
 * lifecycle callbacks touch the player only for ".mp3" names, and onStop also finishes the
 * activity.
 */
package app.velsavo.urmomentz.fragment;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.utility.PlayListUtility;
import app.velsavo.urmomentz.utility.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class WebViewPalyer extends Activity {

    ImageView image_preview;
    TextView musicCurrentLoc, musicDuration;
    ImageView back_button, forward_button, playPauseButton;
    /**
     * isAudioPlay is true while the user has paused playback, not while it plays. checkfile picks
     * between the raw name and the composed storage address.
     */
    boolean isAudioPlay, checkfile;
    String displayFile, playFilePath, email_id;
    MediaPlayer mediaPlayer;
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run on the
     * UI thread and may update views.
     */
    Handler seekHandler = new Handler();
    SeekBar musicSeekBar;
    /**
     * Both steps are in milliseconds, so 10000 is ten seconds.
     */
    private int forwardTime = 10000;
    private int backwardTime = 10000;
    String TAG = "WebViewPalyer";
    ArrayList<PlayListUtility> list;

    RelativeLayout lay_audio_player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is drawn full screen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web_view_palyer);
        isAudioPlay = false;
        image_preview = findViewById(R.id.image_priview);
        playPauseButton = findViewById(R.id.playPauseButton);
        forward_button = findViewById(R.id.forword);
        back_button = findViewById(R.id.backword);
        musicCurrentLoc = findViewById(R.id.musicCurrentLoc);
        musicDuration = findViewById(R.id.musicDuration);
        musicSeekBar = findViewById(R.id.musicSeekBar);
        lay_audio_player=findViewById(R.id.lay_audio_player);

        // The intent must carry extras, including "video_name", or these calls throw before
        // anything is shown.
        displayFile = getIntent().getExtras().getString("video_name");
        checkfile = getIntent().getExtras().getBoolean("checkfile");
        email_id = Utility.getEmail_Id();
        // The check is case-sensitive, so "song.MP3" goes to the image branch.
        if (displayFile.endsWith(".mp3")) {
            image_preview.setVisibility(View.GONE);
            if (!checkfile) {
                playFilePath = displayFile;
            } else {
                // For example, storage_url "S", email "e" and name "a.mp3" give "S/e/a.mp3".
                playFilePath = getResources().getString(R.string.storage_url) + "/" + email_id + "/" + displayFile;
            }
             playAudio(playFilePath);
        } else {
            lay_audio_player.setVisibility(View.GONE);

            Glide.with(this)
                    .load(getResources().getString(R.string.storage_url) + "/" + email_id + "/" + displayFile)
                    .fitCenter()
                    .placeholder(R.drawable.logotransparent)
                    .error(R.drawable.logotransparent)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(image_preview);
        }
        // Logs the composed storage address even when checkfile is false and the raw name is what
        // plays.
        Log.e(TAG, getResources().getString(R.string.storage_url) + "/" + email_id + "/" + displayFile);
    }

    /**
     * Prepares synchronously, so the calling thread waits until the source is ready. Any failure
     * is printed and shown briefly, and leaves mediaPlayer unstarted and the buttons without
     * listeners.
     */
    private void playAudio(final String playfilepath) {
        try {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(playfilepath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            // The maximum is in milliseconds, so getCurrentPosition values can be set as progress
            // directly.
            musicSeekBar.setMax(mediaPlayer.getDuration());
            // Updating progress bar
            seekUpdation();
            // Minutes, then the seconds within the current minute, for example 125000 ms gives 2
            // and 125 - 120 = 5, shown 2:05.
            musicDuration.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()), TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()))));
            musicCurrentLoc.setText(String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()))));


            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true flag means paused, so this click resumes playback and clears the
                    // flag. Otherwise it pauses and sets it.
                    if (isAudioPlay) {
                        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                        mediaPlayer.start();
                        isAudioPlay = false;
                    } else {
                        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                        mediaPlayer.pause();
                        isAudioPlay = true;
                    }
                }
            });


            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int startTime = mediaPlayer.getCurrentPosition();
                    if ((startTime - backwardTime) <= mediaPlayer.getDuration()) {

                    }


                    // Moves 10000 ms back, for example from 25000 ms to 15000 ms.
                    startTime = startTime - backwardTime;
                    mediaPlayer.seekTo(startTime);

                    Toast.makeText(getApplicationContext(), "You have backword  10seconds", Toast.LENGTH_SHORT).show();
                }
            });
            forward_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get the current audio position
                    int startTime = mediaPlayer.getCurrentPosition();
                    if ((startTime + forwardTime) <= mediaPlayer.getDuration()) {

                    }

                    // Moves 10000 ms forward, for example from 25000 ms to 35000 ms.
                    startTime = startTime + forwardTime;
                    // seek to the exact second of the track
                    mediaPlayer.seekTo(startTime);

                    Toast.makeText(getApplicationContext(), "You have Jumped  10seconds", Toast.LENGTH_SHORT).show();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to play this audio file", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Calls play once, then calls play again each time the current track completes.
     */
    private void playNextSong() {
        play();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                play();
            }
        });

    }

    /**
     * Reads the serialized list and the "Position" index from the "bundle" extra on every call.
     * The extra must be present.
     */
    private void play() {
        int position=0;
        email_id = Utility.getEmail_Id();
        Bundle bundle = getIntent().getBundleExtra("bundle");

        list = (ArrayList<PlayListUtility>) bundle.getSerializable("array_list");
        position=    bundle.getInt("Position",0);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns an existing player to its idle state so it can accept a new data
            // source.
            mediaPlayer.reset();
        }
        // The resource address ends with the list element's toString value.
        String uri="android.resource://" + getPackageName() + "/" + list.get(position);
        try {
            mediaPlayer.setDataSource(String.valueOf(Uri.parse(uri)));
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();

        if (position == 0) {
            if (list.size() > 1) {
                position = position + 1;
            } else {
                return;
            }
        } else if ((position + 1) != list.size()) {
            position = position + 1;
        } else {
            return;
        }

    }

    /**
     * Refreshes the seek bar position, posted repeatedly on the handler
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Updates the seek bar and current position text, then schedules the next update in one second
     */
    public void seekUpdation() {
        // Runs again every 1000 ms through the handler until onDestroy removes the callback.
        musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());

        // Posts the next update before the text is set, so later updates keep coming even if
        // formatting throws.
        seekHandler.postDelayed(run, 1000);
        // The format differs from playAudio's "%d:%02d". After the first update, 65000 ms shows as
        // "1 min, 5 sec" instead of "1:05".
        musicCurrentLoc.setText(String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()))));
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (displayFile.endsWith(".mp3")) {
            // The guard is needed because only the audio branch creates mediaPlayer.
            mediaPlayer.stop();
        }
        // A stopped MediaPlayer must be prepared again before it can restart, so finishing here
        // keeps the screen from coming back with a stopped player.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending update first, so seekUpdation never reads a released player.
        seekHandler.removeCallbacks(run);
        if (displayFile.endsWith(".mp3")) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (displayFile.endsWith(".mp3")) {
            // Pauses when the screen loses focus. The state flag and the button icon are left
            // unchanged.
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
