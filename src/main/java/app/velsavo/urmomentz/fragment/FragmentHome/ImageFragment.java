/*
 * Shows a live camera preview inside a fragment and warns when stored media already exceeds the
 * membership quota. It captures photos, saves each one as a PNG in the app's private files
 * directory and adds a row for it to the ImageList table. The capture button triggers takePicture,
 * whose JPEG callback starts doBackGroundTask. When the device is online, that task sends the new
 * record to BackEndApiDataLoader. The reply handler then updates the row, sends the capture
 * coordinates and starts ImageUploadTask. The database, the connectivity flag and the latitude,
 * longitude and address fields are shared fields that the listeners, callbacks and background task
 * all read or write.
 */
package app.velsavo.urmomentz.fragment.FragmentHome;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.velsavo.urmomentz.AsyncTaskClass.ImageUploadTask;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.UrApplication;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader;
import app.velsavo.urmomentz.backend.ConnectivityReceiver;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.backend.GPSTracker;
import app.velsavo.urmomentz.cameraroll.MyCameraSurfaceView;
import app.velsavo.urmomentz.fragment.MenuProfileMembership;
import app.velsavo.urmomentz.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements the connectivity listener so that isConnected follows network changes once onResume
 * has registered the fragment. Until then, isConnected holds the value read in onViewCreated.
 */
public class ImageFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener {
    MyCameraSurfaceView surfaceView;

    Camera camera1;
    /**
     * Static, so one value is shared by every instance. onViewCreated opens a camera and adds the
     * preview only while this flag is false.
     */
    public static boolean previewing = false;

    SQLiteDatabase database;
    File temppath = null;
    File filepath = null;
    ProgressDialog pd;
    String SD_CARD_DIR;
    String fileName;
    double latitude, longitude;
    String address;
    long UIID;
    String email_id, pkid;
    FrameLayout myCameraPreview;
    ImageView btn_capture, im_camera_change, im_flash;
    Utility utility;
    boolean isConnected;
    GPSTracker gps;
    /**
     * Written by doBackGroundTask on its worker thread. It holds the stream for the file currently
     * being saved.
     */
    FileOutputStream outStream = null;
    boolean isCameraChange;
    boolean isflash;
    /**
     * Set in the JPEG callback to the png row count plus changeImageCount. For example, 3 rows
     * with changeImageCount at 3 gives 6.
     */
    int count;
    /**
     * Starts at 1 and is incremented once in onViewCreated and once before each takePicture call.
     * The first capture therefore sees 3.
     */
    int changeImageCount=1;
    double re_count;
    String TAG = "ImageFragment";
    /**
     * Storage used and the membership quota, both in MB and both rounded to two decimals. Only
     * their comparison in onViewCreated uses them.
     */
    double getuser_UseSize, getmember_Size;

