// Stand-in for the Umeng feedback SDK's push interface (com.umeng.fb.push.IFeedbackPush), with the
// members this app's FeedbackPushEmpty implements under their obfuscated names.
// The Umeng SDK is not served on Maven Central.
package com.umeng.fb.push;

import android.content.Intent;

public interface IFeedbackPush {

    boolean a(Intent intent);

    boolean a(FBMessage message);

    void a(Class<?> baseActivity, boolean finishPrevious);

    void b(boolean debug);

    void b();

    void c();
}
