/*
 * Hosts a three-tab switcher (video, audio, image) whose clicks swap the matching month-sorted
 * list fragment into menu_frame and record which one is shown in DisplayFragmentTag. A popup menu
 * opens a year picker filled from list_year, which outside code supplies through
 * setSortByYearMenu, and the picked year is sent to the list named by DisplayFragmentTag through
 * that list's static getInstance. onViewCreated stores this fragment in a static field so that
 * getInstance callers can drive the shared progress dialog and, through cancelPD, record a
 * finished download in the local database. shareURl builds a Branch object and link properties and
 * opens Branch's share sheet.
 */
package app.velsavo.urmomentz.fragment.FragmentByTypeMemories;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthAudioList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthImageList;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth.SortMonthVideoList;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.ArrayList;

public class BySortMemoriesByMonthFragment extends Fragment {
	ImageView menu_sortby_month;

	TextView tv_video,tv_audio,tv_Image;
	LinearLayout lay_video, lay_audio, lay_image;

	/**
	 * Latest instance to finish onViewCreated; it stays null before that, and getInstance returns
	 * it as is.
	 */
	static BySortMemoriesByMonthFragment playlistFragment;
	SQLiteDatabase database;
	ProgressDialog pd;
	/**
	 * Starts empty; setSortByYearMenu replaces the reference itself, so the year dialog shows
	 * whichever list was set most recently.
	 */
	ArrayList<String> list_year=new ArrayList<String>();
	/**
	 * Holds "Video", "Audio" or "Image"; the year picker compares it case-insensitively to choose
	 * which list gets the year.
	 */
	public String DisplayFragmentTag;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sortby_month_playlist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set first so that getInstance works for any code that runs once this view exists.
		playlistFragment=this;
		
		// Indeterminate and not cancelable, so it only goes away through dismissDialog or
		// cancelPD.
		pd=new ProgressDialog(getActivity());	
		pd.setMessage(getActivity().getResources().getString(R.string.download));
		pd.setCancelable(false);
		pd.setIndeterminate(true);	
		
		// This handle is what cancelPD passes to DataBase.upDateRecordingsDownload.
		database=getActivity().openOrCreateDatabase("database", getActivity().MODE_PRIVATE, null);	

		menu_sortby_month=view.findViewById(R.id.menu_sortby_month);		
		
		tv_video=view.findViewById(R.id.tv_video);
		tv_audio=view.findViewById(R.id.tv_audio);
		tv_Image=view.findViewById(R.id.tv_Image);

		lay_video=view.findViewById(R.id.lay_video);		
		lay_audio=view.findViewById(R.id.lay_audio);
		lay_image=view.findViewById(R.id.lay_image);
		
