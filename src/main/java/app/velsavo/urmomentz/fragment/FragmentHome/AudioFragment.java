/*
 * Records microphone audio into app-private files, tracks each take in a local AudioList table or
 * through a backend service, and keeps the user inside a storage quota. When a membership size is
 * set, onViewCreated compares the summed size of stored videos, audio and images with it, and then
 * either offers an upgrade or installs the record button's handler in callAudioRecorder. A start
 * click runs audioin, which picks the file name, configures the MediaRecorder and registers the
 * take, locally when offline or through BackEndApiDataLoader when online. audiofileHandler then
 * stores the server's reply and may start the location timer. A one-second timer stops the take
 * once it would pass the quota, and a stop click, that quota stop or onStop each finish the take
 * through saveData.
 */
package app.velsavo.urmomentz.fragment.FragmentHome;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.velsavo.urmomentz.AsyncTaskClass.BackGround1;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.UrApplication;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader;
import app.velsavo.urmomentz.backend.ConnectivityReceiver;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.backend.GPSTracker;
import app.velsavo.urmomentz.fragment.MembershipFragment;
import app.velsavo.urmomentz.fragment.MenuProfileMembership;
import app.velsavo.urmomentz.utility.Utility;

import java.io.File;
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
 * The fragment's own onClick is empty, because the record button gets a separate listener in
 * callAudioRecorder. The connectivity listener keeps isConnected current after the first snapshot.
 */
