/*
 * Opens the app database, makes sure the tables exist, and starts one Preference request to
 * BackEndApiDataLoader for each preferences row marked as changed, carrying that row's three
 * values. A counter of outstanding requests goes up before each start and down in each reply's
 * handler. The service stops itself when the counter reaches zero, or at once when nothing was
 * sent. The handlers are created in onStartCommand on the main thread, so the counter and the
 * update are only touched there.
 */
package app.velsavo.urmomentz.backend;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import org.json.JSONObject;

/**
 * Sends the record settings marked ischanges='true' to the backend and clears the mark of each
 * row that the backend took (status 200) while it still holds the values sent.
 */
public class BackgroundService extends Service {
    SQLiteDatabase database;
    int waiting;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        database = openOrCreateDatabase("database", MODE_PRIVATE, null);
        new DataBase().getDataBase(database);
        Cursor c = database.rawQuery("SELECT pkid, recordLevel, recordQuality FROM preferences WHERE ischanges='true'", null);
        while (c.moveToNext()) {
            // The values are copied before the cursor moves on, so the reply can match the row by
            // exactly what was sent; a row edited again in the meantime no longer matches and
            // keeps its mark for a later run.
            final String[] sent = {c.getString(0), c.getString(1), c.getString(2)};
            try {
                JSONObject object = new JSONObject();
                object.put("pkid", sent[0]);
                object.put("recordLevel", sent[1]);
                object.put("recordQuality", sent[2]);
                Intent dataIntent = new Intent(this, BackEndApiDataLoader.class);
                dataIntent.putExtra("MESSENGER", new Messenger(new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if (message.getData().getInt("statusCode") == 200) {
                            database.execSQL("UPDATE preferences SET ischanges='false' WHERE pkid=? AND recordLevel=? AND recordQuality=?", sent);
                        }
                        // Every reply counts down, whatever its status, so a failed send still
                        // lets the service stop.
                        if (--waiting == 0) {
                            stopSelf();
                        }
                    }
                }));
                dataIntent.putExtra("type", BackEndApiDataLoader.DataType.Preference.ordinal());
                dataIntent.putExtra("jsonObject", object.toString());
                // Counted only once the intent is built; a JSON failure above skips both the count
                // and the request.
                waiting++;
                startService(dataIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
        // With no changed rows, or none that could be built, no reply will ever arrive to stop the
        // service.
        if (waiting == 0) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
