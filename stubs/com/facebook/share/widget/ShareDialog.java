// Stand-in for the Facebook SDK's share dialog: it hands the content to the Facebook app
// (package com.facebook.katana) through an activity started for result, whose answer reaches the
// callback through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xFB01;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /**
     * Checks the type only; the SDK also checks that the Facebook app or a web dialog can show it.
     */
    public boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class
                || contentType == ShareVideoContent.class;
    }

    public void show(Object content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.facebook.katana");
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.setType("text/plain").putExtra("quote", link.getQuote()).putExtra("link", link.getContentUrl());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<android.graphics.Bitmap> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getBitmap());
            }
            intent.setType("image/*").putParcelableArrayListExtra("photos", photos);
        } else if (content instanceof ShareVideoContent) {
            intent.setType("video/*").putExtra(Intent.EXTRA_STREAM, ((ShareVideoContent) content).getVideo().getLocalUrl());
        }
        // Throws when the Facebook app is missing, where the SDK's dialog falls back to the web.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
