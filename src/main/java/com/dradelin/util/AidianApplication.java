/*
 * Keeps the application context in a static field when the process starts and initializes the
 * Facebook SDK with it. getContext returns null until onCreate has run.
 */
package com.dradelin.util;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

public class AidianApplication extends Application {
	
	static private Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		FacebookSdk.sdkInitialize(context);
	}
	
	static public Context getContext(){
		return context;
	}
}
