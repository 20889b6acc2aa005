/*
 * Wraps a NewAddPic with a type string and a notice_gid so that lists of them can be sorted with
 * the largest gid first through Comparable. The three-argument constructor fills only p, type and
 * notice_gid. The remaining fields are set only through their setters and are never read from p.
 * Because compareTo parses notice_gid, every element needs a numeric gid before a sort.
 */
package com.belrevex.us.model.upload;

public class NewPicture implements Comparable {

    private NewAddPic p;
    private String type;
    private String notice_gid;

    public NewPicture(NewAddPic p, String type, String notice_gid) {
        this.p = p;
        this.type = type;
        this.notice_gid = notice_gid;
    }

    /**
     * These four fields are independent of the same-named fields inside p, and upload_type is a
     * String here while NewAddPic keeps it as an Integer.
     */
    private Integer picture_id;
    private Integer picture_event_idid;
    private Integer moment_id;
    private String upload_type;

    public Integer getPicture_id() {
        return picture_id;
    }

    public void setPicture_id(Integer picture_id) {
        this.picture_id = picture_id;
    }

    public Integer getPicture_event_idid() {
        return picture_event_idid;
    }

    public void setPicture_event_idid(Integer picture_event_idid) {
        this.picture_event_idid = picture_event_idid;
    }

    public Integer getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(Integer moment_id) {
        this.moment_id = moment_id;
    }

    public String getUpload_type() {
        return upload_type;
    }

    public void setUpload_type(String upload_type) {
        this.upload_type = upload_type;
    }

    /**
     * Leaves notice_gid null, so it must be set before the object takes part in a sort.
     */
    public NewPicture() {
    }

    public NewAddPic getP() {
        return p;
    }

    public void setP(NewAddPic p) {
        this.p = p;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotice_gid() {
        return notice_gid;
    }

    public void setNotice_gid(String notice_gid) {
        this.notice_gid = notice_gid;
    }

    /**
     * 按 notice_gid 降序排列
     */
    @Override
    public int compareTo(Object another) {
        if (another instanceof NewPicture) {
            // Both gids must parse as decimal ints, or Integer.valueOf throws
            // NumberFormatException. A larger gid sorts first: "9" against "5" gives -1. A smaller
            // gid gives 1, and an equal gid gives 0.
            return Integer.compare(Integer.valueOf(((NewPicture) another).getNotice_gid()), Integer.valueOf(this.getNotice_gid()));
        }
        // Any object that is not a NewPicture is treated as equal.
        return 0;
    }

    @Override
    public String toString() {
        return "NewPicture{" +
                "p=" + p +
                '}';
    }
}
