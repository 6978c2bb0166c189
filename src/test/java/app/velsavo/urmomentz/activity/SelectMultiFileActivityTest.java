/*
 * Covers the add button on the memories tabs and the SelectMultiFileActivity picker it opens. The
 * static Media provider, registered under the media authority, answers any query with one DATA
 * column of the paths in Media.files and remembers the queried URI, so tests can assert which
 * MediaStore collection was asked for. Tests sign in through Home, open the memories screen, tap a
 * tab and the add button, build the picker from the returned intent, check its first file and
 * upload. Results are read from the local tables, the backend's storage and the memories list's
 * count.
 */
package app.velsavo.urmomentz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import app.velsavo.urmomentz.Home;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.StandIn;
import app.velsavo.urmomentz.backend.APICaller;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The memories lists' add button, and the picker it opens making the checked files memories. */
@RunWith(RobolectricTestRunner.class)
public class SelectMultiFileActivityTest {
    /**
     * The memories screen of the current test. add and listed read from it, so it must be set
     * before either is called.
     */
    Activity home;

    /** The phone's media: every kind is answered with the same files. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself. Each query overwrites it
         * with the URI it was given.
         */
        static Uri asked;
        /**
         * Must be set before the picker queries, or the loop in query throws a
         * NullPointerException.
         */
        static File[] files;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            asked = uri;
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (File file : files) {
                cursor.addRow(new Object[]{file.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // The MediaStore content URIs use the media authority, so the picker's queries reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() {
        Home.close();
    }

    /**
     * Writes into the app's files directory so the picker gets a real path with real bytes. A file
     * of the same name is overwritten.
     */
    private static File file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Taps the add button of the memories tab. */
    private Intent add(int tab) {
        // Switches to the tab and idles so its list is in place, then taps the shared add button.
        // The result is null when nothing was started, as happens over the quota.
        home.findViewById(tab).performClick();
        Home.idle();
        home.findViewById(R.id.fab_video_uploading).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the picker, checks its first file and uploads. */
    private Activity uploadFirst(Intent intent) {
        Activity picker = Robolectric.buildActivity(SelectMultiFileActivity.class, intent).setup().get();
        Home.idle();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recycler_view);
        // The grid shows one cell per row the provider returned.
        assertEquals(Media.files.length, grid.getAdapter().getItemCount());
        // Before any scroll, child 0 of the grid is position 0, so this checks the first file.
        grid.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        picker.findViewById(R.id.upload).performClick();
        return picker;
    }

    private int listed() {
        return ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void addButtonOpensThePickerOrTheSpaceDialogOverTheQuota() {
        Home.signIn("ann@mail.example", "1", false, "");
        home = Home.open(R.id.menu_memories);
        Intent intent = add(R.id.lay_image);
        assertEquals(SelectMultiFileActivity.class.getName(), intent.getComponent().getClassName());
        // The picker learns which kind of media to list from the type extra.
        assertEquals("Image", intent.getStringExtra("type"));

        // A row of 200,000,000 bytes of audio puts usage over the quota, so the same tap now
        // starts nothing and shows the upgrade dialog instead.
        Home.row("Audio", "long.mp3", "2024-01-10 10:00:00.000", 200000000L, true);
        assertNull(add(R.id.lay_image));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions",
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aCheckStaysAfterScrollingFarAndBack() throws Exception {
        // Sixty files, so that scrolling to position 59 and back makes the grid rebind its first
        // cells. Position 0 must still be checked and position 1 unchecked, which fails if a check
        // follows a reused cell view instead of its file.
        Media.files = new File[60];
        for (int i = 0; i < 60; i++) {
            Media.files[i] = file(i + ".png", "x");
        }
        Activity picker = Robolectric.buildActivity(SelectMultiFileActivity.class, new Intent().putExtra("type", "Image")).setup().get();
        Home.idle();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recycler_view);
        grid.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        grid.scrollToPosition(59);
        Home.idle();
        grid.scrollToPosition(0);
        Home.idle();
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
        assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void checkedFilesBecomeMemoriesOnTheServerAndAreUploaded() throws Exception {
        // This test talks to the backend: it registers through APICaller to get the pkid that
        // Home.signIn is given.
        StandIn.start();
        String email = StandIn.newEmail();
        String pkid = new JSONObject(new APICaller().postDataFromUrl("{\"email\":\"" + email + "\",\"password\":\"pw\",\"username\":\"Ann\"}",
                "http://localhost:8088/api/registration")).getString("pkid");
        Home.signIn(email, pkid, false, "");
        // The first file's name contains a space, which must survive into the stored file name and
        // the storage path.
        Media.files = new File[]{file("my trip.png", "aaa"), file("b.png", "bbb")};
        home = Home.open(R.id.menu_memories);
        Activity picker = uploadFirst(add(R.id.lay_image));
        StandIn.runServices();

        // The image tab makes the picker query the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.asked);
        Cursor c = Home.database().rawQuery("select recordingId, filename, checkfile, uploadStates, filepath from ImageList", null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        // Only the checked file gets a row. Its file name is the recording id, an underscore and
        // the original name, for example 5_my trip.png for id 5.
        assertEquals(c.getInt(0) + "_my trip.png", c.getString(1));
        // Both flags are kept as the text true or false. Here both read true after the backend
        // accepted the recording and its file.
        assertEquals("true", c.getString(2));
        assertEquals("true", c.getString(3));
        assertEquals(Media.files[0].getAbsolutePath(), c.getString(4));
        // Reading the bytes back from the backend's storage under the email and the stored name
        // shows the upload carried the file's content.
        assertEquals("aaa", new APICaller().GetDataFromUrl("http://localhost:8088/storage/" + email + "/" + c.getString(1)));
        assertEquals(1, listed());
        // The upload adds one row to the memories list and finishes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void offlineCheckedFilesBecomeLocalMemories() throws Exception {
        Home.signIn("ann@mail.example", "1", false, "");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Media.files = new File[]{file("v.mp4", "vvv")};
        home = Home.open(R.id.menu_memories);
        Activity picker = uploadFirst(add(R.id.lay_video));
        Home.idle();

        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.asked);
        // Offline, no service is started. The row keeps the plain file name with no id prefix and
        // has checkfile false.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Cursor c = Home.database().rawQuery("select filename, checkfile, thumbnailImageNamePath from VideoList", null);
        assertTrue(c.moveToFirst());
        assertEquals("v.mp4", c.getString(0));
        assertEquals("false", c.getString(1));
        // For a picked video, the thumbnail path column holds the video file's own path.
        assertEquals(Media.files[0].getAbsolutePath(), c.getString(2));
        assertEquals(1, listed());
        // The empty-list placeholder is hidden once the new row is listed.
        assertEquals(View.GONE, home.findViewById(R.id.no_data).getVisibility());
        assertTrue(picker.isFinishing());
    }
}
