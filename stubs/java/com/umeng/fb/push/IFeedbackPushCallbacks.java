// Stand-in for the Umeng feedback SDK's push callbacks (com.umeng.fb.push.IFeedbackPushCallbacks).
// The Umeng SDK is not served on Maven Central.
package com.umeng.fb.push;

public interface IFeedbackPushCallbacks {
}
