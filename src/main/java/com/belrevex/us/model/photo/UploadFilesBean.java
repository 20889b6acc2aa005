/*
 * Tracks a batch of Photo objects tied to an event id and a moment id, along with a position
 * counter and a current picture id. Nothing here links filesCount to the list size or bounds
 * cur_pos, so callers must keep them consistent.
 */
package com.belrevex.us.model.photo;

import com.bigkoo.pickerview.Photo;

import java.util.List;

public class UploadFilesBean  {
    /**
     * id and eventTime are longs with no initializer, so they read 0 until set.
     */
    private long id;
    private String event_id;
    private String moment_id;
    private long eventTime;
    private int filesCount;
    /**
     * Starts at 0; setCur_pos accepts any int, including negative values or values past
     * uploadfiles.size().
     */
    private int cur_pos = 0;
    private String cur_upload_pic_id;

    private  List<Photo> uploadfiles;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Photo> getUploadfiles() {
        return uploadfiles;
    }

    public void setUploadfiles(List<Photo> uploadfiles) {
        this.uploadfiles = uploadfiles;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public void setFilesCount(int filesCount) {
        this.filesCount = filesCount;
    }

    public int getFilesCount() {
        return filesCount;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setCur_pos(int cur_pos) {
        this.cur_pos = cur_pos;
    }

    public int getCur_pos() {
        return cur_pos;
    }

    public void setCur_upload_pic_id(String cur_upload_pic_id) {
        this.cur_upload_pic_id = cur_upload_pic_id;
    }

    public String getCur_upload_pic_id() {
        return cur_upload_pic_id;
    }

    /**
     * Leaves out eventTime, cur_pos and cur_upload_pic_id, and prints uploadfiles through the
     * list's own toString, so the output includes each Photo's toString.
     */
    @Override
    public String toString() {
        return "UploadFilesBean{" +
                "id=" + id +
                ", event_id='" + event_id + '\'' +
                ", moment_id='" + moment_id + '\'' +
                ", filesCount=" + filesCount +

                ", uploadfiles=" + uploadfiles +
                '}';
    }
}
