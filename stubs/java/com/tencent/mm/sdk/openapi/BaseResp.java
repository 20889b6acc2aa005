// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.BaseResp): WeChat's answer to a request
// (errCode 0 = done, -2 = cancelled by the user). The WeChat SDK is not served on Maven Central.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    public abstract int getType();
}
