package com.belrevex.us.model.login;

import java.io.Serializable;

/**
 * 微信用户信息。
 */
public class WxTUserInfoResult implements Serializable {
    private String unionid;
    private String openid;
    private String access_token;
    private String sex;  //"1" 男
    private String headimgurl;
    private String nickname;

    public String getUnionid() {
        return unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }
}
