/*
 * Logging wrappers that write to the Android log under the NativeToolkit tag. String.valueOf turns
 * a null message into the text "null" instead of throwing.
 */
package com.dradelin.util;

public class Debug {
	
	static public final String TAG = "NativeToolkit";
	
	static public void Log(String msg){
		android.util.Log.d(TAG, String.valueOf(msg));
	}
	
	static public void Warning(String msg){
		android.util.Log.w(TAG, String.valueOf(msg));
	}
	
	static public void Error(String msg){
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
