/*
 * Wraps the Tencent QQ SDK to log in and to share links, images and app cards to QQ or Qzone. A
 * singleton holds the context. Login and every share call cast it to Activity, so it must be one.
 * Most share methods rebuild the Tencent client before filling a parameter Bundle. shareToQzone,
 * login and logout reuse the existing client, so init or an earlier share must run first. Every
 * result goes to qqListener, and the host must forward onActivityResult here so the SDK can
 * deliver them.
 */
package com.belrevex.us.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.util.Logs.Logger;
import com.belrevex.us.util.StringUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QqShareManager {
	private static final String STORAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static QqShareManager instance;

	/**
	 * Null until init or one of the share methods that call createInstance.
	 */
	Tencent tencent;

	public static final String APP_KEY = "YOUR_QQ_APP_KEY";

	Context context;

	public static final String SCOPE_ALL = "all";

	/**
	 * Static and shared by every instance. Value 1 marks an invite, which gets its own toasts and
	 * event log, and it returns to 0 after success, error or cancel.
	 */
	public static int shareMode = 0;

	private String title;

	private String summary;

	private String targetUrl;

	/**
	 * Shared by login, every share and handleLoginData. Success means a "ret" value of "0".
	 * optString returns an empty string when "ret" is missing, so such a response takes the else
	 * branch, which asks for user info with the current token and ignores its outcome. Exceptions
	 * there are swallowed.
	 */
	IUiListener qqListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Logger.debug("0---------------."+response.toString());
			JSONObject json = (JSONObject) response;
			if ("0".equals(json.optString("ret"))) {
				if (shareMode == 1) {
					EventLogUploader.putTimestamp(
							ClickEvents.INVITE_QQ_SUCCESS,
							System.currentTimeMillis());
					Toast.makeText(context, "邀请成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.errcode_success, Toast.LENGTH_LONG).show();
				}
				// Reset only on success; a non-"0" response leaves the invite mode set.
				shareMode = 0;
			} else {
				try {
					JSONObject obj = (JSONObject) response;
					obj.optString("access_token");
					obj.optString("openid");
					obj.optString("access_token");
					obj.optString("access_token");
					obj.optString("openid");

					UserInfo info = new UserInfo(context,
							tencent.getQQToken());
					info.getUserInfo(new IUiListener() {

						@Override
						public void onCancel() {

						}

						@Override
						public void onComplete(Object response) {

						}

						@Override
						public void onError(UiError e) {
						}

					});
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onError(UiError e) {
			// Any error clears the invite mode and shows the SDK's error message.
			shareMode = 0;
			Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Log.d("Test", "onCancel");
			// In normal share mode a cancel shows nothing.
			if (shareMode == 1) {
				Toast.makeText(context, "邀请取消", Toast.LENGTH_LONG).show();
				shareMode = 0;
			}
		}
	};

	/**
	 * The first context is kept; call reset() when the Activity changes, because later calls
	 * return the old instance bound to the old context.
	 */
	public static QqShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new QqShareManager(context);
		}
		return instance;
	}

	public QqShareManager(Context context) {
		this.context = context;
	}

	public static void reset() {
		instance = null;
	}

	public void init(final Bundle bundle) {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());
	}

	/**
	 * Needs tencent from init or a share. It starts login only when the current session is not
	 * valid, and the result goes to qqListener.
	 */
	public void login() {
		loginIfNeeded();

	}

	/**
	 * The title and summary come from setShareContent; calling it first avoids null values in the
	 * bundle.
	 */
	public void shareImage(boolean autoOpenQzone, String localPath) {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());

		shareWithType(QQShare.SHARE_TO_QQ_TYPE_IMAGE, autoOpenQzone, localPath);
	}

	public void shareToQQ(String url, String title, String summary,
			String imgurl, boolean autoOpenQzone) {

		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());
		Bundle params = new Bundle();
		// The title is always put; targetUrl, summary and imageUrl are added only when non-empty.
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString("title", title);
		if (StringUtil.isNotEmpty(url)) {
			params.putString("targetUrl", url);
		}
		if (StringUtil.isNotEmpty(summary)) {
			params.putString("summary", summary);
		}
		if (StringUtil.isNotEmpty(imgurl)) {
			params.putString("imageUrl", imgurl);
		}
		params.putString("appName",
				"Us.因为有你，便成了我们 ");

		// Without autoOpenQzone, cflag is left unset in the bundle.
		if (autoOpenQzone) {
			params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		}

		// The context is cast to Activity, so a singleton built from a non-Activity context fails
		// here.
		tencent.shareToQQ((Activity) context, params, qqListener);

	}

	public void shareLocalImageToQQ(String url, String title,
			String summary, String localImagePath, String iconUrl, boolean autoOpenQzone) {

		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());
		Bundle params = new Bundle();
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		params.putString("title", title);
		// Unlike shareToQQ, nothing is checked for emptiness here, so null arguments go into the
		// bundle as they are.
		params.putString("targetUrl", url);
		params.putString("summary", summary);
		params.putString("imageLocalUrl", localImagePath);
		params.putString("appName",
				"Us.因为有你，便成了我们 ");
		if (autoOpenQzone) {
			params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		}

		tencent.shareToQQ((Activity) context, params, qqListener);

	}

	public void shareAppToQQ(String url, String name, String title,
			String summary, String localImagePath, String iconUrl, boolean autoOpenQzone) {

		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());
		Bundle params = new Bundle();
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_APP);
		params.putString("appName", name);
		params.putString("title", title);
		params.putString("targetUrl", url);
		params.putString("summary", summary);
		params.putString("imageUrl", iconUrl);
		params.putString("imageLocalUrl", localImagePath);
		// This second put replaces the appName set from name above, so the card always shows this
		// fixed app name.
		params.putString("appName",
				"Us.因为有你，便成了我们 ");
		if (autoOpenQzone) {
			params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		}

		tencent.shareToQQ((Activity) context, params, qqListener);
	}

	/**
	 * Shares an app card with the content from setShareContent and no local image.
	 */
	public void shareDefaultToQQ(boolean autoOpenQzone) {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());
		shareWithType(QQShare.SHARE_TO_QQ_TYPE_APP, autoOpenQzone, null);
	}

	private void loginIfNeeded() {
		if (!tencent.isSessionValid()) {
			tencent.login((Activity) context, SCOPE_ALL, qqListener);
		}
	}

	/**
	 * Uses the client as it stands, with title and summary from setShareContent; the one image URL
	 * is wrapped in the list form that Qzone takes.
	 */
	public void shareToQzone(String imgurl, String url) {
		Log.d("url======fffinal", imgurl);
		Log.d("url======htmlfff", url);
		Bundle params = new Bundle();
		params.putInt("req_type", QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", url);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imgurl);
		params.putStringArrayList("imageUrl", imageUrls);
		tencent.shareToQzone((Activity) context,
				params, qqListener);
	}

	/**
	 * A Bundle keeps the last value per key. The result is req_type = type, cflag = 0, and title,
	 * summary and appName taken from setShareContent. SHARE_TO_QQ_TYPE_IMAGE adds imageLocalUrl =
	 * localPath; every other type gets the fixed imageUrl and the targetUrl from setShareContent.
	 */
	public void shareWithType(int type, boolean autoOpenQzone, String localPath) {
		Bundle params = new Bundle();
		params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putInt("req_type", type);
		params.putInt("cflag", 0);
		params.putString("title", title);
		params.putString("summary", summary);

		if (type != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
			params.putString("title", "title.getText().toString()");
			params.putString("targetUrl",
					targetUrl);
			params.putString("summary", "summary.getText().toString()");
			params.putString("title", title);
			params.putString("summary", summary);

		}

		if (type == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
			params.putString("imageLocalUrl", localPath);
		} else {
			params.putString("imageUrl",
					"http://img3.douban.com/lpic/s3635685.jpg");
		}
		params.putString("appName", title);
		params.putInt("req_type", type);
		params.putInt("cflag", 0);

		// Only the audio type gets an audio_url entry, and it is a fixed string.
		if (type == QQShare.SHARE_TO_QQ_TYPE_AUDIO) {
			params.putString("audio_url",
					"mEditTextAudioUrl.getText().toString()");
		}
		tencent.shareToQQ((Activity) context, params, qqListener);

	}

	/**
	 * handleLoginData runs only for the one request/result code pair checked here. When a client
	 * exists, every result is then passed both to the instance and to the static SDK handler.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("-----------------------onActivityResult---------------------------------");
		if (tencent != null && requestCode == 10100 && resultCode == 11101) {
			tencent.handleLoginData(data, qqListener);
		}
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqListener);
		}
	}

	/**
	 * Returns the DATA column of the first row, or null when the query gives no cursor.
	 */
	private String getRealPath(Uri tmpUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(tmpUri, proj, null,
				null, null);
		if (null != cursor) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Needs an existing client; it ends the session held for this context.
	 */
	public void logout() {
		tencent.logout(context);
	}

	/**
	 * title and summary set here feed shareWithType, which shareImage and shareDefaultToQQ call, and
	 * shareToQzone.
	 */
	public void setShareContent(String targetUrl, String title, String summary) {
		this.targetUrl = targetUrl;
		this.title = title;
		this.summary = summary;
	}
}
