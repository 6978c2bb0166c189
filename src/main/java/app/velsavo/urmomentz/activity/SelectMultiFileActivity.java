/*
 * Lists the device's media of one type in a three-column grid and lets the user check files
 * through MultiFileAdapter. Each checked file becomes a row in the type's local List table.
 * Offline, rows are written at once with checkfile 'false'. Online, each file is first announced
 * with AddRecording, and its row is written from the reply, with pending counting the replies
 * still due. When pending reaches zero, done starts BackGround1 if online, refreshes whichever
 * list screens exist and closes.
 */
package app.velsavo.urmomentz.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.velsavo.urmomentz.AsyncTaskClass.BackGround1;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.adapter.MultiFileAdapter;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader;
import app.velsavo.urmomentz.backend.ConnectivityReceiver;
import app.velsavo.urmomentz.dataModel.SelectFileDataArray;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList.AudioList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList.ImageList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList.VideoList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthAudioList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthImageList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthVideoList;
import app.velsavo.urmomentz.utility.Utility;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * Shows the phone's files of the "type" extra ("Video", "Audio" or "Image") from the MediaStore to
 * be checked; Upload makes each checked file a memory as the capture screens do, refreshes the
 * lists of that type and closes.
 */
public class SelectMultiFileActivity extends Activity {
    /**
     * createdDate is one timestamp per Upload press. It is shared by every file in the batch,
     * including rows written later from replies.
     */
    String type, createdDate;
    MultiFileAdapter adapter;
    SQLiteDatabase database;
    /**
     * A snapshot taken at the Upload press. done uses it, not the live connection state, to decide
     * whether uploads start.
     */
    boolean isConnected;
    /**
     * AddRecording replies still to come.
     */
    int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_multi_file);
        type = getIntent().getStringExtra("type");
        database = openOrCreateDatabase("database", MODE_PRIVATE, null);

        Uri uri;
        // The match ignores case. Any type other than Video or Audio lists images.
        if (type.equalsIgnoreCase("Video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equalsIgnoreCase("Audio")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        ArrayList<String> paths = new ArrayList<>();
        // Only the DATA column, the file path, is read. There is no selection or sort order, so
        // paths come in the provider's default order.
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        while (c.moveToNext()) {
            paths.add(c.getString(0));
        }
        c.close();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MultiFileAdapter(this, paths, type);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });
    }

    /**
     * Offline each checked file becomes a local-only row at once; online each one is announced
     * with AddRecording, and its row is written when the reply brings the server's id and name.
     */
    void upload() {
        ArrayList<SelectFileDataArray> checked = adapter.getCheckedItems();
        // The pattern has millisecond precision and a 24-hour clock.
        createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
        isConnected = ConnectivityReceiver.isConnected();
        // Set before the loop because replies are handled on this thread only after onClick
        // returns, so each one decrements the full count. With nothing checked, or offline,
        // pending is 0 and done runs at once.
        pending = isConnected ? checked.size() : 0;
        for (SelectFileDataArray item : checked) {
            File file = new File(item.getImagePath());
            if (!isConnected) {
                // Offline rows get recordingId 1 and the local file name. checkfile 'false' keeps
                // BackGround1 from uploading them.
                insert(1, file.getName(), file, "false");
            } else {
                try {
                    JSONObject object = new JSONObject();
                    object.put("size", file.length());
                    object.put("fileName", file.getName());
                    // The extension is the text after the last dot, e.g. clip.mp4 gives mp4. A
                    // name with no dot gives the whole name, because lastIndexOf returns -1 and
                    // substring(0) follows.
                    object.put("typeOfFile", file.getName().substring(file.getName().lastIndexOf('.') + 1));
                    // Picked files carry no location, so 0 is sent for both coordinates.
                    object.put("lattitude", 0);
                    object.put("longitude", 0);
                    object.put("amazonURL", getResources().getString(R.string.storage_url));
                    object.put("originalFileName", file.getName());
                    object.put("createdDate", createdDate);
                    object.put("pkid", new Utility().getPk_Id());
                    object.put("amazonFolderName", Utility.getEmail_Id());

                    Intent dataIntent = new Intent(this, BackEndApiDataLoader.class);
                    dataIntent.putExtra("MESSENGER", new Messenger(uploadHandler));
                    dataIntent.putExtra("type", BackEndApiDataLoader.DataType.AddRecording.ordinal());
                    dataIntent.putExtra("jsonObject", object.toString());
                    // The reply handler reads uploadFilePath back from the reply bundle to find
                    // the file again.
                    dataIntent.putExtra("uploadFilePath", file.getAbsolutePath());
                    startService(dataIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (pending == 0) {
            done();
        }
    }

    /**
     * Handles each AddRecording reply; after the last one the uploads start.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            try {
                // data holds the reply JSON with the server's recordingID, as a string, and the
                // server's fileName.
                JSONObject object = new JSONObject(bundle.getString("data"));
                // The row stores the server's fileName, under which BackGround1 later PUTs the
                // file. checkfile 'true' queues it for that upload.
                insert(Integer.parseInt(object.getString("recordingID")), object.getString("fileName"),
                        new File(bundle.getString("uploadFilePath")), "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Decremented even when parsing failed, so one bad reply does not hold the screen
            // open. That file simply gets no row.
            pending--;
            if (pending == 0) {
                done();
            }
        }
    };

    /**
     * Writes the memory's row in the type's table, in the tables' column order; video rows take
     * the video itself as their thumbnail.
     */
    void insert(int recordingId, String filename, File file, String checkfile) {
        // The statement is left unclosed so the video branch can add two more placeholders. The
        // literals fill fixed columns by position.
        String sql = "insert into " + type + "List values(?,?,?,?,?,0,0,?,?,?,?,'address','false',?,?,'false','NO'";
        // Values in column order: new UUID, recordingId, size, filename, extension, storage_url,
        // createdDate, pkid, email, path and checkfile, then the local name and the path, which
        // only video rows take.
        Object[] values = {UUID.randomUUID().toString(), recordingId, file.length(), filename,
                file.getName().substring(file.getName().lastIndexOf('.') + 1), getResources().getString(R.string.storage_url),
                createdDate, new Utility().getPk_Id(), Utility.getEmail_Id(), file.getAbsolutePath(), checkfile,
                file.getName(), file.getAbsolutePath()};
        if (type.equalsIgnoreCase("Video")) {
            database.execSQL(sql + ",?,?)", values);
        } else {
            // Non-video tables take only the first eleven values, ending with checkfile. Video
            // rows also take the name and the path.
            database.execSQL(sql + ")", Arrays.copyOf(values, 11));
        }
    }

    void done() {
        if (isConnected) {
            // Runs only when online. BackGround1 uploads every row of the type with checkfile
            // 'true' and uploadStates 'false', including the rows just written.
            new BackGround1(this, type).execute();
        }
        if (type.equalsIgnoreCase("Video")) {
            // Each list screen is refreshed only if its static instance is set.
            if (VideoList.getInstance() != null) {
                VideoList.getInstance().refreshList();
            }
            if (SortMonthVideoList.getInstance() != null) {
                SortMonthVideoList.getInstance().SortMonthVideoRefreshList();
            }
        } else if (type.equalsIgnoreCase("Audio")) {
            if (AudioList.getInstance() != null) {
                AudioList.getInstance().AudiorefreshList();
            }
            if (SortMonthAudioList.getInstance() != null) {
                SortMonthAudioList.getInstance().SortMonthAudioRefreshList();
            }
        } else {
            if (ImageList.getInstance() != null) {
                ImageList.getInstance().refreshList();
            }
            if (SortMonthImageList.getInstance() != null) {
                SortMonthImageList.getInstance().SortMonthImageRefreshList();
            }
        }
        finish();
    }
}
