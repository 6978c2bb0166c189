/*
 * Robolectric tests for the memories screen sorted by type, covering its video, audio and image
 * tabs. Each test signs in through Home, seeds rows with Home.row, opens the screen from its menu
 * item, and drives it with clicks. Each click is followed by Home.idle, so that posted work has
 * run before anything is asserted. The video and image tabs are read through a RecyclerView grid
 * and the VideoList and ImageList singletons, and the audio tab through a ListView. sharedLink and
 * uploadOnEachTabUnderADecimalComma are public static so that the month-screen tests can reuse
 * them.
 */
package app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.velsavo.urmomentz.Home;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.activity.SelectMultiFileActivity;
import app.velsavo.urmomentz.activity.VideoPlayerActivity;
import app.velsavo.urmomentz.fragment.WebViewPalyer;

import io.branch.referral.Branch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The memories screen by type (Homepage's Memories): its video, audio and image tabs. */
@RunWith(RobolectricTestRunner.class)
public class MemoriesByTypeTest {
    /**
     * Read once per test instance, so every seeded timestamp is relative to the current year and
     * the expected order holds in whatever year the tests run.
     */
    int year = Calendar.getInstance().get(Calendar.YEAR);
    Activity activity;

    @After
    public void tearDown() {
        // Runs after each test, passed or failed, so whatever Home.close ends is not carried into
        // the next test.
        Home.close();
    }

    /** Three memories of the type in two months of two years, stored oldest in the middle. */
    private void threeOf(String type, String name) {
        // Rows are inserted in the order 1, 0, 2 (this January, last March, this March), which
        // differs from date order. A list that just followed insertion would read 1, 0, 2 instead
        // of the expected 2, 1, 0. Only the third row passes false as its last argument, and the
        // share test expects that row's share button to be hidden.
        Home.row(type, name + "1", year + "-01-10 10:00:00.000", 1, true);
        Home.row(type, name + "0", (year - 1) + "-03-10 10:00:00.000", 1, true);
        Home.row(type, name + "2", year + "-03-10 10:00:00.000", 1, false);
    }

    private void tab(int id) {
        // The click is followed by an idle so that the newly selected tab's list is filled before
        // the caller reads it.
        activity.findViewById(id).performClick();
        Home.idle();
    }

    private View cell(int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws rather than returning a wrong cell.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private View audioRow(int position) {
        // getChildAt indexes the rows currently laid out, so the index matches the adapter
        // position only while row 0 is the first one visible.
        return ((ListView) activity.findViewById(R.id.list_view)).getChildAt(position);
    }

    /** The link data of the share sheet last shown, as Branch's share manager holds it. */
    public static JSONObject sharedLink() {
        // Each getField result becomes the object searched by the next step, walking from the
        // Branch singleton down to the params JSONObject. ReflectionHelpers throws if a field name
        // is absent.
        Object link = Branch.getInstance();
        for (String field : new String[]{"shareLinkManager_", "builder_", "shortLinkBuilder_", "params_"}) {
            link = ReflectionHelpers.getField(link, field);
        }
        return (JSONObject) link;
    }

    @Test
    public void everyTabListsItsMemoriesNewestFirst() {
        // The passcode test passes true and "1234" as the third and fourth arguments; here the
        // passcode is off and the code is empty.
        Home.signIn("ann@mail.example", "1", false, "");
        threeOf("Video", "v");
        threeOf("Audio", "a");
        threeOf("Image", "i");
        activity = Home.open(R.id.menu_memories);

        // The video tab is the one showing on open, with its singleton list newest first and three
        // cells in the grid.
        assertEquals(Arrays.asList("v2", "v1", "v0"), Home.names(VideoList.getInstance().List));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount());
        tab(R.id.lay_audio);
        for (int i = 0; i < 3; i++) {
            // Row i should hold a(2-i), so i=0 gives a2, 1 gives a1 and 2 gives a0: newest first,
            // as on the other tabs.
            assertEquals("a" + (2 - i), ((TextView) audioRow(i).findViewById(R.id.file_name)).getText().toString());
        }
        tab(R.id.lay_image);
        assertEquals(Arrays.asList("i2", "i1", "i0"), Home.names(ImageList.getInstance().List));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void emptyTabsSayThereAreNone() {
        Home.signIn("ann@mail.example", "1", false, "");
        activity = Home.open(R.id.menu_memories);
        // The video tab is clicked as well, so no_data is checked after an explicit switch to each
        // of the three tabs.
        for (int tab : new int[]{R.id.lay_video, R.id.lay_audio, R.id.lay_image}) {
            tab(tab);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
        }
    }

    @Test
    public void audioRowOpensThePlayerBehindThePasscode() {
        Home.signIn("ann@mail.example", "1", true, "1234");
        Home.row("Audio", "a.mp3", year + "-01-10 10:00:00.000", 1, true);
        activity = Home.open(R.id.menu_memories);
        tab(R.id.lay_audio);
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // performItemClick with position 0 and id 0 calls the list's item listener as a tap would.
        list.performItemClick(audioRow(0), 0, 0);

        Dialog passcode = ShadowDialog.getLatestDialog();
        ((EditText) passcode.findViewById(R.id.passcodeText)).setText("4321");
        passcode.findViewById(R.id.passcodebutton).performClick();
        // A wrong code shows this toast text, double spaces included, keeps the dialog open and
        // starts no activity.
        assertEquals("Passcode Incorrect  Please  Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(passcode.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) passcode.findViewById(R.id.passcodeText)).setText("1234");
        passcode.findViewById(R.id.passcodebutton).performClick();
        // The right code dismisses the dialog and starts WebViewPalyer with the bare file name as
        // video_name.
        assertFalse(passcode.isShowing());
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewPalyer.class.getName(), player.getComponent().getClassName());
        assertEquals("a.mp3", player.getStringExtra("video_name"));
    }

    @Test
    public void audioRowWithoutPasscodeOpensItsFileOnThePhone() {
        Home.signIn("ann@mail.example", "1", false, "");
        Home.row("Audio", "a.mp3", year + "-01-10 10:00:00.000", 1, false);
        activity = Home.open(R.id.menu_memories);
        tab(R.id.lay_audio);
        ((ListView) activity.findViewById(R.id.list_view)).performItemClick(audioRow(0), 0, 0);

        Intent player = shadowOf(activity).getNextStartedActivity();
        // The default of true passed to getBooleanExtra makes the check fail if checkfile is
        // missing, rather than passing on the default.
        assertEquals("/local/a.mp3", player.getStringExtra("video_name"));
        assertFalse(player.getBooleanExtra("checkfile", true));
    }

    @Test
    public void gridItemOpensTheSlidesAtThatItem() {
        Home.signIn("ann@mail.example", "1", false, "");
        threeOf("Video", "v");
        activity = Home.open(R.id.menu_memories);
        // The grid is newest first (v2, v1, v0), so cell 1 is v1.
        cell(1).findViewById(R.id.image_thumbnail).performClick();

        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager);
        // The slides dialog holds all three memories and opens at the tapped index, 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem builds page 1 directly instead of waiting for the pager to lay it out.
        View page = (View) pager.getAdapter().instantiateItem(pager, 1);
        page.findViewById(R.id.lay_videoplayer).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://localhost:8088/storage/ann@mail.example/v1", player.getStringExtra("video_name"));
    }

    @Test
    public void downloadMarksTheRowAndTheFileIsOnThePhone() throws Exception {
        // The download is expected to bring back the bytes "notes" that were stored for song.mp3.
        Home.signInWithStoredFile("song.mp3", "notes");
        // song.mp3 (March) is newer, so it is row 0. local.mp3 (January, flag false) is row 1, and
        // its download button must be hidden.
        Home.row("Audio", "song.mp3", year + "-03-10 10:00:00.000", 5, true);
        Home.row("Audio", "local.mp3", year + "-01-10 10:00:00.000", 5, false);
        activity = Home.open(R.id.menu_memories);
        tab(R.id.lay_audio);
        assertEquals(View.GONE, audioRow(1).findViewById(R.id.download).getVisibility());

        audioRow(0).findViewById(R.id.download).performClick();
        Home.idle();
        Cursor c = Home.database().rawQuery("select isDownload, pathDownload from AudioList where filename='song.mp3'", null);
        assertTrue(c.moveToFirst());
        // isDownload is stored as the text "true", not as a number.
        assertEquals("true", c.getString(0));
        assertEquals("notes", new String(Files.readAllBytes(new File(c.getString(1)).toPath())));
        // The saved copy is placed under the app's files directory, in the .URMomentz folder.
        assertEquals(activity.getFilesDir() + "/.URMomentz/song.mp3", c.getString(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, audioRow(0).findViewById(R.id.download).getVisibility());
    }

    @Test
    public void shareOpensTheShareSheet() {
        Home.signIn("ann@mail.example", "1", false, "");
        threeOf("Video", "v");
        activity = Home.open(R.id.menu_memories);
        // Cell 0 is v2, the row seeded with false, so its share button is hidden.
        assertEquals(View.GONE, cell(0).findViewById(R.id.share).getVisibility());
        cell(1).findViewById(R.id.share).performClick();
        Home.idle();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The share link carries the thumbnail path and a canonical identifier built from the
        // storage address, the signed-in email and the name v1.
        assertEquals("/local/thumb.png", sharedLink().optString("$og_image_url"));
        assertEquals("http://localhost:8088/storage/ann@mail.example/v1", sharedLink().optString("$canonical_identifier"));
    }

    @Test
    public void uploadOpensThePickerUnderADecimalCommaLocale() {
        Home.signIn("ann@mail.example", "1", false, "");
        uploadOnEachTabUnderADecimalComma(Home.open(R.id.menu_memories));
    }

    /** Taps upload on each tab of this memories screen under a decimal-comma locale: each opens the picker. */
    public static void uploadOnEachTabUnderADecimalComma(Activity activity) {
        Locale locale = Locale.getDefault();
        // Under the German locale the decimal separator is a comma, so 1.5 formats as "1,5". The
        // finally block restores the old locale even when an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (int tab : new int[]{R.id.lay_video, R.id.lay_audio, R.id.lay_image}) {
                // Each tab is selected and idled before its upload button is tapped.
                activity.findViewById(tab).performClick();
                Home.idle();
                activity.findViewById(R.id.fab_video_uploading).performClick();
                // getNextStartedActivity removes the intent it returns, so each pass checks only
                // the activity its own tap started.
                Intent picker = shadowOf(activity).getNextStartedActivity();
                assertEquals(SelectMultiFileActivity.class.getName(), picker.getComponent().getClassName());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
