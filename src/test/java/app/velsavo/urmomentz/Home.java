package app.velsavo.urmomentz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.velsavo.urmomentz.backend.APICaller;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.utility.PlayListUtility;
import app.velsavo.urmomentz.utility.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a signed-in user, memory rows put straight into the tables, and the home screen
 * opened at one of its menu items.
 */
public final class Home {
    /**
     * Only the screen from the latest open is kept. Calling open again without close leaves the
     * earlier screen running.
     */
    private static ActivityController<Homepage> controller;

    private Home() {
    }

    /** Puts the session into Utility, as sign-in does, and empties the tables. */
    public static void signIn(String email, String pkid, boolean alertPasscode, String passcode) {
        Utility utility = new Utility();
        utility.setEmail_id(email);
        utility.setPk_id(pkid);
        // This gives a 100 MB plan, which is 95.37 after the upload check's conversion.
        utility.setMembership_size(100);
        utility.setByteType("MB");
        utility.setMembershipType("Silver");
        utility.setPasscode(passcode);
        utility.setAlertPasscode(alertPasscode);
        utility.setGps(false);
        utility.setRecord_Mode("Audio");
        utility.setRecordLevel("");
        utility.setRecordQuality("");
        utility.setCameraFacing("Back camera");
        utility.setCameraType("");
        utility.setCameraTypeValue("");
        utility.setUsername("Ann");
        // Rows left by earlier tests would otherwise show up in the lists.
        new DataBase().clearDatabase(database());
        // Async tasks run inline, so their results are in place when the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static SQLiteDatabase database() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
    }

    /** A memory row of type "Video", "Audio" or "Image"; a local-only one lives at /local/filename. */
    public static void row(String type, String filename, String date, long size, boolean onServer) {
        // Values are positional and must follow the table's column order. The Video table has two
        // more columns at the end: an empty one and the thumbnail path. onServer is stored as the
        // text "true" or "false".
        database().execSQL("insert into " + type + "List values('u',7,?,?,'x',0,0,'',?,'1','','address','false',?,?,'true','NO'"
                        + (type.equals("Video") ? ",'',?)" : ")"),
                type.equals("Video") ? new Object[]{size, filename, date, "/local/" + filename, "" + onServer, "/local/thumb.png"}
                        : new Object[]{size, filename, date, "/local/" + filename, "" + onServer});
    }

    /** Signs in a new user of the stand-in whose storage holds content under name. */
    public static void signInWithStoredFile(String name, String content) throws Exception {
        StandIn.start();
        String email = StandIn.newEmail();
        signIn(email, "1", false, "");
        // The stored name ends the temp file's name as its suffix.
        File file = File.createTempFile("stored", name);
        Files.write(file.toPath(), content.getBytes());
        // The file is uploaded to storage_url/email/name, under the new user's address.
        new APICaller().putFileFromUrl(file, RuntimeEnvironment.getApplication().getString(R.string.storage_url) + "/" + email + "/" + name);
    }

    /** Opens the home screen and picks the menu item. */
    public static Activity open(int menuItem) {
        controller = Robolectric.buildActivity(Homepage.class).setup();
        // Leaves out Homepage's permission request from the activities the screens start.
        shadowOf(controller.get()).getNextStartedActivity();
        shadowOf(controller.get()).clickMenuItem(menuItem);
        idle();
        return controller.get();
    }

    /** The file names of the listed memories, in their order. */
    public static List<String> names(List<PlayListUtility> list) {
        List<String> names = new ArrayList<>();
        for (PlayListUtility item : list) {
            names.add(item.getFilename());
        }
        return names;
    }

    /** Runs what is due on the main thread, layout passes included. */
    public static void idle() {
        // The clock moves 100 ms, so posts delayed by up to that long run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Closes the home screen, so that its memories screen no longer counts as shown. */
    public static void close() {
        if (controller != null) {
            // The controller follows the real teardown order, pause then stop then destroy.
            controller.pause().stop().destroy();
            controller = null;
        }
    }
}
