// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.BaseRequest): a request sent to the
// Weibo app. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
