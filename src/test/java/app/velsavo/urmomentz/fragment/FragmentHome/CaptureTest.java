/*
 * Drives Homepage's audio, video and photo capture screens end to end against the backend, signing
 * in through StandIn with a JSON of settings such as gps or recordMode. Class-wide shadows make
 * Camera.takePicture hand back a real 40 by 30 JPEG and make the geocoder answer any location with
 * one address. Per-test shadows make the microphone or the camera fail. record taps start, runs
 * services and writes TAKE into the take's file, and tests tap again to stop. Results come from
 * the single row of AudioList, VideoList or ImageList and, online, from the backend's recording
 * and stored file.
 */
package app.velsavo.urmomentz.fragment.FragmentHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import app.velsavo.urmomentz.Homepage;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.StandIn;
import app.velsavo.urmomentz.backend.APICaller;
import app.velsavo.urmomentz.fragment.MenuProfileMembership;
import app.velsavo.urmomentz.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Recording audio and video and taking photos, signed in from the start, online and offline. The
 * device's camera takes a real picture and the geocoder knows the place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CaptureTest.PictureCamera.class, CaptureTest.KnownPlaces.class})
public class CaptureTest {
    // Every simulated take's content. It is 15 bytes, which the size asserts compare against.
    static final byte[] TAKE = "a recorded take".getBytes();

    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            // NATIVE graphics mode makes compress produce real JPEG bytes, so the saved photo has
            // a size above zero.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), null);
        }
    }

    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // start and stop both throw, so neither beginning nor ending a take can succeed on
            // this microphone.
            throw new IllegalStateException("start failed");
        }

        @Implementation
        protected void stop() {
            throw new IllegalStateException("stop called before start");
        }
    }

    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // open throws, so the capture screen is left with no camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Implements(Geocoder.class)
    public static class KnownPlaces {
        /**
         * The empty body skips the platform Geocoder's own construction.
         */
        @Implementation
        protected void __constructor__(Context context, Locale locale) {
        }

        @Implementation
        protected java.util.List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setLocality("Leeds");
            return Collections.singletonList(address);
        }
    }

    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run inline on the calling thread, so their work is done when the click that
        // started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Fine location is granted so the screens may read the simulated GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StandIn.start();
    }

    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void gpsAt(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS and delivers one fix to its listeners. The located tests call this before
        // signing in.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(location);
    }

    private Cursor row(String table) {
        // Opens the app's database, which is named database, and asserts the table holds exactly
        // one row before moving onto it.
        Cursor c = app.openOrCreateDatabase("database", Context.MODE_PRIVATE, null).rawQuery("SELECT * FROM " + table, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    private String column(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }

    private void record(Homepage home, String file) throws Exception {
        home.findViewById(R.id.chkState).performClick();
        StandIn.runServices();
        // Writes TAKE after the start tap into the take's file under .URMomentz, so the stop tap
        // that follows finds real bytes. FileOutputStream throws if that directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ".URMomentz/" + file))) {
            out.write(TAKE);
        }
    }

    /** What the backend holds of a recording, and the bytes of its file. */
    private JSONObject atBackend(Cursor c) throws Exception {
        // Gets the recording by id from the record_delete URL and its file from storage under the
        // signed-in user's email and the row's file name, then adds the file's text under the key
        // stored.
        JSONObject recording = new JSONObject(new APICaller().GetDataFromUrl(app.getString(R.string.record_delete) + "/" + column(c, "recordingId")));
        String stored = new APICaller().GetDataFromUrl(app.getString(R.string.storage_url) + "/" + Utility.getEmail_Id() + "/" + column(c, "filename"));
        return recording.put("stored", stored);
    }

    @Test
    public void audioOnlineIsRegisteredLocatedAndUploaded() throws Exception {
        gpsAt(53.8, -1.55);
        Homepage home = StandIn.signIn("{\"gps\":true}");
        record(home, "Audio1.mp3");
        Cursor c = row("AudioList");
        assertEquals("true", column(c, "checkfile"));
        assertTrue(column(c, "filename").endsWith("Audio1.mp3"));
        // The row keeps the simulated latitude, in the column spelt lattitude.
        assertEquals(53.8, c.getDouble(c.getColumnIndex("lattitude")), 0);

        // Waits just over five seconds of real time and then idles, so delayed work tied to
        // wall-clock time runs before the coordinates are fetched.
        Thread.sleep(5300);
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.runServices();
        // The id is appended straight onto the GetCoordinates string, with no slash in between.
        JSONArray coordinates = new JSONArray(new APICaller().GetDataFromUrl(app.getString(R.string.GetCoordinates) + column(c, "recordingId")));
        assertEquals("53.8", coordinates.getJSONObject(0).getString("Latitude"));
        assertTrue(coordinates.getJSONObject(0).getString("Address").startsWith("Leeds,"));

        home.findViewById(R.id.chkState).performClick();
        StandIn.runServices();
        c = row("AudioList");
        assertEquals("true", column(c, "uploadStates"));
        // Stopping records the file's 15 bytes, both in the row and at the backend.
        assertEquals(TAKE.length, c.getInt(c.getColumnIndex("size")));
        JSONObject atBackend = atBackend(c);
        assertEquals(new String(TAKE), atBackend.getString("stored"));
        assertEquals(TAKE.length, atBackend.getInt("size"));
    }

    @Test
    public void aTakeStoppedBeforeTheReplySendsNoCoordinates() throws Exception {
        gpsAt(53.8, -1.55);
        Homepage home = StandIn.signIn("{\"gps\":true}");
        // Start and stop come before any service runs, so the take ends before the backend's reply
        // with the recording id. The coordinates sent later must then be skipped.
        home.findViewById(R.id.chkState).performClick();
        home.findViewById(R.id.chkState).performClick();
        StandIn.runServices();
        Thread.sleep(5300);
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.runServices();
        String id = column(row("AudioList"), "recordingId");
        // An empty coordinate list means no coordinate reached the backend for this recording.
        assertEquals(0, new JSONArray(new APICaller().GetDataFromUrl(app.getString(R.string.GetCoordinates) + id)).length());
    }

    @Test
    public void withoutALocationATapOnlyAsksForTheSettings() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the first tap must not start a take.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Homepage home = StandIn.signIn("{\"gps\":true}");
        home.findViewById(R.id.chkState).performClick();
        gpsAt(53.8, -1.55);
        // With a fix now available, the second tap starts the take, so the button reads stop.
        home.findViewById(R.id.chkState).performClick();
        assertEquals(app.getString(R.string.stop_record), ((Button) home.findViewById(R.id.chkState)).getText().toString());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneLeavesTheButtonReadyAndTheScreenCanClose() throws Exception {
        Homepage home = StandIn.signIn("{}");
        // start throws, yet the button must still read start. Switching to the photo screen
        // afterwards must not fail even though stop also throws.
        home.findViewById(R.id.chkState).performClick();
        assertEquals(app.getString(R.string.start_record), ((Button) home.findViewById(R.id.chkState)).getText().toString());
        shadowOf(home).clickMenuItem(R.id.menu_photo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioOfflineKeepsTheRowWithItsSize() throws Exception {
        offline();
        Homepage home = StandIn.signIn("{}");
        record(home, "Audio1.mp3");
        // The stop tap ends the offline take, so the size below is already recorded.
        home.findViewById(R.id.chkState).performClick();
        Cursor c = row("AudioList");
        // Offline rows keep the plain file name, with no id prefix, and have checkfile false.
        assertEquals("Audio1.mp3", column(c, "filename"));
        assertEquals("false", column(c, "checkfile"));
        assertEquals(TAKE.length, c.getInt(c.getColumnIndex("size")));

        // Deleting the row leaves Audio1.mp3 on disk. The next start tap must name its take
        // Audio2.mp3 rather than reuse that file, as the assert message states.
        app.openOrCreateDatabase("database", Context.MODE_PRIVATE, null).execSQL("DELETE FROM AudioList");
        home.findViewById(R.id.chkState).performClick();
        assertEquals("a new take keeps the file of a deleted row", "Audio2.mp3", column(row("AudioList"), "filename"));
    }

    @Test
    public void audioFollowsTheNetworkWhileTheScreenIsOpen() throws Exception {
        Homepage home = StandIn.signIn("{}");
        offline();
        // Going offline after the screen opened, and broadcasting the change, is enough to make
        // the next take offline.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        record(home, "Audio1.mp3");
        assertEquals("false", column(row("AudioList"), "checkfile"));
    }

    /** Opens the audio screen again once a photo of this many bytes takes the user's space. */
    private Homepage audioUsing(long bytes) throws Exception {
        Homepage home = StandIn.signIn("{}");
        // Inserts the photo row straight into ImageList, then reopens the audio screen so it sees
        // the new usage.
        app.openOrCreateDatabase("database", Context.MODE_PRIVATE, null).execSQL(
                "insert into ImageList(filename, size, createdDate) values('big.png', ?, '2026-01-01 10:00:00.000')", new Object[]{bytes});
        shadowOf(home).clickMenuItem(R.id.menu_audio);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void overTheQuotaTheDialogLeadsToMembership() throws Exception {
        // 200 * 1024 * 1024 is 209,715,200 bytes, over the quota. The dialog's positive button
        // puts MenuProfileMembership into the content frame.
        Homepage home = audioUsing(200 * 1024 * 1024);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MenuProfileMembership);
    }

    @Test
    public void aTakeStoppedAtTheQuotaLeavesTheButtonReadyToStart() throws Exception {
        // 95.3 * 1024 * 1024 truncates to 99,929,292 bytes. The 262,144 bytes written during the
        // take bring usage to 100,191,436, and after 1.3 seconds the quota dialog shows and the
        // button is back at start.
        Homepage home = audioUsing((long) (95.3 * 1024 * 1024));
        home.findViewById(R.id.chkState).performClick();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ".URMomentz/Audio1.mp3"))) {
            out.write(new byte[256 * 1024]);
        }
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.start_record), ((Button) home.findViewById(R.id.chkState)).getText().toString());
    }

    @Test
    public void theCaptureScreensCheckTheSpaceUnderADecimalComma() throws Exception {
        // The test has no assert. It passes if a take, a wait past one second and switching to the
        // photo and video screens all throw nothing while decimals use a comma. finally restores
        // the default locale for the tests after it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Homepage home = StandIn.signIn("{}");
            record(home, "Audio1.mp3");
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(home).clickMenuItem(R.id.menu_photo);
            shadowOf(home).clickMenuItem(R.id.menu_video);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void videoOnlineGetsAThumbnailAndIsUploaded() throws Exception {
        Homepage home = StandIn.signIn("{\"recordMode\":\"Video\"}");
        record(home, "Video1.mp4");
        String video = new File(app.getFilesDir(), ".URMomentz/Video1.mp4").getPath();
        // Registers a frame at time 1 for the video file before the stop tap, so making the
        // thumbnail finds a bitmap.
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        home.findViewById(R.id.chkState).performClick();
        Cursor c = row("VideoList");
        assertTrue(column(c, "filename").endsWith("Video1.mp4"));
        assertEquals("true", column(c, "uploadStates"));
        // The thumbnail is a real file with bytes at the path kept in the row.
        assertTrue(new File(column(c, "thumbnailImageNamePath")).length() > 0);
        assertEquals(new String(TAKE), atBackend(c).getString("stored"));
    }

    @Test
    public void videoOfflineKeepsTheRowWithItsSize() throws Exception {
        offline();
        Homepage home = StandIn.signIn("{\"recordMode\":\"Video\"}");
        record(home, "Video1.mp4");
        home.findViewById(R.id.chkState).performClick();
        Cursor c = row("VideoList");
        assertEquals("false", column(c, "checkfile"));
        assertEquals(TAKE.length, c.getInt(c.getColumnIndex("size")));
        // Offline, the thumbnail name is the video's base name with .png, so Video1.mp4 becomes
        // Video1.png.
        assertEquals("Video1.png", column(c, "thumbnailImageName"));
    }

    @Test
    public void photoOnlineIsRegisteredAndUploaded() throws Exception {
        Homepage home = StandIn.signIn("{}");
        shadowOf(home).clickMenuItem(R.id.menu_photo);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_capture).performClick();
        StandIn.runServices();
        Cursor c = row("ImageList");
        assertEquals("true", column(c, "checkfile"));
        assertEquals("true", column(c, "uploadStates"));
        assertTrue(c.getInt(c.getColumnIndex("size")) > 0);
        // The stored file comes back as a string of decoded JPEG bytes, so its length can differ
        // from the byte count. A delta of 64 allows for that difference.
        assertEquals(c.getInt(c.getColumnIndex("size")), atBackend(c).getString("stored").length(), 64);
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraLeavesTheFlashButtonHarmless() throws Exception {
        Homepage home = StandIn.signIn("{}");
        shadowOf(home).clickMenuItem(R.id.menu_photo);
        shadowOf(Looper.getMainLooper()).idle();
        // No assert: tapping flash must not throw when opening the camera failed.
        home.findViewById(R.id.im_flash).performClick();
    }

    @Test
    public void photoTakenOnceTheNetworkReturnsWithGpsOn() throws Exception {
        gpsAt(53.8, -1.55);
        Homepage home = StandIn.signIn("{\"gps\":true}");
        // Keeps the current network so it can be restored after going offline.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        offline();
        shadowOf(home).clickMenuItem(R.id.menu_photo);
        shadowOf(Looper.getMainLooper()).idle();
        // Restoring the network and broadcasting the change before capturing lets the photo
        // register at the backend, giving checkfile true.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_capture).performClick();
        StandIn.runServices();
        assertEquals("true", column(row("ImageList"), "checkfile"));
    }

    @Test
    public void photoOfflineKeepsTheFile() throws Exception {
        offline();
        Homepage home = StandIn.signIn("{}");
        shadowOf(home).clickMenuItem(R.id.menu_photo);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_capture).performClick();
        Cursor c = row("ImageList");
        assertEquals("false", column(c, "checkfile"));
        // The offline photo's bytes remain on disk at the path in filepath.
        assertTrue(new File(column(c, "filepath")).length() > 0);
    }
}
