/*
 * Shows the video memories stored in the local SQLite table VideoList as a staggered grid, newest
 * first, and lets the user add more within the storage plan. onViewCreated registers the instance
 * statically and picks three columns on tablets and two otherwise. It then binds VideoListAdapter
 * to the shared List and fills it through loadTheData, which also opens the database that the
 * upload button reads. The upload button sums the size column of the video, audio and image
 * tables. It offers the membership screen when that total exceeds the plan limit and otherwise
 * starts the multi-file picker for video.
 */
package app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.UrApplication;
import app.velsavo.urmomentz.activity.SelectMultiFileActivity;
import app.velsavo.urmomentz.adapter.VideoListAdapter;
import app.velsavo.urmomentz.fragment.MenuProfileMembership;
import app.velsavo.urmomentz.utility.PlayListUtility;
import app.velsavo.urmomentz.utility.Utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class VideoList extends Fragment {
    /**
     * Shared by reference with rcAdapter. loadTheData clears and refills it in place.
     */
    ArrayList<PlayListUtility> List = new ArrayList<PlayListUtility>();
    /**
     * Opened lazily by loadTheData and reused by the upload button's size queries.
     */
    SQLiteDatabase database;
    VideoListAdapter rcAdapter;
    Utility utility;
    RecyclerView recyclerView;
    TextView no_data;
    StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * Last instance whose view was created. getInstance returns it, or null before any view has
     * been created.
     */
    public static VideoList videoList;

    FloatingActionButton fab_video_uploading;
    String email_id;
    /**
     * Same value as the audio screen's request code; the picker learns the media type separately
     * through the type extra.
     */
    private static final int GALLERY_VIDEO_REQUEST_CODE = 400;
    /**
     * Used and allowed storage in mebibytes, each rounded to two decimals, from the last upload
     * check.
     */
    double getuser_UseSize, getmember_Size;

    public static VideoList getInstance() {
        return videoList;
    }

    public VideoList() {
        // Required empty public constructor
    }

    /**
     * Reloads the grid. loadTheData clears List first, so repeated calls do not duplicate rows.
     */
    public void refreshList() {
        loadTheData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoList = this;
        no_data = view.findViewById(R.id.no_data);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Three columns on tablets and two on phones, laid out vertically.
        if (UrApplication.getIsTablet()) {

            staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        utility = new Utility();
        email_id = utility.getEmail_Id();

        // The adapter gets the same List instance together with the type string "Video".
        rcAdapter = new VideoListAdapter(getActivity(), List, "Video");

        recyclerView.setAdapter(rcAdapter);


        // Runs after the adapter is set, so the notify calls in loadTheData reach a bound adapter.
        loadTheData();

        fab_video_uploading = view.findViewById(R.id.fab_video_uploading);

        fab_video_uploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double getsize = 0;

                // Plan limit in the units named by getByteType, scaled to bytes with decimal
                // factors; any other unit leaves it unscaled. Example: 2 with GB gives
                // 2,000,000,000 bytes, which becomes 1907.35 after the divisions below.
                long membershipSize = utility.getMembership_size();


                String type = utility.getByteType();

                if (type.equalsIgnoreCase("MB")) {
                    membershipSize = (membershipSize * 1000000);
                } else if (type.equalsIgnoreCase("GB")) {
                    // membershipSize is a long, so the product is computed in long arithmetic.
                    membershipSize = (membershipSize * 1000000000);
                }
                // A zero limit ends the handler with no dialog and no picker.
                if (membershipSize != 0) {

                    double memberMb = membershipSize / 1024.0 / 1024.0;

                    DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));


                    String member_Size = dec.format(memberMb);

                    // Sum the stored sizes of all uploaded videos, audios and images
                    Cursor c = database.rawQuery("Select * from VideoList", null);
                    // Empty tables leave the total unchanged because moveToFirst returns false.
                    if (c.moveToFirst()) {
                        do {
                            int sizeIndex = c.getColumnIndex("size");
                            double size = c.getDouble(sizeIndex);

                            getsize = getsize + size;

                        } while (c.moveToNext());
                    }
                    c.close();

                    // Audio and image sizes join the same total, so the limit covers all media
                    // together.
                    c = database.rawQuery("Select * from AudioList", null);
                    if (c.moveToFirst()) {
                        do {
                            int sizeIndex = c.getColumnIndex("size");
                            double size = c.getDouble(sizeIndex);


                            getsize = getsize + size;
                        } while (c.moveToNext());
                    }
                    c.close();

                    c = database.rawQuery("Select * from ImageList", null);
                    if (c.moveToFirst()) {
                        do {
                            int sizeIndex = c.getColumnIndex("size");
                            double size = c.getDouble(sizeIndex);

                            getsize = getsize + size;


                        } while (c.moveToNext());
                    }
                    c.close();

                    // Same mebibyte unit as memberMb, so the two values are comparable.
                    double usedMb = getsize / 1024.0 / 1024.0;

                    DecimalFormat dec1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));


                    String totalsize = dec1.format(usedMb);

                    // Both sides are rounded to two decimals before comparing, formatted with US
                    // symbols so that parseDouble reads them whatever the default locale.
                    getuser_UseSize = Double.parseDouble(totalsize);

                    getmember_Size = Double.parseDouble(member_Size);


                    // The test is strictly greater, so usage equal to the limit still opens the
                    // picker.
                    if (getuser_UseSize > getmember_Size) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                        builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
                        // Not cancelable. Yes opens the membership screen in content_frame, and No
                        // only closes the dialog.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        Fragment fragment = new MenuProfileMembership();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

                                    }
                                });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.create().show();
                    } else {
                        // Under the limit, the picker is asked for video and reports back under
                        // GALLERY_VIDEO_REQUEST_CODE.
                        Intent intent = new Intent(getActivity(), SelectMultiFileActivity.class);
                        intent.putExtra("type", "Video");
                        startActivityForResult(intent, GALLERY_VIDEO_REQUEST_CODE);
                    }
                }
            }
        });


    }

    /**
     * Rebuilds List from VideoList ordered by createdDate descending, then updates visibility on
     * the UI thread. Besides the name, date, id, size, flags and paths, it also reads the
     * thumbnail name, thumbnail path and upload flag. Exceptions, including the one from a null
     * activity after detaching, are printed and otherwise ignored.
     */
    public void loadTheData() {
        try {

            List.clear();
            if (database == null) {
                database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
            }

            Cursor c = database.rawQuery("Select * from VideoList Order by createdDate desc ", null);

            if (c.moveToFirst()) {
                do {
                    int i = c.getColumnIndex("filename");
                    String File_name = c.getString(i);

                    i = c.getColumnIndex("createdDate");
                    String createdDate = c.getString(i);

                    // Every T becomes a space, so the timestamp reads with a space between its
                    // date and time parts.
                    createdDate = createdDate.replace("T", " ");


                    int i2 = c.getColumnIndex("recordingId");
                    int recordingId = c.getInt(i2);

                    i2 = c.getColumnIndex("size");
                    double size = c.getDouble(i2);

                    i2 = c.getColumnIndex("checkfile");
                    // Flags are stored as text. parseBoolean yields true only for "true" in any
                    // letter case, and false for null or anything else.
                    boolean checkfile = Boolean.parseBoolean(c.getString(i2));

                    i2 = c.getColumnIndex("isDownload");
                    boolean isDownload = Boolean.parseBoolean(c.getString(i2));

                    i2 = c.getColumnIndex("pathDownload");
                    String pathDownload = c.getString(i2);

                    i2 = c.getColumnIndex("thumbnailImageName");
                    String thumbnailImageName = c.getString(i2);

                    i2 = c.getColumnIndex("thumbnailImageNamePath");
                    String thumbnailImageNamePath = c.getString(i2);

                    i2 = c.getColumnIndex("uploadStates");
                    // uploadStates follows the same text-to-boolean rule.
                    boolean uploadStates = Boolean.parseBoolean(c.getString(i2));

                    int filepathIndex = c.getColumnIndex("filepath");
                    String filepath = c.getString(filepathIndex);

                    PlayListUtility playListUtility = new PlayListUtility();
                    playListUtility.setFiledate(createdDate);
                    playListUtility.setFilename(File_name);
                    playListUtility.setcheckfile(checkfile);
                    playListUtility.setrecordingId(recordingId);
                    playListUtility.setisdownload(isDownload);
                    playListUtility.setpathdownload(pathDownload);
                    playListUtility.setsize(size);
                    playListUtility.setThumbnailImageName(thumbnailImageName);
                    playListUtility.setThumbnailImageNamePath(thumbnailImageNamePath);
                    playListUtility.setUploadStates(uploadStates);
                    playListUtility.setFilepath(filepath);

                    List.add(playListUtility);


                } while (c.moveToNext());

            }
            c.close();


            // Posted to the UI thread. When this already runs on it, the runnable executes
            // immediately.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty result hides the grid and shows no_data instead.
                    if (List.size() != 0) {
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                            int prevSize = List.size();
                            rcAdapter.notifyDataSetChanged();
                            rcAdapter.notifyItemRangeInserted(prevSize, List.size() - prevSize);
                        } catch (Exception e) {
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // The root view is made focusable and focused so the key listener receives events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Replaced on each resume. Only the release of the back key is consumed; every other event
        // returns false and passes on.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Swallow the back key
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                    return true;
                }

                return false;
            }
        });
        super.onResume();
    }
}
