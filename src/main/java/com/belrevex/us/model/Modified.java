package com.belrevex.us.model;

/**
 * 图片修改记录，Gson 转成 JSON 放进 modified 参数。
 */
public class Modified {
    private String type;  //"0" 修改 "1" 删除
    private String picture_id;
    private String moment_id;
    private String event_id;
    private String create_date;

    public void setType(String type) {
        this.type = type;
    }

    public void setPicture_id(String picture_id) {
        this.picture_id = picture_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
