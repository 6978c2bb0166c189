/*
 * Robolectric tests that start the WebViewPalyer activity from an intent holding a file name and a
 * checkfile flag, then check what it shows and plays. Audio cases register a fake duration with
 * ShadowMediaPlayer under the exact URL or path the test expects the player to load. The image
 * case uploads a PNG first, then waits for Glide's crossfade to reach the preview.
 */
package app.velsavo.urmomentz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.StandIn;
import app.velsavo.urmomentz.backend.APICaller;
import app.velsavo.urmomentz.utility.Utility;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The player opened as the memories lists open it: a name and whether the server holds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebViewPalyerTest {
    /**
     * Base storage URL; server-side cases append the email folder and the file name to it.
     */
    String storage = RuntimeEnvironment.getApplication().getString(R.string.storage_url);

    /**
     * setup() runs create, start and resume, so the returned activity is already showing and its
     * mediaPlayer field can be read directly.
     */
    private WebViewPalyer open(String name, boolean checkfile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPalyer.class)
                .putExtra("video_name", name).putExtra("checkfile", checkfile);
        return Robolectric.buildActivity(WebViewPalyer.class, intent).setup().get();
    }

    @Test
    public void anMp3FromTheServerPlaysPausesAndSkipsTenSeconds() {
        new Utility().setEmail_id("ann@mail.example");
        String url = storage + "/ann@mail.example/1_Audio1.mp3";
        // MediaInfo(60000, 0) means a 60-second track with no preparation delay, so prepare
        // finishes at once and playback starts during setup.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        WebViewPalyer player = open("1_Audio1.mp3", true);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.image_priview).getVisibility());

        // The same button toggles playback: the first click pauses and the second resumes.
        player.findViewById(R.id.playPauseButton).performClick();
        assertFalse(mediaPlayer.isPlaying());
        player.findViewById(R.id.playPauseButton).performClick();
        assertTrue(mediaPlayer.isPlaying());

        // Each skip is followed by idling the main looper so posted work runs; for example start 0
        // goes to 10000, then 20000, then back to 10000, with 100 ms tolerance for clock drift.
        int start = mediaPlayer.getCurrentPosition();
        player.findViewById(R.id.forword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.forword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start + 20000, mediaPlayer.getCurrentPosition(), 100);
        player.findViewById(R.id.backword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start + 10000, mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void aLocalMp3PlaysFromItsPath() {
        // With checkfile false the name is used as a path, so the data source is this local file.
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/.URMomentz/Audio1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertTrue(open(path, false).mediaPlayer.isPlaying());
    }

    @Test
    public void anMp3ShowsMinutesAndIsReleasedWhenLeft() {
        // 125000 ms is 2 min 5 s, shown in the duration label as "2:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/local/long.mp3"), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ActivityController<WebViewPalyer> controller = Robolectric.buildActivity(WebViewPalyer.class,
                new Intent().putExtra("video_name", "/local/long.mp3")).setup();
        WebViewPalyer player = controller.get();
        assertEquals("2:05", ((TextView) player.findViewById(R.id.musicDuration)).getText().toString());
        // Advancing the looper clock 65 seconds moves playback forward; the position label uses a
        // different format from the duration label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("1 min, 5 sec", ((TextView) player.findViewById(R.id.musicCurrentLoc)).getText().toString());

        // Tearing down must leave the player in the END state, which follows release(), and must
        // leave no pending run callback on seekHandler.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
        assertFalse(player.seekHandler.hasCallbacks(player.run));
    }

    @Test
    public void anImageIsShownFromTheServer() throws Exception {
        StandIn.start();
        String email = StandIn.newEmail();
        new Utility().setEmail_id(email);
        // A 7 by 5 PNG gives an aspect ratio of 1.4 to check later.
        File picture = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(new APICaller().putFileFromUrl(picture, storage + "/" + email + "/photo.png"));

        WebViewPalyer player = open("photo.png", true);
        assertEquals(View.GONE, player.findViewById(R.id.lay_audio_player).getVisibility());
        ImageView image = (ImageView) player.findViewById(R.id.image_priview);
        // Glide loads off the main thread, so this polls up to 100 times at 50 ms, about five
        // seconds, draining the main looper each time.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof TransitionDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Layer 1 of the TransitionDrawable is the incoming image; only the aspect ratio is
        // compared, within 0.05.
        Bitmap shown = ((GlideBitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(7 / 5.0, shown.getWidth() / (double) shown.getHeight(), 0.05);
    }
}
