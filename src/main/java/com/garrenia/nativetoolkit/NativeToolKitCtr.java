/*
 * Bridges a Unity game to Android features through static methods: device identifiers, battery and
 * Wi-Fi broadcast listeners, contacts, SMS, gallery, camera, dialogs, locale, local notifications,
 * notification-permission checks, settings screens, APK download and install, GPS and free disk
 * space. Most methods act on the activity returned by MainActivity.getUnityActivity() or on
 * AidianApplication.getContext(). Results go back in one of three ways: as a return value, as a
 * JSONObject passed to Common.SendToUnity, or through a receiver or activity that this class
 * starts. The receivers and the pending camera and gallery request JSON are kept in static fields,
 * so calls share state across the process.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dradelin.Common.Common;
import com.dradelin.down.ApkUtil;
import com.dradelin.down.DownloadFileService;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.BitmapUtil;
import com.dradelin.util.Debug;
import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.ucrop.PhotoCropActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeToolKitCtr {
    private static NativeToolKitCtr _instance = null;

    /**
     * Creates the shared object on the first call and returns the same one afterwards; every other
     * member is static and does not use it.
     */
    public NativeToolKitCtr instance() {
        if (null == _instance) {
            _instance = new NativeToolKitCtr();
        }
        return _instance;
    }

    /**
     * Each of the three identifier getters passes the application context to the matching Util
     * helper and returns its string unchanged.
     */
    public static String getDeviceID() {
        return Util.getDeviceId(AidianApplication.getContext());
    }
    public static String getIMEICode(){
        return Util.getIMEI(AidianApplication.getContext());
    }
    public static String getAndroidID() {
        return Util.getAndroidID(AidianApplication.getContext());
    }

    /**
     * Set to true by initWifi and initBattery only; nothing in this class reads them.
     */
    public static boolean initedWifi = false;
    public static boolean initedBattery = false;

    //初始化电池信息(监听)
    public static void initBattery() {
        // Unregisters any existing receiver before registering a new one, so at most one battery
        // receiver is attached at a time.
        initedBattery = true;
        unregistBatteryReceiver();
        registBatteryReceiver();
    }
    //获取电池信息
    public static void getBattery() {
        // Re-registering makes Android deliver the current sticky ACTION_BATTERY_CHANGED intent to
        // the new receiver at once, which is how a fresh battery reading is obtained.
        unregistBatteryReceiver();
        registBatteryReceiver();
    }
    /**
     * Holds the one registered battery receiver, or null when none is registered.
     */
    private static BatteryReceiver batteryReceiver;
    /**
     * Overwrites batteryReceiver without unregistering the old one, so callers must call
     * unregistBatteryReceiver first, as initBattery and getBattery do.
     */
    public static void registBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryReceiver = new BatteryReceiver();
        MainActivity.getUnityActivity().registerReceiver(batteryReceiver, intentFilter);
    }
    public static void unregistBatteryReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the null check lets this run before any registration or twice in a row.
        if (batteryReceiver == null) {
            return;
        }
        MainActivity.getUnityActivity().unregisterReceiver(batteryReceiver);
        // Clearing the field records that nothing is registered, so a second unregister call
        // returns early.
        batteryReceiver = null;
    }

    public static void initWifi() {
        initedWifi = true;
        // Same unregister-then-register order as the battery path, keeping a single WifiReceiver
        // attached.
        unregistWifiReceiver();
        registWifiReceiver();

    }
    public static void getWifiState() {
        // Only re-registers the receiver; any state report comes from WifiReceiver handling the
        // broadcasts it receives.
        unregistWifiReceiver();
        registWifiReceiver();
    }
    private static WifiReceiver wifiReceiver;
    public static void registWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
        // Like registBatteryReceiver, this replaces the field without unregistering, so callers
        // must unregister first.
        wifiReceiver = new WifiReceiver();
        MainActivity.getUnityActivity().registerReceiver(wifiReceiver, intentFilter);
    }
    public static void unregistWifiReceiver() {
        if (wifiReceiver == null) {
            return;
        }
        MainActivity.getUnityActivity().unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
    }
    /**
     * Returns a JSON object keyed "0", "1", … whose values hold name and number, one entry per
     * phone row; any exception yields "".
     */
    public static String getContact() {
        Cursor cursor = AidianApplication.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        try {
            JSONObject jsonObject = new JSONObject();
            int index = 0;
            // The phone content URI has one row per phone number, so a contact with two numbers
            // produces two entries.
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Rows with an empty number are skipped before index advances, so keys stay
                // contiguous: rows A/"123", B/"", C/"456" give {"0":{A,123},"1":{C,456}}.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                // String.valueOf turns a null display name into the text "null" rather than
                // dropping the key.
                obj.put("name", String.valueOf(name));
                obj.put("number", String.valueOf(number));
                jsonObject.put(String.valueOf(index), obj);
                index++;
            }
            cursor.close();
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static void openPhoneMessage(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String number = "";
            String smsBody = "";
            // Both keys must be present; if either is missing, number and body both stay "" and
            // the composer opens with no recipient or text.
            if (obj.has("number") && obj.has("content")) {
                number = obj.get("number").toString();
                smsBody = obj.get("content").toString();
            }
            Uri smsToUri = Uri.parse("smsto:" + number);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            // 设置短信内容
            intent.putExtra("sms_body", smsBody);
            // 跳转
            MainActivity.getUnityActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports to Unity with Method "AddImageToGallery" and res 0 on save, -1 when the file is
     * missing, or -2 with the exception text.
     */
    public static void addImageToGalleryV2(String imagePath, String title) {
        JSONObject json = new JSONObject();
        try {
            json.put("Method", "AddImageToGallery");
            if(new File(imagePath).exists())
            {
                BitmapUtil.saveImageToGallery(MainActivity.getUnityActivity(), imagePath, title);
                json.put("res", 0);
            }
            else
            {
                json.put("res", -1);
                json.put("info", "File not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json.put("Method", "AddImageToGallery");
                json.put("res", -2);
                json.put("info", e.toString());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        finally {
            // Running in finally means exactly one message reaches Unity on every path, including
            // after an exception.
            Common.SendToUnity(json);
        }
    }
    /**
     * Returns whatever Image.Save reports for the path; no message is sent to Unity here.
     */
    public static int addImageToGallery(String pPath) {
        Debug.Warning("Add image to gallery");
        return new Image().Save(pPath);
    }

    /**
     * Remember the last camera and gallery request JSON so the parameterless *Permmison methods
     * can replay them after a permission prompt.
     */
    private static String cameraJson = "";
    private static String galleryJson = "";

    public static void pickImageFromGallery(String pJson) {
        Debug.Warning("Select image from gallery");
        galleryJson = pJson;
        picSelect(pJson, 0);
    }

    public static void pickImageFromGalleryPermmison() {
        // Replays the gallery request stored by the last pickImageFromGallery call.
        pickImageFromGallery(galleryJson);
    }

    public static void takeCameraShot(String pJson) {
        Debug.Warning("Open camera");
        // Stored before the permission check so the request survives the early return below.
        cameraJson = pJson;
        //从Android 6.0系统开始，相机权限需要动态申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // The grant result arrives in the activity's onRequestPermissionsResult with
                // request code 10003; takeCameraShotPermmison then repeats the request from
                // cameraJson.
                MainActivity.getUnityActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 10003);
                return;
            }
        }
        picSelect(pJson, 1);
    }

    public static void takeCameraShotPermmison() {
        // Replays the stored camera request, which runs the permission check again before opening
        // the camera.
        takeCameraShot(cameraJson);
    }

    public static void pickContact(String pJson) {
        Debug.Warning("Pick contact");
        picSelect(pJson, 2);
    }

    /**
     * Launches PhotoCropActivity with action 0 for gallery, 1 for camera or 2 for contact, as
     * passed by the three callers above.
     */
    static void picSelect(String pJson, int pAction) {
        try {
            JSONObject obj = new JSONObject(pJson);
            int resHeight = 0;
            int resWidth = 0;
            // Size is read only when both keys exist; for example {"_width":"512","_height":"256"}
            // yields width 512 and height 256.
            if (obj.has("_height") && obj.has("_width")) {
                resHeight = Integer.parseInt(obj.get("_height").toString());
                resWidth = Integer.parseInt(obj.get("_width").toString());
            }
            Intent intent = new Intent(MainActivity.getUnityActivity(), PhotoCropActivity.class);
            intent.putExtra("action", pAction);
            // Extras are added only when both values are positive, so a 0 or missing size leaves
            // the crop activity without width and height.
            if (resHeight > 0 && resWidth > 0) {
                intent.putExtra("width", resWidth);
                intent.putExtra("height", resHeight);
            }
            MainActivity.getUnityActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendEmail(String pJSON, String pBody, String pTo, String pCC, String pBCC, String pAttachment) {
        Debug.Warning("Send Email with attachment");
        // The Email constructor does all the work; the object is not kept.
        new Email(MainActivity.getUnityActivity(), pJSON, pBody, pTo, pCC, pBCC, pAttachment);
    }

    public static void showConfirm(final String title, final String message, final String pos, final String neg) {
        Debug.Warning("Show dialog");
        // Dialogs must be built on the UI thread, so the work is posted there and this method can
        // be called from any thread.
        MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dia = new Dialog(MainActivity.getUnityActivity());
                dia.CreateConfirm(title, message, pos, neg);
            }
        });
    }

    public static void showAlert(final String title, final String message, final String pos) {
        Debug.Warning("Show alert");
        MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dia = new Dialog(MainActivity.getUnityActivity());
                dia.CreateAlert(title, message, pos);
            }
        });
    }

    public static void rateThisApp(final String title, final String message, final String pos, final String neutral, final String neg) {
        Debug.Warning("Rate this App");
        MainActivity.getUnityActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dia = new Dialog(MainActivity.getUnityActivity());
                dia.CreateRate(title, message, pos, neutral, neg);
            }
        });
    }

    /**
     * Prefers the SIM's two-letter country code and falls back to the default locale's country
     * when the SIM value is missing, has another length, or the lookup throws.
     */
    public static String getLocale() {
        Debug.Warning("Get Locale");
        Locale current = Locale.getDefault();
        try {
            TelephonyManager tm = (TelephonyManager) MainActivity.getUnityActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                // The SIM value is returned as the telephony service reports it, typically
                // lowercase such as "us", while the fallback Locale.getCountry is usually
                // uppercase such as "US".
                return simCountry;
            }
        } catch (Exception e) {
            current = Locale.getDefault();
        }
        return current.getCountry();
    }

    /**
     * Returns the language of the app's resource configuration, for example "en", independent of
     * the SIM-based country above.
     */
    public static String getLanuageCode() {
        Resources resources = MainActivity.getUnityActivity().getResources();
        android.content.res.Configuration configuration = resources.getConfiguration();
        return configuration.locale.getLanguage();
    }

    public static void scheduleLocalNotification(String pTitle, String pMessage,
            int pID, int pDelay, String pIconName, boolean pForce, String pAlertMessage, String pAlertButtonLabel) {
        Debug.Warning("Schedule local notification: " + pTitle);
        // A new LocalNotification is made for each call; no notification object is kept in this
        // class.
        new LocalNotification().scheduleLocalNotification(MainActivity.getUnityActivity(), pID,
                pTitle, pMessage, pDelay, pIconName, pForce, pAlertMessage, pAlertButtonLabel);
    }

    public static void clearLocalNotification(int pID) {
        Debug.Warning("Clear local notification id #" + Integer.toString(pID));
        new LocalNotification().clearLocalNotification(MainActivity.getUnityActivity(), pID);
    }

    public static void clearAllLocalNotifications() {
        Debug.Warning("Clear all local notifications");
        new LocalNotification().clearAllLocalNotifications(MainActivity.getUnityActivity());
    }

    public static boolean wasLaunchedFromNotification() {
        // Reads the "fromNotification" extra of the intent that started the activity, defaulting
        // to false when the extra is absent.
        boolean lLaunchResult = MainActivity.getUnityActivity().getIntent().getBooleanExtra(
                "fromNotification", false);
        Debug.Warning("Launched from notification : " + lLaunchResult);
        return lLaunchResult;
    }

    //检查通知权限状态并回传给Unity
    public static void getAndroidSettingState() {
        Debug.Log("---------------调用安卓设置状态开始---------------");

        AppOpsManager mAppOps = ((AppOpsManager) AidianApplication.getContext().getSystemService(Context.APP_OPS_SERVICE));
        ApplicationInfo appInfo = AidianApplication.getContext().getApplicationInfo();
        String pkg = AidianApplication.getContext().getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by reflection rather than
            // called directly.
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is static, so Field.get ignores the object argument and returns
            // the op number.
            int value = (int) opPostNotificationValue.get(Integer.class);
            int result = (int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
            if (result == AppOpsManager.MODE_ALLOWED) {
                Debug.Log("---------------yes---------------");

                try {
                    JSONObject json = new JSONObject();
                    json.put("Method", "OnNotifyPushCallBack");
                    json.put("res", 0);
                    Common.SendToUnity(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Debug.Log("---------------no---------------");

                try {
                    JSONObject json = new JSONObject();
                    json.put("Method", "OnNotifyPushCallBack");
                    json.put("res", -1);
                    Common.SendToUnity(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void goToSetting() {
        // 系统设置界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            Intent localIntent = new Intent(Settings.ACTION_SETTINGS);
            Debug.Log("---------------系统系统系统---------------");

            MainActivity.getUnityActivity().startActivity(localIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Debug.Log("---------------系统系统系统---------------");
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            MainActivity.getUnityActivity().startActivity(intent);
        }
    }

    //通知是否开启
    public static boolean isNotifyEnabled() {
        Context context = AidianApplication.getContext();
        boolean open = false;
        // From API 26 the per-app check goes through the notification service; earlier versions
        // use the app-op check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            open = hasOpenNotiV26(context);
        } else {
            open = hasOpenNotiV19(context);
        }
        return open;
    }

    /**
     * Returns false if any reflective step fails, so an unknown state is reported as disabled.
     */
    private static boolean hasOpenNotiV19(Context context) {
        AppOpsManager mAppOps = ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE));
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean isOpen = false;
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);

            int result = (int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
            isOpen = (result == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return isOpen;
    }

    private static boolean hasOpenNotiV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        boolean isOpen = false;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reaches the hidden notification service through the private getService method, made
            // accessible first.
            Method getService = mNotificationManager.getClass()
                    .getDeclaredMethod("getService");
            getService.setAccessible(true);
            Object service = getService.invoke(mNotificationManager);


            Method areNotificationsEnabledForPackage = service.getClass()
                    .getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            areNotificationsEnabledForPackage.setAccessible(true);
            isOpen = (boolean) areNotificationsEnabledForPackage.invoke(service, pkg, uid);

        } catch (Exception e) {
            // Unlike hasOpenNotiV19, any failure here reports notifications as enabled.
            isOpen = true;
        }
        return isOpen;
    }


    //跳转通知权限页面
    public static void jump2Notification() {
        // The action is chosen by API level: API 22 uses APP_NOTIFICATION_SETTINGS with
        // app_package and app_uid extras, while API 20 is not matched by the first three branches
        // and takes the GINGERBREAD app-details path.
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", AidianApplication.getContext().getApplicationContext().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上到8.0以下
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", AidianApplication.getContext().getApplicationContext().getPackageName());
            intent.putExtra("app_uid", AidianApplication.getContext().getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            //4.4
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + AidianApplication.getContext().getApplicationContext().getPackageName()));
        } else {

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", AidianApplication.getContext().getApplicationContext().getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", AidianApplication.getContext().getApplicationContext().getPackageName());
            }
        }

        // Every branch prepares the same intent object, which is started once here.
        MainActivity.getUnityActivity().startActivity(intent);
    }
    //获取Android版本号
    public static String getVersionID() {
        return Build.VERSION.RELEASE;
    }
    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    //启动下载
    public static void downloadApp(String url, String savePath) {
        // The download itself runs in DownloadFileService; this method only passes url, savePath
        // and the fixed notification id 100000 as extras.
        Intent intent = new Intent(MainActivity.getUnityActivity(), DownloadFileService.class);
        intent.putExtra("url", url);
        intent.putExtra("savePath", savePath);
        intent.putExtra("notificationId", 100000);
        MainActivity.getUnityActivity().startService(intent);
    }

    //安装apk
    public static void installApk(String filePath) {
        // Uses the application context rather than the activity to build the install intent.
        ApkUtil.installApkIntent(MainActivity.getUnityActivity().getApplicationContext(), filePath);
    }

    //-------推送部分-------
    public static void StartPushService() {
    }

    public static void SetAlias(String alias) {
    }

    public static void DeleteTag(String alias) {
    }

    public static void SetTags(String tag) {
    }
    //下载进度
    public static void DownloadChange(String jsonData){
        // Reports progress twice: as JSON through Common.SendToUnity and as the raw string to the
        // "OnDownloadChange" method of the "NativeToolkit" GameObject.
        try {
            JSONObject json = new JSONObject();
            json.put("Method", "OnNotifyPushCallBack");
            // String.valueOf turns a null argument into the text "null" in both messages.
            json.put("progress", String.valueOf(jsonData));
            Common.SendToUnity(json);
            UnityPlayer.UnitySendMessage("NativeToolkit", "OnDownloadChange", String.valueOf(jsonData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getSysLocation(){
        // Starts a location request through the LocationUtils instance; the result is handled
        // there.
        LocationUtils.getInstance(MainActivity.getUnityActivity()).getLocation();
    }

    /**
     * 判断GPS是否开启
     * @return true 表示开启
     */
    public static boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager)
                MainActivity.getUnityActivity().getSystemService(Context
                .LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openGPS() {
        // Runs only above API 15; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Started for result with request code 0, so the outcome arrives in the activity's
            // onActivityResult.
            MainActivity.getUnityActivity().startActivityForResult(mIntent,0);

        }
    }

    //跳转到当前应用设置界面
    public static void openAppDetailsSetting() {
        // Same API guard as openGPS; the result comes back to the activity with request code
        // 10002.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appIntent.setData(Uri.fromParts("package", MainActivity.getUnityActivity().getPackageName(), null));
            MainActivity.getUnityActivity().startActivityForResult(appIntent,10002);
        }
    }

    //获取存储器可用空间
    public static long GetFreeDiskSpace() {
        try {
            // getExternalFilesDir can return null when external storage is unavailable, so
            // path.getPath() then throws and the method returns -1.
            final File path = AidianApplication.getContext().getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getPath());
            long blockSize, availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // API 18 and later report available bytes directly as a long.
                return stat.getAvailableBytes();
            } else {
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
                // The block values are held in long variables, so 1,000,000 blocks of 4096 bytes
                // give 4,096,000,000, a value that fits in a long but not in an int.
                return availableBlocks * blockSize;
            }
        } catch (Throwable e) {
            Debug.Error(e.getLocalizedMessage());
        }

        // Reached only after a caught Throwable; -1 marks that no size could be read.
        return -1;
    }
}
