/*
 * Reads the device position from the network or GPS provider and keeps the last fix. It is built
 * directly with a Context, and the constructor runs updateLocation at once. updateLocation checks
 * which providers are enabled, registers this object for updates and takes the last known fix,
 * preferring the network provider. Later fixes arrive in onLocationChanged, which posts each one
 * as notification 996.
 */
package com.ralviza.chat.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.android.NotificationCenter;

public class LocationService extends Service implements LocationListener {
    private final Context context;
    protected LocationManager locationManager;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Set true when either provider is enabled and never reset in this class.
     */
    boolean locationAvailable = false;
    Location lastLocation;
    /**
     * Copied from a cached fix in updateLocation only; onLocationChanged leaves them unchanged.
     */
    double latitude = 0;
    double longitude = 0;
    double altitude = 0;

    public LocationService(Context c) {
        context = c;
        updateLocation();
    }

    public Location updateLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                locationAvailable = true;
                if (networkEnabled) {
                    // Updates come at most every 600000 ms (10 minutes) and only after a move of
                    // 10 m.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 60 * 1000, 10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            altitude = lastLocation.getAltitude();
                            NotificationCenter.getInstance().postNotification(996, lastLocation);
                        }
                    }
                }
                // GPS is a fallback, asked only when the network provider is off or gave no cached
                // fix. For example, network on with a cached fix skips GPS, and network on with
                // none asks GPS too.
                if (gpsEnabled && (!networkEnabled || lastLocation == null)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 60 * 1000, 10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        // A cached GPS fix fills the fields but, unlike a cached network fix,
                        // posts no 996.
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                            altitude = lastLocation.getAltitude();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A failure such as a refused location permission is only logged, and the method
            // returns whatever lastLocation held.
            e.printStackTrace();
        }
        return lastLocation;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    public void promptEnableGps() {
        Toast.makeText(context, context.getString(R.string.gps_on), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is required to start an activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        NotificationCenter.getInstance().postNotification(996, location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
