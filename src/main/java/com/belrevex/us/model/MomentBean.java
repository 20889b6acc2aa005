package com.belrevex.us.model;

/**
 * 发布动态的返回数据。
 */
public class MomentBean {
    private String moment_id;

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }
}
