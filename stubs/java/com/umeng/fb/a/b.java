// Stand-in for the Umeng feedback SDK's conversation (com.umeng.fb.model.Conversation, called
// com.umeng.fb.a.b in this app's code): a() the replies, a(String) adds a user reply, a(b_2) syncs.
// No server: the conversation is kept on the device (SharedPreferences), a sync marks the user's
// pending replies sent and receives no developer replies. The Umeng SDK is not served on Maven Central.
package com.umeng.fb.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.b_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class b {
    private final SharedPreferences prefs;
    private final String id;
    private final List<d> replies = new ArrayList<>();

    public b(Context context, String id) {
        this.prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
        this.id = id;
        load();
    }

    public List<d> a() {
        return replies;
    }

    public void a(String content) {
        d reply = new d(content, UUID.randomUUID().toString(), d.TYPE_USER_REPLY, System.currentTimeMillis());
        reply.l = d.STATUS_SENDING;
        replies.add(reply);
        save();
    }

    public void a(b_2 listener) {
        List<d> sent = new ArrayList<>();
        for (d reply : replies) {
            if (d.TYPE_USER_REPLY.equals(reply.j) && !d.STATUS_SENT.equals(reply.l)) {
                reply.l = d.STATUS_SENT;
                sent.add(reply);
            }
        }
        save();
        if (listener != null) {
            listener.a(new ArrayList<d>());
            listener.b(sent);
        }
    }

    private void load() {
        String json = prefs.getString("conversation_" + id, null);
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                d reply = new d(o.optString("content"), o.optString("reply_id"), o.optString("type"),
                        o.optLong("created_at"));
                reply.l = o.optString("status", d.STATUS_SENT);
                replies.add(reply);
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (d reply : replies) {
                JSONObject o = new JSONObject();
                o.put("content", reply.g);
                o.put("reply_id", reply.h);
                o.put("type", reply.j);
                o.put("created_at", reply.k);
                o.put("status", reply.l);
                array.put(o);
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("conversation_" + id, array.toString()).apply();
    }
}
