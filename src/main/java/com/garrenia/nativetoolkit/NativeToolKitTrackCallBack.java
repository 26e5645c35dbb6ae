/*
 * Tracking callback whose onMessage ignores the success flag and message.
 */
package com.garrenia.nativetoolkit;

import com.umeng.message.UTrack;

final class NativeToolKitTrackCallBack implements UTrack.ICallBack {
    public void onMessage(boolean isSuccess, String message) {
    }
}
