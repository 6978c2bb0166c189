/*
 * Shows the audio memories stored in the app's local SQLite table AudioList as a list, newest
 * first, and lets the user open one in the web-view player or add more. onViewCreated registers
 * the instance in a static field, binds the adapter to the shared videoList array and fills it
 * through loadData, which also opens the database that the upload button later reads. Tapping a
 * row picks either a file name or a path, based on its checkfile flag, and asks for the passcode
 * before starting the player when the passcode setting is on. The upload button sums the size
 * column of the video, audio and image tables. It offers the membership screen when that total
 * exceeds the plan limit and otherwise starts the multi-file picker for audio.
 */
package app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList;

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
import android.util.Log;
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
import app.velsavo.urmomentz.fragment.MenuProfileMembership;
import app.velsavo.urmomentz.fragment.WebViewPalyer;
import app.velsavo.urmomentz.utility.PlayListUtility;
import app.velsavo.urmomentz.utility.Utility;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class AudioList extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Last instance whose view was created, and null until onViewCreated first runs. Other code
     * reaches the live fragment through getInstance to call AudiorefreshList.
     */
    public static AudioList audioList;

    /**
     * Opened lazily by loadData and then reused. The upload button's size queries read it, so they
     * depend on loadData having run first.
     */
    SQLiteDatabase database;
    /**
     * Backing list shared by reference with the adapter. loadData clears and refills it in place,
     * so the adapter sees the new rows after notifyDataSetChanged.
     */
    ArrayList<PlayListUtility> videoList = new ArrayList<PlayListUtility>();
    String email_id;
    Utility utility;

    PlayListAdapter adapter;
    ListView list_view;
    FloatingActionButton fab_video_uploading;
    /**
     * Request code passed to startActivityForResult when the picker is launched for audio.
     */
    private static final int GALLERY_AUDIO_REQUEST_CODE = 400;

    TextView no_data;
    /**
     * Used and allowed storage in mebibytes, each rounded to two decimals and kept from the last
     * upload-button check.
     */
    double getuser_UseSize, getmember_Size;

    public static AudioList getInstance() {
        return audioList;
    }


    /**
     * Reloads the list from the database. loadData clears the list first, so repeated calls do not
     * duplicate rows.
     */
    public void AudiorefreshList() {
        loadData();
    }

    public AudioList() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list_audio_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published before loadData, so callers of getInstance reach this fragment as soon as its
        // view exists.
        audioList = this;

        list_view = view.findViewById(R.id.list_view);
        no_data = view.findViewById(R.id.no_data);
        utility = new Utility();
        email_id = utility.getEmail_Id();

        // The adapter holds videoList itself, so loadData's in-place refill shows up without
        // building a new adapter.
        adapter = new PlayListAdapter(getActivity(), videoList);
        list_view.setAdapter(adapter);
        loadData();

        list_view.setOnItemClickListener(this);

        fab_video_uploading = view.findViewById(R.id.fab_video_uploading);

        fab_video_uploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Running total of the size column over all three media tables, treated as bytes.
                double getsize = 0;

                // The plan limit is a count of the unit named by getByteType and is scaled to
                // bytes with decimal factors below. Any other unit leaves the value unscaled.
                long membershipSize = utility.getMembership_size();


                String type = utility.getByteType();

                // Example: 5 with GB gives 5,000,000,000 bytes, which becomes 4768.37 after the
                // two divisions by 1024 below. 100 with MB gives 100,000,000 bytes, or 95.37.
                if (type.equalsIgnoreCase("MB")) {
                    membershipSize = (membershipSize * 1000000);
                } else if (type.equalsIgnoreCase("GB")) {
                    // membershipSize is a long, so the int literal is widened before multiplying;
                    // counts above roughly 9.2 billion GB would overflow.
                    membershipSize = (membershipSize * 1000000000);
                }
                // A limit of zero ends the handler, so neither the warning nor the picker is
                // shown.
                if (membershipSize != 0) {

                    // Bytes are converted to mebibytes by two divisions by 1024.
                    double memberMb = membershipSize / 1024.0 / 1024.0;

                    DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));


                    String member_Size = dec.format(memberMb);

                    // Sum the stored sizes of all uploaded videos, audios and images
                    Cursor c = database.rawQuery("Select * from VideoList", null);
                    // Each row's size is read by column name. moveToFirst is false for an empty
                    // table, which leaves the total unchanged.
                    if (c.moveToFirst()) {
                        do {
                            int sizeIndex = c.getColumnIndex("size");
                            double size = c.getDouble(sizeIndex);

                            getsize = getsize + size;

                        } while (c.moveToNext());
                    }
                    c.close();

                    // The audio and image tables are added to the same total, so the limit covers
                    // every media type together.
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

                    // Total used bytes in mebibytes, the same unit as memberMb, so the two values
                    // can be compared.
                    double usedMb = getsize / 1024.0 / 1024.0;

                    DecimalFormat dec1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));


                    String totalsize = dec1.format(usedMb);

                    // Both values are rounded to two decimals before comparing, so the check works
                    // at 0.01 precision. Both are formatted with US symbols, so parseDouble reads
                    // them whatever the default locale.
                    getuser_UseSize = Double.parseDouble(totalsize);

                    getmember_Size = Double.parseDouble(member_Size);


                    // The test is strictly greater, so usage exactly at the limit still opens the
                    // picker. For example, 4768.37 used against 4768.37 allowed goes to the else
                    // branch.
                    if (getuser_UseSize > getmember_Size) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                        builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
                        // Not cancelable, so the dialog closes only through Yes or No.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        // Yes swaps the membership screen into content_frame in
                                        // place of the current fragment.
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
                        // Under the limit, the picker is told to select audio and reports back
                        // under GALLERY_AUDIO_REQUEST_CODE.
                        Intent intent = new Intent(getActivity(), SelectMultiFileActivity.class);
                        intent.putExtra("type", "Audio");
                        startActivityForResult(intent, GALLERY_AUDIO_REQUEST_CODE);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds videoList from AudioList ordered by createdDate descending, then shows either the
     * list or the no_data text on the UI thread. Any exception is caught and dropped, including
     * the one from a null activity when the fragment is detached. In that case the list stays
     * cleared with no UI update.
     */
    public void loadData() {
        try {
            videoList.clear();
            if (database == null) {
                // The database file named database is opened once in private mode and kept for
                // later calls and for the size checks.
                database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
            }

            Cursor c = database.rawQuery("Select * from AudioList Order by createdDate desc", null);


            if (c.moveToFirst()) {
                do {
                    int i = c.getColumnIndex("filename");
                    String File_name = c.getString(i);

                    i = c.getColumnIndex("createdDate");
                    String createdDate = c.getString(i);

                    // Every T in the stored timestamp becomes a space, so a timestamp with a T
                    // between its date and time parts displays with a space there.
                    createdDate = createdDate.replace("T", " ");


                    int i2 = c.getColumnIndex("recordingId");
                    int recordingId = c.getInt(i2);

                    i2 = c.getColumnIndex("size");
                    double size = c.getDouble(i2);

                    i2 = c.getColumnIndex("checkfile");
                    // Boolean flags are stored as text. parseBoolean gives true only for "true" in
                    // any letter case, and false for null or anything else.
                    boolean checkfile = Boolean.parseBoolean(c.getString(i2));

                    i2 = c.getColumnIndex("isDownload");
                    boolean isDownload = Boolean.parseBoolean(c.getString(i2));

                    i2 = c.getColumnIndex("pathDownload");
                    String pathDownload = c.getString(i2);

                    // filepath is the value onItemClick opens when checkfile is false.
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

            // Visibility and adapter updates are posted to the UI thread. When this already runs
            // on the UI thread, the runnable executes at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty result hides the list and shows the no_data text instead.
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
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // checkfile decides which stored string goes to the player: the path when false, the file
        // name when true.
        boolean checkfile = videoList.get(position).getcheckfile();


        String filename;
        if (!checkfile) {
            filename = videoList.get(position).getFilepath();
        } else {
            filename = videoList.get(position).getFilename();
        }

        // The passcode setting from Utility chooses between the guarded path and the direct path.
        String passcode = utility.getPasscode();
        boolean Passcode = utility.getAlertPasscode();
        String emailID = utility.email;

        if (Passcode == true) {
            //Doing WithPasscode
            withPasscode(passcode, filename, checkfile, position);
        } else if (Passcode == false) {
            withOutPasscode(emailID, filename, checkfile, position);
        }

    }

    /**
     * Shows a passcode dialog and starts WebViewPalyer only when the typed text equals the stored
     * passcode. If the stored passcode is empty, no dialog appears and nothing opens.
     */
    private void withPasscode(final String passcode, final String filename, final boolean checkfile, final int position) {

        if (passcode.length() != 0) {
            final Dialog passcodeDialog = new Dialog(getActivity());
            passcodeDialog.setTitle("Passcode");
            passcodeDialog.setContentView(R.layout.passcode);

            Button pbutton = passcodeDialog.findViewById(R.id.passcodebutton);
            final EditText passtext = passcodeDialog.findViewById(R.id.passcodeText);

            pbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String getPasscode = passtext.getText().toString();

                    // An empty entry never matches. A wrong entry shows a toast and clears the
                    // field, and the dialog stays open for another try.
                    if (getPasscode.equals(passcode) && getPasscode.length() != 0) {
                        passcodeDialog.dismiss();

                        Intent intent = new Intent(getActivity(), WebViewPalyer.class);
                        // Passes email_id, read in onViewCreated, whereas withOutPasscode passes
                        // the emailID handed over by onItemClick.
                        intent.putExtra("emailid", email_id);
                        intent.putExtra("video_name", filename);
                        intent.putExtra("checkfile", checkfile);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("Position", position);
                        mBundle.putSerializable("array_list", videoList);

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
     * Starts WebViewPalyer directly with the account email, the chosen file string and checkfile,
     * so the player can tell which form of the string it received.
     */
    public void withOutPasscode(String emailID, String filename, boolean checkfile, int position) {

        Intent intent = new Intent(getActivity(), WebViewPalyer.class);
        intent.putExtra("emailid", emailID);
        intent.putExtra("video_name", filename);
        intent.putExtra("checkfile", checkfile);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // The root view must be focusable and focused to receive key events through the listener
        // set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Set again on every resume, replacing the previous listener. Only the release of the back
        // key is consumed; its press and every other key return false and pass on.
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

    /**
     * Builds a Branch link object for the file's URL with thamb as its image and shows the Branch
     * share sheet. The generated short URL is only logged.
     */
    public void shareURl(String pathToMyAttachedFile, String thamb) {

        // The file path doubles as the canonical identifier. The two metadata pairs are fixed
        // values attached to every link.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(pathToMyAttachedFile)
                .setCanonicalUrl("https://branch.io/deepviews")
                .setTitle("Ur Mommentz")
                .setContentImageUrl(thamb)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)

                .addContentMetadata("property1", "blue")
                .addContentMetadata("property2", "red");
        // Records a View event for this content with Branch before any link is made.
        buo.userCompletedAction("View");

        LinkProperties lp = new LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing")
                .addControlParameter("$desktop_url", "http://example.com/home")
                .addControlParameter("$ios_url", "http://example.com/ios");

        // Runs asynchronously. Errors are ignored, and nothing waits on the result.
        buo.generateShortUrl(getActivity(), lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    Log.i("MyApp", "got my Branch link to share: " + url);
                }
            }
        });

        // Share sheet styling: copy and more-options entries with system icons, Facebook and email
        // listed first, and a full-width layout.
        ShareSheetStyle ss = new ShareSheetStyle(getActivity(), "Check this out!", "This stuff is awesome: ")
                .setCopyUrlStyle(getResources().getDrawable(android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "Show more")
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .setAsFullWidthStyle(true)
                .setSharingTitle("Share With");

        // The sheet uses the same link properties. All four listener callbacks are empty, so
        // sharing results are not acted on here.
        buo.showShareSheet(getActivity(), lp,
                ss,
                new Branch.BranchLinkShareListener() {
                    @Override
                    public void onShareLinkDialogLaunched() {
                    }

                    @Override
                    public void onShareLinkDialogDismissed() {
                    }

                    @Override
                    public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                    }

                    @Override
                    public void onChannelSelected(String channelName) {
                    }
                });


    }


}
