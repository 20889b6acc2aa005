package com.belrevex.us.model.comment_model;

import java.io.Serializable;

/**
 * 用户信息（按 uid 存在 properties 里），以及发评论返回的 cid。
 */
public class Properties implements Serializable {
    private String avatar;
    private String nickname;
    private int cid;  //新评论的id

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCid() {
        return cid;
    }
}
