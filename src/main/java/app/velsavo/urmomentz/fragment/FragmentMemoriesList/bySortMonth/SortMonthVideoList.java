/*
 * Shows the user's videos from the local SQLite table VideoList, grouped by year and month, as a
 * horizontal strip of month names above a staggered grid of videos. loadTheData reads the distinct
 * years and the months of the newest year, sets the year label and passes the years to the parent
 * fragment's menu. setSortByYear rebuilds the month strip for another year, and setMonthList fills
 * the grid for one month of the year shown in the label. The static instance lets other classes
 * reach these methods. A floating button sums the stored sizes of videos, audio and images and
 * compares them with the membership quota before it opens the multi-file picker.
 */
package app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth;

import android.app.Activity;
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
import app.velsavo.urmomentz.UrApplication;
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

public class SortMonthVideoList extends Fragment {

    /**
     * Request code sent with the picker launch, so that its result can be told apart from other
     * activity results.
     */
    private static final int GALLERY_VIDEO_REQUEST_CODE = 400;
    /**
     * Set to the newest instance in onViewCreated. It is null until a view has been created.
     */
    public static SortMonthVideoList videoList;
    RecyclerView recyclerView;
    VideoListAdapter rcAdapter;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    SQLiteDatabase database;
    FloatingActionButton fab_video_uploading;
    String email_id;
    Utility utility;
    /**
     * The same list object is given to rcAdapter, so setMonthList only has to clear it, refill it
     * and notify the adapter instead of building a new one.
     */
    ArrayList<PlayListUtility> List = new ArrayList<>();
    /**
     * Years as strings, newest first, as read by loadTheData.
     */
    ArrayList<String> list_year = new ArrayList<>();
    TextView no_data, text_year;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Used space and quota, both in units of 1024*1024 bytes and rounded to two decimals. They are
     * set again on each button click.
     */
    double getuser_UseSize, getmember_Size;

    /**
     * Returns the instance from the last onViewCreated call, so callers get null before any view
     * exists.
     */
    public static SortMonthVideoList getInstance() {
        return videoList;
    }

