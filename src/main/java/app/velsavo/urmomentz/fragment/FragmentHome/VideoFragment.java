/*
 * Opens the chosen camera for the preview and checks the quota when the view is created, and only
 * then wires the record button as a toggle. The first tap checks location and network, prepares
 * the recorder through videoin and starts a once-per-second size watcher. The second tap, the
 * watcher or onStop calls stopRecording, which releases the recorder, relocks the camera and saves
 * the take. Online, the row is inserted only when the backend's AddRecording reply arrives, and
 * that reply also starts a five-second coordinate timer; offline the row is inserted at once and
 * its size is filled in on stop.
 */
package app.velsavo.urmomentz.fragment.FragmentHome;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.velsavo.urmomentz.AsyncTaskClass.BackGround1;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.UrApplication;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader;
import app.velsavo.urmomentz.backend.ConnectivityReceiver;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.backend.GPSTracker;
import app.velsavo.urmomentz.cameraroll.MyCameraSurfaceView;
import app.velsavo.urmomentz.fragment.MembershipFragment;
import app.velsavo.urmomentz.fragment.MenuProfileMembership;
import app.velsavo.urmomentz.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * AudioFragment's counterpart with the camera: records video with sound into the app's private
 * files directory as Video1.mp4, Video2.mp4 and so on, with a thumbnail beside each, stops at the quota,
 * and registers each recording in the local VideoList table (offline) or through
 * BackEndApiDataLoader (online).
 */
