package com.belrevex.us.model.login;

import java.io.Serializable;

/**
 * 登录返回的用户信息（MyApp.getResultUser()）。
 */
public class UserLoginResult implements Serializable {
    private String result;  //"true"/"false"
    private String uid;
    private String session_key;
    private String nickname;
    private String gender;  //"1" 男 "0" 女
    private String avatar;  //头像相对路径
    private String push_enabled;
    private String invite_enabled;
    private String comment_enabled;
    private String group_enabled;
    private String member_enabled;
    private String story_enabled;
    private UserLinkResult link;

    public String getResult() {
        return result;
    }

    public String getUid() {
        return uid;
    }

    public String getSession_key() {
        return session_key;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPush_enabled() {
        return push_enabled;
    }

    public void setPush_enabled(String push_enabled) {
        this.push_enabled = push_enabled;
    }

    public String getInvite_enabled() {
        return invite_enabled;
    }

    public void setInvite_enabled(String invite_enabled) {
        this.invite_enabled = invite_enabled;
    }

    public String getComment_enabled() {
        return comment_enabled;
    }

    public void setComment_enabled(String comment_enabled) {
        this.comment_enabled = comment_enabled;
    }

    public String getGroup_enabled() {
        return group_enabled;
    }

    public void setGroup_enabled(String group_enabled) {
        this.group_enabled = group_enabled;
    }

    public String getMember_enabled() {
        return member_enabled;
    }

    public void setMember_enabled(String member_enabled) {
        this.member_enabled = member_enabled;
    }

    public String getStory_enabled() {
        return story_enabled;
    }

    public void setStory_enabled(String story_enabled) {
        this.story_enabled = story_enabled;
    }

    public UserLinkResult getLink() {
        return link;
    }

    /**
     * 头像的相对路径，与 getAvatar() 同值（调用处都再经 CutImageUrls 拼成完整地址）。
     */
    public String getPartAvatar() {
        return avatar;
    }
}
