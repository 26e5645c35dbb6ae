/*
 * Copies an image file into the shared Images collection through MediaStore. It inserts a row with
 * a title, a display name and a MIME type guessed from the path. It then streams the file's bytes
 * into the new entry and returns its URI.
 */
package com.dradelin.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class BitmapUtil {
	
	//把图片文件加入系统相册, 失败时抛出异常
	static public Uri saveImageToGallery(Activity activity, String imagePath, String title) throws IOException {
		ContentResolver resolver = activity.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
		// The type is guessed from the extension, so .png gives image/png; an unknown extension
		// gives null.
		values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(imagePath));
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// insert returns null when the provider rejects the row, so this fails before any bytes
		// are written.
		if (uri == null) {
			throw new IOException("MediaStore refused " + imagePath);
		}
		try (InputStream in = new FileInputStream(imagePath); OutputStream out = resolver.openOutputStream(uri)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		}
		return uri;
	}
}
