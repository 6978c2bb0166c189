/*
 * Signs a user in, registers one, or re-checks stored credentials, each by one
 * BackEndApiDataLoader request carrying a Messenger for signinHandler. send copies the email and
 * password into fields before starting the service, and the handler reads those fields back when
 * the reply arrives, so a second send before the reply would overwrite them. A non-cancelable
 * progress dialog covers the wait. A 200 reply fills Utility, rewrites the local preferences row,
 * saves the credentials and moves on to Homepage.
 */
package app.velsavo.urmomentz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.velsavo.urmomentz.Homepage;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.backend.BackEndApiDataLoader;
import app.velsavo.urmomentz.backend.DataBase;
import app.velsavo.urmomentz.utility.Utility;

import org.json.JSONObject;

/**
 * The start screen: signs a user in or registers one, and signs in by itself with the credentials
 * kept in the "Backend" preferences from the last time.
 */
public class MainActivity extends Activity {
    EditText email_edit, password_edit, name_edit;
    Button signin_button, register_button;
    SharedPreferences sharedpreferences;
    ProgressDialog pd;
    /**
     * Set by the latest send. The handler saves these fields to the preferences, while Utility's
     * email is taken from the reply.
     */
    String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        email_edit = findViewById(R.id.email_edit);
        password_edit = findViewById(R.id.password_edit);
        name_edit = findViewById(R.id.name_edit);
        signin_button = findViewById(R.id.signin_button);
        register_button = findViewById(R.id.register_button);

        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so it closes only when a reply reaches the handler and dismisses it.
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        sharedpreferences = getSharedPreferences("Backend", Context.MODE_PRIVATE);
        String savedEmail = sharedpreferences.getString("shara_email_id", "");
        String savedPassword = sharedpreferences.getString("shara_password", "");
        // If either value was never saved, the getString default has zero length. Auto sign-in is
        // then skipped and the form waits for input.
        if (savedEmail.length() != 0 && savedPassword.length() != 0) {
            // Checksign passes no username, so the JSON carries only email and password.
            send(BackEndApiDataLoader.DataType.Checksign, savedEmail, savedPassword, null);
        }

        signin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here. Whether the credentials are right is decided by
                // the server's status code.
                if (email_edit.getText().length() == 0 || password_edit.getText().length() == 0) {
                    Toast.makeText(MainActivity.this, "Please enter your email and password", Toast.LENGTH_LONG).show();
                } else {
                    send(BackEndApiDataLoader.DataType.signin, email_edit.getText().toString(), password_edit.getText().toString(), null);
                }
            }
        });
        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration needs the name as well. It becomes the username key in the request.
                if (email_edit.getText().length() == 0 || password_edit.getText().length() == 0 || name_edit.getText().length() == 0) {
                    Toast.makeText(MainActivity.this, "Please enter your email, password and name", Toast.LENGTH_LONG).show();
                } else {
                    send(BackEndApiDataLoader.DataType.Registration, email_edit.getText().toString(), password_edit.getText().toString(), name_edit.getText().toString());
                }
            }
        });
    }

    /**
     * Builds {email, password[, username]} JSON and starts the service with the type's ordinal, a
     * Messenger for signinHandler and loginType "Email". The handler later reads statusCode, data
     * and loginType from the reply's bundle.
     */
    private void send(BackEndApiDataLoader.DataType type, String email, String password, String username) {
        try {
            this.email = email;
            this.password = password;
            JSONObject object = new JSONObject();
            object.put("email", email);
            object.put("password", password);
            // A null username means sign-in or Checksign. Only registration passes one.
            if (username != null) {
                object.put("username", username);
            }
            Intent dataIntent = new Intent(this, BackEndApiDataLoader.class);
            dataIntent.putExtra("MESSENGER", new Messenger(signinHandler));
            dataIntent.putExtra("type", type.ordinal());
            dataIntent.putExtra("jsonObject", object.toString());
            dataIntent.putExtra("loginType", "Email");
            pd.show();
            startService(dataIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On 200 the user's details fill Utility and the preferences row, the credentials are kept for
     * the next launch and Homepage opens; otherwise the user is told why.
     */
    private Handler signinHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Dismissed first so the dialog closes on every reply, whether it succeeds or fails.
            pd.dismiss();
            Bundle bundle = message.getData();
            // getInt gives 0 when the bundle has no statusCode. That value falls to the generic
            // "could not be reached" message.
            int statusCode = bundle.getInt("statusCode");
            try {
                if (statusCode == 200) {
                    // Any key missing from the reply makes a getter below throw a JSONException.
                    // That lands in the catch, so there is no navigation and no toast.
                    JSONObject user = new JSONObject(bundle.getString("data"));
                    Utility utility = new Utility();
                    utility.setEmail_id(user.getString("email"));
                    // The password comes from the field set by send, since the reply is not read
                    // for it.
                    utility.setPassword(password);
                    utility.setPk_id(user.getString("pkid"));
                    utility.setUsername(user.getString("username"));
                    utility.setMembershipType(user.getString("membershipType"));
                    utility.setMembership_size(user.getInt("membership_size"));
                    utility.setByteType(user.getString("byteType"));
                    utility.setRecord_Mode(user.getString("recordMode"));
                    utility.setRecordLevel(user.getString("recordLevel"));
                    utility.setRecordQuality(user.getString("recordQuality"));
                    utility.setPasscode(user.getString("passcode"));
                    utility.setAlertPasscode(user.getBoolean("alertPasscode"));
                    utility.setGps(user.getBoolean("gps"));
                    utility.setStealth(user.getBoolean("stealth"));
                    utility.setCameraFacing(user.getString("cameraFacing"));
                    utility.setCameraType(user.getString("cameraType"));
                    utility.setCameraTypeValue(user.getString("cameraTypeValue"));

                    SQLiteDatabase database = openOrCreateDatabase("database", Context.MODE_PRIVATE, null);
                    new DataBase().getDataBase(database);
                    // The table is cleared first, so it ends up holding only the signed-in user's
                    // row, with ischanges 'false'.
                    database.execSQL("DELETE FROM preferences");
                    database.execSQL("INSERT INTO preferences(pkid, recordLevel, recordQuality, ischanges) VALUES(?,?,?,'false')",
                            new Object[]{utility.getPk_Id(), utility.getRecordLevel(), utility.getRecordQuality()});

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("shara_email_id", email);
                    editor.putString("shara_password", password);
                    editor.putString("loginType", bundle.getString("loginType"));
                    // commit writes synchronously before Homepage starts, so the next launch finds
                    // the credentials for auto sign-in.
                    editor.commit();

                    startActivity(new Intent(MainActivity.this, Homepage.class));
                    // finish removes this screen, so Back from Homepage does not return to the
                    // sign-in form.
                    finish();
                    return;
                }
                // For example, 409 on Registration means the email is taken. Any other non-200
                // code, including 0 for a missing one, gets the server text.
                String reason;
                if (statusCode == 401) {
                    reason = "Wrong email or password";
                } else if (statusCode == 403) {
                    reason = "This account has been disabled";
                } else if (statusCode == 409) {
                    reason = "This email is already registered";
                } else {
                    reason = "The server could not be reached, please try again";
                }
                Toast.makeText(MainActivity.this, reason, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
