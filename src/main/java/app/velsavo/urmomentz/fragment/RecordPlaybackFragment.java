/*
 * Lets the user pick a recording level and quality, optionally behind a passcode. On view creation
 * it shows a non-cancellable passcode dialog when Utility holds a passcode, opens the local
 * "database" file, and preselects radio buttons from the values Utility stores. Apply writes the
 * chosen labels to the preferences table and back into Utility. It then starts BackgroundService
 * when a Wi-Fi or mobile network is connected, and swaps in the video or audio screen according to
 * the record mode read at creation. The database opened in onViewCreated is closed in
 * onDestroyView.
 */
package app.velsavo.urmomentz.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.velsavo.urmomentz.Homepage;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.backend.BackgroundService;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.fragment.FragmentHome.AudioFragment;
import app.velsavo.urmomentz.fragment.FragmentHome.VideoFragment;
import app.velsavo.urmomentz.utility.Utility;

public class RecordPlaybackFragment extends Fragment {
    RadioGroup RecordPlayback_level_radiogroup, RecordPlayback_quality_radiogroup;
    RadioButton RecordPlayback_level_low, RecordPlayback_level_medium, RecordPlayback_level_best;
    RadioButton RecordPlayback_quality_good, RecordPlayback_quality_better, RecordPlayback_quality_best;
    Button Recordplayback_Apply_changesbutton;
    SQLiteDatabase database;
    /**
     * mode is read once in onViewCreated, so a later change is not seen until the view is rebuilt;
     * recordLevel and recordQuality start as the loaded values and are overwritten on Apply.
     */
    String recordLevel,mode,recordQuality;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recordplayback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utility utility = new Utility();
        final String passcode=utility.getPasscode();
        // With an empty passcode no dialog appears and the settings are usable directly.
        if(passcode .length()!=0)
        {
            final Dialog passcodeDialog=new Dialog(getActivity());
            passcodeDialog.setTitle("Passcode");
            passcodeDialog.setContentView(R.layout.passcode);
            // Not cancellable, so neither Back nor an outside tap dismisses it; only a matching
            // entry closes it, while the back button starts Homepage without cancelling the dialog
            // itself.
            passcodeDialog.setCancelable(false);
            Button pbutton=passcodeDialog.findViewById(R.id.passcodebutton);
            final EditText passtext=passcodeDialog.findViewById(R.id.passcodeText);
            Button backbutton=passcodeDialog.findViewById(R.id.dialogcancel);
            backbutton.setVisibility(View.VISIBLE);
            backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(), Homepage.class);
                    startActivity(intent);
                }
            });
            pbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String getPasscode=passtext.getText().toString();
                    // The match is exact and case-sensitive. A wrong entry clears the field and
                    // keeps the dialog open for another try.
                    if(getPasscode.equals(passcode)&&getPasscode.length()!=0)
                    {
                        passcodeDialog.cancel();

                    }
                    else{
                        Toast.makeText(getActivity(),"Passcode Incorrect  Please  Try Again",Toast.LENGTH_LONG).show();
                        passtext.setText("");
                    }
                }
            });
            passcodeDialog.show();
            }
        RecordPlayback_level_radiogroup = view.findViewById(R.id.level_radiogroup);
        RecordPlayback_quality_radiogroup = view.findViewById(R.id.quality_radiogroup);

        RecordPlayback_level_low = view.findViewById(R.id.recordlevel_low);
        RecordPlayback_level_medium = view.findViewById(R.id.recordlevel_medium);
        RecordPlayback_level_best = view.findViewById(R.id.recordlevel_best);

        RecordPlayback_quality_good = view.findViewById(R.id.recordquality_good);
        RecordPlayback_quality_better = view.findViewById(R.id.recordquality_better);
        RecordPlayback_quality_best = view.findViewById(R.id.recordquality_best);

        Recordplayback_Apply_changesbutton=view.findViewById(R.id.recordplayback_button);

        database = getActivity().openOrCreateDatabase("database", Activity.MODE_PRIVATE, null);
        DataBase dataBase=new DataBase();
        dataBase.getDataBase(database);

        mode=utility.getRecord_Mode();

        recordLevel = utility.getRecordLevel();
        // Empty means nothing has been saved yet and defaults to Low. The saved value High is
        // shown on the button named best, and any other non-empty value leaves no level button
        // checked.
        if (recordLevel.length() ==0) {
            RecordPlayback_level_low.setChecked(true);
        } else if (recordLevel.equalsIgnoreCase("Low")) {
            RecordPlayback_level_low.setChecked(true);
        } else if (recordLevel.equalsIgnoreCase("Medium")) {
            RecordPlayback_level_medium.setChecked(true);
        } else if (recordLevel.equalsIgnoreCase("High")) {
            RecordPlayback_level_best.setChecked(true);
        }

        recordQuality = utility.getRecordQuality();
        // Empty falls back to Good, and Better and Best map to their own buttons. Any other value
        // leaves the quality group unchecked.
        if (recordQuality.length()==0 ) {
            RecordPlayback_quality_good.setChecked(true);
        } else if (recordQuality.equalsIgnoreCase("Good")) {
            RecordPlayback_quality_good.setChecked(true);
        } else if (recordQuality.equalsIgnoreCase("Best")) {
            RecordPlayback_quality_best.setChecked(true);
        } else if (recordQuality.equalsIgnoreCase("Better")) {
            RecordPlayback_quality_better.setChecked(true);
        }

        Recordplayback_Apply_changesbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When a button is checked, the saved value is that button's displayed text, so
                // the labels must read Low, Medium and High for the matching above to reselect
                // them next time. With none checked, the current Utility value is kept.
                if(RecordPlayback_level_low.isChecked()||RecordPlayback_level_medium.isChecked()||RecordPlayback_level_best.isChecked())
                {
                    int checkedId=RecordPlayback_level_radiogroup.getCheckedRadioButtonId();
                    RadioButton rb=view.findViewById(checkedId);
                    recordLevel=rb.getText().toString();
                }
                else
                {
                    recordLevel=utility.getRecordLevel();
                }

                // The same rule applies to quality: the saved value is the button text, and it
                // must be Good, Better or Best to be reselected.
                if(RecordPlayback_quality_good.isChecked()||RecordPlayback_quality_better.isChecked()||RecordPlayback_quality_best.isChecked())
                {
                    int checkedId=RecordPlayback_quality_radiogroup.getCheckedRadioButtonId();
                    RadioButton rb=view.findViewById(checkedId);
                    recordQuality=rb.getText().toString();
                }
                else
                {
                    recordQuality=utility.getRecordQuality();
                }
                // The UPDATE has no WHERE clause, so it changes every row of preferences. The
                // values go in as bind arguments, and ischanges is set to the text 'true'.
                database.execSQL("UPDATE preferences SET recordLevel=?,recordQuality=?,ischanges='true'", new Object[]{recordLevel, recordQuality});
                utility.setRecordLevel(recordLevel);
                utility.setRecordQuality(recordQuality);

                boolean haveConnectedWifi = false;
                boolean haveConnectedMobile = false;

                // A network counts only if its type name is WIFI or MOBILE, ignoring case, and it
                // reports connected; every other type name is skipped.
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                for (NetworkInfo ni : netInfo) {
                    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                        if (ni.isConnected())
                            haveConnectedWifi = true;
                    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                        if (ni.isConnected())
                            haveConnectedMobile = true;
                }
                // Offline, the new values stay in the table with ischanges set, and only a log
                // line is written.
                if (haveConnectedWifi || haveConnectedMobile) {
                    Intent intent = new Intent(getActivity(), BackgroundService.class);
                    getActivity().startService(intent);
                } else {
                    Log.i("NO Connected", "No Internet Connection");
                }
                Fragment fragment;

                // Any mode other than Video, ignoring case, opens the audio screen, including an
                // empty mode.
                if(mode.equalsIgnoreCase("Video"))
                {
                     fragment = new VideoFragment();
                }
                else {
                     fragment = new AudioFragment();
                }
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                Toast.makeText(getActivity(),"Successfully Updated",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        // The root view must hold focus for the key listener to receive events. Only the release
        // of Back is consumed, so the press still returns false.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // swallow the back key
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    return true;
                }
                return false;
            }
        } );

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Closes the handle opened in onViewCreated, so each created view opens and closes it
        // once.
        database.close();
        super.onDestroyView();
    }
}
