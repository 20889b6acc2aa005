// Stand-in for the Umeng feedback SDK's push message (com.umeng.fb.push.FBMessage).
// The Umeng SDK is not served on Maven Central.
package com.umeng.fb.push;

public class FBMessage {
}
