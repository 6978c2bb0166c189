/*
 * Runs one backend request per incoming intent on the IntentService worker thread and sends the
 * outcome back through a Messenger. The "type" extra picks a DataType by ordinal, and the switch
 * maps it to an endpoint string resource and an APICaller method. The status is read afterward
 * from the static APICaller.code. The reply bundle carries the response text and status, with the
 * caller's own extras echoed back so the receiver can match the reply to its request.
 */
package app.velsavo.urmomentz.backend;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import app.velsavo.urmomentz.R;

public class BackEndApiDataLoader extends IntentService {
    private static final String LOG_TAG = "Data Loader";
    /**
     * These fields are reassigned from each intent and only echoed into the reply; IntentService
     * handles one intent at a time, so a reply never mixes two requests.
     */
    String ImageUIID;
    String TypeOfFile;
    long UIID;
    String UploadFileName;
    String UploadType;
    String loginType;
    String uploadFilePath;

    /**
     * Callers send the ordinal of a constant, so reordering or inserting constants changes which
     * request an existing caller gets.
     */
    public enum DataType {
        Registration,
        Forgotpasword,
        signin,
        Checksign,
        AddRecording,
        LatestCoordiate,
        Preference,
        Delete,
        Membership,
        Disableac,
        LatestCoordinate,
        GetCoordinates,
        AddCoordinate,
        updatesize,
        getMembership
    }

    public BackEndApiDataLoader() {
        super("Data Loader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing "type" defaults to 0, i.e. Registration; an int outside the enum range throws
        // here before any request is made.
        DataType dataType = DataType.values()[intent.getIntExtra("type", 0)];
        String jsonObject = intent.getStringExtra("jsonObject");
        int recordingId = intent.getIntExtra("recordingID", 0);
        this.UIID = intent.getLongExtra("UIID", 0L);
        this.TypeOfFile = intent.getStringExtra("TypeOfFile");
        this.UploadType = intent.getStringExtra("UploadType");
        this.uploadFilePath = intent.getStringExtra("uploadFilePath");
        this.loginType = intent.getStringExtra("loginType");
        this.ImageUIID = intent.getStringExtra("ImageUIID");
        this.UploadFileName = intent.getStringExtra("UploadFileName");
        APICaller caller = new APICaller();
        String data = "";
        switch (dataType) {
            case Registration:
                data = caller.postDataFromUrl(jsonObject, getResources().getString(R.string.registration_api));
                break;
            case Forgotpasword:
                data = caller.postDataFromUrl(jsonObject, getResources().getString(R.string.Forget_Password_api));
                break;
            case signin:
                data = caller.postDataFromUrl(jsonObject, getResources().getString(R.string.signin_api));
                break;
            case Checksign:
                // Checksign posts to the same endpoint as signin.
                data = caller.postDataFromUrl(jsonObject, getResources().getString(R.string.signin_api));
                break;
            case AddRecording:
                data = new APICaller().postDataFromUrl(jsonObject, getResources().getString(R.string.Add_Recording_api));
                break;
            case Preference:
                // Preference, Delete and Membership discard the call result, so their reply
                // carries an empty data string.
                new APICaller().putDataFromUrlPUT(jsonObject, getResources().getString(R.string.settings_preference_api));
                break;
            case Delete:
                // recordingId defaults to 0; e.g. 42 gives the record_delete URL followed by
                // "/42".
                new APICaller().deleteDataFromUrlPUT(getResources().getString(R.string.record_delete) + "/" + recordingId);
                break;
            case Membership:
                new APICaller().putDataFromUrlPUT(jsonObject, getResources().getString(R.string.Membership));
                break;
            case Disableac:
                // Disableac joins its argument with a slash; GetCoordinates below appends
                // jsonObject directly with no separator.
                data = new APICaller().GetDataFromUrl(getResources().getString(R.string.Disableac_api) + "/" + jsonObject);
                break;
            case GetCoordinates:
                data = new APICaller().GetDataFromUrl(getResources().getString(R.string.GetCoordinates) + jsonObject);
                break;
            case AddCoordinate:
                data = new APICaller().postDataFromUrl(jsonObject, getResources().getString(R.string.AddCoordinate));
                break;
            case updatesize:
                data = new APICaller().putDataFromUrlPUT(jsonObject, getResources().getString(R.string.updatesize));
                break;
            case getMembership:
                data = new APICaller().GetDataFromUrl(getResources().getString(R.string.getMembership));
                break;
            // LatestCoordiate and LatestCoordinate have no case and reach here, replying with
            // empty data.
            default:
                break;
        }
        // Read from a static field, so it holds whatever APICaller last stored there.
        int statusCode = APICaller.code;
        Log.e("statusCode", "" + statusCode + "   \n   data :- " + data);
        try {
            Bundle extras = intent.getExtras();
            // If the intent has no extras at all, no reply is sent.
            if (extras != null) {
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                bundle.putInt("statusCode", statusCode);
                bundle.putLong("UIID", this.UIID);
                bundle.putString("UploadType", this.UploadType);
                bundle.putString("TypeOfFile", this.TypeOfFile);
                bundle.putString("uploadFilePath", this.uploadFilePath);
                bundle.putString("loginType", this.loginType);
                bundle.putString("ImageUIID", this.ImageUIID);
                bundle.putString("UploadFileName", this.UploadFileName);
                // Without a MESSENGER extra this is null, so send throws, and the outer catch only
                // logs it; the caller receives nothing.
                Messenger messenger = (Messenger) extras.get("MESSENGER");
                Message msg = Message.obtain();
                msg.setData(bundle);
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, "Exception sending message", e);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception sending message", e);
        }
    }
}
