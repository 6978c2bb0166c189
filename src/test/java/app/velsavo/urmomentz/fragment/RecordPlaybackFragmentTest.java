/*
 * Robolectric tests for the record-playback settings screen opened from Homepage's menu behind a
 * passcode dialog. setUp makes Wi-Fi the active connection with the mobile network disconnected.
 * The first test checks the passcode gate, changes the radio buttons, taps apply and calls
 * StandIn.runServices. It then reads the preferences table and the backend's user record, and
 * reopens the screen and the profile to see the saved choices. The second test checks that
 * ischanges stays "true" when the backend does not answer.
 */
package app.velsavo.urmomentz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.velsavo.urmomentz.Homepage;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.StandIn;
import app.velsavo.urmomentz.backend.APICaller;
import app.velsavo.urmomentz.fragment.FragmentHome.AudioFragment;
import app.velsavo.urmomentz.utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordPlaybackFragmentTest {

    /** The device is on Wi-Fi, with its mobile network off, as the platform names them. */
    @Before
    public void setUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the state, the type, subtype 0, available true, and connected true for
        // Wi-Fi but false for mobile.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false);
        // mTypeName is set by reflection so that getTypeName reports WIFI and MOBILE.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private Dialog openBehindPasscode(Homepage home, String entry) {
        shadowOf(home).clickMenuItem(R.id.menu_record_playback);
        // Idling the main looper lets the menu's work run, so the passcode dialog exists before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog passcode = ShadowDialog.getLatestDialog();
        ((EditText) passcode.findViewById(R.id.passcodeText)).setText(entry);
        passcode.findViewById(R.id.passcodebutton).performClick();
        return passcode;
    }

    @Test
    public void passcodeGatesTheScreenAndApplySavesAndSyncs() throws Exception {
        // The JSON passed to signIn sets the passcode to 1234.
        Homepage home = StandIn.signIn("{\"passcode\":\"1234\"}");
        Dialog passcode = openBehindPasscode(home, "4321");
        assertTrue(passcode.isShowing());
        assertEquals("Passcode Incorrect  Please  Try Again", ShadowToast.getTextOfLatestToast());
        // Tapping again with the same wrong code still keeps the dialog open.
        passcode.findViewById(R.id.passcodebutton).performClick();
        assertTrue(passcode.isShowing());
        ((EditText) passcode.findViewById(R.id.passcodeText)).setText("1234");
        passcode.findViewById(R.id.passcodebutton).performClick();
        assertFalse(passcode.isShowing());

        // The record level starts with low checked.
        assertTrue(((RadioButton) home.findViewById(R.id.recordlevel_low)).isChecked());
        ((RadioButton) home.findViewById(R.id.recordlevel_best)).setChecked(true);
        ((RadioButton) home.findViewById(R.id.recordquality_better)).setChecked(true);
        home.findViewById(R.id.recordplayback_button).performClick();
        // runServices runs the work started by apply, including the sync to the backend.
        StandIn.runServices();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof AudioFragment);

        Cursor c = home.openOrCreateDatabase("database", Context.MODE_PRIVATE, null).rawQuery("SELECT * FROM preferences", null);
        c.moveToFirst();
        // The best level is stored as "High", and ischanges is "false" once the sync has gone
        // through.
        assertEquals("High", c.getString(c.getColumnIndex("recordLevel")));
        assertEquals("false", c.getString(c.getColumnIndex("ischanges")));
        // Signing in again returns the user record as the backend now holds it.
        JSONObject user = new JSONObject(new APICaller().postDataFromUrl(
                "{\"email\":\"" + Utility.getEmail_Id() + "\",\"password\":\"pw\"}", home.getString(R.string.signin_api)));
        assertEquals("High", user.getString("recordLevel"));
        assertEquals("Better", user.getString("recordQuality"));

        // Reopening the screen shows the saved choices checked.
        openBehindPasscode(home, "1234");
        assertTrue(((RadioButton) home.findViewById(R.id.recordlevel_best)).isChecked());
        assertTrue(((RadioButton) home.findViewById(R.id.recordquality_better)).isChecked());
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        shadowOf(Looper.getMainLooper()).idle();
        // The profile screen shows the saved quality in rq.
        assertEquals("Better", ((TextView) home.findViewById(R.id.rq)).getText().toString());
    }

    @Test
    public void settingsWaitForTheBackendWhenItDoesNotAnswer() throws Exception {
        Homepage home = StandIn.signIn("{}");
        shadowOf(home).clickMenuItem(R.id.menu_record_playback);
        shadowOf(Looper.getMainLooper()).idle();
        // The user id is set to "0" in both Utility and the preferences table, so the sync gets no
        // answer and the pending-change flag must remain "true".
        new Utility().setPk_id("0");
        home.openOrCreateDatabase("database", Context.MODE_PRIVATE, null).execSQL("UPDATE preferences SET pkid='0'");
        home.findViewById(R.id.recordplayback_button).performClick();
        StandIn.runServices();
        Cursor c = home.openOrCreateDatabase("database", Context.MODE_PRIVATE, null).rawQuery("SELECT ischanges FROM preferences", null);
        c.moveToFirst();
        assertEquals("true", c.getString(0));
    }
}