		// The video tab starts highlighted to match the video list committed just below.
		tv_video.setTextColor(getResources().getColor(R.color.select_text_color));		
		lay_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_bg));		
		
		tv_audio.setTextColor(getResources().getColor(R.color.white));			
		lay_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));		
		
		tv_Image.setTextColor(getResources().getColor(R.color.white));			
		lay_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.un_select_bg));

		// replace drops whatever list is in menu_frame, so only one list is shown at a time.
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = new SortMonthVideoList();
		fragmentManager.beginTransaction()
				.replace(R.id.menu_frame, fragment)
				.commit();
		DisplayFragmentTag="Video";

		// Each tab listener runs the same steps: highlight its own tab, reset the other two to
		// white on un_select_bg, swap in its list and set the tag.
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
				Fragment fragment = new SortMonthVideoList();
				fragmentManager.beginTransaction()
						.replace(R.id.menu_frame, fragment)
						.commit();
				DisplayFragmentTag="Video";
			}
		});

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
				Fragment fragment = new SortMonthAudioList();
				fragmentManager.beginTransaction()
						.replace(R.id.menu_frame, fragment)
						.commit();
				DisplayFragmentTag="Audio";
			}
		});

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
				Fragment fragment = new SortMonthImageList();
				fragmentManager.beginTransaction()
						.replace(R.id.menu_frame, fragment)
						.commit();
				DisplayFragmentTag="Image";
			}
		});
		
		// The popup is inflated again on every click of the menu icon.
		menu_sortby_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popup = new PopupMenu(getActivity(), menu_sortby_month);

				//Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.popup_menu_sortby_year, popup.getMenu());

				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(
						new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {	
								// Only menu_sortby_year does anything; any other item still
								// returns true, so the click is consumed.
								switch (item.getItemId()){
								
								case R.id.menu_sortby_year:	
									
									final Dialog dialog = new Dialog(new ContextThemeWrapper(getActivity(), R.style.DialogCustom));
									dialog.setContentView(R.layout.dialog_list_year);	
									final ListView listViewYear = dialog.findViewById(R.id.list_year);
									// The adapter is built each time the dialog opens, from the
									// current list_year; if no years were set, the list is empty.
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
											android.R.layout.simple_list_item_1, list_year);
									listViewYear.setAdapter(adapter);
									listViewYear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
											
											// The dialog closes before the year is sent on, so it
											// is gone even if the target list fails.
											String getYear =listViewYear.getItemAtPosition(i).toString();
											dialog.dismiss();	
											
											// Each branch reaches the list through its static
											// getInstance, not through the fragment committed
											// here, and passes the same year string to both of its
											// setters.
											if (DisplayFragmentTag.equalsIgnoreCase("Video")) {												

												SortMonthVideoList.getInstance().setSortByYear(getYear);
												SortMonthVideoList.getInstance().setYearText(getYear);
												

											} else if (DisplayFragmentTag.equalsIgnoreCase("Audio")) {												

												SortMonthAudioList.getInstance().setSortByYear(getYear);
												SortMonthAudioList.getInstance().setYearText(getYear);
												

											} else if (DisplayFragmentTag.equalsIgnoreCase("Image")) {												

												SortMonthImageList.getInstance().setYearText(getYear);
												SortMonthImageList.getInstance().setSortByYear(getYear);
												

											}
										}
									});
									
									dialog.show();							

									break;

								}

								return true;
							}
						});

				popup.show();//showing popup menu		
			}
		});
	}
	/**
	 * Outside code calls this to fill the year picker; it only takes effect the next time the
	 * dialog is opened.
	 */
	public void setSortByYearMenu(ArrayList<String> setListData){
		list_year=setListData;
	}
	/**
	 * The file path is used twice, as the canonical identifier and as the $ios_url control
	 * parameter, and the thumbnail URL becomes the content image.
	 */
	public void shareURl(String pathToMyAttachedFile,String thumbnailImageurl)
	{

		BranchUniversalObject buo = new BranchUniversalObject()
				.setCanonicalIdentifier(pathToMyAttachedFile)
				.setTitle("Ur Mommentz")
				.setContentImageUrl(thumbnailImageurl)
				.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
				.setContentType("application/vnd.businessobjects")
				.addContentMetadata("property1","blue")
				.addContentMetadata("property2","red");
		// Logs a "View" action for this object before any link is made.
		buo.userCompletedAction("View");

		LinkProperties lp = new LinkProperties()
				.setChannel("facebook")
				.setFeature("Sharing")
				.addControlParameter("$android_deeplink_path", "custom/path/*")
				.addControlParameter("$ios_url", pathToMyAttachedFile);

		// Runs asynchronously; a successful URL is only logged, and the share sheet below is given
		// the same object and link properties rather than this URL.
		buo.generateShortUrl(getActivity(), lp,new Branch.BranchLinkCreateListener() {
			@Override
			public void onLinkCreate(String url, BranchError error) {
				if (error == null) {
					Log.i("MyApp", "got my Branch link to share: " + url);

				}
			}
		});



		// Facebook, email and Instagram are listed as preferred channels, with copy and show-more
		// entries styled from platform icons.
		ShareSheetStyle ss = new ShareSheetStyle(getActivity(), "Check this out!", "Urmommentz")
				.setCopyUrlStyle(getResources().getDrawable(android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
				.setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "Show more")
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.INSTAGRAM)
				.setAsFullWidthStyle(true)
				.setSharingTitle("Share With");

		// Every callback is empty, so nothing here reacts to the share result.
		buo.showShareSheet(getActivity(), lp, ss,  new Branch.BranchLinkShareListener() {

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
	 * Shows the dialog created in onViewCreated, so it must not be called before the view exists.
	 */
	public void showDialog(){
		pd.show();
	}
	public void dismissDialog(){
		pd.dismiss();
	}
	/**
	 * Closes the dialog every time, but writes to the database and shows the toast only when both
	 * Path and filename are non-empty; for example, Path "a" with filename "" just closes the
	 * dialog. A null Path or filename throws on length().
	 */
	public void cancelPD(String Path, String tag, String filename){
		
		pd.dismiss();			
		if (Path.length() != 0) {
			if (filename.length()!=0) {
				

				DataBase.upDateRecordingsDownload(Path, tag, filename, database);

				Toast.makeText(getActivity(), "Downloading has been Finished ", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns null until some instance has run onViewCreated, and afterwards the latest one.
	 */
	public static BySortMemoriesByMonthFragment getInstance(){
		return playlistFragment;		
	}
	

}
