/*
 * Checks the pages PageSlidesViewAdapter builds for the memories slideshow. It covers which of the
 * image, video and audio layouts a page shows; the audio page's play and pause, its timing texts
 * and its player release when the page is destroyed; and that VideoPlayerActivity plays the path
 * from its video_name extra. Audio tests build the adapter directly over one PagerSilderList item
 * and give ShadowMediaPlayer the file's duration, while a create listener captures the player or
 * its shadow. The image test goes through Home instead, from a grid thumbnail to the pager inside
 * the dialog it opens.
 */
package app.velsavo.urmomentz.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import android.widget.TextView;

import app.velsavo.urmomentz.Home;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.activity.VideoPlayerActivity;
import app.velsavo.urmomentz.utility.PagerSilderList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PageSlidesViewAdapterTest {

    @After
    public void tearDown() {
        Home.close();
    }

    @Test
    public void anImageOfTheGridOpensAsAnImagePage() {
        Home.signIn("ann@mail.example", "1", false, "");
        // The row's date is built from the current year at run time, not a fixed year.
        Home.row("Image", "photo.png", Calendar.getInstance().get(Calendar.YEAR) + "-01-10 10:00:00.000", 1, false);
        Activity home = Home.open(R.id.menu_memories);
        home.findViewById(R.id.lay_image).performClick();
        Home.idle();
        home.findViewById(R.id.image_thumbnail).performClick();

        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager);
        // Instantiating page 0 directly returns its view without waiting for the pager to lay out.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.image_priview).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lay_videoplayer).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lay_audio_player).getVisibility());
    }

    /** The slides of one audio file, as the audio list hands them to the pager. */
    private PageSlidesViewAdapter oneAudioSlide(Activity activity, String file) {
        PagerSilderList slide = new PagerSilderList();
        slide.setFileName(file);
        ArrayList<PagerSilderList> slides = new ArrayList<>();
        slides.add(slide);
        // The Audio type string makes every page use the audio layout.
        return new PageSlidesViewAdapter(activity, slides, "Audio");
    }

    @Test
    public void anAudioPagePlaysAndPauses() {
        // Registers a 9000 ms duration for the path. ShadowMediaPlayer rejects a data source it
        // has no media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/local/a.mp3"), new ShadowMediaPlayer.MediaInfo(9000, 0));
        final MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        View page = (View) oneAudioSlide(activity, "/local/a.mp3").instantiateItem(pager, 0);
        assertEquals(View.GONE, page.findViewById(R.id.image_priview).getVisibility());
        // 9000 ms is shown as 0:09: minutes, a colon, then two-digit seconds.
        assertEquals("0:09", ((TextView) page.findViewById(R.id.musicDuration)).getText().toString());
        assertFalse(created[0].isPlaying());
        // The one button toggles: the first tap starts playback and the second pauses it.
        page.findViewById(R.id.playPauseButton).performClick();
        assertTrue(created[0].isPlaying());
        page.findViewById(R.id.playPauseButton).performClick();
        assertFalse(created[0].isPlaying());
    }

    @Test
    public void anAudioPageCountsMinutesAndStopsWhenSwipedAway() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/local/b.mp3"), new ShadowMediaPlayer.MediaInfo(125000, 0));
        final ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            created[0] = shadow;
            // ASSERT turns any player call made in a wrong state into a failure, so a call after
            // release fails the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        PageSlidesViewAdapter adapter = oneAudioSlide(activity, "/local/b.mp3");
        View page = (View) adapter.instantiateItem(pager, 0);
        // 125000 ms is 2 minutes and 5 seconds, shown as 2:05.
        assertEquals("2:05", ((TextView) page.findViewById(R.id.musicDuration)).getText().toString());
        page.findViewById(R.id.playPauseButton).performClick();
        // After 65 seconds of posted work the position text reads 1 min, 5 sec, a different format
        // from the duration's 2:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("1 min, 5 sec", ((TextView) page.findViewById(R.id.musicCurrentLoc)).getText().toString());

        adapter.destroyItem(pager, 0, page);
        // Destroying the page releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, created[0].getState());
        // Running two more seconds of posted work shows that nothing scheduled earlier calls into
        // the released player, which ASSERT would turn into a failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theVideoPlayerPlaysTheFileItIsGiven() {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("video_name", "/local/v.mp4")).setup().get();
        // The player activity's content view holds the VideoView as its first child.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("/local/v.mp4", video.getVideoURIString());
        // START means start was called on the view after its URI was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
