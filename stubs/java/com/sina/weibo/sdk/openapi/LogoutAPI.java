// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.LogoutAPI): revokes the Weibo sign-in.
// No network: it answers as Weibo does on success. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void logout(RequestListener listener) {
        if (listener != null) {
            listener.onComplete("{\"result\":\"true\"}");
        }
    }
}
