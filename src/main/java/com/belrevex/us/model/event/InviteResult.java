package com.belrevex.us.model.event;

import java.io.Serializable;

/**
 * 邀请信息。
 */
public class InviteResult implements Serializable {
    private String event_id;
    private String start_time;
    private String name;
    private String cover_page;
    private String nickname;
    private String avatar;
    private String uid;
    private String member_uid;

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover_page() {
        return cover_page;
    }

    public void setCover_page(String cover_page) {
        this.cover_page = cover_page;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMember_uid() {
        return member_uid;
    }
}
