package app.velsavo.urmomentz.backend;

import android.database.sqlite.SQLiteDatabase;

/**
 * The local tables: one for each kind of memory, in the column order that the screens' positional
 * inserts follow, and the record settings waiting to be synced.
 */
public class DataBase {
    /**
     * This order is the order of the screens' positional inserts. VideoList appends the two
     * thumbnail columns after these.
     */
    static final String MEMORY_COLUMNS = "UIID TEXT, recordingId INTEGER, size REAL, filename TEXT, typeofFile TEXT, "
            + "lattitude REAL, longitude REAL, amazonURL TEXT, createdDate TEXT, pkid TEXT, amazonFolderName TEXT, "
            + "address TEXT, isDownload TEXT, filepath TEXT, checkfile TEXT, uploadStates TEXT, pathDownload TEXT";

    public void getDataBase(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS VideoList(" + MEMORY_COLUMNS + ", thumbnailImageName TEXT, thumbnailImageNamePath TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS AudioList(" + MEMORY_COLUMNS + ")");
        database.execSQL("CREATE TABLE IF NOT EXISTS ImageList(" + MEMORY_COLUMNS + ")");
        // Flags such as ischanges are stored as the text 'true' or 'false'.
        database.execSQL("CREATE TABLE IF NOT EXISTS preferences(pkid TEXT, recordLevel TEXT, recordQuality TEXT, ischanges TEXT)");
    }

    public void clearDatabase(SQLiteDatabase database) {
        // Tables are created first, so the deletes also work on a fresh database.
        getDataBase(database);
        database.execSQL("DELETE FROM VideoList");
        database.execSQL("DELETE FROM AudioList");
        database.execSQL("DELETE FROM ImageList");
        database.execSQL("DELETE FROM preferences");
    }

    /**
     * Marks the row of the tag's table ("Video", "Audio" or "Image") that holds filename as
     * downloaded to path.
     */
    public static void upDateRecordingsDownload(String path, String tag, String filename, SQLiteDatabase database) {
        // tag becomes part of the table name, so it must be exactly "Video", "Audio" or "Image".
        // Every row with that filename is marked.
        database.execSQL("UPDATE " + tag + "List SET isDownload='true', pathDownload=? WHERE filename=?", new Object[]{path, filename});
    }
}
