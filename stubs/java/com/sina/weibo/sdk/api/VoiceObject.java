// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.VoiceObject): a voice link put into a Weibo
// share message. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api;

public class VoiceObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
