// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.BaseReq): a request sent to WeChat. The WeChat SDK is not served on Maven Central.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