public class AudioFragment extends Fragment implements View.OnClickListener,ConnectivityReceiver.ConnectivityReceiverListener {
	/**
	 * Local key of the current take, built in audioin from a timestamp and the file number. It is
	 * sent to the service and read back in audiofileHandler as the row's first column.
	 */
	long UIID;
	/**
	 * recording is true from a successful start until a stop. The click listener branches on it,
	 * and audiofileHandler starts the location timer only while it is true.
	 */
	boolean recording,test_live;
	String email_id,pkid;
	RelativeLayout video_view;
	FrameLayout myCameraPreview;
	String Mode,getFilename;
    /**
     * filepath points at the file of the take in progress; both the size timer and
     * audiofileHandler read it.
     */
    File file,filepath;
	SQLiteDatabase database;
	private MediaRecorder mediaRecorder;
	String path,fileName,set_audio_filename;
	Button myButton;
	SharedPreferences sharedpreferences;
	boolean isConnected;
	String address;
	double latitude,longitude;
	/**
	 * Usage and quota are in megabytes rounded to two decimals, and are set in onViewCreated only
	 * when a membership size exists. re_count holds the count of mp3 rows.
	 */
	double getuser_UseSize,getmember_Size,re_count;
	View view;
	GPSTracker gps;
	Utility utility;
	ProgressDialog pd;
	/**
	 * timer drives the file-size check and gpsTimer the location posts. Each is cancelled and set
	 * to null when a take ends.
	 */
	Timer timer,gpsTimer;
	TimerTask timerTask,gpsTimerTask;
	TextView tv_title;
	int count;
	String CameraType;
	String CameraTypeValue;
	 boolean startrecord = true;
	 /**
	  * The size-check task posts through this Handler, so its view updates run on the looper of
	  * the thread that built the fragment rather than on the timer thread.
	  */
	 Handler recordfilehandler = new Handler();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_fragment, container, false);
    }



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;

        recording = false;
		test_live = false;
		startrecord = false;

		 // Shown and dismissed around installing the button listener in callAudioRecorder.
		 pd = new ProgressDialog(getActivity());
		 pd.setMessage(getResources().getString(R.string.loading));
		 pd.setCancelable(false);
		 pd.setIndeterminate(true);
		 
		 // This is only the starting value; onNetworkConnectionChanged updates it later.
		 isConnected = ConnectivityReceiver.isConnected();

		 video_view = view.findViewById(R.id.video_view);
		 myButton = view.findViewById(R.id.chkState);
		 myCameraPreview = view.findViewById(R.id.video);
		 tv_title = view.findViewById(R.id.tv_titel);
		 String redString = getResources().getString(R.string.start_landscreen_text);
		 tv_title.setText(Html.fromHtml(redString));
		 sharedpreferences = getActivity().getSharedPreferences("Backend", Context.MODE_PRIVATE);
		 // This one handle serves every query, insert and update in the fragment.
		 database = getActivity().openOrCreateDatabase("database" , Context.MODE_PRIVATE, null);
		 DataBase dataBase=new DataBase();
		 dataBase.getDataBase(database);
		 utility = new Utility();
		 email_id = utility.getEmail_Id();
		 pkid = utility.getPk_Id();
		 Mode = utility.getRecord_Mode();
		 CameraTypeValue = utility.getCameraTypeValue();
		 CameraType = utility.getCameraType();
		 video_view.setVisibility(View.GONE);
		 
		long membershipSize = utility.getMembership_size();

		 String type = utility.getByteType();
		 // Converts to bytes with decimal multipliers, so 2 GB becomes 2,000,000,000. Any other
		 // unit string leaves the value as it is.
		 if(type.equalsIgnoreCase("MB")){
			 membershipSize=(membershipSize)*1000000;
		 }
		 else if(type.equalsIgnoreCase("GB")){
			 membershipSize=(membershipSize)*1000000000;
		 }
		 // With a zero size there is no quota check and callAudioRecorder is not called, so the
		 // record button gets no listener.
		 if(membershipSize != 0){
		    	// Uses a binary divisor: 2,000,000,000 / 1024 / 1024 = 1907.3486, formatted as
		    	// "1907.35".
		    	double memberMb =membershipSize/1024.0/1024.0;
		        // Locale.US forces a dot as decimal separator, so Double.parseDouble accepts the
		        // text in any device locale.
		        DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		        String  member_Size= dec.format(memberMb);

		        double getsize=0;
		        // Sums the size column over videos, audio and images. An empty table adds nothing,
		        // because moveToFirst returns false.
		        Cursor c = database.rawQuery("Select * from VideoList", null);
		    	if (c.moveToFirst()) {
		    		do{
		    			 int sizeIndex = c.getColumnIndex("size");
		    			 double size = c.getDouble(sizeIndex);
		    			 getsize += size;
		    			}while (c.moveToNext());
		    		}

		    	Cursor c1 = database.rawQuery("Select * from AudioList", null);
		    	if (c1.moveToFirst()) {
		    		do{
		    			 int sizeIndex = c1.getColumnIndex("size");
		    			 double size = c1.getDouble(sizeIndex);
		    			 getsize += size;
		    			}while (c1.moveToNext());
		    		}

		    	Cursor c2 = database.rawQuery("Select * from ImageList", null);
		    	if (c2.moveToFirst()) {
		    		do{
		    			 int sizeIndex = c2.getColumnIndex("size");
		    			 double size = c2.getDouble(sizeIndex);
		    			 getsize += size;
		    			}while (c2.moveToNext());
		    		}
		    	c.close();
		    	c1.close();
		    	c2.close();

		    	double usedMb =getsize/1024.0/1024.0;
		        DecimalFormat dec1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		        String totalsize= dec1.format(usedMb);
		        // Round-tripping through the two-decimal string gives usage and quota the same
		        // precision before they are compared.
		        getuser_UseSize=Double.parseDouble(totalsize);
		        getmember_Size=Double.parseDouble( member_Size);
		        // The test is strictly greater, so usage exactly equal to the quota still allows
		        // recording.
		        if(getuser_UseSize>getmember_Size){
		        	AlertDialog.Builder builder = new AlertDialog.Builder(
		                    new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
		            builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
		            builder.setCancelable(false);
		            // Yes swaps the membership profile screen into content_frame. No only closes
		            // the dialog, and the record button stays without a listener.
		            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	Fragment fragment = new MenuProfileMembership();
			    					FragmentManager fragmentManager = getFragmentManager();
			    					fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		                    }
		                });
		            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                               
	                    }
	                });
		            AlertDialog dialog = builder.create();
		            dialog.show();
		        }
		        else{
		        	callAudioRecorder();
		        }
		 	}
	 }

	/**
	 * The progress dialog is visible only while the listener is being set, so it appears just
	 * briefly.
	 */
	private void callAudioRecorder() {

		try{
			// Add a listener to the Capture button
			pd.show();
			myButton.setOnClickListener(
				new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
                    public void onClick(View v) {
	                	try{
	                    // Stop branch: the timers are cancelled first, so no size tick or location
	                    // post runs against a released recorder. The flag is cleared before
	                    // saveData.
	                    if(recording){
	                    	if(gpsTimer != null){
	        					gpsTimer.cancel();
	        					gpsTimer = null;
	        				}

	                    	if(timer != null) {
		        			      timer.cancel();
		        			      timer = null;
		        		    }

	                    	String redString = getResources().getString(R.string.start_landscreen_text);
	        				 tv_title.setText(Html.fromHtml(redString));

                            myButton.setText(getResources().getString(R.string.start_record));
							myButton.setBackgroundColor(getResources().getColor(R.color.on_button_color));

                            if(mediaRecorder != null){
                    		mediaRecorder.stop();
                    		mediaRecorder.release();
                    		mediaRecorder = null;
	                    	}
                    		recording = false;
                    		saveData();
	                    } else {
	                    		// The button is unclickable for 800 ms after a start tap, so a
	                    		// quick second tap is ignored instead of being handled as a stop.
	                    		myButton.setClickable(false);
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
							        @Override
							        public void run() {
							        	myButton.setClickable(true);
							        }
							    }, 800);

	                    		boolean checkGps = utility.getGps();
	                    		// With GPS enabled, a take needs both a location and a connection.
	                    		// Offline, the error dialog is shown and recording stays false.
	                    		if(checkGps){
	                    			gps = new GPSTracker(getActivity());
		                    		if(gps.canGetLocation()){

		                    			if(!isConnected) {
		                    				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(
		                                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
		                                    dlgAlert.setMessage(getResources().getString(R.string.error_no_connection));
		                                    dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener()
		                                    {
		                                        public void onClick(DialogInterface dialog,int which)
		                                        {
		                                        }
		                                    });
		                                    dlgAlert.setCancelable(false);
		                                    dlgAlert.create().show();
		                                    return;
		                    			}else{
		                    				latitude = gps.getLatitude();
		                    				longitude = gps.getLongitude();
		                    				try {
												audioin();
												// audioin must run first, because it creates
												// mediaRecorder and sets its source, format, encoder
												// and output file. If prepare or start throws,
												// recorderFailed releases the recorder and restores
												// the start screen.
												mediaRecorder.prepare();
					        					mediaRecorder.start();
					        					checkRecordFileSize();
											} catch (Exception e) {
												e.printStackTrace();
												recorderFailed();
												return;
											}
									    }
		                    		}
		                    		else{
		                    			// When no location is available, only the settings prompt
		                    			// is shown, and recording does not start.
		                    			gps.showSettingsAlert();
		                    			return;
		                    		}
		                    	}
		                    	else{
		                    		// With GPS disabled, coordinates are stored as 0,0 and
		                    		// connectivity is not checked, so a take can start offline.
		                    		latitude = 0;
		    						longitude = 0;
									try {
										audioin();
										mediaRecorder.prepare();
			        					mediaRecorder.start();
			        					checkRecordFileSize();
									} catch (Exception e) {
										e.printStackTrace();
										recorderFailed();
										return;
									}
		                    	}
	                    	// Reached only after prepare and start both succeeded.
	                    	recording = true;
	                    }
	                	} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                } 
            );
			pd.dismiss();
		}catch(Exception e){
    		Log.i("Error",e.getMessage());
    	}
		
	}
	
	/**
	 * Gives back a recorder that could not start, and shows the screen ready to start again.
	 */
	private void recorderFailed() {
		// Only release is called, since this recorder never started.
		if(mediaRecorder != null){
			mediaRecorder.release();
			mediaRecorder = null;
		}
		tv_title.setText(Html.fromHtml(getResources().getString(R.string.start_landscreen_text)));
		myButton.setText(getResources().getString(R.string.start_record));
		myButton.setBackgroundColor(getResources().getColor(R.color.on_button_color));
	}

	public void audioin(){
		myButton.setBackgroundColor(getResources().getColor(R.color.off_button_color));

		String redString = getResources().getString(R.string.stop_landscreen_text);
		 tv_title.setText(Html.fromHtml(redString));
		
	    myButton.setText(getResources().getString(R.string.stop_record));
	   
	    fileName = "";
		// The next file number is the count of existing mp3 rows plus one, so with 4 rows the new
		// file is "Audio5.mp3", or the next number whose file does not exist yet.
		re_count = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM AudioList where typeofFile='mp3'", null);
		count = (int) re_count + 1;
		while(new File(getActivity().getFilesDir(), ".URMomentz/Audio" + count + ".mp3").exists()){
			count++;
		}

		// The UIID is a 14-digit timestamp followed by the file number, so count 5 gives 15
		// digits. A count of up to five digits keeps the value within the 19 digits a long holds.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String formattedDate = df.format(c.getTime());
		formattedDate=formattedDate+count;
		 UIID = Long.parseLong(formattedDate);
	
	    set_audio_filename = "Audio"+count+".mp3";

		fileName="";
		path = getActivity().getFilesDir().getAbsolutePath() + "/.URMomentz";
		File mFolder = new File(path);
	    // mkdir creates only the last level; getFilesDir has already made its parent.
	    if (!mFolder.exists()) {
	    	mFolder.mkdir();
	    }
	    fileName = set_audio_filename;
	    filepath = new File(path + "/" + fileName);
	    
		// MediaRecorder needs this order (source, output format, encoder, output file) before
		// prepare. The stream is AAC in an ADTS container, stored under the .mp3 name and the
		// 'mp3' type.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setAudioChannels(1);
		mediaRecorder.setOutputFile(path + "/" + fileName);
	    Calendar c1 = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	    String date = sdf.format(c1.getTime());
	    String qury = "";
	    
		// Offline, the row is inserted at once with 1 in its second column and 'false' in the
		// upload column. Its size is 0, because the file does not exist yet (the loop above
		// skipped taken names), and saveData fills in the real size later.
		if(!isConnected){
			qury = "insert into AudioList values(?,1,?,?,'mp3',?,?,'https://s3.amazonaws.com/audio.video.recording',?,?,?,'address','false',?,'false','false','NO')";
	    	database.execSQL(qury, new Object[]{UIID, filepath.length(), fileName, latitude, longitude, date,
	    			pkid, email_id, filepath.toString()});
		}
		else{
			// Online, nothing is inserted here. The AddRecording request carries a Messenger to
			// audiofileHandler and the UIID, so the reply can be matched to this take.
			try {
				JSONObject object = new JSONObject();
				object.put("size", filepath.length());
				object.put("fileName", fileName);
				object.put("typeOfFile", "mp3");
				object.put("lattitude", latitude);
				object.put("longitude", longitude);
				object.put("amazonURL", "https://s3.amazonaws.com/audio.video.recording");
				object.put("originalFileName", "");
				object.put("createdDate", date);
				object.put("pkid", pkid);
				object.put("amazonFolderName", email_id);

				Intent dataIntent = new Intent(getActivity(), BackEndApiDataLoader.class);
				Messenger dataMessenger = new Messenger(audiofileHandler);
				dataIntent.putExtra("MESSENGER", dataMessenger);
				dataIntent.putExtra("type", BackEndApiDataLoader.DataType.AddRecording.ordinal());
				dataIntent.putExtra("jsonObject", object.toString());
				dataIntent.putExtra("UIID", UIID);
				getActivity().startService(dataIntent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
    public void onNetworkConnectionChanged(boolean Connected) {
		// Called through the listener registered in onResume. The start click, audioin and
		// saveData all read the flag it sets.
		isConnected = Connected;
    }

	/**
	 * Handles the AddRecording reply. It inserts the local row with the server ID and 'true' in
	 * the upload column. If GPS is enabled and the take is still recording, it also starts sending
	 * coordinates every 5 seconds, after a first delay of 5 seconds.
	 */
	private Handler audiofileHandler = new Handler(){
		@Override
		public void handleMessage(Message message)
		{
			Bundle bundle = message.getData();
			String res= bundle.getString("data");
			long uiid = bundle.getLong("UIID");
					try {
						JSONObject object = new JSONObject(res);
						String recordingID = object.getString("recordingID");
						// A non-numeric recordingID throws here; the catch below logs it and no
						// row is inserted.
						int ID = Integer.parseInt(recordingID);
						getFilename = object.getString("fileName");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						String date = sdf.format(filepath.lastModified());
						database.execSQL("insert into AudioList values(?,?,?,?,'mp3',?,?,'https://s3.amazonaws.com/audio.video.recording',?,?,?,'address','false',?,'true','false','NO')",
					        			new Object[]{uiid, ID, filepath.length(), getFilename, latitude, longitude, date,
					        			pkid, email_id, filepath.toString()});

						if(utility.getGps() && recording){
							gpsTimer = new Timer();
							// postLocation must run before schedule, because it is what assigns
							// gpsTimerTask.
							postLocation(recordingID);
							gpsTimer.schedule(gpsTimerTask, 5000, 5000);
						}


					} catch (Exception e) {
						e.printStackTrace();
					}
		}
	};

	/**
	 * Receives the AddCoordinate replies; it reads the data string and does nothing more with it.
	 */
	private Handler gpsHandler = new Handler(){
		@Override
		public void handleMessage(Message message)
		{
			Bundle bundle = message.getData();
			String res= bundle.getString("data");

		}
	};


	/**
	 * Builds, but does not schedule, the periodic task. On each tick it looks up the current
	 * position and address on the timer's own thread, off the main thread, and posts an
	 * AddCoordinate request for this recording. If the geocoder returns no address, get(0)
	 * throws, the exception is caught, and nothing is sent for that tick.
	 */
	private  void postLocation(String recordingID){

		try {
			gpsTimerTask = new TimerTask() {
			    @Override
			    public void run() {
			        // run is called directly, not posted, so the lookup runs synchronously inside
			        // the timer tick.
			        new Runnable() {
			            public void run() {


							gps = new GPSTracker(getActivity());

							if(gps.canGetLocation()){

							   // These locals shadow the fields, so the fields keep the
							   // start-of-take coordinates that were stored with the row.
							   final double latitude = gps.getLatitude();
							   final double longitude = gps.getLongitude();

							   Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
							   try{
							        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
							        String city = addresses.get(0).getLocality();
							        String SubAdminArea = addresses.get(0).getSubAdminArea();
							        String FeatureName = addresses.get(0).getFeatureName();
							        String SubLocality = addresses.get(0).getSubLocality();
							        // A missing address part appears as "null" in the joined
							        // string.
							        address = city+","+SubAdminArea+","+FeatureName+","+SubLocality;
							        String FileID=""+recordingID;
							        String lat =""+latitude;
							        String lon=""+longitude;


							        
							        JSONObject coordinate = new JSONObject();

									coordinate.put("RecordingId", FileID);
									coordinate.put("Latitude", lat);
						            coordinate.put("Longitude", lon);
					            	coordinate.put("Address", address);
					            	
					            	Intent dataIntent = new Intent(getActivity(), BackEndApiDataLoader .class);
									Messenger dataMessenger = new Messenger(gpsHandler);
									dataIntent.putExtra("MESSENGER",dataMessenger);
									dataIntent.putExtra("type", BackEndApiDataLoader.DataType.AddCoordinate.ordinal());
									dataIntent.putExtra("jsonObject",coordinate.toString());
									getActivity().startService(dataIntent);

							   }catch(Exception e){
								     e.printStackTrace();
								}
							}
			            }
			        }.run();
			    }
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finishes a take. A zero length skips all work, which also covers the case where no take ever
	 * began: path and fileName are then null, the name becomes "null/null", and that file does not
	 * exist. Offline, it updates the row audioin inserted, matched by file name. Online, it starts
	 * BackGround1 with "Audio".
	 */
	private void saveData() {
		try {
		    file = new File(path + "/" + fileName);
		    long length = file.length();
		    String filename = file.getName();
		    if(length!=0){
		    	try{
        			if(!isConnected){
        				database.execSQL("UPDATE AudioList SET size=? WHERE filename=?", new Object[]{length, filename});
        			}
        			else{
        				BackGround1 back = new BackGround1(getActivity(), "Audio");
        				back.execute();
        			}
        		}

	    		catch(Exception e){
	    			e.printStackTrace();
	    		}
		    }
		    
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * initializeTimerTask must run before schedule, because it assigns timerTask. The first check
	 * comes after one second, then one every second.
	 */
	private void checkRecordFileSize(){
		timer = new Timer();
	    initializeTimerTask();
	    timer.schedule(timerTask, 1000, 1000);
	}
	private void initializeTimerTask(){
		timerTask = new TimerTask() {
		    public void run() {
		        recordfilehandler.post(new Runnable() {
		            public void run() {
		            	// Until the recorder writes its first data the file may be missing, and
		            	// that tick is skipped.
		            	if(filepath.exists()){
			            	long l = filepath.length();
				        	double f =l/1024.0/1024.0;
				        	DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				        	String recordsize= dec.format(f);
				        	double get_recordsize=Double.parseDouble( recordsize);
				        	// Example: quota 1907.35, usage 1900.00 and a take of 7.36 give
				        	// 1907.36, which is above the quota, so the take is stopped.
				        	double get_recordsize_con=get_recordsize + getuser_UseSize;
				        	if(get_recordsize_con>getmember_Size){
				        		if(timer != null) {
				        			 timer.cancel();
				        			 timer = null;
		                        }
				        		tv_title.setText(Html.fromHtml(getResources().getString(R.string.start_landscreen_text)));
				        		myButton.setTextAppearance(getActivity(), R.style.OffMyButton);
                                myButton.setText(getResources().getString(R.string.start_record));
                                myButton.setBackgroundColor(getResources().getColor(R.color.on_button_color));
				        		
				        		// recording is cleared and saveData runs only if a recorder still
				        		// exists.
				        		if(mediaRecorder != null){
		                    		mediaRecorder.stop();
		                    		mediaRecorder.release();
		                    		mediaRecorder = null;
		                    		recording = false;
		                    		saveData();
                                }
				        		 AlertDialog.Builder builder = new AlertDialog.Builder(
	 		                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
	 		                    builder.setTitle("Your subscriptions space has Reached Please Upgrade to avoid your Interruptions");
	 		                    builder.setCancelable(false);
	 		                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int which) {
					                    	// Yes here opens MembershipFragment, not the profile
					                    	// screen that onViewCreated uses.
					                    	Fragment fragment = new MembershipFragment();
			    					    	FragmentManager fragmentManager = getFragmentManager();
			    					    	fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					                    }
					                });
					            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	                                    public void onClick(DialogInterface dialog, int which) {
	                                               
	                                    }
	                                });
					            AlertDialog dialog = builder.create();
					            dialog.show();
				        	}
			            }
		            }
		        });
		    }
		};
	}

	@Override
	public void onStop() {

		super.onStop();

		// The timers are cancelled before the recorder stops, so no tick touches it afterwards.
		// saveData runs even when no take was made, and then does nothing because the length is
		// zero.
		if(gpsTimer != null){
			gpsTimer.cancel();
			gpsTimer = null;
		}

		if(timer != null) {
			timer.cancel();
			timer = null;
	    }

	    if(mediaRecorder != null){
    		// Only a started recorder is kept: one whose prepare or start failed was released then.
    		mediaRecorder.stop();
    		mediaRecorder.release();
    		mediaRecorder = null;
		}
	    saveData();
	}

	@Override
    public void onResume() {
        // Registered on every resume, so connectivity changes reach isConnected while the fragment
        // is shown.
        super.onResume();
        // register connection status listener
        UrApplication.getInstance().setConnectivityListener(this);
    }

	 @Override
	 public void onDestroy(){
		 Log.i("onDestroy","HIT onDestroy");
		 super.onDestroy();

	 }


	@Override
	public void onClick(View v) {

	}

}
