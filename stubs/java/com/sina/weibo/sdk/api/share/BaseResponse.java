// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse): the Weibo app's answer
// to a share request (errCode 0 sent, 1 cancelled, 2 failed). The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
