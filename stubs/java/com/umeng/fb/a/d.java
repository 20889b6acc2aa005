// Stand-in for the Umeng feedback SDK's reply (com.umeng.fb.model.Reply, called com.umeng.fb.a.d in
// this app's code): g = content, h = reply id, j = type ("user_reply" / "dev_reply"),
// k = creation time in ms, l = status ("sending" / "sent").
// The Umeng SDK is not served on Maven Central.
package com.umeng.fb.a;

public class d {
    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String STATUS_SENDING = "sending";
    public static final String STATUS_SENT = "sent";

    public String g;
    public String h;
    public String j;
    public long k;
    public String l;

    public d(String content, String replyId, String type, long createdAt) {
        this.g = content;
        this.h = replyId;
        this.j = type;
        this.k = createdAt;
        this.l = STATUS_SENT;
    }
}
