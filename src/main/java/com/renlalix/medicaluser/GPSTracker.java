/*
 * Checks whether GPS or network location is enabled. With fine-location permission, it registers
 * itself for updates from each enabled provider in turn, GPS first, and stops at the first one
 * that has a last known fix. latitude and longitude are written by onLocationChanged, both from
 * that fix and from later updates, and stay 0.0 until one arrives. The constructor runs
 * getLocation once, so a new instance has already tried to get a position.
 */
package com.renlalix.medicaluser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Keeps the device's last known coordinates from the GPS or network provider.
 */
public class GPSTracker implements LocationListener {
    Context mContext;
    LocationManager locationManager;
    /**
     * True when either provider is enabled, even if the permission is missing.
     */
    boolean canGetLocation = false;
    double latitude, longitude;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    public Location getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Returns null without registering anything when both providers are off or fine-location
        // permission is not granted.
        if (!canGetLocation || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Asks for updates at most every 60,000 ms (one minute) and after 10 metres of
                // movement.
                locationManager.requestLocationUpdates(provider, 60000, 10, this);
                // The cached fix may be old; it is applied at once so the fields are set before
                // any update arrives.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                    return location;
                }
            }
        }
        // Null when the enabled providers have no cached fix yet; updates from providers
        // registered above still fill the fields later.
        return null;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
