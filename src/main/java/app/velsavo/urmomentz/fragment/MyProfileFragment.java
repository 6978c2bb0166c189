/*
 * Shows the signed-in user's profile and lets them log out or disable their account. When the view
 * is built, it reads profile values from Utility, opens the local "database" SQLite file and the
 * "Backend" preferences, and adds up the size column of the video, audio and image list tables
 * into one usage figure. Logout clears local data at once. Disabling first starts the
 * BackEndApiDataLoader service and does the same clearing in mHandler when a message comes back
 * through the Messenger. Both paths end by starting MainActivity and finishing the host activity.
 */
package app.velsavo.urmomentz.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.activity.MainActivity;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.utility.Utility;

import java.text.DecimalFormat;

public class MyProfileFragment extends Fragment {
    /**
     * Set in onViewCreated together with sharedpreferences; both click listeners and mHandler read
     * these fields later without a null check, so they rely on the view having been created first.
     */
    SQLiteDatabase database;
    SharedPreferences sharedpreferences;
    String email;
    TextView email_textview, membershipType, currentusage, recordquality, name_textview;
    Utility utility = new Utility();
    DataBase dataBase = new DataBase();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myprofile, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Button disableaccount = view.findViewById(R.id.disable);
        final Button logOut = view.findViewById(R.id.logOut);
        name_textview = view.findViewById(R.id.na);
        email_textview = view.findViewById(R.id.email_id);
        membershipType = view.findViewById(R.id.member);
        currentusage = view.findViewById(R.id.cu);
        recordquality = view.findViewById(R.id.rq);

        database = getActivity().openOrCreateDatabase("database", Activity.MODE_PRIVATE, null);
        sharedpreferences = getActivity().getSharedPreferences("Backend", Context.MODE_PRIVATE);
        dataBase.getDataBase(database);

        // code to set the data
        email_textview.setText(utility.getEmail_Id());

        // An empty stored quality is shown as Good, the same default that RecordPlaybackFragment
        // preselects.
        String quality = utility.getRecordQuality();
        if (quality.length() == 0) {
            recordquality.setText("Good");
        } else {
            recordquality.setText(quality);
        }

        String name = utility.getUsername();
        if (name.length() == 0) {
            name_textview.setText("");
        } else {
            name_textview.setText(name);
        }

        // Matching ignores case, and any other value, including an empty one, is shown as the
        // Silver tier.
        String type = utility.getMembershipType();
        if (type.equalsIgnoreCase("Silver")) {
            membershipType.setText("Silver(100 MB)");
        } else if (type.equalsIgnoreCase("Gold")) {
            membershipType.setText("Gold(500 MB)");
        } else if (type.equalsIgnoreCase("Diamond")) {
            membershipType.setText("Diamond(1 GB)");
        } else {
            membershipType.setText("Silver(100 MB)");
        }

        // Running total of the size column across all three tables; the divisions below treat it
        // as a byte count.
        double getsize = 0;
        Cursor c = database.rawQuery("Select * from VideoList", null);
        if (c.moveToFirst()) {
            do {
                int columnIndex = c.getColumnIndex("size");
                double size = c.getDouble(columnIndex);
                getsize = getsize + size;
            } while (c.moveToNext());
        }

        Cursor c1 = database.rawQuery("Select * from AudioList", null);
        if (c1.moveToFirst()) {
            do {
                int columnIndex = c1.getColumnIndex("size");
                double size = c1.getDouble(columnIndex);
                getsize = getsize + size;
            } while (c1.moveToNext());
        }

        Cursor c2 = database.rawQuery("Select * from ImageList", null);
        if (c2.moveToFirst()) {
            do {
                int columnIndex = c2.getColumnIndex("size");
                double size = c2.getDouble(columnIndex);
                getsize = getsize + size;
            } while (c2.moveToNext());
        }
        // The cursors are closed only after all three loops, since each loop reads its own cursor.
        c.close();
        c1.close();
        c2.close();

        double bytes = getsize;
        double kb = getsize / 1024;
        double mb = getsize / 1024 / 1024;
        double gb = getsize / 1024 / 1024 / 1024;
        double tb = getsize / 1024 / 1024 / 1024 / 1024;

        String totalsize;
        DecimalFormat dec = new DecimalFormat("0.00");
        // The largest unit whose value is greater than 1 is chosen and printed with two decimals.
        // For example, 1,572,864 gives mb 1.5 and shows "1.50 MB". Exactly 1024 gives kb 1, which
        // is not greater than 1, so it shows "1024.00 Bytes".
        if (gb > 1) {
            totalsize = (String.valueOf(dec.format(gb)).concat(" GB"));
        } else if (mb > 1) {
            totalsize = (String.valueOf(dec.format(mb)).concat(" MB"));
        } else if (kb > 1) {
            totalsize = (String.valueOf(dec.format(kb)).concat(" KB"));
        } else {
            totalsize = (String.valueOf(dec.format(bytes)).concat(" Bytes"));
        }

        currentusage.setText(totalsize);

        disableaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    String Pki_id = utility.getPk_Id();

                    Intent dataIntent = new Intent(getActivity(), BackEndApiDataLoader.class);
                    // The request carries the Disableac ordinal as type and the primary key from
                    // Utility as the jsonObject extra; the Messenger wrapping mHandler is the path
                    // by which a reply reaches this fragment.
                    Messenger dataMessenger = new Messenger(mHandler);
                    dataIntent.putExtra("MESSENGER", dataMessenger);
                    dataIntent.putExtra("type", BackEndApiDataLoader.DataType.Disableac.ordinal());

                    dataIntent.putExtra("jsonObject", Pki_id);
                    getActivity().startService(dataIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keys are set to empty strings rather than removed. Finishing the host
                // activity after starting MainActivity keeps it from staying behind on the back
                // stack.
                dataBase.clearDatabase(database);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("shara_email_id", "");
                editor.putString("shara_password", "");
                editor.putString("loginType", "");
                editor.commit();
                Intent it = new Intent(getActivity(), MainActivity.class);
                startActivity(it);
                getActivity().finish();
            }
        });
    }

    // Called once the account has been disabled: clears local data and returns to the start screen
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message triggers this clearing, whatever its what or contents. Unlike logout,
            // it also blanks the password key and leaves loginType as it is.
            dataBase.clearDatabase(database);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("shara_email_id", "");
            editor.putString("shara_password", "");
            editor.putString("password","");
            editor.commit();
            Intent it = new Intent(getActivity(), MainActivity.class);
            startActivity(it);
            getActivity().finish();
        }

    };
    @Override
    public void onResume() {
        // The key listener only receives keys while the root view holds focus, hence the
        // focusable-in-touch-mode setting and focus request before it is set. Only the release of
        // Back is consumed; the press returns false.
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
}
