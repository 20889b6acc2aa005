/*
 * Carries a phone string and three separate login result objects, one per provider type; each is
 * set on its own and stays null until set.
 */
package com.belrevex.us.model.login;

import java.io.Serializable;

/**
 * Implements Serializable, so each non-null QQTResult, SinaTResult and WxTResult held here must
 * also be serializable, or writing this object fails.
 */
public class UserLinkResult implements Serializable {

    String phone;                   //手机号
    QQTResult qq;                   //qq登录结果
    SinaTResult sina;               //sina登录结果
    WxTResult weChat;               //微信登录结果

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public QQTResult getQq() {
        return qq;
    }

    public void setQq(QQTResult qq) {
        this.qq = qq;
    }

    public SinaTResult getSina() {
        return sina;
    }

    public void setSina(SinaTResult sina) {
        this.sina = sina;
    }

    public WxTResult getWeChat() {
        return weChat;
    }

    public void setWeChat(WxTResult weChat) {
        this.weChat = weChat;
    }
}
