// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage.IMediaObject): the content of a
// WeChat message. The WeChat SDK is not served on Maven Central.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
