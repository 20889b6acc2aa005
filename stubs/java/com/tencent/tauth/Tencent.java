// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent). No QQ app or server is reached:
// login answers at once as if QQ had signed in its test account, and shares to QQ / QZone are answered
// as QQ answers a sent share ({"ret":0}). The QQ SDK is not served on Maven Central.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tencent {
    /** The test account the stand-in QQ app signs in. */
    public static final String TEST_OPENID = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
    public static final String TEST_ACCESS_TOKEN = "QQTESTACCESSTOKEN0000000000000000";
    public static final long TEST_EXPIRES_IN = 7776000L;

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** One instance per app id, so the QQ session lives as long as the app. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        token.setOpenId(TEST_OPENID);
        token.setAccessToken(TEST_ACCESS_TOKEN, TEST_EXPIRES_IN);
        if (listener != null) {
            try {
                JSONObject values = new JSONObject();
                values.put("ret", 0);
                values.put("openid", TEST_OPENID);
                values.put("access_token", TEST_ACCESS_TOKEN);
                values.put("expires_in", String.valueOf(TEST_EXPIRES_IN));
                values.put("msg", "");
                listener.onComplete(values);
            } catch (JSONException e) {
                listener.onError(new UiError(e.getMessage()));
            }
        }
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, 0);
    }

    /** Login is answered in login, so no login data is pending here. */
    public void handleLoginData(Intent data, IUiListener listener) {
    }

    /** Nothing is pending from the QQ app, so no result is taken. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is pending from the QQ app, so no result is taken. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        String missing = null;
        if (type == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
            if (TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL))) {
                missing = QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL;
            }
        } else if (TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))) {
            missing = QQShare.SHARE_TO_QQ_TARGET_URL;
        }
        answerShare(missing, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        List<String> images = params.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL);
        String missing = null;
        if (TextUtils.isEmpty(params.getString(QzoneShare.SHARE_TO_QQ_TARGET_URL))) {
            missing = QzoneShare.SHARE_TO_QQ_TARGET_URL;
        } else if (TextUtils.isEmpty(params.getString(QzoneShare.SHARE_TO_QQ_TITLE))
                && (images == null || images.isEmpty())) {
            missing = QzoneShare.SHARE_TO_QQ_TITLE;
        }
        answerShare(missing, listener);
    }

    private static void answerShare(String missingParam, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (missingParam != null) {
            listener.onError(new UiError("传入参数有误!"));
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("ret", 0);
            listener.onComplete(result);
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
    }
}
