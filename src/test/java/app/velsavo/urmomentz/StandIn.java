package app.velsavo.urmomentz;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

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
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = application.getNextStartedService();
            if (intent == null) {
                return;
            }
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<? extends Service>) service, intent).create().startCommand(0, 1);
            }
        }
    }
}
