/*
 * Shows the images stored in the local SQLite table ImageList, grouped by month. A horizontal
 * strip lists month names, a two-column grid below it shows the images of one month, and a label
 * holds the year being browsed. loadData fills the strip with the months of the newest year,
 * passes all years to the parent fragment's year menu and puts the newest year in the label.
 * setSortByYear rebuilds the strip for another year but leaves the label alone, and setMonthList
 * fills the grid for one month of whatever year the label holds. The upload button adds up stored
 * sizes across the video, audio and image tables and checks the total against the membership quota
 * before it opens a multi-file picker.
 */
package app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.activity.SelectMultiFileActivity;
import app.velsavo.urmomentz.adapter.SortMonthAdapter;
import app.velsavo.urmomentz.adapter.VideoListAdapter;
import app.velsavo.urmomentz.fragment.FragmentByTypeMemories.BySortMemoriesByMonthFragment;
import app.velsavo.urmomentz.fragment.MenuProfileMembership;
import app.velsavo.urmomentz.utility.PlayListSetMonth;
import app.velsavo.urmomentz.utility.PlayListUtility;
import app.velsavo.urmomentz.utility.Utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SortMonthImageList extends Fragment {
    /**
     * recyclerView is the two-column image grid and mRecyclerView is the horizontal month strip.
     */
    RecyclerView recyclerView,mRecyclerView;
    VideoListAdapter rcAdapter;
    FloatingActionButton fab_image_uploading;
    RecyclerView.LayoutManager mLayoutManager;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Passed to startActivityForResult so the picker's result can be told apart from other
     * launches.
     */
    private final static int GALLERY_IMAGE_REQUEST_CODE = 100;
    Utility utility;
    String email_id;
    TextView no_data, text_year;
    /**
     * Reassigned on every onViewCreated, so it points at the most recently created view; it stays
     * null until the first one.
     */
    public static SortMonthImageList imageList;
    /**
     * Backs rcAdapter by reference, so clearing or refilling this list and then notifying the
     * adapter is what changes the grid.
     */
    ArrayList<PlayListUtility> videoList = new ArrayList<>();
    String TAG = "SortMonthImageList";
    /**
     * Distinct years with images, newest first; entry 0 is the year loadData writes into the
     * label.
     */
    ArrayList<String> list_year = new ArrayList<>();
    /**
     * Opened in loadData and setMonthList; setSortByYear and the upload click read it without
     * opening it, so loadData (run in onViewCreated) must come first.
     */
    SQLiteDatabase database;
    /**
     * Quota and used space in megabytes, each rounded to two decimals before they are compared.
     */
    double getmember_Size;
    double getuser_UseSize;

    /**
     * Returns null if no view of this fragment has been created yet.
     */
    public static SortMonthImageList getInstance() {
        return imageList;
    }

    /**
     * A refresh is just a full reload: the grid is emptied and the month strip and year data are
     * queried again.
     */
    public void SortMonthImageRefreshList() {
        loadData();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sort_by_month_fragment_list_imagevideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published here so other screens can call loadData, setSortByYear or setMonthList on the
        // live view.
        imageList = this;

        no_data = view.findViewById(R.id.no_data);
        recyclerView = view.findViewById(R.id.recycler_view);
        text_year = view.findViewById(R.id.text_year);
        mRecyclerView = view.findViewById(R.id.horizontal_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        fab_image_uploading = view.findViewById(R.id.fab_video_uploading);

        utility = new Utility();
        email_id = utility.getEmail_Id();
        recyclerView.setHasFixedSize(true);
        // Two columns laid out vertically in a staggered grid, so images of different heights pack
        // without gaps.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager( staggeredGridLayoutManager);
        // Starts empty; rows appear only after setMonthList fills videoList.
        rcAdapter = new VideoListAdapter(getActivity(), videoList,"Image");
        recyclerView.setAdapter(rcAdapter);
        loadData();
        fab_image_uploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The membership size arrives as a number plus a unit and is scaled to bytes in
                // decimal steps; an unrecognised unit leaves it unscaled.
                int membershipSize = utility.getMembership_size();
                double getsize=0;
                String type = utility.getByteType();
                if (type.equalsIgnoreCase("MB")) {
                    membershipSize = membershipSize * 1000000;
                } else if (type.equalsIgnoreCase("GB")) {
                    membershipSize = membershipSize * 1000000000;
                }
                // With a quota of zero a tap does nothing: no dialog and no picker.
                if (membershipSize != 0) {
                    // Bytes become megabytes in binary steps, e.g. 5 MB becomes 5,000,000 bytes,
                    // and 5,000,000 / 1024 / 1024 gives 4.77 after formatting.
                    double memberMb = membershipSize / 1024.0 / 1024.0;
                    DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    String member_Size = dec.format(memberMb);
                    // Adds the size column of every row in VideoList, AudioList and ImageList; it
                    // is treated as bytes, and an empty table adds nothing.
                    Cursor c = database.rawQuery("Select * from VideoList", null);
                    if (c.moveToFirst()) {
                        do {

                            int sizeIndex = c.getColumnIndex("size");
                            double size = c.getDouble(sizeIndex);
                            getsize += size;
                        } while (c.moveToNext());
                    }
                    c.close();
                    Cursor c1 = database.rawQuery("Select * from AudioList", null);
                    if (c1.moveToFirst()) {
                        do {
                            int sizeIndex = c1.getColumnIndex("size");
                            double size = c1.getDouble(sizeIndex);
                            getsize += size;
                        } while (c1.moveToNext());
                    }
                    c1.close();
                    Cursor c2 = database.rawQuery("Select * from ImageList", null);
                    if (c2.moveToFirst()) {
                        do {
                            int sizeIndex = c2.getColumnIndex("size");
                            double size = c2.getDouble(sizeIndex);
                            getsize += size;
                        } while (c2.moveToNext());
                    }
                    c2.close();

                    double usedMb = getsize / 1024.0 / 1024.0;
                    // Locale.US forces a dot as the decimal separator, so parseDouble can read the
                    // formatted text back whatever the device locale.
                    DecimalFormat dec1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    String totalsize = dec1.format(usedMb);
                    getuser_UseSize = Double.parseDouble(totalsize);
                    getmember_Size = Double.parseDouble(member_Size);
                    // The comparison is strict, so usage exactly equal to the quota still opens
                    // the picker.
                    if (getuser_UseSize > getmember_Size) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                        builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
                        // Not cancelable, so the dialog closes only through Yes or No.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes replaces the main content frame with the membership screen.
                                Fragment fragment = new MenuProfileMembership();
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, fragment)
                                        .commit();
                            }
                        });
                        // No only closes the dialog; nothing else changes.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        final Intent intent = new Intent(getActivity(), SelectMultiFileActivity.class);
                        // The "Image" extra tells the picker which kind of file to offer.
                        intent.putExtra("type","Image");
                        startActivityForResult(intent, GALLERY_IMAGE_REQUEST_CODE);

                    }

                }

            }
        });

    }

    /**
     * The label is also the year that setMonthList uses in its query, so changing it changes which
     * images a month tap loads.
     */
    public void setYearText(String year) {
        text_year.setText(year);
    }

    public void loadData() {
        try {
            // The grid is emptied before the months are rebuilt, so no images show until a month
            // is picked.
            videoList.clear();
            rcAdapter.notifyDataSetChanged();
            final ArrayList<PlayListSetMonth> addMonth = new ArrayList<>();
            database = getActivity().openOrCreateDatabase("database", Activity.MODE_PRIVATE, null);
            // Only months from the newest year with images are listed on first load; other years
            // are shown through setSortByYear.
            Cursor c = database.rawQuery("select distinct strftime('%m',createdDate) as Month from ImageList where strftime('%Y',createdDate) = (select max(strftime('%Y',createdDate)) from ImageList)", null);
            if (c.moveToFirst()) {
                do {

                    int monthIndex = c.getColumnIndex("Month");
                    String getMonth = c.getString(monthIndex);
                    // strftime gives two-digit text, e.g. "03" parses to 3.
                    int Month = Integer.parseInt(getMonth);
                    PlayListSetMonth playListSetMonth = new PlayListSetMonth();
                    Calendar calendar = Calendar.getInstance();
                    // No locale is given, so month names follow the device's default locale.
                    SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                    // The day is set to the 1st first, so a short month can't roll into the next.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // Calendar months count from zero, so month 3 becomes index 2, which formats
                    // as "March" in an English locale.
                    calendar.set(Calendar.MONTH, Month - 1);
                    String month_name = month_date.format(calendar.getTime());
                    playListSetMonth.setMonthNumber(Month);
                    playListSetMonth.setMonthName(month_name);
                    addMonth.add(playListSetMonth);

                } while (c.moveToNext());
            }
            c.close();
            list_year.clear();
            // Years come back newest first, e.g. images from 2021 and 2023 give ["2023", "2021"],
            // and the label becomes 2023.
            Cursor c1 = database.rawQuery("select distinct strftime('%Y',createdDate) as Year from ImageList ORDER BY Year DESC", null);
            if (c1.moveToFirst()) {
                do {

                    int yearIndex = c1.getColumnIndex("Year");
                    int Year = c1.getInt(yearIndex);
                    list_year.add( Year + "");

                } while (c1.moveToNext());
            }
            c1.close();
            // With no images there are no years, so the parent's menu and the label are left
            // unchanged.
            if(list_year.size()!=0) {
                BySortMemoriesByMonthFragment.getInstance().setSortByYearMenu(list_year);
                setYearText(list_year.get(0));
            }
            // The adapter swap and visibility changes are posted to the UI thread; the queries
            // above have already finished.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If there are no images, the grid is hidden and the empty message shown.
                    if (addMonth.size() != 0) {
                        try {
                            // A new adapter is built from the month list, replacing whatever the
                            // strip showed before.
                            SortMonthAdapter sortMonthAdapter = new SortMonthAdapter(getActivity(), addMonth,"Image");
                            mRecyclerView.setAdapter(sortMonthAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                }
            });


        } catch (Exception e) {
            // Any failure, such as a detached activity, is printed and swallowed, so lists already
            // cleared stay empty.
            e.printStackTrace();
        }
    }

    /**
     * Month is expected as 1 to 12; the query matches the month in the year shown in the label.
     */
    public void setMonthList(final int Month) {
        try {
            // Clearing before the query means a month with no images leaves the grid empty.
            videoList.clear();
            database = getActivity().openOrCreateDatabase("database", Activity.MODE_PRIVATE, null);

            // strftime('%m') yields a two-digit month, so single-digit months need a leading zero
            String query;
            if (Month < 10) {
                // The month is padded to two characters, e.g. 3 gives '03' while 12 stays '12', so
                // it matches the strftime text.
                query = "select strftime('%m',createdDate) as Month, * from ImageList where Month='0" + Month + "' and strftime('%Y',createdDate) = ? Order by createdDate desc;";
            } else {
                query = "select strftime('%m',createdDate) as Month, * from ImageList where Month='" + Month + "' and strftime('%Y',createdDate) = ? Order by createdDate desc;";
            }
            // The year comes from the label text and is bound as a parameter; it must match
            // strftime's four-digit year or no row matches.
            Cursor c = database.rawQuery(query, new String[]{text_year.getText().toString()});
            if (c.moveToFirst()) {
                do {
                    int filenameIndex = c.getColumnIndex("filename");
                    String File_name = c.getString(filenameIndex);
                    int createdDateIndex = c.getColumnIndex("createdDate");
                    // The T separator of an ISO-style timestamp is replaced by a space before the
                    // date is shown.
                    String createdDate = c.getString(createdDateIndex).replace("T", " ");
                    int recordingIdIndex = c.getColumnIndex("recordingId");
                    int recordingId = c.getInt(recordingIdIndex);
                    int sizeIndex = c.getColumnIndex("size");
                    double size = c.getDouble(sizeIndex);
                    int checkfileIndex = c.getColumnIndex("checkfile");
                    // The flag is stored as text; parseBoolean gives true only for "true" in any
                    // case, and any other text or null gives false.
                    boolean checkfile = Boolean.parseBoolean(c.getString(checkfileIndex));
                    int isDownloadIndex = c.getColumnIndex("isDownload");
                    boolean isDownload = Boolean.parseBoolean(c.getString(isDownloadIndex));
                    int pathDownloadIndex = c.getColumnIndex("pathDownload");
                    String pathDownload = c.getString(pathDownloadIndex);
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
                    playListUtility.setFilepath(filepath);


                    videoList.add(playListUtility);

                } while (c.moveToNext());
            }
            c.close();
            // Logs how many images matched the month.
            Log.e(TAG, "" + videoList.size());
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Unlike loadData, this path can also make the grid visible again after an
                    // empty month hid it.
                    if (videoList.size() != 0) {
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);

                            // prevSize is read after the list is filled, so the range call below
                            // covers zero items and the full refresh comes from
                            // notifyDataSetChanged.
                            int prevSize = videoList.size();

                            rcAdapter.notifyDataSetChanged();

                            rcAdapter.notifyItemRangeInserted(prevSize, videoList.size() - prevSize);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);

                    }

                }
            });


        } catch (Exception e) {
            // Errors are printed and swallowed; videoList may then hold only the rows read before
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * Relies on database from an earlier loadData. The year is bound as a parameter, and neither
     * the label nor the grid is touched, so the label has to be updated separately for month taps
     * to query this year.
     */
    public void setSortByYear(String year) {
        final ArrayList<PlayListSetMonth> addMonth = new ArrayList<>();
        // No ORDER BY is given, so months appear in whatever order SQLite returns them.
        Cursor c = database.rawQuery("select distinct strftime('%m',createdDate) as Month from ImageList where strftime('%Y',createdDate) = ?", new String[]{year});
        if (c.moveToFirst()) {
            do {

                int monthIndex = c.getColumnIndex("Month");
                String getMonth = c.getString(monthIndex);
                int Month = Integer.parseInt(getMonth);

                PlayListSetMonth playListSetMonth = new PlayListSetMonth();
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, Month - 1);
                String month_name = month_date.format(calendar.getTime());
                playListSetMonth.setMonthNumber(Month);
                playListSetMonth.setMonthName(month_name);
                addMonth.add(playListSetMonth);

            } while (c.moveToNext());
        }
        c.close();

        // If the year has no months, the strip keeps the adapter it had before.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (addMonth.size() != 0) {
                        SortMonthAdapter sortMonthAdapter = new SortMonthAdapter(getActivity(), addMonth,"Image");
                        mRecyclerView.setAdapter(sortMonthAdapter);
                        sortMonthAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }




    @Override
    public void onResume() {
        // The view must be focusable in touch mode and hold focus, or its key listener receives no
        // key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {

                // Consume the back key release so it does not leave this screen
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                    return true;
                }
                // Every other key, and the back key's press, returns false so it is handled
                // elsewhere.
                return false;
            }
        } );

        // The superclass call comes after the key listener has been set.
        super.onResume();
    }

}
