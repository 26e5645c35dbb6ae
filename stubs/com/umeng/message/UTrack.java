// Stand-in for the push SDK's tracking type (no jar is served): only the callback type is used.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
