// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.WeiboMessage): a share message holding one
// object. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
