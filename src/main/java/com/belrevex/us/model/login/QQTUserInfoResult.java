package com.belrevex.us.model.login;

import java.io.Serializable;

/**
 * QQ 用户信息 (get_user_info)。
 */
public class QQTUserInfoResult implements Serializable {
    private String gender;  //"男"/"女"
    private String nickname;
    private String figureurl_qq_2;

    public String getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }
}
