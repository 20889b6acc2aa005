// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.IUiListener): receives the outcome of a QQ
// login, share or user-info call. The QQ SDK is not served on Maven Central.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
