/*
 * Shows a three-tab switcher (video, audio, image) above the menu_frame container, and holds a
 * progress dialog and a database handle that other code can reach through the static instance.
 * onViewCreated builds the dialog, opens the app's "database" SQLite file, paints the video tab as
 * selected and places a VideoList in menu_frame. Each tab click repaints all three tabs and
 * replaces the container with the matching list fragment. getInstance returns the instance whose
 * view was created most recently, and callers use it for showDialog, dismissDialog or cancelPD,
 * which records a finished download through DataBase. shareURl builds a Branch content object and
 * opens its share sheet.
 */
package app.velsavo.urmomentz.fragment.FragmentByTypeMemories;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList.AudioList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList.ImageList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList.VideoList;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class ByAllMemoriesFragment extends Fragment {
    /**
     * Assigned only in onViewCreated, so it is null until the first view exists and afterwards
     * points to the instance created most recently.
     */
    static ByAllMemoriesFragment playlistFragment;
    /**
     * Video, audio and image in that order, paired with the labels below. Each click handler marks
     * one pair with select_bg and select_text_color and resets the other two to un_select_bg and
     * white.
     */
    LinearLayout lay_video, lay_audio, lay_image;
    TextView tv_video, tv_audio, tv_Image;
    /**
     * Opened in onViewCreated and closed in onDestroyView, so it can be used only between those
     * two callbacks.
     */
    SQLiteDatabase database;

    /**
     * Null until onViewCreated runs, so showDialog, dismissDialog and cancelPD need the view to
     * have been created.
     */
    ProgressDialog pd;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_playlist, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published first, so getInstance can return this instance before the dialog and database
        // below are set up.
        playlistFragment = this;
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getActivity().getResources().getString(R.string.download));
        // Not cancelable and indeterminate, so the user cannot dismiss it. Only dismissDialog or
        // cancelPD closes it.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        // Creates the private file on first use and otherwise opens the existing one. The same
        // handle is passed to DataBase in cancelPD.
        database = getActivity().openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
        tv_video = view.findViewById(R.id.tv_video);
        tv_audio = view.findViewById(R.id.tv_audio);
        tv_Image = view.findViewById(R.id.tv_Image);
        lay_video = view.findViewById(R.id.lay_video);
        lay_audio = view.findViewById(R.id.lay_audio);
        lay_image = view.findViewById(R.id.lay_image);

        // Video tab is selected by default

        tv_video.setTextColor(getResources().getColor(R.color.select_text_color));
        lay_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bg));

        tv_audio.setTextColor(getResources().getColor(R.color.white));
        lay_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

        tv_Image.setTextColor(getResources().getColor(R.color.white));
        lay_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

        // replace removes whatever menu_frame held before, so this call and each tab click leave
        // one list fragment in the container.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new VideoList();
        fragmentManager
                .beginTransaction()
                .replace(R.id.menu_frame, fragment)
                .commit();

        // Clicking the tab that is already selected still builds a new VideoList, so the shown
        // list is recreated and its scroll and state are reset.
        lay_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_video.setTextColor(getResources().getColor(R.color.select_text_color));
                lay_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bg));

                tv_audio.setTextColor(getResources().getColor(R.color.white));
                lay_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

                tv_Image.setTextColor(getResources().getColor(R.color.white));
                lay_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new VideoList();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.menu_frame, fragment)
                        .commit();

            }
        });

        // Same steps as the video handler, with audio marked as selected and an AudioList shown.
        lay_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_audio.setTextColor(getResources().getColor(R.color.select_text_color));
                lay_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bg));

                tv_video.setTextColor(getResources().getColor(R.color.white));
                lay_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

                tv_Image.setTextColor(getResources().getColor(R.color.white));
                lay_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new AudioList();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.menu_frame, fragment)
                        .commit();

            }
        });
        // Same steps again, with image marked as selected and an ImageList shown.
        lay_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_Image.setTextColor(getResources().getColor(R.color.select_text_color));
                lay_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bg));

                tv_video.setTextColor(getResources().getColor(R.color.white));
                lay_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

                tv_audio.setTextColor(getResources().getColor(R.color.white));
                lay_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new ImageList();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.menu_frame, fragment)
                        .commit();

            }
        });
    }

    /**
     * Always dismisses the dialog. The download is recorded only when both Path and filename are
     * non-empty; tag is not checked. For example, ("", tag, "a.mp4") only closes the dialog. Path
     * and filename must not be null, because length() is called on them.
     */
    public  void cancelPD(String Path,String tag,String filename){
        pd.dismiss();
        if(Path.length() !=0 && filename.length()!=0 ) {
            DataBase.upDateRecordingsDownload(Path, tag, filename, database);
            // Uses getActivity, so the fragment must still be attached when this runs.
            Toast.makeText(getActivity(), "Downloading has been Finished ", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onDestroyView() {
        // cancelPD is reached only while this fragment is added, which ends with its view.
        database.close();
        // The database is closed before the superclass call, while this fragment's state is still
        // intact.
        super.onDestroyView();
    }

    /**
     * thumbnailImageurl is the shared content's image. pathToMyAttachedFile is its identifier and
     * becomes the link's "$ios_url" control parameter.
     */
    public void shareURl(String pathToMyAttachedFile,String thumbnailImageurl){
        // The path is the canonical identifier, so shares of the same path describe the same
        // content. The two metadata entries are fixed values.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(pathToMyAttachedFile)
                .setTitle("Ur Mommentz")
                .setContentImageUrl(thumbnailImageurl)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("property1", "blue")
                .addContentMetadata("property2", "red");

        // Records a "View" event for this content with Branch before any link is built.
        branchUniversalObject.userCompletedAction("View");
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing")
                .addControlParameter("$ios_url",pathToMyAttachedFile);
        // Link creation is asynchronous and its URL is only logged. The share sheet below receives
        // the same object and link properties, not this URL.
        branchUniversalObject.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    Log.i("MyApp", "got my Branch link to share: " + url);
                }
            }
        });

        // Adds copy and "Show more" entries and lists Facebook, email and Instagram first, in full
        // width, under the title "Share With".
        ShareSheetStyle shareSheetStyle = new ShareSheetStyle(getActivity(), "Check this out!", "Urmommentz")
                .setCopyUrlStyle(getResources().getDrawable(android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "Show more")
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.INSTAGRAM)
                .setAsFullWidthStyle(true)
                .setSharingTitle("Share With");

        // Every callback of the listener is empty, so the result of the share, the chosen channel
        // and any error are ignored.
        branchUniversalObject.showShareSheet(getActivity(),
                linkProperties,
                shareSheetStyle,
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


    /**
     * Returns null before any instance has created its view.
     */
    public static ByAllMemoriesFragment getInstance() {
        return playlistFragment;
    }
    /**
     * pd must exist, so onViewCreated has to have run first.
     */
    public void dismissDialog() {
        pd.dismiss();
    }
    public void showDialog() {
        pd.show();
    }
}
