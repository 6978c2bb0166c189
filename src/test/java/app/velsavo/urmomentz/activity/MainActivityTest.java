/*
 * Drives the launch screen through Robolectric as a user would. Each test fills the email,
 * password and name fields, taps register or sign-in, runs pending services through StandIn, and
 * then checks one of three things: the activity started next, the toast shown, or the profile and
 * membership screens of Homepage. setUp calls StandIn.start before every test. The first test also
 * renders the launch screen's decor view into a PNG before any input is entered.
 */
package app.velsavo.urmomentz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.velsavo.urmomentz.Homepage;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.StandIn;
import app.velsavo.urmomentz.backend.APICaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start and the account, from the launcher as a user goes; the first test leaves a screenshot
 * of the first screen in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * JUnit builds a new instance for each test method, so this initializer draws a new value from
     * StandIn.newEmail once per test.
     */
    String email = StandIn.newEmail();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * Sets all three fields on every call, so text left from an earlier submit on the same
     * activity cannot carry into this one. Services started by the click run before the next
     * started activity is read. That activity is null when the screen refused the input, which the
     * refusal tests assert.
     */
    private Intent submit(Activity main, int button, String email, String password, String name) throws Exception {
        ((EditText) main.findViewById(R.id.email_edit)).setText(email);
        ((EditText) main.findViewById(R.id.password_edit)).setText(password);
        ((EditText) main.findViewById(R.id.name_edit)).setText(name);
        main.findViewById(button).performClick();
        StandIn.runServices();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so a
        // later call yields the following intent or null.
        return shadowOf(main).getNextStartedActivity();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void registerShowProfileLogOutAndSignInAgain() throws Exception {
        Activity main = StandIn.launch();
        View decor = main.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this step depends on the decor view
        // having been laid out by StandIn.launch. NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A successful register starts Homepage and finishes the launch activity, which the next
        // assert checks.
        Homepage home = StandIn.home(submit(main, R.id.register_button, email, "pw", "Ann"));
        assertTrue(main.isFinishing());
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        // Idling the main looper runs the work the menu click posted before the profile texts are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Ann", text(home, R.id.na));
        assertEquals(email, text(home, R.id.email_id));
        // A new account is on Silver with 100 MB and no usage. The profile writes the plan with no
        // space before the bracket, while the membership screen writes it with one.
        assertEquals("Silver(100 MB)", text(home, R.id.member));
        assertEquals("0.00 Bytes", text(home, R.id.cu));

        home.findViewById(R.id.logOut).performClick();
        // Logging out starts MainActivity again. A fresh launch after that must start no service
        // at all.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        main = StandIn.launch();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // Sign-in passes an empty name, since only registration asks for one.
        StandIn.home(submit(main, R.id.signin_button, email, "pw", ""));
        // Relaunching after sign-in reaches Homepage again once services run, so the session
        // outlives the launch screen.
        main = StandIn.launch();
        StandIn.runServices();
        StandIn.home(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void disabledAccountEndsAtSignInAndIsRefused() throws Exception {
        Homepage home = StandIn.home(submit(StandIn.launch(), R.id.register_button, email, "pw", "Ann"));
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The disable button lives on the profile screen opened just above, and the services it
        // starts must run before the next activity is read.
        home.findViewById(R.id.disable).performClick();
        StandIn.runServices();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Activity main = StandIn.launch();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // A disabled account gets no next activity at sign-in, only the toast below.
        assertNull(submit(main, R.id.signin_button, email, "pw", ""));
        assertEquals("This account has been disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsWrongPasswordAndTakenEmailAreRefused() throws Exception {
        Activity main = StandIn.launch();
        // The empty-field checks differ by button: sign-in needs email and password, while
        // register also needs a name.
        assertNull(submit(main, R.id.signin_button, email, "", ""));
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
        assertNull(submit(main, R.id.register_button, email, "pw", ""));
        assertEquals("Please enter your email, password and name", ShadowToast.getTextOfLatestToast());

        // Registers the account straight through APICaller, not through the screen, so the next
        // two submits meet an existing account.
        new APICaller().postDataFromUrl("{\"email\":\"" + email + "\",\"password\":\"pw\",\"username\":\"Ann\"}",
                main.getString(R.string.registration_api));
        assertNull(submit(main, R.id.signin_button, email, "wrong", ""));
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(submit(main, R.id.register_button, email, "pw", "Ann"));
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membershipScreenListsThePlansWithTheCurrentOne() throws Exception {
        Homepage home = StandIn.signIn("{}");
        shadowOf(home).clickMenuItem(R.id.menu_membership);
        StandIn.runServices();
        assertEquals("Silver (100 MB)", text(home, R.id.current_membership));
        assertEquals("0.00 MB used", text(home, R.id.storage_used));
        ListView plans = (ListView) home.findViewById(R.id.membership_list);
        // Three plans are listed. The current one carries two spaces and the word current after
        // its label, and Diamond comes third.
        assertEquals(3, plans.getAdapter().getCount());
        assertEquals("Silver (100 MB)  current", plans.getAdapter().getItem(0));
        assertEquals("Diamond (1 GB)", plans.getAdapter().getItem(2));
    }
}
