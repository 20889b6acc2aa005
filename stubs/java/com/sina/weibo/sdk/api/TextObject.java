// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.TextObject): the text of a Weibo share
// message. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
