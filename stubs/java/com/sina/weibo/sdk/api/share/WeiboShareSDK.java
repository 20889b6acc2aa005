// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK). No Weibo app is
// reached: a share request is answered at once as if the Weibo app had sent it, and the answer comes
// back to this app's activity that listens for ACTION_SDK_REQ_ACTIVITY. The Weibo SDK is not served
// on Maven Central.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboShareSDK {

    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    /** The API level the stand-in Weibo app answers with (multi-object messages supported). */
    static final int SUPPORT_API = 10351;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(context, appKey);
    }

    private static class ShareApi implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return true;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            if (activity == null || request == null) {
                return false;
            }
            boolean hasContent = request instanceof SendMessageToWeiboRequest
                    ? ((SendMessageToWeiboRequest) request).message != null
                    : request instanceof SendMultiMessageToWeiboRequest
                    && ((SendMultiMessageToWeiboRequest) request).multiMessage != null;
            Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY);
            answer.setPackage(activity.getPackageName());
            answer.putExtra(EXTRA_ERR_CODE, hasContent ? 0 : 2);
            if (!hasContent) {
                answer.putExtra(EXTRA_ERR_MSG, "empty message");
            }
            try {
                activity.startActivity(answer);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                WeiboAuthListener listener) {
            // Without a token the stand-in Weibo app signs the test account in first.
            if (TextUtils.isEmpty(token) && listener != null) {
                listener.onComplete(SsoHandler.testAccountValues());
            }
            return sendRequest(activity, request);
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse result = new BaseResponse();
            result.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            result.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.onResponse(result);
            return true;
        }
    }
}
