// Stand-in for the Umeng feedback SDK's agent (com.umeng.fb.FeedbackAgent, called a_2 in this app's
// code): a(id) / b() give a conversation (b() the default one), d() / a(f) read and keep the user info,
// g() syncs the default conversation, k() uploads the user info. No server: everything is kept on the
// device. The Umeng SDK is not served on Maven Central.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.a.b;
import com.umeng.fb.a.f;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class a_2 {
    private static final String DEFAULT_CONVERSATION = "default";

    private final Context context;
    private final SharedPreferences prefs;

    public a_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    /** The conversation with this id, or null when none was started under it. */
    public b a(String id) {
        if (DEFAULT_CONVERSATION.equals(id) || prefs.contains("conversation_" + id)) {
            return new b(context, id);
        }
        return null;
    }

    public b b() {
        return new b(context, DEFAULT_CONVERSATION);
    }

    public f d() {
        String json = prefs.getString("user_info", null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            f info = new f();
            info.a(toMap(o.optJSONObject("contact")));
            info.b(toMap(o.optJSONObject("remark")));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public void a(f info) {
        JSONObject o = new JSONObject();
        try {
            if (info.e() != null) {
                o.put("contact", new JSONObject(info.e()));
            }
            if (info.f() != null) {
                o.put("remark", new JSONObject(info.f()));
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("user_info", o.toString()).putBoolean("user_info_uploaded", false).apply();
    }

    /** Syncs the default conversation. */
    public void g() {
        b().a((b_2) null);
    }

    /** Uploads the kept user info; with no server it is marked as uploaded. */
    public boolean k() {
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
