/*
 * Builds one JSON message per received broadcast and hands it to Common.SendToUnity, which routes
 * it by its Method key.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.dradelin.Common.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends OnBatteryChange: level (percent) and charging on ACTION_BATTERY_CHANGED, and low on
 * ACTION_BATTERY_LOW and ACTION_BATTERY_OKAY.
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject json = new JSONObject();
            json.put("Method", "OnBatteryChange");
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Scales the raw level to a percent: level 45 on a scale of 50 gives 90. Integer
                // division rounds down.
                json.put("level", level * 100 / scale);
                // A full battery that is still on the charger counts as charging.
                json.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);
            } else {
                // Every action other than the change broadcast lands here, so only BATTERY_LOW
                // gives true; BATTERY_OKAY gives false.
                json.put("low", Intent.ACTION_BATTERY_LOW.equals(intent.getAction()));
            }
            Common.SendToUnity(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
