// Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth.QQToken): the app id, openid and
// access token of the QQ session. The QQ SDK is not served on Maven Central.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTimeInMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeInMillis;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, long expiresInSeconds) {
        this.accessToken = accessToken;
        this.expireTimeInMillis = accessToken == null ? 0 : System.currentTimeMillis() + expiresInSeconds * 1000L;
    }
}
