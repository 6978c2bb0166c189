/*
 * Robolectric test of the home screen's navigation: after sign-in with Video record mode it
 * expects VideoFragment first. It then clicks each menu item in turn and checks which fragment
 * class sits in content_frame.
 */
package app.velsavo.urmomentz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.velsavo.urmomentz.fragment.FragmentByTypeMemories.ByAllMemoriesFragment;
import app.velsavo.urmomentz.fragment.FragmentByTypeMemories.BySortMemoriesByMonthFragment;
import app.velsavo.urmomentz.fragment.FragmentHome.AudioFragment;
import app.velsavo.urmomentz.fragment.FragmentHome.ImageFragment;
import app.velsavo.urmomentz.fragment.FragmentHome.VideoFragment;
import app.velsavo.urmomentz.fragment.MembershipFragment;
import app.velsavo.urmomentz.fragment.MyProfileFragment;
import app.velsavo.urmomentz.fragment.RecordPlaybackFragment;
import app.velsavo.urmomentz.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

    /**
     * Throws if content_frame holds no fragment, so an empty frame fails the test as well.
     */
    private Class<?> shown(Activity home) {
        return home.getFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    @Test
    public void opensTheRecordModesScreenAndItsMenuReachesEveryScreen() {
        Home.signIn("ann@mail.example", "1", false, "");
        // Overrides the "Audio" mode that Home.signIn stores, so the first screen should be
        // VideoFragment.
        new Utility().setRecord_Mode("Video");
        Activity home = Robolectric.buildActivity(Homepage.class).setup().get();
        assertEquals(VideoFragment.class, shown(home));

        // Pairs of menu item and expected fragment. The table ends on menu_video, so a return to
        // the start screen from another one is checked as well.
        Object[][] screens = {{R.id.menu_audio, AudioFragment.class}, {R.id.menu_photo, ImageFragment.class},
                {R.id.menu_record_playback, RecordPlaybackFragment.class}, {R.id.menu_memories, ByAllMemoriesFragment.class},
                {R.id.menu_memories_by_month, BySortMemoriesByMonthFragment.class}, {R.id.menu_profile, MyProfileFragment.class},
                {R.id.menu_membership, MembershipFragment.class}, {R.id.menu_video, VideoFragment.class}};
        for (Object[] screen : screens) {
            shadowOf(home).clickMenuItem((Integer) screen[0]);
            // Runs the main-thread work the click posted, so the fragment transaction is committed
            // before the check.
            Home.idle();
            assertEquals(screen[1], shown(home));
        }
    }
}
