/*
 * Exercises the BackEndApiDataLoader service against the backend, one DataType per request, after
 * setUp calls StandIn.start. request starts the service with five extras: a Messenger wrapping a
 * main-looper Handler, the type's ordinal, a JSON body, a recording id and a fixed UIID. It runs
 * services and returns the reply's Bundle, whose statusCode and data keys carry the backend's
 * answer. Tests chain requests, feeding the pkid and recording ids from earlier replies into later
 * ones.
 */
package app.velsavo.urmomentz.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.velsavo.urmomentz.StandIn;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader.DataType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackEndApiDataLoaderTest {
    String email = StandIn.newEmail();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private Bundle request(DataType type, String json, int recordingId) throws Exception {
        // reply[0] stays null if the handler has handled no message by the time runServices
        // returns, and callers would then throw on getInt.
        final Bundle[] reply = new Bundle[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                reply[0] = message.getData();
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackEndApiDataLoader.class)
                .putExtra("MESSENGER", new Messenger(handler)).putExtra("type", type.ordinal())
                .putExtra("jsonObject", json).putExtra("recordingID", recordingId).putExtra("UIID", 42L);
        RuntimeEnvironment.getApplication().startService(intent);
        StandIn.runServices();
        return reply[0];
    }

    private String account(String password) {
        return "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"username\":\"Ann\"}";
    }

    @Test
    public void accountRequestsReplyWithTheBackendsStatus() throws Exception {
        // Each call goes through request, which sends a new intent and replaces the reply, so each
        // Bundle read here belongs to its own request.
        Bundle registered = request(DataType.Registration, account("pw"), 0);
        assertEquals(200, registered.getInt("statusCode"));
        assertEquals(email, new JSONObject(registered.getString("data")).getString("email"));
        // Registering the same email a second time gets 409, and a wrong password gets 401.
        assertEquals(409, request(DataType.Registration, account("pw"), 0).getInt("statusCode"));
        assertEquals(401, request(DataType.signin, account("wrong"), 0).getInt("statusCode"));
        assertEquals(200, request(DataType.Checksign, account("pw"), 0).getInt("statusCode"));
        // Forgot-password with an empty password still gets 200.
        assertEquals(200, request(DataType.Forgotpasword, account(""), 0).getInt("statusCode"));

        String pkid = new JSONObject(registered.getString("data")).getString("pkid");
        assertEquals(200, request(DataType.Preference, "{\"pkid\":" + pkid + ",\"recordLevel\":\"High\"}", 0).getInt("statusCode"));
        assertEquals(200, request(DataType.Membership, "{\"pkid\":" + pkid + ",\"membershipType\":\"Gold\"}", 0).getInt("statusCode"));
        JSONObject user = new JSONObject(request(DataType.signin, account("pw"), 0).getString("data"));
        assertEquals("High", user.getString("recordLevel"));
        // The Gold change made above shows up at the next sign-in as a membership_size of 500.
        assertEquals(500, user.getInt("membership_size"));
        // getMembership is sent with a null body and lists three plans.
        assertEquals(3, new JSONArray(request(DataType.getMembership, null, 0).getString("data")).length());

        // Disable takes the bare pkid as its body. Afterwards, sign-in with the right password
        // gets 403.
        assertEquals(200, request(DataType.Disableac, pkid, 0).getInt("statusCode"));
        assertEquals(403, request(DataType.signin, account("pw"), 0).getInt("statusCode"));
    }

    @Test
    public void recordingRequestsReplyWithTheBackendsData() throws Exception {
        String pkid = new JSONObject(request(DataType.Registration, account("pw"), 0).getString("data")).getString("pkid");
        Bundle added = request(DataType.AddRecording, "{\"pkid\":" + pkid + ",\"fileName\":\"Audio1.mp3\",\"size\":0}", 0);
        assertEquals(200, added.getInt("statusCode"));
        // The UIID given in the request comes back unchanged in the reply.
        assertEquals(42L, added.getLong("UIID"));
        JSONObject recording = new JSONObject(added.getString("data"));
        int id = recording.getInt("recordingID");
        // The stored name only ends with the name that was sent, as the backend may put something
        // before it.
        assertTrue(recording.getString("fileName").endsWith("Audio1.mp3"));

        assertEquals(200, request(DataType.AddCoordinate, "{\"RecordingId\":\"" + id + "\",\"Latitude\":\"1.5\",\"Longitude\":\"2.5\",\"Address\":\"a\"}", 0).getInt("statusCode"));
        // GetCoordinates takes the bare id as its body, and coordinates come back as strings under
        // the same capitalised keys they were sent with.
        JSONArray coordinates = new JSONArray(request(DataType.GetCoordinates, "" + id, 0).getString("data"));
        assertEquals("1.5", coordinates.getJSONObject(0).getString("Latitude"));
        assertEquals(200, request(DataType.updatesize, "{\"recordingId\":" + id + ",\"size\":7}", 0).getInt("statusCode"));
        // Delete reads the id from the recordingID extra, not the body. A second delete gets 404,
        // and so does resizing a deleted recording.
        assertEquals(200, request(DataType.Delete, null, id).getInt("statusCode"));
        assertEquals(404, request(DataType.Delete, null, id).getInt("statusCode"));
        assertEquals(404, request(DataType.updatesize, "{\"recordingId\":" + id + ",\"size\":7}", 0).getInt("statusCode"));
    }
}
