// Stand-in for the Umeng feedback SDK's reply (com.umeng.fb.model.Reply): its content, id, type
// ("user_reply" / "dev_reply"), creation time in ms and status ("sending" / "sent").
// The Umeng SDK is not served on Maven Central.
package com.umeng.fb.model;

public class Reply {
    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String STATUS_SENDING = "sending";
    public static final String STATUS_SENT = "sent";

    public String content;
    public String reply_id;
    public String type;
    public long created_at;
    public String status;

    public Reply(String content, String replyId, String type, long createdAt) {
        this.content = content;
        this.reply_id = replyId;
        this.type = type;
        this.created_at = createdAt;
        this.status = STATUS_SENT;
    }
}
