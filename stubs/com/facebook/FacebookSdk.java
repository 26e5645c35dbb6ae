// Stand-in for the Facebook SDK (served only as AARs, and its dialog needs the Facebook app and
// servers): the SDK counts as started once sdkInitialize has been called.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        initialized = context != null;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
