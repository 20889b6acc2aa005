/*
 * Wraps the Tencent QQ SDK so the app can log in to QQ, share links, images and app cards to QQ or
 * Qzone, and record a click event when a share succeeds. One lazily created shared instance keeps
 * the context, the Tencent handle and three flags. Each share method sets the flags before sending
 * its request, and the single uiListener reads them in onComplete to choose which event to record.
 * Every share method except shareToQzone and doShare first builds a fresh Tencent handle, while
 * login, shareToQzone and logout reuse the existing one. The host Activity must forward
 * onActivityResult here so that SDK results and picked images reach the listener.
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
import android.util.Log;
import android.widget.Toast;

import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.log_sp_count.SPManager;
import com.belrevex.us.util.apptest.log;
import com.tencent.connect.UserInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpUsQQShareManCon {
    /**
     * Every SDK request casts this to Activity, so the instance must be built with an Activity
     * context.
     */
    Context context;

    public static final String appKey = "YOUR_QQ_APP_KEY";
    public static final String scope = "all";
    /**
     * Replaced by a fresh createInstance result in onCreate and in most share methods.
     * ensureLoggedIn, shareToQzone, logout and the login branch of onActivityResult use it
     * directly, so one of those creators must run first.
     */
    Tencent tencent;

    private String url;
    private String title;
    private String summary;
    private static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private boolean isQQShare = false;// 区分qq分享 还是 qq空间 分享
    private boolean isQzoneShare = false;// 区分qq分享 还是 qq空间 分享
    /**
     * Set to true only by ensureLoggedIn when it starts a login, so the login's completion is not
     * counted as a share. Every share method sets it back to false.
     */
    private boolean isLogin = false;

    public static UpUsQQShareManCon instance;

    /**
     * Returns the instance built on the first call. Later calls ignore their context argument
     * until clearInstance drops the instance.
     */
    public static UpUsQQShareManCon getInstance(Context context) {
        if (instance == null) {
            instance = new UpUsQQShareManCon(context);
        }
        return instance;
    }

    public UpUsQQShareManCon(Context context) {
        this.context = context;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Builds the Tencent handle from the application context. The saved state bundle is not read.
     */
    public void onCreate(Bundle savedInstanceState) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                context.getApplicationContext());
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                context.getApplicationContext());
    }


    /**
     * Starts an SDK login only when the current session is not valid; otherwise it does nothing.
     */
    public void login() {
        ensureLoggedIn();
    }

    public void shareLocalImage(boolean isQzone, String localImgPath) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                context.getApplicationContext());
        doShare(QQShare.SHARE_TO_QQ_TYPE_IMAGE, isQzone, localImgPath);
    }

    /**
     * One listener serves login, every share request and forwarded activity results. Because the
     * flags are shared, the ones set by the most recent request decide how any completion is
     * counted.
     */
    IUiListener uiListener = new IUiListener() {

        @Override
        public void onError(UiError e) {
            Toast.makeText(context, e.errorMessage, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onComplete(Object ob) {
            log.debug("0---------------." + ob.toString());
            // Only ret "0" from a share counts as success. isQzoneShare is checked first, so when it is set it
            // wins over isQQShare. With neither flag set, the share is recorded as an image share.
            if (!isLogin && "0".equals(((JSONObject) ob).optString("ret"))) {
                if (isQzoneShare) {
                    SPManager.recordEvent(
                            ClickEvents.SHARE_QQ_LINK_SUCCESS_SPACE,
                            System.currentTimeMillis());
                } else {
                    if (isQQShare) {
                        SPManager.recordEvent(
                                ClickEvents.SHARE_QQ_LINK_SUCCESS,
                                System.currentTimeMillis());
                    } else {
                        SPManager.recordEvent(
                                ClickEvents.SHARE_QQ_IMAGE_SUCCESS,
                                System.currentTimeMillis());
                    }
                }
            }

            String openId = null;
            String appId = null;
            String token = null;
            // After every completion, share or login alike, this asks for the user's profile with
            // the handle's current token and only logs the answer. Any exception in this block is
            // swallowed.
            try {
                JSONObject obj = (JSONObject) ob;
                token = obj.optString("access_token");
                openId = obj.optString("openid");
                appId = obj.optString("access_token");
                token = ((JSONObject) ob).optString("access_token");
                openId = ((JSONObject) ob).optString("openid");
                UserInfo info = new UserInfo(context, tencent.getQQToken());
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(final UiError uiError) {
                    }

                    @Override
                    public void onComplete(final Object o) {
                        Log.d("qq===", o.toString());
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public void onCancel() {
            Log.d("Test", "onCancel");

        }
    };

    /**
     * Sends a default-type link share and marks isQQShare, so a success records
     * SHARE_QQ_LINK_SUCCESS. A null or empty title becomes a fixed fallback, the summary and app
     * name are fixed strings, and isQerch adds cflag 1.
     */
    public void shareWebPageToQQ(String targetUrl, String title,
            String Summary, String imageUrl, boolean isQerch) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                context.getApplicationContext());
        Bundle params = new Bundle();
        if (title == null || title.equals("")) {
            title = "来自us的分享";
        }
        Log.d("iconurl==", String.valueOf(imageUrl));
        isQQShare = true;
        isQzoneShare = isLogin = false;
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "极简的照片收集工具");
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "us. 非凡的活动记录者 ");
        if (isQerch) {
            params.putInt("cflag", 1);
        }
        tencent.shareToQQ((Activity) context, params, uiListener);
    }



    /**
     * Clears all three flags, so a success counts as an image share. The image is sent by its
     * local path, and isQerch adds cflag 1.
     */
    public void shareImageToQQ(String targetUrl, String title, String Summary,
            String imgLocalPath, String imgUrl, boolean isQerch) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                context.getApplicationContext());
        isQQShare = isQzoneShare = isLogin = false;
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, Summary);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgLocalPath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "us. 非凡的活动记录者 ");
        if (isQerch) {
            params.putInt("cflag", 1);
        }
        tencent.shareToQQ((Activity) context, params, uiListener);
    }

    public void shareAudioToQQ(String targetUrl, String appName, String title,
            String Summary, String imgLocalPath, String imgUrl, boolean isQerch) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                context.getApplicationContext());
        isQQShare = isQzoneShare = isLogin = false;
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_APP);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, Summary);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgLocalPath);
        // This second put replaces the appName passed in, so the card always shows the fixed app
        // name.
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "us. 非凡的活动记录者 ");
        if (isQerch) {
            params.putInt("cflag", 1);
        }
        tencent.shareToQQ((Activity) context, params, uiListener);
    }

    /**
     * Builds an app-type share from the fields stored by setShareInfo through doShare. A true
     * isQzone becomes cflag 1.
     */
    public void shareVideoToQQ(boolean isQzone) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                context.getApplicationContext());
        doShare(QQShare.SHARE_TO_QQ_TYPE_APP, isQzone, null);
    }

    private void ensureLoggedIn() {
        if (!(tencent.isSessionValid())) {
            // Set before the login starts, so onComplete skips share-event recording for the login
            // response.
            isLogin = true;
            tencent.login((Activity) context, UpUsQQShareManCon.scope,
                    uiListener);
        }
    }

    /**
     * Reuses the existing handle, so onCreate or another share method must have run first.
     * isQQShare is left unchanged, but onComplete tests isQzoneShare first, so a success still
     * records the space event.
     */
    public void shareToQzone(String imageUrl, String targetUrl,
            String title, String Summary) {
    	isQzoneShare = true;
    	isLogin = false;
    	if (title == null || title.equals("")) {
    		title = "来自us的分享";
    	}

        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
                QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "极简的照片收集工具");
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        // Qzone takes a list of image URLs. Here it always holds exactly one entry, which is null
        // when imageUrl is null.
        ArrayList<String> imageUrlList = new ArrayList<String>();
        imageUrlList.add(imageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL,
                imageUrlList);
        tencent.shareToQzone((Activity) context, params, uiListener);
    }

    /**
     * Repeated puts of the same key replace earlier ones. The bundle therefore ends with the given
     * type, cflag 1 if isQzone else 0, the stored title and summary, and the title as app name.
     * For example, shareVideoToQQ(true) sends the app type, cflag 1, the stored url and a fixed
     * remote image. All flags are cleared, so any success is recorded as an image share.
     */
    public void doShare(int type, boolean isQzone, String localImgPath) {
        isQQShare = isQzoneShare = isLogin = false;
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
        params.putInt("cflag", 0);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        // Non-image types also carry the target URL. The literal title and summary strings are
        // overwritten by the stored fields in the puts that follow.
        if (type != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, "title.getText().toString()");
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "summary.getText().toString()");
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        }
        // Image shares send the local file path, and every other type sends a fixed remote image
        // URL.
        if (type == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImgPath);
        } else {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img3.douban.com/lpic/s3635685.jpg");
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, title);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
        params.putInt("cflag", isQzone ? 1 : 0);
        // The audio type also carries an audio URL.
        if (type == QQShare.SHARE_TO_QQ_TYPE_AUDIO) {
            params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL,
                    "mEditTextAudioUrl.getText().toString()");
        }
        tencent.shareToQQ((Activity) context, params, uiListener);
    }

    /**
     * Must be called from the host Activity's onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request and result code pair, the login data goes straight to uiListener. The
        // generic forwarding below also runs.
        if (requestCode == 10100 && resultCode == 11101) {
            tencent.handleLoginData(data, uiListener);
        }
        // Once a handle exists, both the instance forwarding and the static forwarding run for
        // every result.
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    uiListener);
        }
        // an image picked with request code 0 is shared as a local image
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            String path = null;
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    path = getPathFromUri(uri);
                }
            }
            // A null path means no data, no URI or no cursor, and in that case nothing is shared.
            if (path != null) {
                shareLocalImage(false, path);
            }
        }
    }

    /**
     * Reads the media DATA column of the first row for the URI and closes the cursor afterwards.
     * It returns null when the resolver gives no cursor.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null,
                null, null);
        if (cursor != null) {
            int columnIndex = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Ends the SDK session on the existing handle. The flags and the singleton are left as they
     * are.
     */
    public void logout() {
        tencent.logout(context);
    }

    /**
     * Stores the values that doShare reads. shareLocalImage and shareVideoToQQ send null for any
     * value not set beforehand.
     */
    public void setShareInfo(String url, String title, String summary) {
		this.url = url;
		this.title = title;
		this.summary = summary;
    	
    }

}
