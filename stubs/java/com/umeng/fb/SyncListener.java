// Stand-in for the Umeng feedback SDK's sync listener (com.umeng.fb.SyncListener): it gets the developer
// replies a sync received and the user replies it sent.
// The Umeng SDK is not served on Maven Central.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onReceiveDevReply(List<Reply> devReplies);

    void onSendUserReply(List<Reply> userReplies);
}
