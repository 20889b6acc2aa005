// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.RequestListener): receives the answer of a
// Weibo open-API call. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
