package com.belrevex.us.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 现场详情 (/event/momentlist 的 result)。
 */
public class SceneListBean implements Serializable {
    private String ci;  //创建者uid
    private String name;
    private String start_time;
    private String cover_page;
    private String status;  //"2" 锁定
    private String upload_count;
    private String invite_link;
    private String share_link;
    private String image_link;
    private String invite_title;
    private ArrayList<String> group;
    private List<Member> member;
    private List<ScenePictrue> picture;
    private List<Moment> moment;

    public String getCi() {
        return ci;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getCover_page() {
        return cover_page;
    }

    public void setCover_page(String cover_page) {
        this.cover_page = cover_page;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpload_count() {
        return upload_count;
    }

    public void setUpload_count(String upload_count) {
        this.upload_count = upload_count;
    }

    public String getInvite_link() {
        return invite_link;
    }

    public void setInvite_link(String invite_link) {
        this.invite_link = invite_link;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getInvite_title() {
        return invite_title;
    }

    public void setInvite_title(String invite_title) {
        this.invite_title = invite_title;
    }

    public ArrayList<String> getGroup() {
        return group;
    }

    public List<Member> getMember() {
        return member;
    }

    public void setMember(List<Member> member) {
        this.member = member;
    }

    public List<ScenePictrue> getPicture() {
        return picture;
    }

    public void setPicture(List<ScenePictrue> picture) {
        this.picture = picture;
    }

    public List<Moment> getMoment() {
        return moment;
    }

    public void setMoment(List<Moment> moment) {
        this.moment = moment;
    }
}
