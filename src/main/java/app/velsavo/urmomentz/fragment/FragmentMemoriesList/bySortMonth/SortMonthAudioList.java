/*
 * Lists the user's stored audio recordings grouped by month, reading them from the AudioList table
 * of the app-private SQLite file named "database". loadData builds a horizontal strip of months
 * for the newest year and hands every year to the parent fragment's year menu. setSortByYear
 * refills that strip for another year, and setMonthList fills the list below it with one month's
 * recordings for the year shown in the label. Tapping a row opens the player, first through a
 * passcode dialog when that setting is on. The floating button compares the summed sizes of video,
 * audio and image rows with the membership limit before opening the file picker.
 */
package app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.activity.SelectMultiFileActivity;
import app.velsavo.urmomentz.adapter.PlayListAdapter;
import app.velsavo.urmomentz.adapter.SortMonthAdapter;
import app.velsavo.urmomentz.fragment.FragmentByTypeMemories.BySortMemoriesByMonthFragment;
import app.velsavo.urmomentz.fragment.MenuProfileMembership;
import app.velsavo.urmomentz.fragment.WebViewPalyer;
import app.velsavo.urmomentz.utility.PlayListSetMonth;
import app.velsavo.urmomentz.utility.PlayListUtility;
import app.velsavo.urmomentz.utility.Utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The fragment is its own item click listener, so taps on list_view rows arrive in onItemClick.
 */
public class SortMonthAudioList extends Fragment implements AdapterView.OnItemClickListener {


    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;

    ListView list_view;
    TextView no_data, text_year;
    PlayListAdapter adapter;
    /**
     * Assigned in onViewCreated, so getInstance returns null until a view has been created and
     * afterwards the most recently created instance.
     */
    public static SortMonthAudioList audioList;
    Utility utility;
    String email_id;
    FloatingActionButton fab_video_uploading;
    private static final int GALLERY_AUDIO_REQUEST_CODE = 400;
    /**
     * Opened by loadData and setMonthList. The upload button handler and setSortByYear use it
     * without opening it, so they rely on loadData having run first.
     */
    SQLiteDatabase database;
    /**
     * Used space and membership limit in megabytes, rounded to two decimals; only the upload
     * button handler writes them.
     */
    double getuser_UseSize, getmember_Size;
    /**
     * Backs the PlayListAdapter of list_view and is cleared and refilled in place, so the adapter
     * keeps the same list object and only needs notifyDataSetChanged.
     */
    ArrayList<PlayListUtility> videoList = new ArrayList<PlayListUtility>();
    /**
     * Years that have audio, as strings, newest first.
     */
    ArrayList<String> list_year = new ArrayList<>();

    public SortMonthAudioList() {
    }

    public static SortMonthAudioList getInstance() {
        return audioList;
    }

