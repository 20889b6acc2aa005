/*
 * Wraps the Tencent QQ SDK to share links, images and app cards to QQ or Qzone and to log in, and
 * reports every outcome through one shared listener. getInstance returns a single process-wide
 * object that keeps the context of its first caller. That context must be an Activity, because
 * every share and login call casts it. Most share methods create the Tencent object themselves,
 * but login, logout, shareToQzone and a direct call to doShare rely on init or an earlier share
 * having set it. doShare and shareToQzone read their text from setShareInfo, and the static
 * inviteState flag changes the messages the listener shows.
 */
package com.belrevex.us.mcontroller;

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
import com.belrevex.us.log_sp_count.SPManager;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.apptest.log;
import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class UsQQShareManCon {
	/**
	 * Holds the object built from the first context passed to getInstance; clearInstance resets it
	 * so the next getInstance binds a new context.
	 */
	public static UsQQShareManCon instance;
	/**sdcard*/
	private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Used for toasts, for SDK calls and, cast to Activity, as the screen that starts each share
	 * or login.
	 */
	Context context;
	public static final String KEY = "YOUR_QQ_APP_KEY";
	/**
	 * Null until init or a share method runs; most share methods replace it with a fresh
	 * createInstance result before use.
	 */
	Tencent tencent;
	public static final String SCOPE_ALL = "all";
	private String shareTitle;
	private String shareSummary;
	private String shareTargetUrl;

	/** 0:正常分享。 1:邀请 */
	public static int inviteState;

	/**
	 * One listener serves shares, login and forwarded activity results, so it must tell outcomes
	 * apart from the response contents alone.
	 */
	IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			log.print("0---------------." + response.toString());
			// optString returns an empty string when "ret" is absent, so a response without that
			// key, or with a nonzero code, goes to the else branch rather than the success toast.
			if ("0".equals(((JSONObject) response).optString("ret"))) {
				if (inviteState == 1) {
					SPManager.recordEvent(ClickEvents.INVITE_QQ_SUCCESS, System.currentTimeMillis());
					Toast.makeText(context, "邀请成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.errcode_success, Toast.LENGTH_LONG).show();
				}
				// Reset so the next share counts as a normal share unless a caller sets the flag
				// to 1 again.
				inviteState = 0;
			} else {
				// Builds UserInfo from the token currently held by tencent and requests the
				// profile; all three callbacks ignore the outcome, and any exception here is
				// swallowed.
				try {
					JSONObject obj = (JSONObject) response;
					obj.optString("access_token");
					obj.optString("openid");
					obj.optString("access_token");
					obj.optString("access_token");
					obj.optString("openid");
					UserInfo info = new UserInfo(context, tencent.getQQToken());
					info.getUserInfo(new IUiListener() {

						@Override
						public void onComplete(Object response) {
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

		}

		@Override
		public void onError(UiError e) {
			// inviteState is not reset on error, so a 1 stays set for the next callback.
			Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Log.d("Test", "onCancel");
			// Only invites report a cancel to the user; a normal share cancel is only logged.
			if (inviteState == 1) {
				Toast.makeText(context, "邀请取消", Toast.LENGTH_LONG).show();
				inviteState = 0;
			}
		}
	};

	public UsQQShareManCon(Context context) {
		this.context = context;
	}

	/**
	 * Later calls ignore their context argument, so a caller on a different Activity still gets
	 * the first one until clearInstance runs.
	 */
	public static UsQQShareManCon getInstance(Context context) {
		if (instance == null) {
			instance = new UsQQShareManCon(context);
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Binds the SDK to the application context; it must run before login, logout or shareToQzone,
	 * which never create tencent themselves.
	 */
	public void init(Bundle saveInstanceState) {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
	}

	/**
	 * The login result arrives through onActivityResult and then shareListener.
	 */
	public void login() {
		ensureLogin();
	}

	/**
	 * Shares fileUrl as a local image path through doShare; a true flag asks QQ to open the Qzone
	 * share dialog.
	 */
	public void shareLocalImage(boolean isWeChatMoments, String fileUrl) {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		doShare(QQShare.SHARE_TO_QQ_TYPE_IMAGE, isWeChatMoments, fileUrl);
	}

	/**
	 * Optional keys are put only when non-empty. For example, an empty summary leaves the summary
	 * key out, and the QQ share then carries only the title and any URL or image.
	 */
	public void shareToQQ(String targetUrl, String title, String summary, String imageUrl, boolean isMoments) {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		if (StringUtil.isNotEmpty(targetUrl)) {
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		}
		if (StringUtil.isNotEmpty(summary)) {
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		}
		if (StringUtil.isNotEmpty(imageUrl)) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		}
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "us. 非凡的活动记录者 ");
		if (isMoments) {
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		}
		tencent.shareToQQ((Activity) context, params, shareListener);
	}

	/***
	 * 分享本地图片
	 * 
	 * @param targetUrl
	 * @param title
	 * @param summary
	 * @param imageLocalUrl
	 * @param appName
	 * @param isMoments
	 */
	public void shareToQQLocalImage(String targetUrl, String title, String summary, String imageLocalUrl, String appName, boolean isMoments) {
		// Every value is put unconditionally, so null arguments go into the Bundle as null
		// entries.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageLocalUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "us. 非凡的活动记录者 ");
		if (isMoments) {
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		}
		tencent.shareToQQ((Activity) context, params, shareListener);
	}

	/***
	 * @param targetUrl
	 * @param appName
	 * @param title
	 * @param summary
	 * @param imageLocalUrl
	 *            本地
	 * @param imageUrl
	 *            服务器的网络链接
	 * @param isMoments
	 */
	public void shareToQQArticle(String targetUrl, String appName, String title, String summary, String imageLocalUrl, String imageUrl, boolean isMoments) {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_APP);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageLocalUrl);
		// A Bundle keeps only the last value put for a key, so this fixed name replaces the
		// appName put above.
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "us. 非凡的活动记录者 ");
		if (isMoments) {
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		}
		tencent.shareToQQ((Activity) context, params, shareListener);
	}

	/**
	 * @param isMoments
	 */
	public void shareDefault(boolean isMoments) {
		// Sends an app-type share without an image path, using the text stored by setShareInfo.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		doShare(QQShare.SHARE_TO_QQ_TYPE_APP, isMoments, null);
	}

	/**
	 * Starts login only when the current session is not valid, so an already logged-in user sees
	 * no dialog.
	 */
	private void ensureLogin() {
		if (!tencent.isSessionValid()) {
			tencent.login((Activity) context, SCOPE_ALL, shareListener);
		}
	}

	/**
	 * Wraps the single imageUrl in a one-element list because the Qzone key takes a list; the
	 * title and summary come from setShareInfo.
	 */
	public void shareToQzone(String imageUrl, String targetUrl) {
		Log.d("url======fffinal", imageUrl);
		Log.d("url======htmlfff", targetUrl);
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareSummary);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		// 支持传多个imageUrl
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		tencent.shareToQzone((Activity) context, params, shareListener);
	}

	/**
	 * qq分享代码
	 * 
	 * @param type
	 * @param isWeChatMoments
	 * @param imagePath
	 */
	public void doShare(int type, boolean isWeChatMoments, String imagePath) {
		// The same keys are put several times and the last put wins. For example, with the image
		// type and a false flag, the final Bundle has that type, the stored title and summary, the
		// local image path, the stored title as app name and an extra flag of 0.
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareSummary);
		if (type != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
			params.putString(QQShare.SHARE_TO_QQ_TITLE, "title.getText().toString()");
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareTargetUrl);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "summary.getText().toString()");
			// These later puts overwrite the literal strings above, so the stored title and
			// summary are what get sent.
			params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareSummary);
		}
		// Image shares carry only the local path; other types get a fixed network image URL and
		// shareTargetUrl.
		if (type == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
		} else {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img3.douban.com/lpic/s3635685.jpg");
		}
		// The stored title doubles as the app name shown by QQ.
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, shareTitle);
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);

		// Replaces the 0 put earlier, so the flag alone decides whether Qzone opens.
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, isWeChatMoments ? QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN : 0);
		// The audio URL key is added only for the audio type and is ignored for all other types.
		if (type == QQShare.SHARE_TO_QQ_TYPE_AUDIO) {
			params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, "mEditTextAudioUrl.getText().toString()");
		}
		tencent.shareToQQ((Activity) context, params, shareListener);
	}

	/**
	 * Must be called from the host Activity's onActivityResult, or share and login results never
	 * reach shareListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.print("-----------------------onActivityResult---------------------------------");
		// 登录结果返回时交给SDK处理
		if (requestCode == 10100 && resultCode == 11101) {
			tencent.handleLoginData(data, shareListener);
		}
		// Passes every result to the SDK, which dispatches it to shareListener.
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
			tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
		}
	}

	/**
	 * Returns the DATA column of the first row for the uri, or null when the query returns no
	 * cursor.
	 */
	private String getPathFromUri(Uri uri) {
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		String path = null;
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			if (cursor != null) {
				cursor.close();
			}
		}

		return path;
	}

	/**
	 * Needs tencent to have been set by init or a share call.
	 */
	public void logout() {
		tencent.logout(context);
	}

	/**
	 * 分享前设置分享连接信息
	 * 
	 * @param targetUrl
	 * @param title
	 * @param summary
	 */
	public void setShareInfo(String targetUrl, String title, String summary) {
		// Stored for doShare and shareToQzone, which read title and summary at share time, not
		// when they are set.
		this.shareTargetUrl = targetUrl;
		// Values persist across shares until set again, and doShare also reuses the title as the
		// app name.
		this.shareTitle = title;
		this.shareSummary = summary;
	}
}
