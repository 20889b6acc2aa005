package com.belrevex.us.model.login;

import java.io.Serializable;

/**
 * 创建/修改现场的返回，也作为 Intent 参数传递。
 */
public class UserEventResult implements Serializable {
    private String event_id;
    private String gid;
    private boolean groupdetail;
    private String title;
    private String cover_url;
    private String invite_link;
    private String invite_title;
    private String share_link;
    private long createTime;
    private String content;

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public boolean isGroupdetail() {
        return groupdetail;
    }

    public void setGroupdetail(boolean groupdetail) {
        this.groupdetail = groupdetail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getInvite_link() {
        return invite_link;
    }

    public void setInvite_link(String invite_link) {
        this.invite_link = invite_link;
    }

    public String getInvite_title() {
        return invite_title;
    }

    public void setInvite_title(String invite_title) {
        this.invite_title = invite_title;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
