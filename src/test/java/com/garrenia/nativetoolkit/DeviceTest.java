/*
 * Checks the device queries: ids, locale, versions, disk space, notification state, settings
 * screens, SMS and contacts. The phone state comes from UnityHost.phone and Robolectric shadows.
 * Void calls print only the activities they start, and calls that return a value print "returned"
 * lines.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final UnityHost host = new UnityHost();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    @Test
    public void deviceIdIsImeiOrElseAndroidId() throws Exception {
        // UnityHost.phone sets the IMEI and the Android ID, so while the phone-state permission
        // holds, getDeviceID gives the IMEI.
        assertEquals("returned 356938035643809\nreturned 356938035643809\nreturned 9774d56d682e549c\n",
                host.run("NativeToolKitCtr.getDeviceID\nNativeToolKitCtr.getIMEICode\nNativeToolKitCtr.getAndroidID"));
        // Without the permission, getDeviceID falls back to the Android ID and getIMEICode returns
        // an empty string.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("returned 9774d56d682e549c\nreturned \n", host.run("NativeToolKitCtr.getDeviceID\nNativeToolKitCtr.getIMEICode"));
    }

    @Test
    public void localeLanguageVersionAndDiskSpace() throws Exception {
        assertEquals("returned US\nreturned en\nreturned 15\nreturned 35\n", host.run("NativeToolKitCtr.getLocale\n"
                + "NativeToolKitCtr.getLanuageCode\nNativeToolKitCtr.getVersionID\nNativeToolKitCtr.getAPILevel"));
        // Once a SIM country is set, getLocale is expected to return it instead of "US".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        assertEquals("returned jp\n", host.run("NativeToolKitCtr.getLocale"));
        // UnityHost.phone registers StatFs numbers from the real disk, so the free space comes out
        // positive.
        assertTrue(NativeToolKitCtr.GetFreeDiskSpace() > 0);
    }

    @Test
    public void notificationStateFollowsTheSystem() throws Exception {
        // getAndroidSettingState returns nothing, so only isNotifyEnabled prints a result. It also
        // leaves an OnNotifyPushCallBack message with res 0.
        assertEquals("returned true\n", host.run("NativeToolKitCtr.getAndroidSettingState\nNativeToolKitCtr.isNotifyEnabled"));
        assertEquals(0, UnityHost.last("OnNotifyPushCallBack").getInt("res"));
        // Both the app op and the NotificationManager setting are switched off. UnityHost routes
        // the notification service's per-package check to that setting.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals("returned false\n", host.run("NativeToolKitCtr.getAndroidSettingState\nNativeToolKitCtr.isNotifyEnabled"));
        assertEquals(-1, UnityHost.last("OnNotifyPushCallBack").getInt("res"));
    }

    @Test
    public void settingsScreensOpenAndGpsState() throws Exception {
        // jump2Notification and openAppDetailsSetting are both expected to open the app's details
        // screen. "@provider gps off" turns the second isGpsEnable result to false.
        assertEquals("started activity android.settings.SETTINGS\n"
                + "started activity android.settings.APPLICATION_DETAILS_SETTINGS data=package:com.garrenia.nativetoolkit\n"
                + "started activity android.settings.LOCATION_SOURCE_SETTINGS\n"
                + "started activity android.settings.APPLICATION_DETAILS_SETTINGS data=package:com.garrenia.nativetoolkit\n"
                + "returned true\nreturned false\n", host.run("NativeToolKitCtr.goToSetting\nNativeToolKitCtr.jump2Notification\n"
                + "NativeToolKitCtr.openGPS\nNativeToolKitCtr.openAppDetailsSetting\nNativeToolKitCtr.isGpsEnable\n"
                + "@provider\tgps\toff\nNativeToolKitCtr.isGpsEnable"));
    }

    @Test
    public void smsComposerGetsNumberAndContentOnlyWhenBothAreGiven() throws Exception {
        // The second call gives no content, and the intent is then expected with an empty number
        // as well as an empty body.
        assertEquals("started activity android.intent.action.SENDTO data=smsto:5550100 sms_body=hi\n"
                + "started activity android.intent.action.SENDTO data=smsto: sms_body=\n",
                host.run("NativeToolKitCtr.openPhoneMessage\t{\"number\":\"5550100\",\"content\":\"hi\"}\n"
                        + "NativeToolKitCtr.openPhoneMessage\t{\"number\":\"5550100\"}"));
    }

    @Test
    public void contactsAreListedWithNumbers() throws Exception {
        // The contact with an empty number is left out, and the keys stay consecutive: 0 for Ann,
        // 1 for Bob.
        assertEquals("returned {\"0\":{\"name\":\"Ann\",\"number\":\"5550101\"},\"1\":{\"name\":\"Bob\",\"number\":\"5550102\"}}\n",
                host.run("@contact\tAnn\t5550101\n@contact\tNo number\t\n@contact\tBob\t5550102\nNativeToolKitCtr.getContact"));
    }
}
