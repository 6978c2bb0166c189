/*
 * Runs in the background and uploads local files of one type. It reads the type's List table for
 * rows with checkfile 'true' and uploadStates 'false'. Each file is PUT to a storage URL built
 * from storage_url, the signed-in email and the row's filename. After each successful PUT, the row
 * is marked locally and BackEndApiDataLoader is asked to send the size. The type string is joined
 * to "List" to form the table name, so "Video" reads VideoList.
 */
package app.velsavo.urmomentz.AsyncTaskClass;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.backend.APICaller;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader;
import app.velsavo.urmomentz.utility.Utility;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads the files of one type's table ("Video", "Audio" or "Image") that the server knows but
 * that are not uploaded yet, under email/filename. Each uploaded row gets the file's real size,
 * which BackEndApiDataLoader sends to the backend too.
 */
public class BackGround1 extends AsyncTask<Void, Void, Void> {
    Context context;
    String type;

    public BackGround1(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SQLiteDatabase database = context.openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
        // Built once per run, and each row only appends its filename, e.g. storage_url + "/" +
        // email + "/" + clip.mp4.
        String storage = context.getResources().getString(R.string.storage_url) + "/" + Utility.getEmail_Id() + "/";
        // The cursor columns are read by index below: 0 recordingId, 1 filename, 2 filepath.
        Cursor c = database.rawQuery("SELECT recordingId, filename, filepath FROM " + type + "List WHERE checkfile='true' AND uploadStates='false'", null);
        while (c.moveToNext()) {
            int recordingId = c.getInt(0);
            File file = new File(c.getString(2));
            // A failed PUT writes nothing, so the row keeps uploadStates 'false' and the next run
            // of this task picks it up again.
            if (new APICaller().putFileFromUrl(file, storage + c.getString(1))) {
                // The size is the file's length on disk at upload time, in bytes. The row is
                // matched by recordingId, not by filename.
                database.execSQL("UPDATE " + type + "List SET uploadStates='true', size=? WHERE recordingId=?", new Object[]{file.length(), recordingId});
                try {
                    JSONObject object = new JSONObject();
                    object.put("recordingId", recordingId);
                    object.put("size", file.length());
                    Intent dataIntent = new Intent(context, BackEndApiDataLoader.class);
                    // The request kind travels as its DataType ordinal. No MESSENGER extra is
                    // added, so no reply comes back to this task.
                    dataIntent.putExtra("type", BackEndApiDataLoader.DataType.updatesize.ordinal());
                    dataIntent.putExtra("jsonObject", object.toString());
                    context.startService(dataIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        c.close();
        return null;
    }
}
