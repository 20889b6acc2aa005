// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.UiError): the error a QQ call reports.
// The QQ SDK is not served on Maven Central.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
