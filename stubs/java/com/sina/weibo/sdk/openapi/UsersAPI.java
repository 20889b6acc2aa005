// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.UsersAPI): the user-info call. No network:
// it answers with the profile of the stand-in test account. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void show(long uid, RequestListener listener) {
        if (listener == null) {
            return;
        }
        if (accessToken == null || !accessToken.isSessionValid()) {
            listener.onWeiboException(new WeiboException(
                    "{\"error\":\"invalid_access_token\",\"error_code\":\"21332\",\"request\":\"/2/users/show.json\"}"));
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("id", uid);
            user.put("idstr", String.valueOf(uid));
            user.put("screen_name", "微博用户" + uid);
            user.put("name", "微博用户" + uid);
            user.put("gender", "m");
            user.put("avatar_hd", "");
            listener.onComplete(user.toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
