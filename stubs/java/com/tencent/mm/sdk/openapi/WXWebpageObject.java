// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXWebpageObject): a web page link sent to WeChat. The WeChat SDK is not served on Maven Central.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
