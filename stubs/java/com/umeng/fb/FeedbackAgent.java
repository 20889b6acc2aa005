// Stand-in for the Umeng feedback SDK's agent (com.umeng.fb.FeedbackAgent): it gives a conversation by id
// or the default one, reads and keeps the user info, syncs the default conversation and uploads the user
// info. No server: everything is kept on the device. The Umeng SDK is not served on Maven Central.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
    private static final String DEFAULT_CONVERSATION = "default";

    private final Context context;
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    /** The conversation with this id, or null when none was started under it. */
    public Conversation getConversationById(String id) {
        if (DEFAULT_CONVERSATION.equals(id) || prefs.contains("conversation_" + id)) {
            return new Conversation(context, id);
        }
        return null;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context, DEFAULT_CONVERSATION);
    }

    public UserInfo getUserInfo() {
        String json = prefs.getString("user_info", null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            UserInfo info = new UserInfo();
            info.setContact(toMap(o.optJSONObject("contact")));
            info.setRemark(toMap(o.optJSONObject("remark")));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setUserInfo(UserInfo info) {
        JSONObject o = new JSONObject();
        try {
            if (info.getContact() != null) {
                o.put("contact", new JSONObject(info.getContact()));
            }
            if (info.getRemark() != null) {
                o.put("remark", new JSONObject(info.getRemark()));
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("user_info", o.toString()).putBoolean("user_info_uploaded", false).apply();
    }

    /** Syncs the default conversation. */
    public void sync() {
        getDefaultConversation().sync(null);
    }

    /** Uploads the kept user info; with no server it is marked as uploaded. */
    public boolean updateUserInfo() {
        if (!prefs.contains("user_info")) {
            return false;
        }
        prefs.edit().putBoolean("user_info_uploaded", true).apply();
        return true;
    }

    private static Map<String, String> toMap(JSONObject o) {
        if (o == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, o.optString(key));
        }
        return map;
    }
}
