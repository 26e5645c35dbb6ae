/*
 * Package helpers. One asks the package manager whether a package name is installed and treats a
 * not-found error as false. The other starts the system installer on an APK file path.
 */
package com.dradelin.down;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class ApkUtil {
	
	static public boolean isInstalledApk(Context context, String packageName){
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	//打开安装界面
	static public void installApkIntent(Context context, String filePath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// Starting an activity needs NEW_TASK here because the context passed in may not be an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
