// Stand-in for the Umeng feedback SDK's conversation (com.umeng.fb.model.Conversation): its replies, a user
// reply added to it, and its sync.
// No server: the conversation is kept on the device (SharedPreferences), a sync marks the user's
// pending replies sent and receives no developer replies. The Umeng SDK is not served on Maven Central.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private final SharedPreferences prefs;
    private final String id;
    private final List<Reply> replies = new ArrayList<>();

    public Conversation(Context context, String id) {
        this.prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
        this.id = id;
        load();
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        Reply reply = new Reply(content, UUID.randomUUID().toString(), Reply.TYPE_USER_REPLY,
                System.currentTimeMillis());
        reply.status = Reply.STATUS_SENDING;
        replies.add(reply);
        save();
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<>();
        for (Reply reply : replies) {
            if (Reply.TYPE_USER_REPLY.equals(reply.type) && !Reply.STATUS_SENT.equals(reply.status)) {
                reply.status = Reply.STATUS_SENT;
                sent.add(reply);
            }
        }
        save();
        if (listener != null) {
            listener.onReceiveDevReply(new ArrayList<Reply>());
            listener.onSendUserReply(sent);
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
                Reply reply = new Reply(o.optString("content"), o.optString("reply_id"), o.optString("type"),
                        o.optLong("created_at"));
                reply.status = o.optString("status", Reply.STATUS_SENT);
                replies.add(reply);
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                JSONObject o = new JSONObject();
                o.put("content", reply.content);
                o.put("reply_id", reply.reply_id);
                o.put("type", reply.type);
                o.put("created_at", reply.created_at);
                o.put("status", reply.status);
                array.put(o);
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("conversation_" + id, array.toString()).apply();
    }
}
