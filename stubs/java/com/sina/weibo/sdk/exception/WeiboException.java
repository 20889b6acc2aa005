// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.exception.WeiboException): an error of a Weibo
// call. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
