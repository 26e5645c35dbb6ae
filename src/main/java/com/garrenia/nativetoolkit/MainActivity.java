/*
 * Dispatches callbacks by request code. Activity results go to the Facebook callback manager or
 * back to the game as LineShareCallback. Permission codes 10000 and 10003 either continue the
 * location lookup or camera shot, or report failure. Every message to the game passes through
 * sendToUnity, which builds the Method-keyed JSON that Common.SendToUnity expects.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dradelin.Common.Common;
import com.dradelin.social.Share;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity. It forwards activity results to the share callbacks and answers the
 * permission prompts that the bridge starts.
 */
public class MainActivity extends UnityPlayerActivity {

    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only when Share has created its callback manager; otherwise the Facebook result
        // is dropped.
        if (requestCode == Share.FacebookShareCode && Share.callbackManager != null) {
            Share.callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 20001) {
            // LINE share, "0" when it returned RESULT_OK.
            sendToUnity("LineShareCallback", "stateCode", resultCode == RESULT_OK ? "0" : "1");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result decides. An empty result, which comes from an
        // interrupted prompt, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 10000) {
            if (granted) {
                // Retries the location lookup now that the permission is granted.
                LocationUtils.getInstance(this).getLocation();
                return;
            }
            // Denied without a rationale to show means "don't ask again", which getLocation reads.
            if (!shouldShowRequestPermissionRationale(LocationUtils.MULTI_PERMISSIONS[0])) {
                getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE).edit()
                        .putBoolean("Location", true).apply();
            }
            // Every denied location request answers the game with error code "-1".
            LocationUtils.CallBackError("-1");
        } else if (requestCode == 10003) {
            // A denial reports OnPickImage with action 1 and stateCode -1, the same failure shape
            // PhotoCropActivity sends for the camera.
            if (granted) {
                NativeToolKitCtr.takeCameraShotPermmison();
            } else {
                sendToUnity("OnPickImage", "action", 1, "stateCode", -1);
            }
        }
    }

    /**
     * Arguments alternate key and value, and their count must be even. ("OnPickImage", "action",
     * 1, "stateCode", -1) gives {Method: OnPickImage, action: 1, stateCode: -1}.
     */
    private static void sendToUnity(String method, Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            json.put("Method", method);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            Common.SendToUnity(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