    /**
     * Public entry point that lets other classes reload the year menu and the month strip.
     */
    public void SortMonthVideoRefreshList() {
        loadTheData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sort_by_month_fragment_list_imagevideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoList = this;

        no_data = view.findViewById(R.id.no_data);
        recyclerView = view.findViewById(R.id.recycler_view);
        text_year = view.findViewById(R.id.text_year);

        // staggeredGridLayoutManager is still null at this point. The real manager is built below
        // and set again once the column count is known.
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Tablets get three columns and phones get two.
        if(UrApplication.getIsTablet())
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        else
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        utility = new Utility();
        email_id = Utility.getEmail_Id();

        rcAdapter = new VideoListAdapter(getActivity(), List,"Video");
        recyclerView.setAdapter(rcAdapter);


        mRecyclerView = view.findViewById(R.id.horizontal_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Month names scroll horizontally in a single row.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The handle is kept in a field because setSortByYear and the button listener use it
        // without reopening the database.
        database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);


        fab_video_uploading = view.findViewById(R.id.fab_video_uploading);
        fab_video_uploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double getsize = 0;
                // The quota is turned into bytes. MB multiplies it by 1,000,000 and GB by
                // 1,000,000,000, and any other unit leaves the number unchanged.
                long membershipSize = utility.getMembership_size();

                String type = utility.getByteType();
                if(type.equalsIgnoreCase("MB")){
                    membershipSize = membershipSize*1000000;
                }else if(type.equalsIgnoreCase("GB")){
                    membershipSize = membershipSize*1000000000;
                }

                // A quota of zero skips both the check and the picker, so the click does nothing.
                if(membershipSize!=0) {

                    // Converts bytes to binary megabytes. For example, a 5 MB plan is 5,000,000
                    // bytes, and 5000000 / 1048576 gives 4.77 after formatting.
                    double memberMb = ((membershipSize / 1024.0) / 1024.0);

                    // Locale.US keeps the decimal separator a dot, so Double.parseDouble below can
                    // read the formatted string back.
                    DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    String member_Size = dec.format(memberMb);


                    // Used space is the sum of the size column over every row of VideoList,
                    // AudioList and ImageList. An empty table adds nothing to the total.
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


                    // Uses the same conversion and rounding as the quota, so both sides are
                    // compared in one unit.
                    double usedMb = ((getsize / 1024.0) / 1024.0);
                    DecimalFormat dec1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    String totalsize = dec1.format(usedMb);


                    getuser_UseSize = Double.parseDouble(totalsize);
                    getmember_Size = Double.parseDouble(member_Size);

                    // Only a total strictly above the quota blocks the upload. An equal total
                    // still opens the picker.
                    if (getuser_UseSize > getmember_Size) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

                        builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");

                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Yes replaces the current fragment in content_frame with the
                                // membership screen.
                                Fragment fragment = new MenuProfileMembership();
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

                            }
                        });
                        // No only closes the dialog.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();

                    } else {

                        // The type extra tells the picker to offer videos.
                        Intent intent = new Intent(getActivity(), SelectMultiFileActivity.class);
                        intent.putExtra("type", "Video");
                        startActivityForResult(intent, GALLERY_VIDEO_REQUEST_CODE);
                    }
                }
            }
        });
        loadTheData();
    }


    /**
     * This method rebuilds the year menu and the month strip for the newest year with videos. It
     * does not fill the video grid, because List is cleared here and is only refilled by
     * setMonthList.
     */
    public void loadTheData() {
        try {
            // Clearing the list and notifying the adapter first empties the grid, so no videos
            // from an earlier month remain on screen after a reload.
            List.clear();
            rcAdapter.notifyDataSetChanged();
            list_year.clear();
            final ArrayList<PlayListSetMonth> addMonth = new ArrayList<>();
            database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);

            // select distinct years for the year drop list

            Cursor yearCursor = database.rawQuery("select distinct strftime('%Y',createdDate) as Year from VideoList ORDER BY Year DESC", null);
            if (yearCursor.moveToFirst()) {
                do {
                    int yearIndex = yearCursor.getColumnIndex("Year");
                    int Year = yearCursor.getInt(yearIndex);

                    list_year.add(Year + "");
                } while (yearCursor.moveToNext());
            }
            yearCursor.close();

            if(list_year.size() != 0)
            {
                // The label holds the year that setMonthList filters by, so it has to be set
                // before a month is chosen.
                setYearText(list_year.get(0));
                BySortMemoriesByMonthFragment.getInstance().setSortByYearMenu(list_year);
            }


            // select distinct months of the newest year for the month list

            Cursor monthCursor = database.rawQuery("select distinct strftime('%m',createdDate) as Month from VideoList where strftime('%Y',createdDate) = (select max(strftime('%Y',createdDate)) from VideoList)", null);
            int cursorCount = monthCursor.getCount();

            if(cursorCount!=0) {
                if (monthCursor.moveToFirst()) {
                    do {
                        int monthIndex = monthCursor.getColumnIndex("Month");
                        String getMonth = monthCursor.getString(monthIndex);

                        // strftime returns two-digit text such as 07, which parses to 7.
                        int Month = Integer.parseInt(getMonth);

                        Log.e("VideoList", "Month   :-   " + Month);


                        PlayListSetMonth playListSetMonth = new PlayListSetMonth();

                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                        // Calendar.MONTH is zero-based, so month 7 from SQLite becomes 6 here. The
                        // day is set to the 1st first, so on the 31st a shorter month can't roll
                        // over into the next one.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        // Uses the first of the month, set above, so a 31st cannot roll over into
                        // the following month.
                        calendar.set(Calendar.MONTH, Month - 1);
                        String month_name = month_date.format(calendar.getTime());

                        Log.e("VideoList", "Month  Name :-   " + month_name);

                        playListSetMonth.setMonthNumber(Month);
                        playListSetMonth.setMonthName(month_name);

                        addMonth.add(playListSetMonth);

                    } while (monthCursor.moveToNext());
                }


                // Posted only when the month query found rows. Otherwise the strip and the no-data
                // label keep their current state.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (addMonth.size() != 0) {
                            try {

                                SortMonthAdapter sortMonthAdapter = new SortMonthAdapter(getActivity(), addMonth, "Video");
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
            }
            monthCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The filter uses the month and the year shown in the label, so choosing a month lists the
     * videos of that month in that year.
     */
    public void setMonthList(int Month) // loads the videos recorded in the given month
    {
        try {
            List.clear();
            database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);

            Log.e("VideoList", "Selected Month :-" + Month);

            // A month of 0 skips the query and the grid update.
            if (Month != 0) {

                String query;
                // The Month alias is compared with two-digit text, so 7 becomes '07' and 11 stays
                // '11'. Without the padding, single-digit months would match no rows.
                if (Month <= 9) {
                    query = "select strftime('%m',createdDate) as Month, * from VideoList where Month='0" + Month + "' and strftime('%Y',createdDate) = ? Order by createdDate desc;";
                } else {
                    query = "select strftime('%m',createdDate) as Month, * from VideoList where Month='" + Month + "' and strftime('%Y',createdDate) = ? Order by createdDate desc;";
                }

                Log.e("VideoList", "select query :-" + query);

                // The year is bound as a query argument and read from the label, so it follows the
                // last setYearText call.
                Cursor c = database.rawQuery(query, new String[]{text_year.getText().toString()});
                if (c.moveToFirst()) {
                    do {
                        int fileNameIndex = c.getColumnIndex("filename");
                        String File_name = c.getString(fileNameIndex);

                        int createdDateIndex = c.getColumnIndex("createdDate");
                        String createdDate = c.getString(createdDateIndex);

                        int recordingIdIndex = c.getColumnIndex("recordingId");
                        int recordingId = c.getInt(recordingIdIndex);

                        int sizeIndex = c.getColumnIndex("size");
                        double size = c.getDouble(sizeIndex);

                        int checkfileIndex = c.getColumnIndex("checkfile");
                        // parseBoolean returns true only for the text true in any letter case. Any
                        // other text, or null, gives false.
                        boolean checkfile = Boolean.parseBoolean(c.getString(checkfileIndex));

                        int isDownloadIndex = c.getColumnIndex("isDownload");
                        boolean isDownload = Boolean.parseBoolean(c.getString(isDownloadIndex));

                        int pathDownloadIndex = c.getColumnIndex("pathDownload");
                        String pathDownload = c.getString(pathDownloadIndex);

                        int thumbnailImageNameIndex = c.getColumnIndex("thumbnailImageName");
                        String thumbnailImageName = c.getString(thumbnailImageNameIndex);

                        int thumbnailImageNamePathIndex = c.getColumnIndex("thumbnailImageNamePath");
                        String thumbnailImageNamePath = c.getString(thumbnailImageNamePathIndex);

                        int uploadStatesIndex = c.getColumnIndex("uploadStates");
                        boolean uploadStates = Boolean.parseBoolean(c.getString(uploadStatesIndex));

                        int filepathIndex = c.getColumnIndex("filepath");
                        String filepath = c.getString(filepathIndex);


                        PlayListUtility playListUtility = new PlayListUtility();

                        // Turns a value like YYYY-MM-DDTHH:MM:SS into YYYY-MM-DD HH:MM:SS before
                        // it is stored in the item.
                        String newformat = createdDate.replace("T", " ");
                        playListUtility.setFiledate(newformat);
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

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the grid when at least one video matched and the no-data label
                        // otherwise.
                        if (List.size() != 0) {
                            try {
                                recyclerView.setVisibility(View.VISIBLE);

                                no_data.setVisibility(View.GONE);
                                int prevSize = List.size();
                                rcAdapter.notifyDataSetChanged();
                                rcAdapter.notifyItemRangeInserted(prevSize, List.size() - prevSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds only the month strip for the given year and leaves the grid, List and the year
     * label unchanged. It reads through the database field, so it must run after onViewCreated has
     * opened the database.
     */
    public void setSortByYear(String year) {
        try {

            final ArrayList<PlayListSetMonth> addMonth = new ArrayList<>();

            // The year is bound as a query argument. The query has no ORDER BY, so months come
            // back in no stated order.
            Cursor monthCursor = database.rawQuery("select distinct strftime('%m',createdDate) as Month from VideoList where strftime('%Y',createdDate) = ?", new String[]{year});
            if (monthCursor.moveToFirst()) {
                do {
                    int monthIndex = monthCursor.getColumnIndex("Month");
                    String getMonth = monthCursor.getString(monthIndex);

                    int Month = Integer.parseInt(getMonth);

                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                    Log.e("Selected","Month :- "+Month);
                    // The day is set to 1 before the month, as in loadTheData, so a 31st cannot
                    // roll into the following month.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, Month - 1);
                    String month_name = month_date.format(calendar.getTime());
                    Log.e("Selected","Month Name:- "+month_name);

                    PlayListSetMonth playListSetMonth = new PlayListSetMonth();
                    playListSetMonth.setMonthNumber(Month);
                    playListSetMonth.setMonthName(month_name);

                    addMonth.add(playListSetMonth);

                } while (monthCursor.moveToNext());
            }

            monthCursor.close();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An empty result keeps the previous month adapter on screen.
                        if(addMonth.size() != 0) {

                            SortMonthAdapter sortMonthAdapter = new SortMonthAdapter(getActivity(), addMonth, "Video");
                            mRecyclerView.setAdapter(sortMonthAdapter);
                            sortMonthAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * setMonthList reads this text as its year filter.
     */
    public void setYearText(String year) {
        text_year.setText(year);
    }

    @Override
    public void onResume() {

        // The view must be focusable and focused to receive key events through the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the release of the back key, so this listener handles it. Every other
                // key, and the press of the back key, returns false and is handled as usual.
                if (event.getAction() == event.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        super.onResume();
    }

}
