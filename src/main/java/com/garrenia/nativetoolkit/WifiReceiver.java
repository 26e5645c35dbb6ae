/*
 * Works out the Wi-Fi state from the connectivity service on every broadcast instead of reading
 * the intent. It then sends the state as one JSON message through Common.SendToUnity.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dradelin.Common.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends OnWifiChange: connected when the active network is Wi-Fi, and its signal level out of 5
 * (-1 when not on Wi-Fi).
 */
public class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A missing active network, a non-Wi-Fi network and a Wi-Fi network that is still
        // connecting all count as not connected.
        boolean connected = network != null && network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected();
        int level = -1;
        if (connected) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Maps the RSSI into five buckets, 0 to 4, so the top level is 4, not 5. A strong -50
            // dBm lands at 4.
            level = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("Method", "OnWifiChange");
            json.put("connected", connected);
            json.put("level", level);
            Common.SendToUnity(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