    /**
     * Lets other classes reload the month strip and year menu through getInstance().
     */
    public void SortMonthAudioRefreshList() {
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sort_by_month_fragment_list_audio, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From this point on, getInstance returns this fragment.
        audioList = SortMonthAudioList.this;
        list_view = view.findViewById(R.id.list_view);
        no_data = view.findViewById(R.id.no_data);
        text_year = view.findViewById(R.id.text_year);
        mRecyclerView = view.findViewById(R.id.horizontal_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        utility = new Utility();
        email_id = utility.getEmail_Id();
        // The adapter must exist before loadData runs, because loadData calls notifyDataSetChanged
        // on it.
        adapter = new PlayListAdapter(getActivity(), videoList);
        list_view.setAdapter(adapter);
        loadData();
        list_view.setOnItemClickListener(this);
        //==================================================Floating button
        fab_video_uploading = view.findViewById(R.id.fab_video_uploading);
        fab_video_uploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                double getsize = 0.0;
                // The limit is read as a count in the unit that getByteType reports. Any unit
                // other than MB or GB leaves the value unscaled.
                long membershipSize = utility.getMembership_size();
                String type = utility.getByteType();
                if (type.equalsIgnoreCase("MB")) {
                    // The unit is scaled by powers of 1000, but the result is later divided by
                    // 1024 twice. For example, 2 GB becomes 2,000,000,000 and then 1907.35.
                    membershipSize = membershipSize * (1000 * 1000);
                } else if (type.equalsIgnoreCase("GB")) {
                    membershipSize = membershipSize * (1000 * 1000 * 1000);
                }
                // With a zero limit the tap does nothing: no dialog and no picker.
                if (membershipSize != 0) {
                    double memberMb = membershipSize / 1024.0 / 1024.0;
                    DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    String member_Size = dec.format(memberMb);
                    // The size column of every row in the three tables is summed into getsize. The
                    // total is then divided by 1024 twice, the same way as the limit.
                    Cursor videoCursor = database.rawQuery("Select * from VideoList", null);
                    if (videoCursor.moveToFirst()) {
                        do {
                            int sizeIndex = videoCursor.getColumnIndex("size");
                            double size = videoCursor.getDouble(sizeIndex);
                            getsize += size;
                        } while (videoCursor.moveToNext());
                    }
                    videoCursor.close();
                    Cursor audioCursor = database.rawQuery("Select * from AudioList", null);
                    if (audioCursor.moveToFirst()) {
                        do {
                            int sizeIndex = audioCursor.getColumnIndex("size");
                            double size = audioCursor.getDouble(sizeIndex);
                            getsize += size;
                        } while (audioCursor.moveToNext());
                    }
                    audioCursor.close();
                    Cursor imageCursor = database.rawQuery("Select * from ImageList", null);
                    if (imageCursor.moveToFirst()) {
                        do {
                            int sizeIndex = imageCursor.getColumnIndex("size");
                            double size = imageCursor.getDouble(sizeIndex);
                            getsize += size;
                        } while (imageCursor.moveToNext());
                    }
                    imageCursor.close();
                    double usedMb = getsize / 1024.0 / 1024.0;
                    DecimalFormat dec1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    String totalsize = dec1.format(usedMb);
                    // Formatting and parsing back rounds both values to two decimals, so they are
                    // compared as rounded values. A used size equal to the limit still opens the
                    // picker, and only a strictly greater one shows the dialog.
                    getuser_UseSize = Double.parseDouble(totalsize);
                    getmember_Size = Double.parseDouble(member_Size);
                    if (getuser_UseSize > getmember_Size) {
                        // The dialog cannot be dismissed by back or outside touch, so one of its
                        // two buttons must be pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                        builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes swaps the content_frame container over to the membership
                                // screen. No only closes the dialog.
                                Fragment fragment = new MenuProfileMembership();
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // The picker is told to offer audio, and its result comes back under
                        // GALLERY_AUDIO_REQUEST_CODE.
                        Intent intent = new Intent(getActivity(), SelectMultiFileActivity.class);
                        intent.putExtra("type", "Audio");
                        startActivityForResult(intent, GALLERY_AUDIO_REQUEST_CODE);
                    }
                }
            }
        });
    }

    public void loadData() {
        try {
            // The current month's rows are dropped and the list is redrawn empty first. Only
            // setMonthList fills the list again.
            videoList.clear();
            adapter.notifyDataSetChanged();
            // Reassigns the shared database field that the upload handler and setSortByYear later
            // use.
            database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
            final ArrayList<PlayListSetMonth> addMonth = new ArrayList<PlayListSetMonth>();
            // Only months of the newest year with audio are offered at first. strftime('%m') returns
            // "01" to "12", which parseInt turns into 1 to 12.
            Cursor monthCursor = database.rawQuery("select distinct strftime('%m',createdDate) as Month from AudioList where strftime('%Y',createdDate) = (select max(strftime('%Y',createdDate)) from AudioList)", null);
            if (monthCursor.moveToFirst()) {
                do {
                    int monthIndex = monthCursor.getColumnIndex("Month");
                    String getMonth = monthCursor.getString(monthIndex);
                    int monthNumber = Integer.parseInt(getMonth);
                    PlayListSetMonth playListSetMonth = new PlayListSetMonth();

                    // A fresh Calendar is used for each month. The day is set to 1 before the
                    // month so that a current day such as 31 cannot roll month 2 over into the
                    // next month. For example, monthNumber 3 sets MONTH to 2 and formats as
                    // "March" in an English default locale.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, monthNumber - 1);
                    String month_name = month_date.format(calendar.getTime());

                    playListSetMonth.setMonthNumber(monthNumber);
                    playListSetMonth.setMonthName(month_name);
                    addMonth.add(playListSetMonth);
                } while (monthCursor.moveToNext());
            }
            monthCursor.close();
            list_year.clear();
            // Sorting descending puts the newest year at index 0. This is the same year the month
            // query picks with max.
            Cursor yearCursor = database.rawQuery("select distinct strftime('%Y',createdDate) as Year from AudioList ORDER BY Year DESC", null);
            if (yearCursor.moveToFirst()) {
                do {
                    int yearIndex = yearCursor.getColumnIndex("Year");
                    int yearNumber = yearCursor.getInt(yearIndex);
                    list_year.add("" + yearNumber);
                } while (yearCursor.moveToNext());
            }
            yearCursor.close();
            // With no audio at all, the label keeps its previous text and the parent's year menu
            // is not updated.
            if (list_year.size() != 0) {
                setYearText(list_year.get(0));
                BySortMemoriesByMonthFragment.getInstance().setSortByYearMenu(list_year);
            }
            // The month strip is set on the UI thread. With no months, the empty message is shown
            // in place of the list.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (addMonth.size() != 0) {
                        try {
                            SortMonthAdapter sortMonthAdapter = new SortMonthAdapter(getActivity(), addMonth, "Audio");
                            mRecyclerView.setAdapter(sortMonthAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This branch does not make the list visible again; setMonthList does that
                        // once it finds rows.
                        list_view.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills videoList with every recording of the given month (1 to 12), newest first, and then
     * shows either the list or the empty message.
     */
    public void setMonthList(int month) {
        try {
            // The list is cleared before querying, so a failed query leaves it empty rather than
            // stale.
            videoList.clear();
            database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
            String query;
            // strftime yields two-digit months, so months 1 to 9 are zero-padded to match. For
            // example, 3 is looked up as '03'. The year shown in the label is bound as an
            // argument, so only that year's files of the month are listed.
            if (month <= 9) {
                query = "select strftime('%m',createdDate) as Month, * from AudioList where Month='0" + month + "' and strftime('%Y',createdDate) = ? Order by createdDate desc;";
            } else {
                query = "select strftime('%m',createdDate) as Month, * from AudioList where Month='" + month + "' and strftime('%Y',createdDate) = ? Order by createdDate desc;";
            }
            // The year argument comes from text_year, so the label must already hold the wanted
            // year, as loadData sets it.
            Cursor c = database.rawQuery(query, new String[]{text_year.getText().toString()});
            if (c.moveToFirst()) {
                do {
                    int fileNameIndex = c.getColumnIndex("filename");
                    String File_name = c.getString(fileNameIndex);

                    int createdDateIndex = c.getColumnIndex("createdDate");
                    String createdDate = c.getString(createdDateIndex);
                    // Replaces the 'T' between the date and time parts with a space for display.
                    String Date = createdDate.replace("T", " ");

                    int recordingIdIndex = c.getColumnIndex("recordingId");
                    int recordingId = c.getInt(recordingIdIndex);

                    int sizeIndex = c.getColumnIndex("size");
                    double size = c.getDouble(sizeIndex);

                    int checkfileIndex = c.getColumnIndex("checkfile");
                    // Boolean.parseBoolean returns true only for the text "true" in any letter
                    // case. Any other text, and null, gives false.
                    boolean checkfile = Boolean.parseBoolean(c.getString(checkfileIndex));

                    int isDownloadIndex = c.getColumnIndex("isDownload");
                    boolean isDownload = Boolean.parseBoolean(c.getString(isDownloadIndex));

                    int pathDownloadIndex = c.getColumnIndex("pathDownload");
                    String pathDownload = c.getString(pathDownloadIndex);

                    int filepathIndex = c.getColumnIndex("filepath");
                    String filepath = c.getString(filepathIndex);


                    // Each row becomes one PlayListUtility entry. The date is stored in its
                    // display form, not the raw column value.
                    PlayListUtility playListUtility = new PlayListUtility();
                    playListUtility.setFiledate(Date);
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
            // The visibility changes and the adapter refresh run on the UI thread. The adapter is
            // notified only when there are rows; otherwise only visibility is switched.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoList.size() != 0) {
                        try {
                            list_view.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        list_view.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the month strip for the given year without touching the label or the list. The
     * database field must already be open from loadData. If the year has no audio, the strip keeps
     * its previous adapter.
     */
    public void setSortByYear(String year) {
        final ArrayList<PlayListSetMonth> addMonth = new ArrayList<PlayListSetMonth>();
        // The year is bound as an argument and compared with strftime's four-digit year text.
        Cursor monthCursor = database.rawQuery("select distinct strftime('%m',createdDate) as Month from AudioList where strftime('%Y',createdDate) = ?", new String[]{year});
        if (monthCursor.moveToFirst()) {
            do {
                int monthIndex = monthCursor.getColumnIndex("Month");
                String getMonth = monthCursor.getString(monthIndex);
                int monthNumber = Integer.parseInt(getMonth);
                PlayListSetMonth playListSetMonth = new PlayListSetMonth();

                // Month names are built the same way as in loadData, with the day set to 1 before
                // the month is set.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, monthNumber - 1);
                String month_name = month_date.format(calendar.getTime());

                playListSetMonth.setMonthNumber(monthNumber);
                playListSetMonth.setMonthName(month_name);
                addMonth.add(playListSetMonth);
            } while (monthCursor.moveToNext());
        }
        monthCursor.close();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (addMonth.size() != 0) {
                        SortMonthAdapter sortMonthAdapter = new SortMonthAdapter(getActivity(), addMonth, "Audio");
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String filename;
        // checkfile decides which column names the file. False uses filepath and true uses
        // filename, and the chosen value is sent as video_name.
        boolean checkfile = videoList.get(position).getcheckfile();
        if (!checkfile) {
            filename = videoList.get(position).getFilepath();
        } else {
            filename = videoList.get(position).getFilename();
        }
        String passcode = utility.getPasscode();
        boolean alertPasscode = utility.getAlertPasscode();
        String emailID = utility.email;
        // The two branches cover both boolean values, so exactly one of them always runs.
        if (alertPasscode == true) {
            withPasscode(passcode, filename, checkfile);
        } else if (alertPasscode == false) {
            withOutPasscode(emailID, filename, checkfile);
        }
    }

    /**
     * Shows a dialog that opens the player only after the stored passcode is typed. When the
     * stored passcode is empty, nothing is shown and nothing plays.
     */
    private void withPasscode(String passcode, final String filename, final boolean checkfile) {
        if (passcode.length() != 0) {
            final Dialog passcodeDialog = new Dialog(getActivity());
            passcodeDialog.setTitle("Passcode");
            passcodeDialog.setContentView(R.layout.passcode);
            final Button pbutton = passcodeDialog.findViewById(R.id.passcodebutton);
            final EditText passtext = passcodeDialog.findViewById(R.id.passcodeText);
            pbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String getPasscode = passtext.getText().toString();
                    // A match must be exact, including letter case. A wrong entry clears the field
                    // and leaves the dialog open for another try.
                    if (getPasscode.equals(passcode) && getPasscode.length() != 0) {
                        passcodeDialog.dismiss();
                        Intent intent = new Intent(getActivity(), WebViewPalyer.class);
                        // This path sends the email_id field read in onViewCreated, while
                        // withOutPasscode sends the emailID its caller passes.
                        intent.putExtra("emailid", email_id);
                        intent.putExtra("video_name", filename);
                        intent.putExtra("checkfile", checkfile);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Passcode Incorrect  Please  Try Again", Toast.LENGTH_LONG).show();
                        passtext.setText("");
                    }
                }
            });
            passcodeDialog.show();
        }
    }

    /**
     * Opens the player directly with the same three extras that the passcode path sends.
     */
    public void withOutPasscode(String emailID, String filename, boolean checkfile) {
        Intent intent = new Intent(getActivity(), WebViewPalyer.class);
        intent.putExtra("emailid", emailID);
        intent.putExtra("video_name", filename);
        intent.putExtra("checkfile", checkfile);
        startActivity(intent);
    }

    /**
     * Besides updating the label, this sets the year that setMonthList uses to filter its query.
     */
    public void setYearText(String year) {
        text_year.setText(year);
    }

    @Override
    public void onResume() {

        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {

                // Only the release of the back key is consumed. The press and all other keys
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;

            }
        });

        super.onResume();
    }
}
