/*
 * Forwards share requests from Unity to the system share chooser, a named app, the Twitter web
 * intent, LINE's URL scheme, Facebook's ShareDialog and Messenger. Requests arrive either as JSON
 * strings or as plain arguments, and outcomes go back to Unity as JSON through Common.SendToUnity,
 * identified by a Method name and a stateCode. Remote images are fetched first: synchronously
 * through getImageURI, or on an AsyncTask for LINE and Facebook photos. The Facebook methods share
 * the static dialog and callbackManager, and create them on first use when dialog is still null.
 */
package com.dradelin.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.dradelin.Common.Common;
import com.dradelin.down.ApkUtil;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
	
	/**
	 * Static state for the whole process; the Facebook fields stay null until InitFacebookShare
	 * succeeds.
	 */
	static public int FacebookMessageShareCode;
	static public int FacebookShareCode;
	static public ShareDialog dialog;
	static public CallbackManager callbackManager;
	
	//初始化Facebook
	static public boolean InitFacebookShare(){
		// Returning early leaves dialog null, so each Facebook share method tries the
		// initialization again on its next call.
		if(FacebookSdk.isInitialized() == false){
			return false;
		}

		dialog = new ShareDialog(MainActivity.getUnityActivity());
		// Kept so that activity results carrying this request code can be recognized as belonging
		// to the dialog.
		FacebookShareCode = dialog.getRequestCode();
		
		// The Facebook SDK delivers dialog results through callbackManager.onActivityResult, so
		// mCallback fires only when the host activity forwards its results there.
		callbackManager = CallbackManager.Factory.create();
		final FacebookCallback<Sharer.Result> mCallback = new FacebookCallback<Sharer.Result>() {
		    @Override
		    public void onSuccess(Sharer.Result result) {
		    	try {
					JSONObject jsonCallback = new JSONObject();
					jsonCallback.put("Method", "FacebookShareCalllback");
					// Success reports stateCode 0, cancel reports 1, and errors report -1 through
					// shareFaildCallBack with the error text under "info".
					jsonCallback.put("stateCode", "0");
					Common.SendToUnity(jsonCallback);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
	
		    @Override
		    public void onCancel() {
		        try {
					JSONObject jsonCallback = new JSONObject();
					jsonCallback.put("Method", "FacebookShareCalllback");
					jsonCallback.put("stateCode", "1");
					Common.SendToUnity(jsonCallback);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
	
		    @Override
		    public void onError(FacebookException error) {
		    	// Uses the same Method name as success and cancel, so Unity tells the three
		    	// outcomes apart only by stateCode.
		    	shareFaildCallBack(error.toString());
		        
		    }
		};
		
		dialog.registerCallback(callbackManager, mCallback);
		
		return true;
		
	}
	
	//分享 文本到通讯录
	static public void ShareText(String shareText){
		//创建默认的Intent
		Intent intent = new Intent();
					
		//设置分享行为
		intent.setAction(Intent.ACTION_SEND);
		//设置分享内容的类型
		intent.setType("text/plain");
		//添加分享内容
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		//创建分享的Dialog
		intent = Intent.createChooser(intent, "share to：");
		//开启Dialog
		MainActivity.getUnityActivity().startActivity(intent);
	}
	
	//使用系统方式分享
	static public void ShareBySystem(String msg){
		
		JSONObject json;
		try {
			json = new JSONObject(msg);
			// Missing keys stay as empty strings, and the title falls back to "share".
			String content = "";
			String imagePath = "";
			String linkUrl = "";
			String title = "share";
			if (json.has("content")) {
				content = json.getString("content");
			}
			if (json.has("imagePath")) {
				imagePath = json.getString("imagePath");
			}
			if (json.has("url")) {
				linkUrl = json.getString("url");
			}
			if (json.has("title")) {
				title = json.getString("title");
			}
			
			//创建1一个默认的Intent
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//设置分享行为
			intent.setAction(Intent.ACTION_SEND);
			if (content.equals("") == false || linkUrl.equals("") == false) {
				intent.putExtra(Intent.EXTRA_TEXT, content + " "+ linkUrl);
				intent.setType("text/plain");
			}else if(imagePath.equals("")==false){
				// A remote imagePath is downloaded on this thread before the chooser opens.
				intent.putExtra(Intent.EXTRA_STREAM, getImageURI(imagePath));    
				intent.setType("image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}else{
				// Nothing is shown when all three fields are empty.
				Debug.Warning("找不到对应的分享类型, 分享失败！"+msg);
				return;
			}	
		
			//创建分享的Dialog
			intent = Intent.createChooser(intent, title);
			//开启Dialog
			MainActivity.getUnityActivity().startActivity(intent);
		}catch (Exception e) {
			// JSON parse errors and a failed image download both end here, and no chooser opens.
			e.printStackTrace();
		}
	
	}
	//分享给指定的App
	static public void ShareToApp(String msg){	
		try {
			JSONObject json = new JSONObject(msg);
			String packageName = "";
			String content = "";
			String linkUrl = "";
			String imagePath = "";
			if (json.has("packageName")) {
				packageName = json.getString("packageName");
			}
			if (json.has("content")) {
				content = json.getString("content");
			}
			if (json.has("url")) {
				linkUrl = json.getString("url");
			}
			// The image key here is "imageUrl", not the "imagePath" key that ShareBySystem reads.
			if (json.has("imageUrl")) {
				imagePath = json.getString("imageUrl");
			}
			// "line" is a pseudo package name. It is routed to the LINE URL scheme before the
			// install check, and the method returns even when no text or image is given.
			if (packageName.equals("line")) {					
				if(content.equals("") == false || linkUrl.equals("") == false){
					ShareLine(content+" "+linkUrl);
				}else if(imagePath.equals("") == false){
					ShareImgToLine(imagePath);						
				}
				return;
			}
			if (packageName != "" && IsInstalled(packageName) == false) {
				Toast.makeText(MainActivity.getUnityActivity(), "App have not been installed.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Twitter receives only text and url, and any image is dropped.
			if (packageName.equals("com.twitter")) {
				ShareTwitter(content, linkUrl);
			} else {
				Activity AppActivity = MainActivity.getUnityActivity();
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Restricting the intent to packageName makes it open that app directly, with no
				// chooser.
				intent.setPackage(packageName);
				if(content.equals("") == false || linkUrl.equals("") == false){
					intent.putExtra(Intent.EXTRA_TEXT, content + " "+ linkUrl);
					intent.setType("text/plain");
				}else if(imagePath.equals("") == false){
					intent.putExtra(Intent.EXTRA_STREAM, getImageURI(imagePath));
					intent.setType("image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppActivity.startActivity(intent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
		
	//用于检测app是否已经安装
	static public boolean IsInstalled(String packageName) {
		Activity activity = MainActivity.getUnityActivity();
		return ApkUtil.isInstalledApk(activity, packageName);
	 }
	
	//分享到Twitter
	static public void ShareTwitter(String text, String url){
		Activity activity = MainActivity.getUnityActivity();
		final String tweetUrl = "https://twitter.com/intent/tweet?text=" + urlEncode(TextUtils.isEmpty(text) ? " " : text)
				+ (TextUtils.isEmpty(url) ? "" : "&url=" + urlEncode(url));
		Intent ins = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
		// When several packages start with "com.twitter", the last one listed wins. When none
		// match, the intent stays unpinned and goes to whatever handles the https link.
		for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(ins, 0)) {
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
				ins.setPackage(info.activityInfo.packageName);
			}
		}
		activity.startActivity(ins);	
	}
	
	//分享到LINE
	static public void ShareLine(String message){
		String url;
		try{
			// The whole message is URL-encoded, so spaces become "+".
			url = "line://msg/text/" + URLEncoder.encode(message, "UTF-8");
			Uri uri = Uri.parse(url);
			// LINE is opened for a result under request code 20001, the same code both image paths
			// use.
			MainActivity.getUnityActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, uri),20001 );
		} catch (Exception e) {
			try {
				JSONObject jsonCallback = new JSONObject();
				jsonCallback.put("Method", "LineShareCallback");
				jsonCallback.put("stateCode", "-1");
				Common.SendToUnity(jsonCallback);
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
	}
	
	//分享图匹到LINE
	static public void ShareImgToLine(String imagePath){
		String url;
		try{
			if(isNetPic(imagePath)){
				downloadImg2ShareLineTask downLoad =  new downloadImg2ShareLineTask();
				// The "callBack" tag makes onPostExecute open LINE with startActivityForResult.
				downLoad.execute(imagePath,"callBack");					 
			}else{
				// A local path is appended to the URL without encoding.
				url = "line://msg/image/" + imagePath;
				Uri uri = Uri.parse(url);
				MainActivity.getUnityActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, uri),20001);
			}
			
		} catch (Exception e) {
			try {
				JSONObject jsonCallback = new JSONObject();
				jsonCallback.put("Method", "LineShareCallback");
				jsonCallback.put("stateCode", "-1");
				Common.SendToUnity(jsonCallback);
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
	}

	static public String urlEncode(final String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			// The Java platform requires UTF-8 support, so this branch only turns the checked
			// exception into an unchecked one.
			Log.wtf("wtf", "UTF-8 should always be supported", e);
			throw new RuntimeException("URLEncoder.encode() failed for " + url);
		}
	}
	
	//根据字符串返回URI
	static public Uri getImageURI(String path){
		 // Remote paths are downloaded synchronously on the calling thread into one fixed file, so
		 // every call replaces the previously shared image. A failed download throws
		 // NullPointerException here, so nothing is shared.
		 return Uri.fromFile(isNetPic(path) ? DownLoadNetPic(path) : new File(path));
	}
	
	//判断是否为本地路径还是网络路径
	static public boolean isNetPic(String url){
		if(url.startsWith("http")){
			return true;
		}
		return false;
	}
	
	static public String getMimeType(String url) 
	{     
		// This default is returned when url is null or setDataSource throws. extractMetadata
		// itself may still return null.
		String type = "text/plain";     
	    if(url != null)    
	    {         
	    	try 
	    	{           
	    		MediaMetadataRetriever retriever = new MediaMetadataRetriever();            
	    		retriever.setDataSource(url);             
	    		type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);         
	    	} 
	    	catch (RuntimeException ex) 
	    	{         
	    	}     
	    }     
	    return type; 
	}
	//Dowload net picture to local
	static public File DownLoadNetPic(String urlImg){
		 // Returns null when the download or decode fails.
		 File fileName = new File(MainActivity.getUnityActivity().getExternalFilesDir("share"), "shareTemp.png");
		 try {			 
			 Bitmap urlBmp = GetNetBitmap(urlImg);
			 if (urlBmp == null) {
				 return null;
			 }
			 FileOutputStream fos = new FileOutputStream(fileName);
			 // Every image is re-encoded as PNG, whatever its source format; PNG is lossless, so
			 // the quality argument has no effect.
			 urlBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			 fos.flush();
			 fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return fileName;
	}
	static public Bitmap GetNetBitmap(String url){
		// The whole response is buffered in memory in 1024-byte chunks before decoding. A
		// malformed URL is an IOException and also ends in null.
		try (BufferedInputStream bis = new BufferedInputStream(new URL(url).openStream(), 1024)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			BufferedOutputStream bos = new BufferedOutputStream(baos, 1024);
			byte[] buffer = new byte[1024]; 
			int len; 
			while ((len = bis.read(buffer)) != -1)  
			    bos.write(buffer, 0, len); 
			bos.flush(); 
			byte[] imageData = baos.toByteArray();
			// decodeByteArray returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	//下载分享图片到临时文件夹
	private static class downloadImg2ShareLineTask extends AsyncTask<String, Void, String[]> {		
		/**
		 * Runs off the UI thread. args[0] is the image URL and args[1] is the tag handed back to
		 * onPostExecute.
		 */
		@Override
		protected String[] doInBackground(String... args) {
			InputStream input = null;
			OutputStream output = null;
			String savePath = "";
			String strUrl = args[0];
			String callBack = args[1];
			try {
				URL url = new URL(strUrl);
				String filename = url.getPath();
				String extendName = "";
				// The extension is whatever follows the last dot of the URL path, with no query
				// string. For example, "/img/pic.jpg" saves as "Pictures/TempSharePic.jpg", and a
				// path with no dot saves as plain "TempSharePic".
				if(filename.lastIndexOf(".") != -1){
					extendName = filename.substring(filename.lastIndexOf(".")+1);
				}
				savePath = AidianApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator+"TempSharePic" + (extendName == "" ? "" :"." + extendName);
				input = url.openStream();
				
				File fSavePath = new File(savePath);
				// The raw bytes are copied without decoding, and the fixed name means each share
				// replaces the previous file.
				output = new FileOutputStream(fSavePath);
				
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = input.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				output.flush();
				
			} catch (Exception e) {
				e.printStackTrace();
				savePath = null;
			}finally{
				try {
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// savePath is null when the copy failed.
			return new String[] { savePath, callBack };
		}
		/**
		 * Runs on the UI thread, so starting an activity is allowed here.
		 */
		@Override
		protected void onPostExecute(final String[] result) {	
			// A failed copy opens no LINE and answers Unity as a failed share.
			if (result[0] == null) {
				try {
					JSONObject jsonCallback = new JSONObject();
					jsonCallback.put("Method", "LineShareCallback");
					jsonCallback.put("stateCode", "-1");
					Common.SendToUnity(jsonCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			String url = "line://msg/image/"+ result[0];
			Uri uri = Uri.parse(url);
			// Only the "callBack" tag asks for a result; any other tag opens LINE without one.
			if("callBack".equals(result[1])){
				MainActivity.getUnityActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, uri),20001);
			}else{
				MainActivity.getUnityActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}			
		} 	        	
	 }
	
	//分享FaceBook相关
	static public void facebookImageShareUrl(String ImgPath){
		// The download runs in the background, and postFB runs once it completes.
		DownloadImgTask download = new DownloadImgTask();
		download.execute(ImgPath);
	}
	
	static public void facebookImageShareLocal(String ImgPath){
		// Decoding happens on the calling thread. A missing or unreadable file yields null, and
		// postFB then shows nothing.
		Bitmap bitmap = LoadLocalImg(ImgPath);
		postFB(bitmap);
	}
	
	static public void fecebookVideoShare(String videoPath){		
		
		if(dialog == null)
		{		
			boolean facebookInit = InitFacebookShare();
			if(facebookInit == false)
			{
				shareFaildCallBack("Facebook Init faild!");
				return ;
			}
		}
		File file = new File(videoPath);		
		Uri uri =Uri.fromFile(file); 
		ShareVideo video = new ShareVideo.Builder()
		.setLocalUrl(uri)
		.build();
	
		ShareVideoContent content = new ShareVideoContent.Builder()
	            .setVideo(video)
	            .build();
		
		if (dialog.canShow(ShareVideoContent.class)) {
	        dialog.show(content);
	      } else {
	    	  Log.e("Unity","you cannot share photos :(");
	    	  try {
				JSONObject jsonCallback = new JSONObject();
				// This message carries no stateCode, unlike the other Facebook callbacks.
				jsonCallback.put("Method", "FacebookVideoShareFail");
				Common.SendToUnity(jsonCallback);
	    	  } catch (Exception e) {
	    		  Debug.Error(e.toString());
	    	  }
	      }
	}
	
	static public void facebookTextShare(String text, String url){		
		if(dialog == null)
		{		
			boolean facebookInit = InitFacebookShare();
			if(facebookInit == false)
			{
				shareFaildCallBack("Facebook Init faild!");
				return ;
			}
		}
		ShareLinkContent content = null;
		// With a url, the link is shared and the text becomes its quote; without one, only the
		// quote is set.
		if(url != null && url.equals("") == false){
			content = new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(url))
			.setQuote(text)
			.build();
		}else{
			content = new ShareLinkContent.Builder()
			.setQuote(text)
			.build();
		}
		if (dialog.canShow(ShareLinkContent.class)) {
			dialog.show(content);
	      } else {
	    	  // No message is sent to Unity when the dialog cannot show link content.
	    	  Log.d("Unity","you cannot share photos :(");
	      }	
	}
	
	//分享到FaceBook Messenger
	static public void facebookMessageUrlShare(String shareText, String linkUrl, String imgPath){
		
		Activity AppActivity = MainActivity.getUnityActivity();
		PackageManager packageManager = AppActivity.getPackageManager();
	
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Throws NameNotFoundException when Messenger is not installed
			packageManager.getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);
			intent.setPackage("com.facebook.orca");
			intent.putExtra(Intent.EXTRA_TEXT, shareText + " " + linkUrl);
			intent.setType("text/plain");
			if(imgPath != null && !imgPath.equals("")){
				// A remote image is downloaded synchronously here before Messenger opens.
				intent.putExtra(Intent.EXTRA_STREAM, getImageURI(imgPath));
				intent.setType("image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppActivity.startActivity(intent);
		}catch(PackageManager.NameNotFoundException e) {
		    Toast.makeText(AppActivity, "Messenger have not been installed.", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	//读取本地图片
	private static Bitmap LoadLocalImg(String path)  
    {  
        try  
        {  
            // Any failure, including a missing file, returns null instead of throwing.
            return BitmapFactory.decodeStream(new FileInputStream(path));  
        }  
        catch (Exception e)  
        {  
            return null;  
        }  
    } 
	
	//分享FaceBook
	private static void postFB(Bitmap imgShare)
	{
		// The dialog is initialized before the null-bitmap check, so a failed download can still
		// trigger initialization while showing nothing.
		if(dialog == null)
		{		
			boolean facebookInit = InitFacebookShare();
			if(facebookInit == false)
			{
				shareFaildCallBack("Facebook Init faild!");
				return ;
			}
		}
		// A null bitmap from a failed load or download ends silently, with no message to Unity.
		if(imgShare != null)
		{	
			SharePhoto photo = new SharePhoto.Builder().setBitmap(imgShare).build();
			SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
			if (dialog.canShow(SharePhotoContent.class)) {
	            dialog.show(content);
	        } else {
	            Log.d("Unity","you cannot share photos :(");
	        }
		}
		
	}
	
	static private void shareFaildCallBack(String detailInfo){
		try {
			JSONObject jsonCallback = new JSONObject();
			jsonCallback.put("Method", "FacebookShareCalllback");
			jsonCallback.put("stateCode", "-1");
			// "info" carries the reason, either the FacebookException text or an initialization
			// message.
			jsonCallback.put("info", detailInfo);
			Common.SendToUnity(jsonCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	private static class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {		
		@Override
		protected Bitmap doInBackground(String... args) {
			String url = args[0];
			Bitmap bmImg = null;
			// Decoding reads straight from the network stream. Any failure leaves bmImg null,
			// which postFB then ignores.
			try {
				InputStream in = new URL(url).openStream();
				bmImg = BitmapFactory.decodeStream(in);
						        
		    } catch (Exception e) {
		    	e.printStackTrace();
			}
			return bmImg;
		}
		@Override
		protected void onPostExecute(final Bitmap result) {			
			postFB(result);	
		}	        	
	 }
}
