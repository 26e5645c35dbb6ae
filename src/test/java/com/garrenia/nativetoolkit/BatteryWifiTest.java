/*
 * Checks that battery and Wi-Fi state reach Unity as JSON messages. "@sticky", "@broadcast" and
 * "@wifi" lines play the system, and "NativeToolKitCtr" lines play Unity's calls. Each assertion
 * reads only the newest message for its method through UnityHost.last, so every check sees the
 * latest state.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryWifiTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    @Test
    public void batteryStateReachesUnityOnInitOnChangeAndOnGetBattery() throws Exception {
        // The battery state is sent sticky before initBattery, so a receiver registered afterwards
        // still gets it. Level 90 on a scale of 200 is expected as 45, and status 2 as charging.
        host.run("@sticky\tandroid.intent.action.BATTERY_CHANGED\tlevel=90\tscale=200\tstatus=2\nNativeToolKitCtr.initBattery");
        assertEquals("{\"Method\":\"OnBatteryChange\",\"level\":45,\"charging\":true}", UnityHost.last("OnBatteryChange").toString());
        host.run("@sticky\tandroid.intent.action.BATTERY_CHANGED\tlevel=30\tscale=100\tstatus=3");
        assertEquals("{\"Method\":\"OnBatteryChange\",\"level\":30,\"charging\":false}", UnityHost.last("OnBatteryChange").toString());
        // BATTERY_LOW and BATTERY_OKAY arrive as plain broadcasts and are expected to carry only a
        // "low" flag.
        host.run("@broadcast\tandroid.intent.action.BATTERY_LOW");
        assertEquals("{\"Method\":\"OnBatteryChange\",\"low\":true}", UnityHost.last("OnBatteryChange").toString());
        // Two calls in a row must still leave the last sticky state, level 30 and not charging, as
        // the newest message.
        host.run("NativeToolKitCtr.getBattery\nNativeToolKitCtr.getBattery");
        assertEquals("{\"Method\":\"OnBatteryChange\",\"level\":30,\"charging\":false}", UnityHost.last("OnBatteryChange").toString());
        host.run("@broadcast\tandroid.intent.action.BATTERY_OKAY");
        assertEquals("{\"Method\":\"OnBatteryChange\",\"low\":false}", UnityHost.last("OnBatteryChange").toString());
    }

    @Test
    public void wifiStateReachesUnityConnectedAndNot() throws Exception {
        // An RSSI of -55 is expected to be reported as level 4.
        host.run("@wifi\t-55\nNativeToolKitCtr.initWifi");
        assertEquals("{\"Method\":\"OnWifiChange\",\"connected\":true,\"level\":4}", UnityHost.last("OnWifiChange").toString());
        host.run("@wifi\toff");
        assertEquals("{\"Method\":\"OnWifiChange\",\"connected\":false,\"level\":-1}", UnityHost.last("OnWifiChange").toString());
        // Emptying the message list means the next assertion can only pass on a message that
        // getWifiState sent itself.
        UnityPlayer.messages.clear();
        host.run("NativeToolKitCtr.getWifiState");
        assertEquals("{\"Method\":\"OnWifiChange\",\"connected\":false,\"level\":-1}", UnityHost.last("OnWifiChange").toString());
    }
}
