// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): Weibo sign-in. No Weibo app
// or server is reached: authorize answers at once as if the Weibo app had signed in its test account.
// The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** The test account the stand-in Weibo app signs in. */
    public static final String TEST_UID = "1000000001";
    public static final String TEST_TOKEN = "2.00weibotesttoken";
    public static final long TEST_EXPIRES_IN = 30L * 24 * 3600;

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onComplete(testAccountValues());
        }
    }

    /** The sign-in is answered in authorize, so no activity result is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** The values the Weibo app hands back on sign-in. */
    public static Bundle testAccountValues() {
        Bundle values = new Bundle();
        values.putString("uid", TEST_UID);
        values.putString("access_token", TEST_TOKEN);
        values.putString("expires_in", String.valueOf(TEST_EXPIRES_IN));
        return values;
    }
}
