// Stand-in for the Tencent QQ open SDK (com.tencent.connect.UserInfo): the get_user_info call. No
// network: it answers the profile of the signed-in stand-in test account. The QQ SDK is not served on
// Maven Central.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError("用户未登录"));
            return;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("ret", 0);
            info.put("msg", "");
            info.put("nickname", "QQ用户" + token.getOpenId().substring(0, 6));
            info.put("gender", "男");
            info.put("figureurl_qq_1", "");
            info.put("figureurl_qq_2", "");
            listener.onComplete(info);
        } catch (JSONException e) {
            listener.onError(new UiError(e.getMessage()));
        }
    }
}
