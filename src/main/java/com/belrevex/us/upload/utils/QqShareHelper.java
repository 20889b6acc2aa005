/*
 * Wraps the Tencent QQ SDK in one process-wide helper. Callers get the shared instance, then start
 * a login or a share; each share builds a Bundle of SDK keys and passes it to shareToQQ or
 * shareToQzone on the held Activity context. Every request reports back through the single
 * shareListener. It logs a success event picked by the isQqShare and isQzoneShare flags that the
 * last share set, then asks for the user's profile. The host Activity must forward
 * onActivityResult here so the SDK can deliver results and so a picked gallery image gets shared.
 * sendQQShare sends the title, app name and summary stored by setShareInfo, so that call should
 * come first.
 */
package com.belrevex.us.upload.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.util.LogUtil2;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QqShareHelper {
	/**
	 * Most share methods recreate this before use, but shareToQzone, sendQQShare, login and logout
	 * use whatever instance an earlier call left here.
	 */
	Tencent tencentApi;
	public static QqShareHelper instance;
	private boolean isQqShare = false;
	private boolean isQzoneShare=false;
	private String title;
	private String appName;
	private String summary;

	private static final String STORAGE_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Every login and share call casts this to Activity, so the helper must be built from an
	 * Activity, not an application context.
	 */
	Context context;
	public static final String APP_KEY = "YOUR_QQ_APP_KEY";// QQ APP key
	public static final String SCOPE_ALL = "all";

	/**
	 * Creates the shared helper lazily on the first call and keeps that first context. A later
	 * call with another context still gets the old helper until clearInstance resets it. There is
	 * no synchronization, so calls are assumed to come from one thread.
	 */
	public static QqShareHelper getInstance(Context context) {
		if (instance == null) {
			instance = new QqShareHelper(context);
		}
		return instance;
	}

	public QqShareHelper(Context context) {
		this.context = context;
	}

	public static void clearInstance() {
		instance = null;
	}

	public void initTencent(Bundle bundle) {
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
	}

	public void login() {
		loginIfNeeded();
	}
	/**
	 * Shares a local image file through sendQQShare with request type 5, using the title, summary
	 * and app name stored by setShareInfo.
	 */
	public void shareLocalImageToQQ(boolean isLogin, String path) {
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		sendQQShare(5, isLogin, path);
	}

	/** 分享Link到qq */
	public void shareWebPageToQQ(String targetUrl, String title,
			String summary, String iconurl, boolean isLogin) {
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		Bundle bundle = new Bundle();
		String commontitle = "来自us的分享";

		// A null or empty title falls back to the fixed default text. The parameter shadows the
		// field, so the stored title is untouched.
		title = title == null || title.equals("") ? commontitle : title;

		LogUtil2.debug("iconurl==", iconurl);
		// Each share sets these flags before sending. They only choose which success event
		// onComplete logs, and the Qzone flag wins.
		isQzoneShare=false;
		isQqShare=true;
		bundle.putInt("req_type", 1); // 固定为这个值。
		bundle.putString("title", title);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("summary", summary);
		bundle.putString("imageUrl", iconurl);
		bundle.putString("appName", "Us.因为有你，便成了我们 ");

		// cflag 1 is written only when isLogin is true; otherwise the key is absent from the
		// bundle.
		if (isLogin) {
			bundle.putInt("cflag", 1);
		}

		tencentApi.shareToQQ((Activity) context, bundle, shareListener);
	}

	/** 分享图片到qq */
	public void shareLocalImageToQQ(String targetUrl, String title,
			String summary, String imageLocalUrl, String appName,
			boolean isLogin) {
		// Uses request type 5 with a local file path. Both flags are cleared so that a success
		// logs the image event.
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		Bundle bundle = new Bundle();
		isQqShare = false;
		isQzoneShare = false;
		bundle.putInt("req_type", 5);
		bundle.putString("title", title);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("summary", summary);
		bundle.putString("imageLocalUrl", imageLocalUrl);
		bundle.putString("appName", "Us.因为有你，便成了我们 ");

		if (isLogin) {
			bundle.putInt("cflag", 1);
		}

		tencentApi.shareToQQ((Activity) context, bundle, shareListener);
	}

	/** 分享app */
	public void shareAppToQQ(String targetUrl, String Appname, String title,
			String summary, String imageLocalUrl, String iconUrl,
			boolean isLogin) {
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		Bundle bundle = new Bundle();
		isQqShare = false;
		isQzoneShare = false;
		// Type 6 carries both a remote imageUrl and a local imageLocalUrl key.
		bundle.putInt("req_type", 6);
		bundle.putString("appName", Appname);
		bundle.putString("title", title);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("summary", summary);
		bundle.putString("imageUrl", iconUrl);
		bundle.putString("imageLocalUrl", imageLocalUrl);
		bundle.putString("appName", "Us.因为有你，便成了我们 ");
		if (isLogin) {
			bundle.putInt("cflag", 1);
		}

		tencentApi.shareToQQ((Activity) context, bundle, shareListener);
	}

	/**
	 * Type 6 takes sendQQShare's remote-image branch with the stored title and summary.
	 */
	public void shareDefaultToQQ(boolean isLogin) {
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		sendQQShare(6, isLogin, null);
	}

	/**
	 * Starts a login only when the current session is invalid, and needs tencentApi created
	 * beforehand. Login results go to the same shareListener that shares use.
	 */
	private void loginIfNeeded() {
		// 会话无效时登录
		if (!tencentApi.isSessionValid()) {
			tencentApi.login((Activity) context, SCOPE_ALL, shareListener);
		}
	}

	/**
	 * Does not create tencentApi, so an earlier call must have done it. It sets only the Qzone
	 * flag and leaves isQqShare as the last share left it; onComplete checks Qzone first, so the
	 * Qzone event is the one logged.
	 */
	public void shareToQzone(String url, String targetUrl, String title,
			String summary) {
		String commontitle = "来自us的分享";
		title = title == null || title.equals("") ? commontitle : title;
		isQzoneShare=true;
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("targetUrl", targetUrl);
		// Qzone takes a list of image URLs; here the list always holds exactly the one url passed
		// in.
		ArrayList<String> imgUrl = new ArrayList<String>();
		imgUrl.add(url);
		bundle.putStringArrayList("imageUrl", imgUrl);
		tencentApi.shareToQzone((Activity) context, bundle, shareListener);
	}

	/**
	 * Resets both flags so a success logs the image event. Keys are written several times and a
	 * Bundle keeps the last put, so req_type ends as the argument, cflag as 0, and title and
	 * summary as the stored fields.
	 */
	public void sendQQShare(int req_type, boolean isLogin, String imagePath) {
		isQqShare = false;
		isQzoneShare = false;
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putInt("req_type", req_type);
		bundle.putInt("cflag", 0);
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		
		// Any type other than 5 gets a fixed targetUrl. Type 5 then sends only imageLocalUrl; the
		// other types send a fixed imageUrl.
		if (req_type != 5) {
			bundle.putString("title", "title.getText().toString()");
			bundle.putString("targetUrl",
					"http://img3.douban.com/lpic/s3635685.jpg");
			bundle.putString("summary", "summary.getText().toString()");
			bundle.putString("title", title);
			bundle.putString("summary", summary);
		}
		if (req_type == 5) {
			bundle.putString("imageLocalUrl", imagePath);
		} else {
			bundle.putString("imageUrl",
					"http://img3.douban.com/lpic/s3635685.jpg");
		}
		bundle.putString("appName", appName);
		bundle.putInt("req_type", req_type);
		bundle.putInt("cflag", 0);
		// Only type 2 adds an audio_url key.
		if (req_type == 2) {

			bundle.putString("audio_url", "mEditTextAudioUrl.getText().toString()");
		}
		tencentApi.shareToQQ((Activity) context, bundle, shareListener);
	}

	IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			// The SDK response is read as JSON, and a ret of "0" counts as success. Qzone beats QQ
			// link, and when neither flag is set the share is logged as an image share.
			if ("0".equals(((JSONObject) response).optString("ret"))) {
                if (isQzoneShare) {
                    EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_LINK_SUCCESS_SPACE,
                            System.currentTimeMillis());
                } else if(isQqShare) {
                    EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_LINK_SUCCESS,
                            System.currentTimeMillis());
                }else {
                    EventLogUploader.putTimestamp(ClickEvents.SHARE_QQ_IMAGE_SUCCESS,
                    System.currentTimeMillis());
                }
			}
			// Runs after every completion, whether or not ret was "0". It fetches the user's
			// profile with the current token and only logs the reply; any exception here is
			// swallowed.
			try {
				JSONObject jsonObject = (JSONObject) response;
				jsonObject.optString("access_token");
				jsonObject.optString("openid");
				jsonObject.optString("access_token");
				jsonObject.optString("access_token");
				jsonObject.optString("openid");

				UserInfo info = new UserInfo(context, tencentApi.getQQToken());
				info.getUserInfo(new IUiListener() {

					@Override
					public void onComplete(Object response) {
						LogUtil2.debug("qq===", response.toString());
					}

					@Override
					public void onError(UiError e) {

					}

					@Override
					public void onCancel() {
					}
				});
			} catch (Exception e) {

			}
		}

		@Override
		public void onError(UiError e) {
		    Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		    LogUtil2.debug("Test", "onCancel");
		}
	};

	/**
	 * Must be called from the host Activity's onActivityResult. The 10100/11101 pair goes to
	 * handleLoginData first, then every result is passed to the SDK instance and to its static
	 * handler when tencentApi exists.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// results from QQ api
		if (requestCode == 10100 && resultCode == 11101) {
			tencentApi.handleLoginData(data, shareListener);
		}

		if (tencentApi != null) {
			tencentApi.onActivityResult(requestCode, resultCode, data);
			Tencent.onActivityResultData(requestCode, resultCode, data,
					shareListener);
		}

		// get local image path
		String imagePath = null;
		// Request code 0 with RESULT_OK is treated as a picked image. Its Uri is turned into a
		// file path and shared as a local image. A missing Uri or path leaves imagePath null, and
		// then nothing is shared.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			Uri uri = null;
			if (data != null) {
				if (data.getData() != null) {
					uri = data.getData();
				}

				if (uri != null) {
					imagePath = getPathFromUri(uri);
				}
			}
		}
		if (imagePath != null) {
			shareLocalImageToQQ(false, imagePath);
		}
	}

	/**
	 * Reads the MediaStore DATA column of the first row. Returns null when there is no cursor, the
	 * column is absent or there are no rows. The finally block closes the cursor even if reading
	 * throws.
	 */
	private String getPathFromUri(Uri uri) {
		String path = null;

		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(uri, projection, null,
				null, null);
		if (cursor != null) {
			try {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
			} finally {
				cursor.close();
				cursor = null;
			}
		}

		return path;
	}

	public void logout() {
		tencentApi.logout(context);
	}

	/**
	 * Stores the values that sendQQShare sends as title, appName and summary.
	 */
	public void setShareInfo(String t, String aName, String summary){
		this.title=t;
		this.appName=aName;
		this.summary=summary;
	}
}
