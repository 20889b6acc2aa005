// Stand-in for the Umeng feedback SDK's sync listener (com.umeng.fb.SyncListener, called b_2 in this
// app's code): a(..) gets the developer replies a sync received, b(..) the user replies it sent.
// The Umeng SDK is not served on Maven Central.
package com.umeng.fb;

import com.umeng.fb.a.d;

import java.util.List;

public interface b_2 {

    void a(List<d> devReplies);

    void b(List<d> userReplies);
}
