/*
 * Checks that getSysLocation sends fixes and errors to Unity as OnGetLocation. "@grant" and
 * "@deny" answer the app's permission request, "@location" feeds a fix to the LocationManager
 * shadow, and "@provider" switches a provider on or off. One test swaps in a Geocoder shadow that
 * fails, to show the fix is still sent.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Grants both location permissions, and answers any pending request as granted.
     */
    private static final String GRANT = "@grant\tandroid.permission.ACCESS_COARSE_LOCATION\tandroid.permission.ACCESS_FINE_LOCATION";
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    @Test
    public void freshLastKnownFixIsSent() throws Exception {
        // "precision":10 comes from the accuracy of 10 that "@location" gives every fix.
        host.run(GRANT + "\n@location\tnetwork\t35.5\t139.75\nNativeToolKitCtr.getSysLocation");
        assertEquals("{\"Method\":\"OnGetLocation\",\"stateCode\":\"0\",\"latitude\":35.5,\"longitude\":139.75,"
                + "\"precision\":10,\"source\":\"network\"}", UnityHost.last("OnGetLocation").toString());
    }

    /**
     * A Robolectric shadow whose getFromLocation always throws, standing in for a geocoder with no
     * network.
     */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("no network");
        }
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void fixIsSentWithoutCountryWhenTheGeocoderFails() throws Exception {
        // The expected message is the same as for a network fix, so the geocoder's failure must
        // not stop it from being sent.
        host.run(GRANT + "\n@location\tgps\t35.5\t139.75\nNativeToolKitCtr.getSysLocation");
        assertEquals("{\"Method\":\"OnGetLocation\",\"stateCode\":\"0\",\"latitude\":35.5,\"longitude\":139.75,"
                + "\"precision\":10,\"source\":\"gps\"}", UnityHost.last("OnGetLocation").toString());
    }

    @Test
    public void withoutFixTheGrantedRequestWaitsForAnUpdateThenStops() throws Exception {
        // Without the permission, the app asks for it, and settle prints "asked permissions".
        assertTrue(host.run("NativeToolKitCtr.getSysLocation").contains("asked permissions [android.permission.ACCESS_COARSE_LOCATION"));
        // The granted answer arrives while there is no fix, so nothing is sent yet, and the app
        // must hold a listener and a timer.
        host.run(GRANT);
        assertNull(UnityHost.last("OnGetLocation"));
        assertNotNull(LocationUtils.locationListener);
        assertNotNull(LocationUtils.timer);
        // The first update is sent, and both the listener and the timer are released.
        host.run("@location\tgps\t48.25\t2.5");
        assertEquals("{\"Method\":\"OnGetLocation\",\"stateCode\":\"0\",\"latitude\":48.25,\"longitude\":2.5,"
                + "\"precision\":10,\"source\":\"gps\"}", UnityHost.last("OnGetLocation").toString());
        assertNull(LocationUtils.locationListener);
        assertNull(LocationUtils.timer);
    }

    @Test
    public void gpsOffAndDeniedPermissionAreErrors() throws Exception {
        host.run("@provider\tgps\toff\nNativeToolKitCtr.getSysLocation");
        // With GPS off, the failure carries stateCode -1 and reason "405".
        assertEquals("{\"Method\":\"OnGetLocation\",\"stateCode\":-1,\"reason\":\"405\"}", UnityHost.last("OnGetLocation").toString());
        // A denied request is expected to give reason "-1" and a true "Location" flag in the
        // PermissionNotAskRecord preferences.
        host.run("@provider\tgps\ton\nNativeToolKitCtr.getSysLocation\n@deny");
        assertEquals("{\"Method\":\"OnGetLocation\",\"stateCode\":-1,\"reason\":\"-1\"}", UnityHost.last("OnGetLocation").toString());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE)
                .getBoolean("Location", false));
        // After the denial is recorded, a new call prints nothing: no permission request and no
        // started activity.
        assertEquals("", host.run("NativeToolKitCtr.getSysLocation"));
    }
}
