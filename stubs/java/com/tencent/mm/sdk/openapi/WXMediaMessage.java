// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage): a message shared to WeChat. The WeChat SDK is not served on Maven Central.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
