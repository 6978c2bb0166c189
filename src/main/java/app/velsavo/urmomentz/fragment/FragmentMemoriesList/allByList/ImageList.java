/*
 * Shows the image rows of the app's local SQLite "database" as a staggered grid, and lets the user
 * pick more images while stored memories fit within the membership size. onViewCreated builds the
 * grid, fills it through loadTheData and wires the add button. loadTheData refills the one List
 * the adapter holds, then switches between the grid and the empty-state text. The add button sums
 * the sizes in the VideoList, AudioList and ImageList tables against the membership size from
 * Utility, then either offers the membership screen or starts the multi-file picker.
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

/**
 * Grid of stored image entries from the local "ImageList" table, the counterpart of VideoList,
 * with the same membership space check before picking new images.
 */
public class ImageList extends Fragment {
    ArrayList<PlayListUtility> List = new ArrayList<PlayListUtility>();
    SQLiteDatabase database;
    VideoListAdapter rcAdapter;
    Utility utility;
    RecyclerView recyclerView;
    TextView no_data;
    StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * Set in onViewCreated to the fragment whose view was created last; getInstance returns null
     * before any view exists.
     */
    public static ImageList imageList;

    FloatingActionButton fab_image_uploading;
    private static final int GALLERY_IMAGE_REQUEST_CODE = 100;
    double getuser_UseSize, getmember_Size;

    public static ImageList getInstance() {
        return imageList;
    }

    /**
     * Re-reads the ImageList table into the grid for callers holding the instance.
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
        imageList = this;
        no_data = view.findViewById(R.id.no_data);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Tablets get three columns and other devices two.
        if (UrApplication.getIsTablet()) {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        utility = new Utility();

        // The adapter holds this same List object, so loadTheData must clear and refill it in
        // place. Assigning a new list would leave the adapter showing the old one.
        rcAdapter = new VideoListAdapter(getActivity(), List, "Image");
        recyclerView.setAdapter(rcAdapter);

        // Runs before the button is wired, so database is already opened when a click queries it.
        loadTheData();

        fab_image_uploading = view.findViewById(R.id.fab_video_uploading);
        fab_image_uploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the plan size to bytes with decimal units, so 100 MB gives 100,000,000
                // and 2 GB gives 2,000,000,000. Any other byteType leaves the number as it is.
                long membershipSize = utility.getMembership_size();
                String type = utility.getByteType();
                if (type.equalsIgnoreCase("MB")) {
                    membershipSize = (membershipSize * 1000000);
                } else if (type.equalsIgnoreCase("GB")) {
                    membershipSize = (membershipSize * 1000000000);
                }
                // A zero size makes the click do nothing: no dialog and no picker.
                if (membershipSize != 0) {
                    // Locale.US keeps a point as the decimal separator, which Double.parseDouble
                    // needs. Bytes are divided by 1024 twice, so 100,000,000 becomes "95.37".
                    String member_Size = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(membershipSize / 1024.0 / 1024.0);

                    // Sum the stored sizes of all uploaded videos, audios and images
                    Cursor c = database.rawQuery("SELECT total(size) FROM (SELECT size FROM VideoList UNION ALL SELECT size FROM AudioList UNION ALL SELECT size FROM ImageList)", null);
                    // total() yields 0.0 rather than NULL over empty tables, so the cursor always
                    // has one row to read.
                    c.moveToFirst();
                    String totalsize = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(c.getDouble(0) / 1024.0 / 1024.0);
                    c.close();

                    getuser_UseSize = Double.parseDouble(totalsize);
                    getmember_Size = Double.parseDouble(member_Size);

                    // Both sides are compared after rounding to two decimals. For a 100 MB plan,
                    // 104,857,600 stored bytes gives 100.00 against 95.37 and opens the dialog.
                    // Equal values go on to the picker.
                    if (getuser_UseSize > getmember_Size) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                        builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Fragment fragment = new MenuProfileMembership();
                                FragmentManager fragmentManager = getFragmentManager();
                                // Replaces the screen in content_frame without adding to the back
                                // stack.
                                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                            }
                        });
                        // "No" only dismisses the dialog and starts nothing.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    } else {
                        Intent intent = new Intent(getActivity(), SelectMultiFileActivity.class);
                        intent.putExtra("type", "Image");
                        // Request code 100 tags the picker's result for this fragment.
                        startActivityForResult(intent, GALLERY_IMAGE_REQUEST_CODE);
                    }
                }
            }
        });
    }

    /**
     * Refills List from the ImageList table, newest first. Exceptions are printed and leave a
     * partly filled list.
     */
    public void loadTheData() {
        try {
            // Clearing first keeps a reload from appending duplicates of rows already shown.
            List.clear();
            // Opened once and kept for later loads and for the button's size query.
            if (database == null) {
                database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
            }

            // Sorted by the createdDate text, descending.
            Cursor c = database.rawQuery("Select * from ImageList Order by createdDate desc ", null);
            if (c.moveToFirst()) {
                do {
                    PlayListUtility playListUtility = new PlayListUtility();
                    // Turns the "T" between date and time into a space for display.
                    playListUtility.setFiledate(c.getString(c.getColumnIndex("createdDate")).replace("T", " "));
                    playListUtility.setFilename(c.getString(c.getColumnIndex("filename")));
                    // Flags are read as text; Boolean.parseBoolean is true only for "true" in any
                    // case, and false for anything else, null included.
                    playListUtility.setcheckfile(Boolean.parseBoolean(c.getString(c.getColumnIndex("checkfile"))));
                    playListUtility.setrecordingId(c.getInt(c.getColumnIndex("recordingId")));
                    playListUtility.setisdownload(Boolean.parseBoolean(c.getString(c.getColumnIndex("isDownload"))));
                    playListUtility.setpathdownload(c.getString(c.getColumnIndex("pathDownload")));
                    playListUtility.setsize(c.getDouble(c.getColumnIndex("size")));
                    playListUtility.setUploadStates(Boolean.parseBoolean(c.getString(c.getColumnIndex("uploadStates"))));
                    playListUtility.setFilepath(c.getString(c.getColumnIndex("filepath")));
                    List.add(playListUtility);
                } while (c.moveToNext());
            }
            c.close();

            // When already on the main thread, runOnUiThread runs the block at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty table hides the grid and shows no_data; the adapter is only
                    // notified when there are rows.
                    if (List.size() != 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                        rcAdapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            // Errors are only printed, for example when getActivity() returns null after the
            // fragment has been detached.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The view must take focus to receive key events at all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Only the back key's ACTION_UP is consumed; its ACTION_DOWN and all other keys pass on.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Swallow the back key
                return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        super.onResume();
    }
}
