package com.garrenia.nativetoolkit;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Reports the first update, then stops the updates and the time-out so that the next
 * getLocation can ask again.
 */
public class MyLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        LocationUtils.CallBackLocation(location);
        LocationUtils.remove();
        LocationUtils.removeTimer();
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
