package app.velsavo.urmomentz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.velsavo.urmomentz.backend.APICaller;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Test helper: the backend stand-in of stubs/, started once for the whole run, and the services
 * that the app starts, run as Android would run them.
 */
public final class StandIn {
    private static int users;

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        if (answers()) {
            return;
        }
        new File("target").mkdirs();
        final Process process = new ProcessBuilder("python3", "stubs/backend.py").redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", 8088)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** An address that no other test has used against this stand-in. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "." + (++users) + "@mail.example";
    }

    /** Runs each service that the app has started, and the replies they send, until none is left. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            // The looper is idled first, so replies from the previous service are delivered. Those
            // replies may start further services.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = application.getNextStartedService();
            if (intent == null) {
                return;
            }
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // For an IntentService, handleIntent runs onHandleIntent on this thread. Other
            // services get one start command with flags 0 and startId 1.
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<? extends Service>) service, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Starts the manifest's launcher as the user's tap on the app's icon does. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is read from the manifest, so the test follows whichever activity it names.
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    /**
     * Registers a new user with these settings (JSON, as the user has them at the backend) and
     * signs in from the launcher; returns the home screen that opens.
     */
    public static Homepage signIn(String settings) throws Exception {
        start();
        String email = newEmail();
        // Email, password and username are set last, so they replace any of the same keys in
        // settings.
        JSONObject user = new JSONObject(settings).put("email", email).put("password", "pw").put("username", "Ann");
        new APICaller().postDataFromUrl(user.toString(), RuntimeEnvironment.getApplication().getString(R.string.registration_api));
        Activity main = launch();
        ((EditText) main.findViewById(R.id.email_edit)).setText(email);
        ((EditText) main.findViewById(R.id.password_edit)).setText("pw");
        main.findViewById(R.id.signin_button).performClick();
        // Running the sign-in services lets their replies start the home screen, whose intent is
        // then read.
        runServices();
        return home(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the home screen that this intent asks for, once the user has answered its permission request. */
    public static Homepage home(Intent intent) {
        assertEquals(Homepage.class.getName(), intent.getComponent().getClassName());
        Homepage home = Robolectric.buildActivity(Homepage.class, intent).setup().get();
        // This drops the permission request, and anything else the setup started, from the
        // started-activity queue.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }
}
