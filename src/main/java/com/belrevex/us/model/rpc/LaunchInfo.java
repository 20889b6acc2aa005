/*
 * Serializable settings record holding an image path, an ActionInfo, duration and skip values as
 * Strings, a list of version strings and a local image path. Only the image getter transforms its
 * field.
 */
package com.belrevex.us.model.rpc;

import com.belrevex.us.config.ApiUrls;

import java.io.Serializable;
import java.util.List;

public class LaunchInfo implements Serializable {
    String img_url;                //图片url
    ActionInfo action;             //action
    /**
     * duration and can_skip are Strings, so a value such as "3" needs Integer.parseInt before it
     * can be used as a number.
     */
    String duration;                //停留时间
    String can_skip;                //是否可以忽略
    List<String> enable_version;
    String local_banner_img_path;

    public String getLocal_banner_img_path() {
        return local_banner_img_path;
    }

    public void setLocal_banner_img_path(String local_banner_img_path) {
        this.local_banner_img_path = local_banner_img_path;
    }

    public List<String> getEnable_version() {
        return enable_version;
    }

    public void setEnable_version(List<String> enable_version) {
        this.enable_version = enable_version;
    }

    /**
     * Prepends ApiUrls.getFileUrl() on each call, so setImg_url("a.jpg") then getImg_url() gives
     * the file URL followed by "a.jpg". A null field yields the prefix followed by "null", and
     * passing the getter's result back to the setter doubles the prefix.
     */
    public String getImg_url() {
        return ApiUrls.getFileUrl()+img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public ActionInfo getAction() {
        return action;
    }

    public void setAction(ActionInfo action) {
        this.action = action;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCan_skip() {
        return can_skip;
    }

    public void setCan_skip(String can_skip) {
        this.can_skip = can_skip;
    }
}
