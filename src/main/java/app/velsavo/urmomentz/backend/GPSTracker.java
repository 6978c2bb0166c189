/*
 * Reads a last known fix once, in the constructor, trying the GPS provider first and then the
 * network provider; nothing listens for updates, so the getters return a snapshot from
 * construction time. Callers check canGetLocation and show the settings dialog when it is false.
 */
package app.velsavo.urmomentz.backend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position from the LocationManager, by GPS or else by the network, and a
 * dialog that offers the location settings when neither provider is on.
 */
public class GPSTracker {
    Context mContext;
    /**
     * Set as soon as either provider is enabled, even when that provider has no fix, so it can be
     * true while both coordinates are still 0.
     */
    boolean canGetLocation;
    /**
     * Both stay 0.0 when no enabled provider had a last known location.
     */
    double latitude, longitude;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is asked first; the network provider is only asked when GPS is off or has no
            // fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    canGetLocation = true;
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Stops only on a real fix; an enabled provider without one falls through
                        // to the next.
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Location is off");
        alertDialog.setMessage("Turn location on to keep where your memories were made. Open the settings?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both this start and the dialog itself need mContext to be an activity context.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
