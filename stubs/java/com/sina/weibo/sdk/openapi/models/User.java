// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi.models.User): a Weibo user profile read
// from the users/show JSON. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class User implements Serializable {
    public String name;
    public String gender;
    public String avatar_hd;

    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User user = new User();
            user.name = o.optString("name", "");
            user.gender = o.optString("gender", "");
            user.avatar_hd = o.optString("avatar_hd", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