    /**
     * Empty callbacks, passed so that takePicture receives a full set. Only the JPEG callback does
     * any work.
     */
    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }

    };

    Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] arg0, Camera arg1) {
        }
    };

    /**
     * Receives the compressed picture after takePicture. It moves the bytes to a worker task so
     * that decoding and file writing stay off the thread that runs this callback.
     */
    Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] pictureData, Camera arg1) {
            // Counts only the png rows, which are the rows this fragment inserts.
            re_count = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM ImageList where typeofFile='png'", null);
            count = (int) re_count + changeImageCount;

            // The argument order must stay Context then byte[], because doInBackground casts
            // params[0] and params[1] in that order.
            new doBackGroundTask().execute(getActivity(), pictureData);
            // The preview stops after a picture is taken, so it is restarted here to allow the
            // next capture without reopening the camera.
            camera1.startPreview();

        // The progress dialog closes after a fixed 1200 ms, whether or not the background save has
        // finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pd.dismiss();
            }
        }, 1200);
    }
};

    public ImageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isCameraChange = false;
        isflash = false;

        // One dialog is shared by the camera-opening step and by every capture. Making it
        // non-cancelable blocks input until the timed dismiss runs.
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getResources().getString(R.string.image_save_text));

        pd.setCancelable(false);
        pd.setIndeterminate(true);

        // Resets the window pixel format before the camera surface is added.
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        myCameraPreview = view.findViewById(R.id.video);
        im_camera_change = view.findViewById(R.id.im_camera_change);
        im_flash = view.findViewById(R.id.im_flash);
        btn_capture = view.findViewById(R.id.btn_capture);

        // Opens the same private database that every query and insert below uses. The fragment
        // keeps it open for its whole lifetime.
        database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);

        //////get database table//////////
        DataBase dataBase = new DataBase();
        // The opened database is passed to DataBase.getDataBase before any table is queried.
        dataBase.getDataBase(database);

        utility = new Utility();
        email_id = utility.getEmail_Id();
        pkid = utility.getPk_Id();

        //getsub-cripction details
        long membershipsize = utility.getMembership_size();
        String getbytetype = utility.getByteType();
        double getsize = 0.0;
        if (getbytetype.equalsIgnoreCase("MB")) {
            membershipsize = membershipsize * 1000000;
        } else if (getbytetype.equalsIgnoreCase("GB")) {
            membershipsize = membershipsize * 1000000000;
        }
        // A quota of zero skips the size check completely, so no warning can appear.
        if (membershipsize != 0) {
            // Converts bytes to binary megabytes. For example, 2 GB becomes 2,000,000,000 /
            // 1,048,576 ≈ 1907.35.
            double member_Size = (double) membershipsize / (1024 * 1024);
            DecimalFormat dec_size = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            String formated_size = dec_size.format(member_Size);
            // Adds up the size column of the video, audio and image tables. These sizes are
            // treated as bytes, like the quota. An empty table adds nothing.
            Cursor c = database.rawQuery("Select * from " + "VideoList", null);
            if (c.moveToFirst()) {
                do {
                    int sizeIndex = c.getColumnIndex("size");
                    double check_videosize = c.getDouble(sizeIndex);
                    getsize += check_videosize;
                } while (c.moveToNext());
            }
            Cursor c1 = database.rawQuery("Select * from " + "AudioList", null);
            if (c1.moveToFirst()) {
                do {
                    int sizeIndex = c1.getColumnIndex("size");
                    double check_audisize = c1.getDouble(sizeIndex);
                    getsize += check_audisize;
                } while (c1.moveToNext());
            }
            Cursor c2 = database.rawQuery("Select * from " + "ImageList", null);
            if (c2.moveToFirst()) {
                do {
                    int sizeIndex = c2.getColumnIndex("size");
                    double check_imagesize = c2.getDouble(sizeIndex);
                    getsize += check_imagesize;
                } while (c2.moveToNext());
            }
            // The same conversion as the quota, so that both values are in MB.
            double getsizeinmb = getsize / (1024 * 1024);
            DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            String total_size = decimalFormat.format(getsizeinmb);
            // Parsing the two-decimal strings makes the comparison work at two decimals. Locale.US
            // keeps '.' as the separator that Double.parseDouble needs.
            getuser_UseSize = Double.parseDouble(total_size);
            getmember_Size = Double.parseDouble(formated_size);

            // The check is strictly greater, so usage equal to the quota shows no alert. Yes
            // replaces content_frame with the membership screen. No only closes the dialog, and
            // capturing stays available.
            if (getuser_UseSize > getmember_Size) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                dlgAlert.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
                dlgAlert.setCancelable(false);
                dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment fragment = new MenuProfileMembership();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                    }
                });
                dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dlgAlert.create().show();
            }
        }

        // The first increment, done before any capture. Together with the increment per capture,
        // it drives the count computed in the JPEG callback.
        changeImageCount++;

        isConnected = ConnectivityReceiver.isConnected();

        // The camera is opened before the preview view is built, because MyCameraSurfaceView
        // receives the Camera object. The 800 ms dialog covers the opening step.
        if (!previewing) {
            pd.show();
            camera1 = getCameraInstance();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pd.dismiss();
                }
            }, 800);

            // The same "Front camera" setting string is compared in getCameraInstance and in
            // doBackGroundTask. All three checks must agree for the preview facing, the opened
            // camera and the rotation to match.
            if (utility.getCameraFacing().equalsIgnoreCase("Front camera")) {
                surfaceView = new MyCameraSurfaceView(getActivity(), Camera.CameraInfo.CAMERA_FACING_FRONT, camera1);
            } else {
                surfaceView = new MyCameraSurfaceView(getActivity(), Camera.CameraInfo.CAMERA_FACING_BACK, camera1);
            }
            // Inserted at child index 0, so the FrameLayout draws the preview beneath its other
            // children, such as the buttons.
            myCameraPreview.addView(surfaceView, 0);
        }

        im_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // camera1 is null if no camera could be opened; there is no flash to switch then.
                if (camera1 == null) {
                    return;
                }
                // isflash and the icon track the last mode set here, not a mode read back from the
                // camera.
                if (isflash) {
                    im_flash.setImageResource(R.drawable.ic_flashoff);
                    isflash = false;
                    // TORCH is used instead of ON, so the light stays lit during preview, not just
                    // at capture.
                    Camera.Parameters parameters = camera1.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera1.setParameters(parameters);
                } else {
                    im_flash.setImageResource(R.drawable.ic_flashon);
                    isflash = true;

                    Camera.Parameters parameters = camera1.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                    camera1.setParameters(parameters);
                }
            }
        });

        // Read once and captured by the capture listener. A change to the setting takes effect
        // only when the view is created again.
        final boolean checkGps = utility.getGps();

        // With GPS on and no network, the user is told at once; the capture button checks again.
        if (checkGps) {
            gps = new GPSTracker(getActivity());
            boolean connection = gps.canGetLocation();
            if (connection && !isConnected) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                dlgAlert.setMessage(getResources().getString(R.string.error_no_connection));
                dlgAlert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                dlgAlert.setCancelable(false);
                dlgAlert.create().show();
            }
        }

        // Takes a picture only in two cases: GPS is off, or GPS can give a location and the
        // network is up. With GPS on, being offline shows an alert, and having no location opens
        // the settings prompt. Neither path captures.
        btn_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "checkGps :- " + checkGps);
                if (checkGps) {
                    gps = new GPSTracker(getActivity());
                    boolean connection = gps.canGetLocation();
                    if (connection) {
                        if (!isConnected) {
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                            dlgAlert.setMessage(getResources().getString(R.string.error_no_connection));
                            dlgAlert.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            dlgAlert.setCancelable(false);
                            dlgAlert.create().show();
                        } else {

                            try {

                                // The location is read and stored in fields before geocoding. The
                                // reply handler in doBackGroundTask later reads these same fields.
                                latitude = gps.getLatitude();
                                longitude = gps.getLongitude();


                                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                                // Asks for at most one address. An empty list makes get(0) throw,
                                // which the catch below handles, so no picture is taken.
                                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                                String city = addresses.get(0).getLocality();
                                String SubAdminArea = addresses.get(0).getSubAdminArea();
                                String FeatureName = addresses.get(0).getFeatureName();
                                String SubLocality = addresses.get(0).getSubLocality();
                                // Missing address parts are concatenated as the text "null". For
                                // example, a missing feature name gives "city,area,null,sub".
                                address = city + "," + SubAdminArea + "," + FeatureName + "," + SubLocality;
                                Log.e(TAG, "address :- " + address);

                                if (camera1 != null) {

                                    pd.show();

                                    changeImageCount++;

                                    // The three callbacks run later, in the order shutter, raw,
                                    // JPEG. Saving starts only in the JPEG callback.
                                    camera1.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        gps.showSettingsAlert();
                    }

                } else {

                        // Without GPS, every capture is stored with coordinates 0.0, 0.0. The
                        // address field is not changed on this path.
                        latitude = 0.0;
                        longitude = 0.0;

                        try {

                            if (camera1 != null) {

                                pd.show();

                                changeImageCount++;

                                camera1.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                }
            }
        });
    }

    /**
     * Opens the first camera whose facing matches the setting. If none matches it falls back to
     * Camera.open(), which picks the first back camera and may itself return null. Errors are
     * swallowed, so callers must handle null.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        if (utility.getCameraFacing().equalsIgnoreCase("Front camera")) {
            try {
                // Opens the lowest-numbered camera with the wanted facing. If Camera.open(camNo)
                // throws, for example because the camera is in use, the fallback is skipped and
                // null is returned.
                for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(camNo, camInfo);

                    if (camInfo.facing ==
                            Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        c = Camera.open(camNo);
                        break;
                    }
                }
                if (c == null) {
                    c = Camera.open();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            try {
                // Same search as above, but for a back-facing camera.
                for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(camNo, camInfo);

                    if (camInfo.facing ==
                            Camera.CameraInfo.CAMERA_FACING_BACK) {
                        c = Camera.open(camNo);
                        break;
                    }
                }
                if (c == null) {
                    c = Camera.open();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }


        return c; // returns null if camera is unavailable
    }

    /**
     * Setting camera1 to null makes the flash listener and the capture listener treat the camera
     * as absent after release.
     */
    private void releaseCamera() {
        if (camera1 != null) {
            camera1.release();        // release the camera for other applications
            camera1 = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onNetworkConnectionChanged(boolean Connected) {
        // Called after registration in onResume. doBackGroundTask reads this flag when it decides
        // between the offline and online inserts.
        isConnected = Connected;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the fragment with the application on every resume, so connectivity changes
        // reach onNetworkConnectionChanged.
        UrApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Receives the service reply for the AddCoordinate request. It reads the "data" string but
     * takes no further action.
     */
    private Handler gpsHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            Bundle data = message.getData();
            String res = data.getString("data");
        }
    };

    /**
     * Inner class, so it writes the fragment's fileName, SD_CARD_DIR, temppath, filepath and
     * outStream fields directly. It reads utility, database, isConnected, pkid and email_id from
     * the fragment.
     */
    public class doBackGroundTask extends AsyncTask<Object, Void, Void> {
        Context context;
        byte[] pictureData;
        String TAG = "doBackGroundTacsk";

        @Override
        protected Void doInBackground(Object... params) {
            context = (Context) params[0];
            pictureData = (byte[]) params[1];

            // One random UUID is both the row key and the base of the file name. The reply handler
            // later finds the row by this key.
            String setUIID = UUID.randomUUID().toString();
            fileName = setUIID + ".png";
            // mkdir returns false when the directory already exists. That result is ignored, and
            // the file is created inside it either way.
            SD_CARD_DIR = context.getFilesDir().getAbsolutePath() + "/.URMomentz";
            temppath = new File(SD_CARD_DIR);
            temppath.mkdir();
            filepath = new File(temppath, fileName);

            try {

                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                // Null data gives a length of 0, and decodeByteArray then returns null; the next
                // bitmap call throws and is caught, so no file and no database row are written.
                Bitmap cameraBitmap = BitmapFactory.decodeByteArray(pictureData, 0, (pictureData != null) ? pictureData.length : 0);

                // In portrait, the bitmap is turned 90 degrees, plus 180 more for the front
                // camera, which is 270 in total. A 1920x1080 picture becomes 1080x1920.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    Matrix mtx = new Matrix();
                    mtx.postRotate(90);

                    int cameraFace;
                    if (utility.getCameraFacing().equalsIgnoreCase("Front camera")) {
                        cameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    } else {
                        cameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;
                    }

                    if (cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        mtx.postRotate(180);
                    }

                    cameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight(), mtx, true);
                } else {
                    // In landscape, the picture is not rotated but stretched to the screen's pixel
                    // size. This can change its aspect ratio.
                    cameraBitmap = Bitmap.createScaledBitmap(cameraBitmap, screenWidth, screenHeight, true);
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 50 does not affect the output.
                cameraBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] byteArray = stream.toByteArray();

                // Closing in finally releases the file even if the write fails. The failure still
                // reaches the outer catch.
                outStream = new FileOutputStream(filepath);
                try {
                    outStream.write(byteArray);
                } finally {
                    outStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Returning here means a failed decode or write leaves no database row and makes
                // no backend call.
                return null;
            }

            Calendar c = Calendar.getInstance();
            // Millisecond format used for the date column in both inserts.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String date = sdf.format(c.getTime());

            // The inserts list no columns, so each value's position must match the ImageList
            // column order. The offline row stores 0 coordinates even after a GPS capture. It puts
            // 1 in the second column, where the online row puts 0.
            if(!isConnected) {

                database.execSQL("insert into ImageList values(?,1,?,?,'png',0,0,'https://s3.amazonaws.com/audio.video.recording',?,?,?,'address','false',?,'false','false','NO')",
                        new Object[]{setUIID, filepath.length(), fileName, date, String.valueOf(pkid), String.valueOf(email_id), String.valueOf(filepath)});
            } else {
                try {
                    // The online row takes its date from the saved file's modification time, in
                    // the same format. The JSON below uses the clock time in date.
                    String filedate = sdf.format(filepath.lastModified());
                    database.execSQL("insert into ImageList values(?,0,?,?,'png',?,?,'https://s3.amazonaws.com/audio.video.recording',?,?,?,'address','false',?,'true','false','NO')",
                            new Object[]{setUIID, filepath.length(), fileName, latitude, longitude, filedate, String.valueOf(pkid), String.valueOf(email_id), filepath.getAbsolutePath()});
                    Log.e(TAG, "latitude :- " + latitude + " , longitude :- " + longitude);
                    Log.e(TAG, "insert into ImageList values");

                    // Request body for AddRecording. The keys are sent exactly as spelled here.
                    JSONObject object = new JSONObject();
                    object.put("size", filepath.length());
                    object.put("fileName", fileName);
                    object.put("typeOfFile", "png");
                    object.put("lattitude", latitude);
                    object.put("longitude", longitude);
                    object.put("amazonURL", "https://d34z267fa3qcz8.cloudfront.net");
                    object.put("originalFileName", "");
                    object.put("createdDate", date);
                    object.put("pkid", pkid);
                    object.put("amazonFolderName", email_id);

                    // Bound to the main looper, because doInBackground runs on a worker thread
                    // without a Looper, where new Handler() would throw. Replies are therefore
                    // handled on the main thread.
                    Handler imagefileHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message message) {
                            try {

                                Bundle data = message.getData();
                                String res = data.getString("data");
                                String uiid = data.getString("ImageUIID");
                                // The row key and file path are read back from the reply bundle,
                                // not taken from this task's fields.
                                String uploadFilePath = data.getString("uploadFilePath");

                                File setuploadFilePath = new File(uploadFilePath);

                                JSONObject object = new JSONObject(res);
                                String recordingID = object.getString("recordingID");
                                // A recordingID that is not numeric throws and is caught below.
                                // The row then keeps its first values, and no coordinates or
                                // upload follow.
                                int ID = Integer.parseInt(recordingID);
                                String FileName = object.getString("fileName");


                                Log.e("", "__________________________________________________________________________");
                                Log.e(TAG, "UIID :- " + uiid + " uploadFilePath " + setuploadFilePath.getName() + " FileName :-" + FileName);

                                // Updates the row to the backend file name and recording id. It
                                // sets the column that was 'true' at insert to 'true', sets
                                // filepath to 'No' and refreshes the size.
                                database.execSQL("UPDATE ImageList SET filename=?, recordingId=?, checkfile='true', filepath='No',size=? WHERE UIID=?",
                                        new Object[]{FileName, ID, setuploadFilePath.length(), String.valueOf(uiid)});
                                JSONObject coordinate = new JSONObject();
                                coordinate.put("RecordingId", "" + recordingID);
                                // Uses the latitude, longitude and address fields as they are when
                                // the reply arrives. An earlier GPS capture may have set them.
                                coordinate.put("Latitude", "" + latitude);
                                coordinate.put("Longitude", "" + longitude);
                                coordinate.put("Address", address);

                                // getActivity() is null if the fragment is detached by the time
                                // the reply arrives. The exception is caught, and because the row
                                // update has already run, only the coordinate request and the
                                // upload are skipped.
                                Intent dataIntent = new Intent(getActivity(), BackEndApiDataLoader.class);
                                Messenger dataMessenger = new Messenger(gpsHandler);
                                dataIntent.putExtra("MESSENGER", dataMessenger);
                                dataIntent.putExtra("type", BackEndApiDataLoader.DataType.AddCoordinate.ordinal());
                                dataIntent.putExtra("jsonObject", coordinate.toString());
                                getActivity().startService(dataIntent);

                                // The upload starts only after the row update and the coordinate
                                // request have been issued, and it uses the file name the backend
                                // returned.
                                new ImageUploadTask(context, email_id,setuploadFilePath, FileName).execute();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    };
                    // The Messenger lets the service post its reply back to imagefileHandler.
                    // ImageUIID and uploadFilePath travel with the request.
                    Intent dataIntent = new Intent(context, BackEndApiDataLoader.class);
                    Messenger dataMessenger = new Messenger(imagefileHandler);
                    dataIntent.putExtra("MESSENGER", dataMessenger);
                    dataIntent.putExtra("type", BackEndApiDataLoader.DataType.AddRecording.ordinal());
                    dataIntent.putExtra("jsonObject", object.toString());
                    dataIntent.putExtra("ImageUIID", setUIID);
                    dataIntent.putExtra("uploadFilePath", filepath.getPath());
                    context.startService(dataIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
