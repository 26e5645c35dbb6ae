/*
 * The alarm PendingIntent is keyed by the notification id as its request code. Scheduling the same
 * id again replaces the earlier alarm, and clearing builds a matching intent to cancel it. The
 * preferences file stores one boolean per scheduled id, keyed by the id as text, and
 * clearAllLocalNotifications walks those keys. When an alarm fires, onReceive rebuilds the
 * notification from the intent extras and posts it under the same id. The stored key stays after
 * the alarm fires; only the clear methods remove it.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Schedules local notifications with AlarmManager and, as the receiver of those alarms, posts
 * them. Scheduled ids are kept in the "LocalNotification" preferences so that they can be cleared.
 */
public class LocalNotification extends BroadcastReceiver {
    /**
     * Channel id used from Android 8 on. Registering the same id on every post keeps a single
     * channel.
     */
    private static final String CHANNEL = "local_notification";

    public void scheduleLocalNotification(Activity activity, int id, String title, String message, int delay,
            String iconName, boolean force, String alertMessage, String alertButtonLabel) {
        Intent intent = new Intent(activity, LocalNotification.class).putExtra("id", id).putExtra("title", title)
                .putExtra("message", message).putExtra("iconName", iconName).putExtra("force", force)
                .putExtra("alertMessage", alertMessage).putExtra("alertButtonLabel", alertButtonLabel);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // delay is in seconds, so 60 fires about a minute from now in wall-clock time and wakes
        // the device. The 1000L keeps the product in long. AlarmManager.set may deliver late on
        // newer Android.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, alarm(activity, id, intent));
        // Records the id so it can be cleared later; rescheduling the same id just rewrites the
        // same key.
        ids(activity).edit().putBoolean(String.valueOf(id), true).apply();
    }

    public void clearLocalNotification(Activity activity, int id) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Extras take no part in PendingIntent matching. A bare intent for this receiver with the
        // same id therefore finds the scheduled alarm.
        alarmManager.cancel(alarm(activity, id, new Intent(activity, LocalNotification.class)));
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        // Also removes an already shown notification and the stored key, so clearing works whether
        // or not the alarm has fired.
        ids(activity).edit().remove(String.valueOf(id)).apply();
    }

    public void clearAllLocalNotifications(Activity activity) {
        // Walks a copy of the stored ids, so the removals made in clearLocalNotification don't
        // change the collection being iterated.
        for (String id : new ArrayList<>(ids(activity).getAll().keySet())) {
            // Keys written by scheduleLocalNotification are int ids in text form, so parseInt
            // reads them back.
            clearLocalNotification(activity, Integer.parseInt(id));
        }
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unless force is set, a notification that falls due while the app is in the foreground is
        // dropped, not delayed.
        if (!intent.getBooleanExtra("force", false) && isForeground(context)) {
            return;
        }
        int id = intent.getIntExtra("id", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        String iconName = intent.getStringExtra("iconName");
        // Looks up a drawable by name, and getIdentifier returns 0 when it finds none. The checks
        // below then fall back to the app icon and then to a system info icon, so setSmallIcon
        // never gets 0.
        int icon = TextUtils.isEmpty(iconName) ? 0 : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        if (icon == 0) {
            icon = android.R.drawable.ic_dialog_info;
        }
        // A tap opens the game activity with fromNotification set. CLEAR_TOP brings back a running
        // instance instead of stacking another.
        Intent open = new Intent(context, MainActivity.class).putExtra("fromNotification", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the id, so each notification keeps its own content intent.
        // UPDATE_CURRENT refreshes an existing one, and IMMUTABLE is required from Android 12.
        PendingIntent content = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(icon).setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message")).setTicker(intent.getStringExtra("alertMessage"))
                .setContentIntent(content).setAutoCancel(true);
        String label = intent.getStringExtra("alertButtonLabel");
        if (!TextUtils.isEmpty(label)) {
            // The action button opens the same activity as tapping the notification.
            builder.addAction(icon, label, content);
        }
        manager.notify(id, builder.build());
    }

    private static PendingIntent alarm(Context context, int id, Intent intent) {
        // Schedule and clear both use this, so they build the same PendingIntent identity: a
        // broadcast to this receiver with the id as request code.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences ids(Context context) {
        return context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
    }

    private static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which counts as background so the notification
        // still shows.
        if (activityManager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            // Foreground means the process named after the package has foreground importance.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
