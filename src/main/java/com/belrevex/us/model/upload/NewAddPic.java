/*
 * Holds the ids and type codes of a newly added picture, together with its LastPicture as p. Every
 * field is a boxed Integer or an object reference, so each stays null until its setter runs, and
 * unboxing an unset Integer throws a NullPointerException.
 */
package com.belrevex.us.model.upload;

public class NewAddPic {
    private Integer picture_id;
    private Integer event_id;
    private Integer moment_id;
    private Integer upload_type;
    private Integer type;
    /**
     * Stores the reference passed to setP; the LastPicture itself is shared, not duplicated.
     */
    private LastPicture p;

    public Integer getPicture_id() {
        return picture_id;
    }

    public void setPicture_id(Integer picture_id) {
        this.picture_id = picture_id;
    }

    public Integer getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Integer event_id) {
        this.event_id = event_id;
    }

    public Integer getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(Integer moment_id) {
        this.moment_id = moment_id;
    }
    public Integer getUpload_type() {
        return upload_type;
    }

    public void setUpload_type(Integer upload_type) {
        this.upload_type = upload_type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public LastPicture getP() {
        return p;
    }

    public void setP(LastPicture p) {
        this.p = p;
    }

    public Integer getType() {
        return type;
    }
}
