/*
 * Device identifier helpers. getDeviceId prefers the telephony device id and falls back to the
 * Android ID whenever that id is empty. getIMEI returns an empty string on any error, such as a
 * missing permission.
 */
package com.dradelin.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class Util {
	
	static public String getAndroidID(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	//没有权限或没有电话功能时返回""
	static public String getIMEI(Context context){
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
	
	static public String getDeviceId(Context context){
		String imei = getIMEI(context);
		return TextUtils.isEmpty(imei) ? getAndroidID(context) : imei;
	}
}
