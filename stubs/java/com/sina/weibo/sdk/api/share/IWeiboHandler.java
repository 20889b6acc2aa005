// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.IWeiboHandler): receivers of the
// requests and answers the Weibo app sends back. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Request {
        void onRequest(BaseRequest request);
    }

    interface Response {
        void onResponse(BaseResponse response);
    }
}
