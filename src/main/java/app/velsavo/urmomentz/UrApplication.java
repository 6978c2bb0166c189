package app.velsavo.urmomentz;

import android.app.Application;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import app.velsavo.urmomentz.backend.ConnectivityReceiver;

import io.branch.referral.Branch;

/**
 * The application: the connectivity receiver is registered here, and the share sheets of the
 * memories screens need Branch's instance.
 */
public class UrApplication extends Application {
    private static UrApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance and getIsTablet work from any component. Both are null before
        // this runs.
        mInstance = this;
        Branch.getAutoInstance(this);
        // Registered for the life of the process.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized UrApplication getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The listener is a static field, so there is one at a time; a new one replaces the old.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean getIsTablet() {
        // The screen-size bucket runs small 1, normal 2, large 3, xlarge 4, so a result of 3 or 4
        // counts as a tablet.
        int size = mInstance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
