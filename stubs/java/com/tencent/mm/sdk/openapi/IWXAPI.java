// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the WeChat entry point. The WeChat SDK is not served on Maven Central.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
