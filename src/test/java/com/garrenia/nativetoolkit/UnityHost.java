/*
 * Robolectric harness that plays Unity and the phone for the app. launch resets static state in
 * the app and in the fake providers, then starts the launcher activity. run handles each line in
 * turn: "Class.method" lines go to call, which invokes a static method by reflection, and "@"
 * lines go to device, which simulates the user or the system. After each line, settle lets the app
 * run, opens its own activities and services, and appends a report. The fields carry state from
 * line to line: the activity stack, the pending for-result intent and the current dialog. This
 * lets a later "@result", "@grant" or "@press" act on what an earlier line opened.
 */
package com.garrenia.nativetoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dradelin.social.Share;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: plays Unity's part under Robolectric. It launches the app's launcher activity as
 * Android would, then runs the calls file named by -Dcalls, one line at a time: "Class.method"
 * and its arguments, tab-separated, called as Unity's CallStatic calls them; lines that begin with
 * "@" play the user and the rest of the phone (see README). "${http}" in a line stands for a
 * loopback HTTP server over the working directory. After each line it prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Tried in order for each class name. The loop does not stop at a hit, so the last package
     * holding the class wins. launch looks up its reset fields in the first package only.
     */
    private static final String[] PACKAGES = {"com.garrenia.nativetoolkit.", "com.dradelin.social."};
    /** The contacts, as {name, number}, that the phone's contacts app holds. */
    public static final List<String[]> contacts = new ArrayList<>();
    /** The pictures, as {file, title}, that the phone's picture collection holds. */
    public static final List<String[]> media = new ArrayList<>();
    /**
     * Activities opened so far, newest on top. The launcher stays at the bottom, because settle
     * never pops the last one.
     */
    private final Deque<Activity> activities = new ArrayDeque<>();
    private ShadowActivity.IntentForResult forResult;
    /**
     * The permission request already reported, compared by identity so each request prints once.
     */
    private ShadowActivity.PermissionsRequest asked;
    private AlertDialog dialog;
    /**
     * How many toasts have been reported, so only newer ones print.
     */
    private int toasts;
    /**
     * The last printed snapshot. It starts as the empty state, so a phone with no alarms and no
     * notifications prints nothing.
     */
    private String posted = "alarms\nnotifications";
    /**
     * Created by http on first use and kept for this host.
     */
    private HttpServer server;

    /**
     * Entry point when the class is run as a test. It reads the calls file named by -Dcalls,
     * defaulting to examples/calls.txt, skips blank and "#" lines, and echoes each line with "> "
     * before its report.
     */
    @Test
    public void run() throws Exception {
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                System.out.print(run(line));
            }
        }
    }

    /** Starts the game as the launcher does, through the manifest. */
    public void launch() throws Exception {
        // Static lists and fields outlive a launch, so they are emptied here. Otherwise messages,
        // contacts and media from an earlier test would show up in the next one.
        UnityPlayer.messages.clear();
        contacts.clear();
        // Each "Class.field" entry is split at the dot, and the class is looked up in the first
        // package. The static field is then set to null by reflection, so receivers, the location
        // singleton, the listener and the timer start unset. LocationTest's null checks depend on
        // this.
        for (String field : new String[]{"NativeToolKitCtr.batteryReceiver", "NativeToolKitCtr.wifiReceiver",
                "LocationUtils.mInstance", "LocationUtils.locationListener", "LocationUtils.timer"}) {
            Field f = Class.forName(PACKAGES[0] + field.split("\\.")[0]).getDeclaredField(field.split("\\.")[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Share.dialog = null;
        Share.callbackManager = null;
        // AsyncTask work runs at once on the calling thread, so it is finished before settle
        // reports.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media.clear();
        // The same provider class serves both authorities, and Phone.query picks a table by
        // authority.
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        phone(app);
        // Starts the activity the manifest names for launch, and open pushes it as the bottom of
        // the stack.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The phone's own state: its ids, its storage, and its notification service. */
    private static void phone(Application app) {
        // Fixed ids that DeviceTest expects back from getDeviceID, getIMEICode and getAndroidID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        File storage = app.getExternalFilesDir(null);
        // Registers StatFs counts for the external files directory in 4096-byte blocks, taken from
        // the real disk.
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / 4096), (int) (storage.getFreeSpace() / 4096),
                (int) (storage.getUsableSpace() / 4096));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A binder proxy for the notification service. areNotificationsEnabledForPackage returns
        // the shadow NotificationManager's setting, and every other method returns null. This is
        // how setNotificationsEnabled(false) in DeviceTest reaches checks made through the
        // service.
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, INotificationManager.class,
                (INotificationManager) Proxy.newProxyInstance(INotificationManager.class.getClassLoader(),
                        new Class<?>[]{INotificationManager.class}, (proxy, method, args) ->
                                method.getName().equals("areNotificationsEnabledForPackage") ? notifications.areNotificationsEnabled() : null));
    }

    /** Runs lines of a calls file and tells what the app did. */
    public String run(String lines) throws Exception {
        // Each line is handled fully, including settle, before the next one starts, so a line can
        // answer what the line before it opened.
        StringBuilder out = new StringBuilder();
        for (String line : lines.split("\n")) {
            // "${http}" is replaced only when present, which starts the server on first use. The
            // split limit of -1 keeps trailing empty fields, so "a\t\t" gives ["a", "", ""], which
            // is how an empty CC or title arrives as "".
            String[] p = line.replace("${http}", line.contains("${http}") ? http() : "").split("\t", -1);
            // A call's result is printed only when the method is not void.
            Object result = p[0].startsWith("@") ? device(p) : call(p);
            if (result != null) {
                out.append("returned ").append(result).append('\n');
            }
            settle(out);
        }
        return out.toString();
    }

    /** The last message that Unity's handler got, as JSON, or null. */
    public static JSONObject last(String method) throws Exception {
        // Holds the list's lock while it scans from the newest entry back. Index 1 holds the
        // method name and index 2 the JSON text. When no entry matches, the result is null, which
        // LocationTest asserts.
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.messages.get(i)[1].equals(method)) {
                    return new JSONObject(UnityPlayer.messages.get(i)[2]);
                }
            }
        }
        return null;
    }

    private Object call(String[] p) throws Exception {
        // The class is everything before the last dot: "NativeToolKitCtr.getBattery" gives
        // NativeToolKitCtr, and the method is getBattery.
        String name = p[0].substring(0, p[0].lastIndexOf('.'));
        Class<?> type = null;
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        for (Method m : type.getMethods()) {
            // A method matches by name and by a parameter count equal to the number of fields
            // after the first. If overloads have the same count, the first one getMethods lists is
            // used.
            if (m.getName().equals(p[0].substring(name.length() + 1)) && m.getParameterCount() == p.length - 1) {
                Object[] args = new Object[p.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    String a = p[i + 1];
                    // The strings are converted for int, long and boolean parameters. Every other
                    // parameter type gets the raw string.
                    args[i] = t == int.class ? Integer.valueOf(a) : t == long.class ? Long.valueOf(a)
                            : t == boolean.class ? Boolean.valueOf(a) : a;
                }
                // A null receiver, so only static methods can be called. Results are turned into
                // text with String.valueOf.
                Object result = m.invoke(null, args);
                return m.getReturnType() == void.class ? null : String.valueOf(result);
            }
        }
        throw new NoSuchMethodException(p[0] + " with " + (p.length - 1) + " arguments");
    }

    /** The user and the rest of the phone. */
    private Object device(String[] p) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity on top of the stack receives every result.
        Activity top = activities.peek();
        switch (p[0]) {
            case "@result": // an app started for result answers: resultCode [uri | file]
                Intent data = null;
                // When the pending intent has an output URI, as a camera capture does, the file in
                // p[2] is written through that URI into the provider, and no data intent is sent.
                Uri output = forResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        Files.copy(Paths.get(p[2]), out);
                    }
                } else if (p.length > 2) {
                    // Otherwise, a third field containing ":" is taken as a URI, and anything else
                    // as a path made into an absolute file URI. Without a third field, the data is
                    // null.
                    data = new Intent().setData(p[2].contains(":") ? Uri.parse(p[2]) : Uri.fromFile(new File(p[2]).getAbsoluteFile()));
                }
                shadowOf(top).receiveResult(forResult.intent, Integer.parseInt(p[1]), data);
                forResult = null;
                break;
            case "@grant": // the user allows the permissions, answering a pending request
            case "@deny":
                boolean grant = p[0].equals("@grant");
                if (grant) {
                    // Granted permissions are stored in the shadow application, where later
                    // permission checks see them. A denial grants nothing.
                    shadowOf(app).grantPermissions(Arrays.copyOfRange(p, 1, p.length));
                }
                // Only a pending permission request is answered. Every requested name gets the
                // same result, all granted or all denied, delivered as a RESULT_OK activity
                // result.
                if (forResult != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                    // answers as the permission controller does, so that the activity ends the request itself
                    String[] names = forResult.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    int[] results = new int[names.length];
                    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    shadowOf(top).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                    forResult = null;
                }
                break;
            case "@broadcast": // action and extras key=value, as the system sends them
            case "@sticky":
                Intent intent = new Intent(p[1]);
                // Extras are typed by their value: "level=90" becomes the int 90, "true" or
                // "false" a boolean, and anything else a string.
                for (String extra : Arrays.copyOfRange(p, 2, p.length)) {
                    // The split limit of 2 keeps any later "=" inside the value.
                    String[] kv = extra.split("=", 2);
                    if (kv[1].matches("-?\\d+")) {
                        intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    } else if (kv[1].matches("true|false")) {
                        intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    } else {
                        intent.putExtra(kv[0], kv[1]);
                    }
                }
                if (p[0].equals("@sticky")) {
                    // A sticky broadcast is also handed to receivers registered later, which lets
                    // a test set the battery state before initBattery runs.
                    app.sendStickyBroadcast(intent);
                } else {
                    app.sendBroadcast(intent);
                }
                break;
            case "@wifi": // Wi-Fi connects with an RSSI, or "off"
                NetworkInfo network = null;
                if (!p[1].equals("off")) {
                    // A connected Wi-Fi network whose RSSI is p[1]. "off" leaves the active
                    // network null.
                    network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                    WifiInfo wifi = ShadowWifiInfo.newInstance();
                    shadowOf(wifi).setRssi(Integer.parseInt(p[1]));
                    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
                }
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
                // Sent sticky, so that a receiver registered afterwards, by initWifi, sees the
                // current state.
                app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "@location": // a provider gets a fix: provider latitude longitude
                Location location = new Location(p[1]);
                location.setLatitude(Double.parseDouble(p[2]));
                location.setLongitude(Double.parseDouble(p[3]));
                // Accuracy 10 is what the tests expect as "precision", and the fix is stamped with
                // the current time.
                location.setAccuracy(10);
                location.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
                break;
            case "@provider": // a location provider is switched on or off
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(p[1], p[2].equals("on"));
                break;
            case "@alarm": // the next alarm goes off
                ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                // Fires the scheduled alarm that comes next.
                alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                break;
            case "@tap": // the user taps the newest notification
                // The newest notification is the last in the shadow's list. Sending its content
                // intent starts its target, which settle then opens.
                List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                shown.get(shown.size() - 1).contentIntent.send();
                break;
            case "@press": // the user presses a dialog button: pos, neg or neutral
                // Any word other than "pos" or "neg" presses the neutral button.
                dialog.getButton(p[1].equals("pos") ? AlertDialog.BUTTON_POSITIVE
                        : p[1].equals("neg") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
                break;
            case "@contact": // the contacts app holds name and number
                // The number may be empty, as in DeviceTest's contact without a number.
                contacts.add(new String[]{p[1], p[2]});
                break;
            case "@install": // a package is installed, optionally answering an action on a scheme
                ShadowPackageManager packages = shadowOf(app.getPackageManager());
                packages.installPackage(packageInfo(p[1]));
                // With an action and a scheme as well, the package gets an activity named package
                // + ".Main". Its filter takes that action and scheme in the default category, so
                // implicit intents resolve to it.
                if (p.length > 3) {
                    ComponentName component = new ComponentName(p[1], p[1] + ".Main");
                    IntentFilter filter = new IntentFilter(p[2]);
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    filter.addDataScheme(p[3]);
                    packages.addActivityIfNotPresent(component);
                    packages.addIntentFilterForActivity(component, filter);
                }
                break;
            default:
                throw new IllegalArgumentException(p[0]);
        }
        return null;
    }

    /**
     * A PackageInfo that carries only the package name.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }

    /** Lets the app run, starts its own activities and services, and tells what it showed. */
    private void settle(StringBuilder out) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Repeats while a pass opened one of the app's own activities or services, because those
        // may start more. Each pass idles the main looper and then drains the started services and
        // activities.
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                out.append("started service ").append(describe(intent)).append('\n');
                // Every started service is printed, but only the app's own services are run.
                if (ours(intent)) {
                    runService(intent);
                    more = true;
                }
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                out.append("started activity ").append(describe(intent)).append('\n');
                for (Activity a : activities) {
                    // Drains each stacked activity's for-result queue. The newest one found
                    // becomes pending, and the old pending one is kept if none is found.
                    ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
                    forResult = r != null ? r : forResult;
                }
                if (ours(intent)) {
                    open(intent);
                    more = true;
                }
            }
            // Finished activities are popped from the top, but the launcher at the bottom always
            // stays.
            while (activities.size() > 1 && activities.peek().isFinishing()) {
                activities.pop();
            }
        }
        // After the loop, only news is reported: a new permission request on the top activity, a
        // new toast, and a new dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(activities.peek()).getLastRequestedPermission();
        if (request != null && request != asked) {
            asked = request;
            out.append("asked permissions ").append(Arrays.toString(request.requestedPermissions)).append('\n');
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        AlertDialog latest = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest != dialog) {
            dialog = latest;
            out.append("dialog ").append(shadowOf(latest).getTitle()).append(": ").append(shadowOf(latest).getMessage());
            // Buttons print in positive, neutral, negative order. A button the dialog lacks prints
            // as "[]", as in "[Yes] [] [No]".
            for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                out.append(" [").append(latest.getButton(button).getText()).append(']');
            }
            out.append('\n');
        }
        StringBuilder now = new StringBuilder("alarms");
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Seconds left, rounded to the nearest second. An alarm due 59,990 ms from now gives
            // (59,990 + 500) / 1000 = 60.
            now.append(" [in ").append((alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000).append(" s]");
        }
        now.append("\nnotifications");
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            now.append(" [").append(n.extras.getString(Notification.EXTRA_TITLE)).append(": ")
                    .append(n.extras.getString(Notification.EXTRA_TEXT)).append(']');
        }
        // The snapshot is printed only when it differs from the last one printed.
        if (!now.toString().equals(posted)) {
            posted = now.toString();
            out.append(posted).append('\n');
        }
    }

    private void open(Intent intent) throws Exception {
        // Builds the activity named by the intent's component, runs it through setup (create,
        // start, resume and so on), and puts it on top of the stack.
        activities.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get());
    }

    private static void runService(Intent intent) throws Exception {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<? extends Service> service = Robolectric.buildService(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
        // Idles the main looper every 10 ms until the service stops itself, up to 1000 rounds,
        // about ten seconds. It then destroys the service either way.
        for (int i = 0; i < 1000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        service.destroy();
    }

    private static boolean ours(Intent intent) {
        // True only for an explicit component in the app's own package. Implicit intents and other
        // packages are printed but never opened.
        return intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String describe(Intent intent) {
        // Prints the action, then data, type, package and component when set, then the extras
        // sorted by key. A nested Intent is described recursively inside brackets, and arrays
        // print as lists. The email chooser in DialogEmailTest is checked against this format.
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        for (Object[] part : new Object[][]{{"data", intent.getData()}, {"type", intent.getType()},
                {"package", intent.getPackage()}, {"component", intent.getComponent()}}) {
            if (part[1] != null) {
                s.append(' ').append(part[0]).append('=').append(part[1]);
            }
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                Object v = extras.get(key);
                s.append(' ').append(key).append('=').append(v instanceof Intent ? "[" + describe((Intent) v) + "]"
                        : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
            }
        }
        return s.toString();
    }

    private String http() throws Exception {
        if (server == null) {
            // Bound to the loopback address on port 0, so the system picks a free port, which the
            // returned URL reads back.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // The request path is resolved against the working directory: "/target/served.apk"
                // maps to "./target/served.apk".
                File file = new File("." + exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                // A file gets 200 and its bytes, and anything else gets 404. Length -1 means no
                // body, which also applies to an empty file.
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The phone's contacts app (the phone numbers of {@link #contacts}) and its picture collection
     * ({@link #media}: files with their titles), row ids from 1.
     */
    public static class Phone extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The authority picks the table. Both tables have "_id" first and then the two fields
            // of their rows, and a row's id is its list index plus 1.
            boolean isMedia = uri.getAuthority().equals(MediaStore.AUTHORITY);
            List<String> all = isMedia ? Arrays.asList("_id", MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE)
                    : Arrays.asList("_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
            List<String[]> rows = isMedia ? media : contacts;
            // A null projection means every column.
            String[] columns = projection != null ? projection : all.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            String id = uri.getLastPathSegment();
            for (int i = 0; i < rows.size(); i++) {
                // A numeric last path segment selects that row id only: ".../phones/2" gives Bob,
                // and ".../phones/9" gives nothing. Any other last segment returns every row.
                if (!id.matches("\\d+") || Integer.parseInt(id) == i + 1) {
                    Object[] row = new Object[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        int index = all.indexOf(columns[c]);
                        // Column 0 is the row id. Any other column maps to the row's array at its
                        // table index minus 1.
                        row[c] = index == 0 ? i + 1 : rows.get(i)[index - 1];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // A file scan records the path with its file name as title, and returns the new row's
            // content URI under EXTRA_STREAM.
            if (MediaStore.SCAN_FILE_CALL.equals(method)) {
                media.add(new String[]{arg, new File(arg).getName()});
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.size()));
            }
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Reserves a cache file named after the next row id, and stores the title it is given.
            // openFile later maps that id back to the file.
            File file = new File(getContext().getCacheDir(), "media" + (media.size() + 1));
            media.add(new String[]{file.getPath(), values.getAsString(MediaStore.Images.Media.TITLE)});
            return ContentUris.withAppendedId(uri, media.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The row id from the URI selects the file. MODE_CREATE is added, so the first write
            // creates the file.
            return ParcelFileDescriptor.open(new File(media.get((int) ContentUris.parseId(uri) - 1)[0]),
                    ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
