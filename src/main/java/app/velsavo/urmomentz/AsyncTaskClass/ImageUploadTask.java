/*
 * Uploads one photo in the background to storage_url/email/serverFileName. Only after the PUT
 * reports success does it open the database and mark the row, so a failed upload leaves the table
 * untouched.
 */
package app.velsavo.urmomentz.AsyncTaskClass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.backend.APICaller;

import java.io.File;

/**
 * Puts a photo into the storage under email/serverFileName, then marks its ImageList row, which
 * holds that name, as uploaded.
 */
public class ImageUploadTask extends AsyncTask<Void, Void, Void> {
    Context context;
    String email;
    File file;
    String serverFileName;

    public ImageUploadTask(Context context, String email, File file, String serverFileName) {
        this.context = context;
        this.email = email;
        this.file = file;
        this.serverFileName = serverFileName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String url = context.getResources().getString(R.string.storage_url) + "/" + email + "/" + serverFileName;
        // On failure the row keeps uploadStates 'false'. If its checkfile is 'true', BackGround1
        // run with type "Image" can upload it later.
        if (new APICaller().putFileFromUrl(file, url)) {
            SQLiteDatabase database = context.openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
            // The row is matched by filename, so every ImageList row holding that name is marked.
            database.execSQL("UPDATE ImageList SET uploadStates='true' WHERE filename=?", new Object[]{serverFileName});
        }
        return null;
    }
}
