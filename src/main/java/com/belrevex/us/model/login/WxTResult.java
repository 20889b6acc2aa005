package com.belrevex.us.model.login;

import java.io.Serializable;

/**
 * 微信授权结果。
 */
public class WxTResult implements Serializable {
    private String unionid;
    private String access_token;
    private String openid;

    public String getUnionid() {
        return unionid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
