/*
 * Obtains a device location for a Unity caller and sends it back as a JSON message whose Method is
 * "OnGetLocation". getLocation first checks that location is enabled and that coarse permission is
 * granted. It then returns the newest last known fix from any enabled provider, if that fix is at
 * most one minute old. Otherwise it registers one listener on the first enabled provider among
 * network, GPS and passive, and arms a one-minute timer that reports "404" and tears the listener
 * down. The static locationManager, locationListener and timer are shared with remove and
 * removeTimer, and a non-null locationListener marks a request in progress.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.dradelin.Common.Common;
import com.dradelin.util.Debug;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocationUtils {
    public static final String TAG = "LocationUtils";
    /**
     * Only index 0, coarse location, is checked for grant and rationale, while the whole array is
     * passed when permissions are requested.
     */
    public static final String[] MULTI_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Minimum distance in metres between updates, passed to requestLocationUpdates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 60000 ms minimum interval between updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
    private static LocationUtils mInstance;
    private static Context mContext;
    /**
     * Overwritten on each denied-permission path with whether Android would show a rationale
     * before the request.
     */
    public static boolean shouldShowBefReq;
    static LocationManager locationManager;
    static LocationListener locationListener;
    static Timer timer;

    /**
     * The context goes into a static field, so the first caller's context serves every later call.
     */
    private LocationUtils(Context context) {
        super();
        mContext = context;
    }

    /**
     * Lazy double-checked creation, and the context argument is ignored after the first instance
     * exists.
     */
    public static LocationUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LocationUtils.class) {
                if (mInstance == null) {
                    mInstance = new LocationUtils(context);
                }
            }
        }
        return mInstance;
    }

    public void getLocation() {
        if (!NativeToolKitCtr.isGpsEnable()) {
            CallBackError("405");
            return;
        }
        // On Android 6.0 and later, a missing coarse permission ends the call here with either an
        // error or a permission request, never a location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(MULTI_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            SharedPreferences sharedPreferences = MainActivity.getUnityActivity().getSharedPreferences(
                    "PermissionNotAskRecord", Context.MODE_PRIVATE);
            shouldShowBefReq = MainActivity.getUnityActivity().shouldShowRequestPermissionRationale(MULTI_PERMISSIONS[0]);
            // "-1" is reported when the "Location" flag in the PermissionNotAskRecord preferences
            // is set or a rationale would be shown; otherwise the system dialog is requested with
            // request code 10000.
            if (sharedPreferences.getBoolean("Location", false) || MainActivity.getUnityActivity().shouldShowRequestPermissionRationale(MULTI_PERMISSIONS[0])) {
                CallBackError("-1");
            } else {
                MainActivity.getUnityActivity().requestPermissions(MULTI_PERMISSIONS, 10000);
            }
            return;
        }
        // First try the newest last known location that is at most one minute old
        Location bestLocation = null;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        for (int i = 0; i < providers.size(); i++) {
            String provider = providers.get(i);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                // Example: a fix stamped 45 s ago qualifies and one stamped 61 s ago is skipped;
                // among qualifying fixes the latest timestamp wins.
                if ((System.currentTimeMillis() - location.getTime()) <= (60 * 1 * 1000)) {
                    if (bestLocation == null || bestLocation.getTime() < location.getTime()) {
                        bestLocation = location;
                    }
                }
            }
        }
        if (bestLocation != null) {
            CallBackLocation(bestLocation);
            return;
        }
        // While a listener is registered, a second call only logs a warning and returns, so that
        // call produces no callback of its own.
        if (locationListener != null) {
            Debug.Warning("正在定位!");
            return;
        }
        locationListener = new MyLocationListener();
        timer = new Timer();
        // Prefer network, then GPS, then passive provider
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener, Looper.getMainLooper());
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener, Looper.getMainLooper());
        } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener, Looper.getMainLooper());
        } else {
            CallBackError("405");
            return;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Debug.Warning("Require GPS time out, stop requesting!!!");
                CallBackError("404");
                // removeTimer does not depend on remove's permission check, so the timer is
                // cleared even when remove returns early.
                removeTimer();
                remove();
            }
        };
        // Timeout of 60000 ms. On expiry it reports "404", cancels the timer and removes the
        // listener.
        timer.schedule(timerTask, 1000 * 60 * 1L);
    }

    /**
     * A null location reports "404". A failed geocoder lookup only leaves out countryCode. JSON
     * exceptions are only logged, and Unity then gets no callback for this request.
     */
    public static void CallBackLocation(Location location) {
        try {
            if (location == null) {
                CallBackError("404");
            } else {
                Geocoder geocoder = new Geocoder(MainActivity.getUnityActivity().getApplicationContext());
                List<Address> addressList = null;
                try {
                    // maxResults is 1, so at most one address comes back; any exception leaves
                    // addressList null.
                    addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception e) {
                    Debug.Error(e.toString());
                }
                JSONObject result = new JSONObject();
                result.put("Method", "OnGetLocation");
                // Success sends stateCode as the string "0" while CallBackError sends the integer
                // -1, so the value's JSON type differs between the two outcomes.
                result.put("stateCode", "0");
                result.put("latitude", location.getLatitude());
                result.put("longitude", location.getLongitude());
                // Location accuracy, a radius in metres.
                result.put("precision", location.getAccuracy());
                result.put("source", location.getProvider());
                if (addressList != null && addressList.size() > 0) {
                    result.put("countryCode", addressList.get(0).getCountryCode());
                }
                Common.SendToUnity(result);
            }
        } catch (Exception e) {
            Debug.Error(e.toString());
        }
    }

    /**
     * Builds and sends an error message carrying the given reason; any exception while building or
     * sending is only logged.
     */
    public static void CallBackError(String error) {
        try {
            JSONObject result = new JSONObject();
            result.put("Method", "OnGetLocation");
            result.put("stateCode", -1);
            result.put("reason", error);

            Common.SendToUnity(result);
        } catch (Exception e) {
            Debug.Error(e.toString());
        }
    }


    /**
     * Unregisters the shared listener and nulls it so a later getLocation can start a new request;
     * when permission is denied on Android 6.0+, it returns without touching the listener, leaving
     * locationListener set.
     */
    public static void remove() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(MULTI_PERMISSIONS[0]) == PackageManager.PERMISSION_DENIED) {
            return;
        }
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Cancelling drops the pending timeout task, and nulling the field lets getLocation create a
     * fresh Timer.
     */
    public static void removeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
