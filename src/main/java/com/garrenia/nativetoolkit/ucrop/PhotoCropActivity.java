/*
 * Lives for a single pick. onCreate starts the gallery, camera or contact picker, and
 * onActivityResult turns the answer into one JSON message and finishes. The action is kept in a
 * field because the result handler needs it to choose the message name, the image source and the
 * result shape. Saved pictures go under the app's external files folder.
 */
package com.garrenia.nativetoolkit.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.dradelin.Common.Common;
import com.dradelin.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Picks a picture from the gallery (action 0) or the camera (action 1), or a phone number
 * (action 2), for the game. A picture is cropped from its centre to "width" x "height" when both
 * are given and saved as a PNG; the result goes to Unity as OnPickImage or OnPickContact.
 */
public class PhotoCropActivity extends Activity {
    private int action;
    /**
     * Set only for action 1. The camera writes its photo there, and the result handler reads it
     * back.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 1 or 2, including the default 0, takes the gallery branch.
        action = getIntent().getIntExtra("action", 0);
        Intent intent;
        if (action == 1) {
            // A fixed name, so each capture overwrites the previous camera photo.
            cameraFile = new File(getExternalFilesDir(null), "camera.jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        } else if (action == 2) {
            intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // The action doubles as the request code, but onActivityResult reads the field instead.
        startActivityForResult(intent, action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONObject json = new JSONObject();
        try {
            json.put("Method", action == 2 ? "OnPickContact" : "OnPickImage");
            json.put("action", action);
            // Starts as failure, and only a branch that completes sets 0. A cancel or any
            // exception still sends -1, with whatever keys were already added.
            json.put("stateCode", -1);
            if (resultCode == RESULT_OK && action == 2) {
                readContact(data.getData(), json);
                json.put("stateCode", 0);
            } else if (resultCode == RESULT_OK) {
                // The camera returns no data intent when EXTRA_OUTPUT is given, so the photo is
                // read from cameraFile.
                json.put("path", saveImage(action == 1 ? Uri.fromFile(cameraFile) : data.getData()));
                json.put("stateCode", 0);
            }
        } catch (Exception e) {
            Debug.Error(e.toString());
        }
        // Sent on failure too, so the game always gets an answer before the activity closes.
        Common.SendToUnity(json);
        finish();
    }

    private String saveImage(Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        // Crops only when both sizes are positive. A 1000x600 photo with 200x200 is scaled to
        // 333x200, and the centre 200x200 is kept.
        if (width > 0 && height > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        }
        // A timestamped name, so earlier picks are not overwritten; nothing here deletes these
        // files.
        File file = new File(getExternalFilesDir(null), "pick_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void readContact(Uri uri, JSONObject json) throws Exception {
        // The projection puts the name in column 0 and the number in column 1, matching the
        // indexes read below.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            // A null cursor or an empty result throws, which leaves stateCode at -1.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IOException("No contact at " + uri);
            }
            json.put("name", cursor.getString(0));
            json.put("number", cursor.getString(1));
        }
    }
}