public class VideoFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Built from a 14-digit timestamp with the file number's digits appended, so count 3 gives a
     * 15-digit value; it fits a long while the count has at most 5 digits.
     */
    long UIID;
    /**
     * Set only after start() succeeds and cleared in stopRecording; the button's click reads it to
     * choose stop or start.
     */
    boolean recording;
    String email_id, pkid;
    FrameLayout myCameraPreview;
    /**
     * The current take's names. They are set in videoin and then read by the reply handler, the
     * size watcher, stopRecording and saveData.
     */
    String path, fileName, thumbnailName;
    File filepath;
    SQLiteDatabase database;
    MediaRecorder mediaRecorder;
    Camera camera;
    MyCameraSurfaceView surfaceView;
    /**
     * One of the Camera.CameraInfo facing constants, chosen from the saved setting and also passed
     * to the preview.
     */
    int cameraFace;
    Button myButton;
    TextView tv_title;
    /**
     * Read when a take starts (videoin) and again when it is saved (saveData) to choose between
     * the offline and online paths.
     */
    boolean isConnected;
    double latitude, longitude;
    /**
     * Both are in MB rounded to two decimals, and both are set only when the plan size is not
     * zero.
     */
    double getuser_UseSize, getmember_Size;
    GPSTracker gps;
    Utility utility;
    /**
     * timer is the size watcher and gpsTimer the coordinate poster; each is null when it is not
     * running.
     */
    Timer timer, gpsTimer;
    /**
     * Created with the fragment on the main thread, so runnables posted to it can touch views.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recording = false;
        // Starting value; the listener registered in onResume keeps it current afterwards.
        isConnected = ConnectivityReceiver.isConnected();
        myButton = view.findViewById(R.id.chkState);
        myCameraPreview = view.findViewById(R.id.video);
        tv_title = view.findViewById(R.id.tv_titel);
        tv_title.setText(Html.fromHtml(getResources().getString(R.string.start_landscreen_text)));
        database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
        new DataBase().getDataBase(database);
        utility = new Utility();
        email_id = utility.getEmail_Id();
        pkid = utility.getPk_Id();

        // Any setting other than "Front camera" selects the back camera.
        cameraFace = utility.getCameraFacing().equalsIgnoreCase("Front camera") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            // Opens the first camera whose facing matches; when none matches, it falls back to
            // Camera.open(), the default back camera.
            for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camNo, camInfo);
                if (camInfo.facing == cameraFace) {
                    camera = Camera.open(camNo);
                    break;
                }
            }
            if (camera == null) {
                camera = Camera.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        surfaceView = new MyCameraSurfaceView(getActivity(), cameraFace, camera);
        // Index 0 puts the preview first in the frame, so the frame's other children are drawn
        // over it.
        myCameraPreview.addView(surfaceView, 0);

        // The same quota check as AudioFragment: the plan in decimal bytes against the size column
        // of every memory, both in MB rounded to two decimals.
        long membershipSize = utility.getMembership_size();
        // "MB" scales by 10^6 and "GB" by 10^9, and any other unit leaves the value as bytes; for
        // example 2 GB is 2,000,000,000 bytes, which becomes 1907.35 MB below.
        if (utility.getByteType().equalsIgnoreCase("MB")) {
            membershipSize = membershipSize * 1000000;
        } else if (utility.getByteType().equalsIgnoreCase("GB")) {
            membershipSize = membershipSize * 1000000000;
        }
        // With a plan size of zero the button is never wired, so tapping it does nothing.
        if (membershipSize != 0) {
            // total() gives 0.0 over empty tables rather than NULL, so getDouble always has a
            // number to read.
            Cursor c = database.rawQuery("SELECT total(size) FROM (SELECT size FROM VideoList UNION ALL SELECT size FROM AudioList UNION ALL SELECT size FROM ImageList)", null);
            c.moveToFirst();
            // Locale.US keeps '.' as the decimal mark, so Double.parseDouble reads the text back
            // even where the device uses a comma.
            DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            getuser_UseSize = Double.parseDouble(dec.format(c.getDouble(0) / 1024.0 / 1024.0));
            getmember_Size = Double.parseDouble(dec.format(membershipSize / 1024.0 / 1024.0));
            c.close();
            // Only usage strictly above the plan blocks recording; equal usage still lets the
            // button be wired.
            if (getuser_UseSize > getmember_Size) {
                showSpaceDialog(new MenuProfileMembership());
            } else {
                callVideoRecorder();
            }
        }
    }

    /**
     * The dialog can't be dismissed by tapping outside it or pressing back; "Yes" replaces
     * content_frame with the given fragment.
     */
    private void showSpaceDialog(final Fragment membership) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, membership).commit();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void callVideoRecorder() {
        // One listener handles both taps, choosing stop or start from the recording flag.
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (recording) {
                        stopRecording();
                        return;
                    }
                    // With GPS on, a take needs an enabled provider and a network connection, and
                    // either one missing shows a dialog and records nothing; with GPS off the
                    // coordinates are stored as 0.
                    if (utility.getGps()) {
                        gps = new GPSTracker(getActivity());
                        if (!gps.canGetLocation()) {
                            gps.showSettingsAlert();
                            return;
                        }
                        if (!isConnected) {
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                                    .setMessage(getResources().getString(R.string.error_no_connection))
                                    .setPositiveButton("OK", null).setCancelable(false).create().show();
                            return;
                        }
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                    } else {
                        latitude = 0;
                        longitude = 0;
                    }
                    // videoin must configure the recorder before prepare and start; a failure
                    // anywhere here goes to the catch, whose stopRecording releases the recorder
                    // and relocks the camera.
                    videoin();
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    recording = true;
                    // The size watcher starts only after start() has succeeded.
                    checkRecordFileSize();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopRecording();
                }
            }
        });
    }

    /**
     * Sets up the recorder on the camera and writes the offline row, or asks the backend for the
     * recording's id.
     */
    public void videoin() {
        myButton.setBackgroundColor(getResources().getColor(R.color.off_button_color));
        myButton.setText(getResources().getString(R.string.stop_record));
        tv_title.setText(Html.fromHtml(getResources().getString(R.string.stop_landscreen_text)));

        // Starts one past the number of mp4 rows and skips any number whose file already exists;
        // with 2 rows and Video3.mp4 on disk, the take becomes Video4.mp4.
        int count = (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM VideoList where typeofFile='mp4'", null) + 1;
        while (new File(getActivity().getFilesDir(), ".URMomentz/Video" + count + ".mp4").exists()) {
            count++;
        }
        UIID = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + count);
        fileName = "Video" + count + ".mp4";
        thumbnailName = "Video" + count + ".png";
        path = getActivity().getFilesDir().getAbsolutePath() + "/.URMomentz";
        // Makes only the last directory level, under the files directory; if it already exists,
        // the call just returns false.
        new File(path).mkdir();
        filepath = new File(path + "/" + fileName);

        // The camera must be unlocked before setCamera; stopRecording locks it again after the
        // recorder is released.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // The platform needs the sources set before the output format, and the encoders and output
        // file after it; any other order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Only a rotation hint written into the file, 270 for the front camera and 90 for the back
        // one, whatever way the device is turned.
        mediaRecorder.setOrientationHint(cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
        mediaRecorder.setOutputFile(filepath.getPath());
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
        // Recording has not begun yet, so filepath.length() is 0 in both the row and the request;
        // offline, saveData writes the real size later.
        if (!isConnected) {
            // Positional insert in DataBase's column order: recordingId is 1, the folder column
            // holds email_id, address is a placeholder, isDownload, checkfile and uploadStates are
            // 'false', pathDownload is 'NO', then the thumbnail name and path.
            database.execSQL("insert into VideoList values(?,1,?,?,'mp4',?,?,'https://s3.amazonaws.com/audio.video.recording',?,?,?,'address','false',?,'false','false','NO',?,?)",
                    new Object[]{UIID, filepath.length(), fileName, latitude, longitude, date, pkid, email_id, filepath.toString(), thumbnailName, path + "/" + thumbnailName});
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("size", filepath.length());
                object.put("fileName", fileName);
                object.put("typeOfFile", "mp4");
                object.put("lattitude", latitude);
                object.put("longitude", longitude);
                object.put("amazonURL", "https://s3.amazonaws.com/audio.video.recording");
                object.put("originalFileName", "");
                object.put("createdDate", date);
                object.put("pkid", pkid);
                object.put("amazonFolderName", email_id);
                Intent dataIntent = new Intent(getActivity(), BackEndApiDataLoader.class);
                dataIntent.putExtra("MESSENGER", new Messenger(videofileHandler));
                dataIntent.putExtra("type", BackEndApiDataLoader.DataType.AddRecording.ordinal());
                dataIntent.putExtra("jsonObject", object.toString());
                // Sent along so the reply bundle carries it back for the insert.
                dataIntent.putExtra("UIID", UIID);
                getActivity().startService(dataIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the AddRecording reply: inserts the row with the server's id and name, and with GPS
     * on sends the coordinates every 5 seconds while recording.
     */
    private Handler videofileHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            try {
                JSONObject object = new JSONObject(bundle.getString("data"));
                String recordingID = object.getString("recordingID");
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
                // Same layout as the offline insert, except that recordingId and the file name
                // come from the server's reply, checkfile is 'true', and the date is the reply's
                // time.
                database.execSQL("insert into VideoList values(?,?,?,?,'mp4',?,?,'https://s3.amazonaws.com/audio.video.recording',?,?,?,'address','false',?,'true','false','NO',?,?)",
                        new Object[]{bundle.getLong("UIID"), Integer.parseInt(recordingID), filepath.length(), object.getString("fileName"), latitude, longitude, date,
                                pkid, email_id, filepath.toString(), thumbnailName, path + "/" + thumbnailName});
                // The timer starts only if the take is still running when the reply comes; a late
                // reply adds the row without it.
                if (utility.getGps() && recording) {
                    gpsTimer = new Timer();
                    // Runs first 5 seconds after the reply, then every 5 seconds until
                    // stopRecording cancels it.
                    gpsTimer.schedule(postLocation(recordingID), 5000, 5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private TimerTask postLocation(final String recordingID) {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread: the geocoder may go to the network.
                gps = new GPSTracker(getActivity());
                if (gps.canGetLocation()) {
                    try {
                        List<Address> addresses = new Geocoder(getActivity(), Locale.getDefault()).getFromLocation(gps.getLatitude(), gps.getLongitude(), 1);
                        // An empty geocoder result throws here, so that tick is skipped by the
                        // catch and the next tick tries again.
                        Address place = addresses.get(0);
                        JSONObject object = new JSONObject();
                        object.put("RecordingId", recordingID);
                        object.put("Latitude", "" + gps.getLatitude());
                        object.put("Longitude", "" + gps.getLongitude());
                        // A part the geocoder left null appears as the text "null" in the joined
                        // address.
                        object.put("Address", place.getLocality() + "," + place.getSubAdminArea() + "," + place.getFeatureName() + "," + place.getSubLocality());
                        Intent dataIntent = new Intent(getActivity(), BackEndApiDataLoader.class);
                        // This Handler has no handleMessage, so the service's reply is dropped.
                        dataIntent.putExtra("MESSENGER", new Messenger(new Handler(Looper.getMainLooper())));
                        dataIntent.putExtra("type", BackEndApiDataLoader.DataType.AddCoordinate.ordinal());
                        dataIntent.putExtra("jsonObject", object.toString());
                        getActivity().startService(dataIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Stops the recorder and the timers, gives the camera back to the preview and saves the take.
     */
    private void stopRecording() {
        // The timers are cancelled first so that neither the size watcher nor the coordinate
        // poster is scheduled again after the stop.
        if (gpsTimer != null) {
            gpsTimer.cancel();
            gpsTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tv_title.setText(Html.fromHtml(getResources().getString(R.string.start_landscreen_text)));
        myButton.setText(getResources().getString(R.string.start_record));
        myButton.setBackgroundColor(getResources().getColor(R.color.on_button_color));
        if (mediaRecorder != null) {
            try {
                // stop() throws when no valid data was recorded, for example right after start;
                // catching it lets release and relock still happen.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            // Takes the camera back from the recorder so the preview and the next take can use it.
            camera.lock();
        }
        recording = false;
        // Also runs after a failed start; saveData returns early when no bytes were written.
        saveData();
    }

    /**
     * Writes the thumbnail, then stores the real size offline or hands the upload to BackGround1
     * online. A file of zero length is ignored.
     */
    private void saveData() {
        // A null filepath means no take was ever set up.
        if (filepath == null || filepath.length() == 0) {
            return;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filepath.getPath());
            // Returns null when no frame can be taken; then no thumbnail file is written, although
            // the row still names one.
            Bitmap frame = retriever.getFrameAtTime();
            retriever.release();
            if (frame != null) {
                FileOutputStream out = new FileOutputStream(path + "/" + thumbnailName);
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isConnected) {
            // The offline row was inserted with size 0, so the final length is written here, found
            // by file name.
            database.execSQL("UPDATE VideoList SET size=? WHERE filename=?", new Object[]{filepath.length(), fileName});
        } else {
            new BackGround1(getActivity(), "Video").execute();
        }
    }

    /**
     * Checks the growing file once per second and stops at the quota, as AudioFragment does.
     */
    private void checkRecordFileSize() {
        // A new Timer for each take; stopRecording cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Posting to the main-thread handler moves the check there, because stopRecording
                // and the dialog touch views.
                handler.post(new Runnable() {
                    public void run() {
                        // For example 10,485,760 bytes gives 10.00; with 1990.00 used of a 2000.00
                        // plan the sum is 2000.00, which is not above the plan, so the take goes
                        // on until it passes 10.00.
                        double recordsize = Double.parseDouble(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(filepath.length() / 1024.0 / 1024.0));
                        // The flag is checked again because a tick already queued can run after
                        // the take has stopped.
                        if (recording && recordsize + getuser_UseSize > getmember_Size) {
                            stopRecording();
                            myButton.setTextAppearance(getActivity(), R.style.OffMyButton);
                            showSpaceDialog(new MembershipFragment());
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    public void onNetworkConnectionChanged(boolean Connected) {
        // Only delivered while this fragment is the application's listener; another screen
        // registering replaces it.
        isConnected = Connected;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again on every resume takes the listener back after another screen had it.
        UrApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen mid-take ends and saves it, which frees the recorder before onDestroy
        // releases the camera.
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the camera lets other apps open it; this happens only here, so a stopped but
        // not destroyed fragment still holds the camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
