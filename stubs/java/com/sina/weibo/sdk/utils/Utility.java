// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.utils.Utility): makes the unique id of a share
// object. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
