/*
 * Downloads one URL to a file path for each start request, on a background thread. Progress shows
 * in a notification and goes to the game through NativeToolKitCtr.DownloadChange as JSON.
 * onStartCommand reads the url, savePath and notificationId extras, runs download, then stops
 * itself with that start id. download streams the response into the file and calls report on each
 * new whole percent. report wraps the progress, the path and optional error text, and progress -1
 * marks a failure.
 */
package com.dradelin.down;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.NativeToolKitCtr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownloadFileService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// Network and file work can't run on the main thread, so each start gets its own thread.
		// stopSelf(startId) stops the service only when this is the latest start, so overlapping
		// downloads keep it alive.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(intent.getStringExtra("url"), intent.getStringExtra("savePath"), intent.getIntExtra("notificationId", 0));
				stopSelf(startId);
			}
		}).start();
		// The service is not restarted if the process is killed, so an interrupted download is not
		// resumed.
		return START_NOT_STICKY;
	}
	
	//下载到savePath, 进度通过通知栏和NativeToolKitCtr.DownloadChange回传
	private void download(String url, String savePath, int notificationId){
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("download", "Download", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "download");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(new File(savePath).getName());
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			// This is -1 when the server sends no length. Every chunk then computes 0 percent, so
			// only the first chunk reports, and 100 comes from the check after the loop.
			long total = connection.getContentLengthLong();
			File file = new File(savePath);
			// Creates any missing folders of the target path before the file is opened.
			file.getParentFile().mkdirs();
			int progress = -1;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// Example: 4,000 of 16,000 bytes gives 25. The multiply runs in long, so large
					// files don't overflow int.
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					// Reports only when the whole percent rises, so the 8 KB chunks post at most
					// about 101 updates rather than one per chunk.
					if (now > progress) {
						progress = now;
						manager.notify(notificationId, builder.setProgress(100, progress, false).build());
						report(progress, savePath, null);
					}
				}
			}
			// Covers unknown length, where progress stays at 0, so a finished download always
			// reports 100.
			if (progress < 100) {
				report(100, savePath, null);
			}
			manager.notify(notificationId, builder.setProgress(0, 0, false).setContentText("Download complete").build());
		} catch (Exception e) {
			Debug.Error(e.toString());
			manager.notify(notificationId, builder.setProgress(0, 0, false).setContentText("Download failed").build());
			report(-1, savePath, e.toString());
		}
	}
	
	private static void report(int progress, String savePath, String error){
		try {
			JSONObject json = new JSONObject();
			json.put("progress", progress);
			json.put("savePath", savePath);
			if (error != null) {
				json.put("error", error);
			}
			NativeToolKitCtr.DownloadChange(json.toString());
		} catch (Exception e) {
			Debug.Error(e.toString());
		}
	}
}
