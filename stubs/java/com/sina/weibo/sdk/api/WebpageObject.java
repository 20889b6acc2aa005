// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.WebpageObject): a web page link put into a
// Weibo share message. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
