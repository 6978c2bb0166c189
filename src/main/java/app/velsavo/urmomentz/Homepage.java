/*
 * Hosts one screen at a time in content_frame. On first creation it requests camera, microphone,
 * location and media permissions, then shows the video or audio capture screen according to the
 * stored record mode. Menu items swap in the other screens. Every change goes through show, a
 * single replace transaction kept off the back stack, so Back leaves the activity rather than
 * stepping through earlier screens.
 */
package app.velsavo.urmomentz;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.velsavo.urmomentz.fragment.FragmentByTypeMemories.ByAllMemoriesFragment;
import app.velsavo.urmomentz.fragment.FragmentByTypeMemories.BySortMemoriesByMonthFragment;
import app.velsavo.urmomentz.fragment.FragmentHome.AudioFragment;
import app.velsavo.urmomentz.fragment.FragmentHome.ImageFragment;
import app.velsavo.urmomentz.fragment.FragmentHome.VideoFragment;
import app.velsavo.urmomentz.fragment.MembershipFragment;
import app.velsavo.urmomentz.fragment.MyProfileFragment;
import app.velsavo.urmomentz.fragment.RecordPlaybackFragment;
import app.velsavo.urmomentz.utility.Utility;

/**
 * The home screen: holds the screens in content_frame, opens the one for the user's record mode,
 * and its menu reaches every other.
 */
public class Homepage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        // Runtime permission requests exist only from Marshmallow on. Earlier versions grant these
        // at install. The request uses code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO}, 1);
        }
        // On recreation the fragment manager restores whichever screen was showing. Skipping this
        // branch keeps that screen from being reset to a capture screen.
        if (savedInstanceState == null) {
            // The comparison ignores case. Any mode other than "Video" opens the audio screen.
            if (new Utility().getRecord_Mode().equalsIgnoreCase("Video")) {
                show(new VideoFragment());
            } else {
                show(new AudioFragment());
            }
        }
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in content_frame before adding the new one. Nothing
        // is added to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homepage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the click. Unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_video:
                show(new VideoFragment());
                return true;
            case R.id.menu_audio:
                show(new AudioFragment());
                return true;
            case R.id.menu_photo:
                show(new ImageFragment());
                return true;
            case R.id.menu_record_playback:
                show(new RecordPlaybackFragment());
                return true;
            case R.id.menu_memories:
                show(new ByAllMemoriesFragment());
                return true;
            case R.id.menu_memories_by_month:
                show(new BySortMemoriesByMonthFragment());
                return true;
            case R.id.menu_profile:
                show(new MyProfileFragment());
                return true;
            case R.id.menu_membership:
                show(new MembershipFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
