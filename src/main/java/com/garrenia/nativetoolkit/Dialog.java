/*
 * Builds AlertDialogs on the held activity and shows each one at once. Each button gets a listener
 * from press, which sends OnDialogPress with the button name through Common.SendToUnity. No cancel
 * listener is set, so closing a dialog with back or an outside tap sends nothing to the game.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dradelin.Common.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alert dialogs whose buttons send OnDialogPress with "pos", "neg" or "neutral".
 */
public class Dialog {
    private final Activity activity;

    public Dialog(Activity activity) {
        this.activity = activity;
    }

    public void CreateConfirm(String title, String message, String pos, String neg) {
        // Both buttons report through press, so the game tells them apart only by the "pos" or
        // "neg" name.
        builder(title, message).setPositiveButton(pos, press("pos")).setNegativeButton(neg, press("neg")).show();
    }

    public void CreateAlert(String title, String message, String pos) {
        builder(title, message).setPositiveButton(pos, press("pos")).show();
    }

    /**
     * The positive button also opens the app's store page.
     */
    public void CreateRate(String title, String message, String pos, String neutral, String neg) {
        // Built once so the store button sends the same pos message as the other dialogs, after it
        // opens the store.
        final DialogInterface.OnClickListener sendPos = press("pos");
        builder(title, message).setPositiveButton(pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market: link needs an app that handles it. Without one, startActivity throws
                // before the pos message is sent.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                sendPos.onClick(dialog, which);
            }
        }).setNeutralButton(neutral, press("neutral")).setNegativeButton(neg, press("neg")).show();
    }

    private AlertDialog.Builder builder(String title, String message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
    }

    /**
     * Static because it needs no activity. Each call returns a fresh listener bound to one button
     * name.
     */
    private static DialogInterface.OnClickListener press(final String button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("Method", "OnDialogPress");
                    json.put("button", button);
                    Common.SendToUnity(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
