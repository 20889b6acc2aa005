// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): a share message holding
// text, a picture and one media object. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
