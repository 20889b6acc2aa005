/*
 * Serializable model of one calendar scene: ids, name, cover, start time, upload count and status,
 * plus list display flags that only the setters and toString touch. Apart from accessors and
 * toString, isModify is the only logic. It decides whether another instance differs from this one
 * by comparing the data fields. It never compares the display flags, role or op_uid.
 */
package com.belrevex.us.model;

import com.belrevex.us.util.Logs.Logger;
import com.belrevex.us.util.StringUtil;

import java.io.Serializable;

public class CalendarScene implements Serializable {

	private String uid;
	private String event_id;
	private String role;
	private String op_uid;
	private String name;
	private String cover_page;
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed so that a missing start time can stay null, which isModify treats as its own case.
	 */
	private Long start_time;
	private String upload_count;
	private String status;

	/**
	 * Starts at -1, so a value that was never set differs from the 0 described beside it.
	 */
	private int disscroller=-1;// 是否显示上一个item阴影 0 为不显示，

	private boolean ishasnewpic=false;// 是否有新图片

	private String newpicsize;
    private boolean ismyscene=false;//是否是我的主场景
    private boolean isdel=false;// 是否已删除


    public boolean isdel() {
        return isdel;
    }

    public void setIsdel(boolean isdel) {
        this.isdel = isdel;
    }

    public boolean ismyscene() {
        return ismyscene;
    }

    public void setIsmyscene(boolean ismyscene) {
        this.ismyscene = ismyscene;
    }

    public void setIshasnewpic(boolean ishasnewpic) {
		this.ishasnewpic = ishasnewpic;
	}

	public boolean ishasnewpic() {
		return ishasnewpic;
	}

	public String getNewpicsize() {
		return newpicsize;
	}

	public void setNewpicsize(String newpicsize) {
		this.newpicsize = newpicsize;
	}

	public Long getStart_time() {
		return start_time;
	}

	public void setStart_time(Long start_time) {
		this.start_time = start_time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getOp_uid() {
		return op_uid;
	}

	public void setOp_uid(String op_uid) {
		this.op_uid = op_uid;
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

	// ///////////////////////////////以下为自定义
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUpload_count() {
		return upload_count;
	}

	public void setUpload_count(String upload_count) {
		this.upload_count = upload_count;
	}

	public void setDisscroller(int disscroller) {
		this.disscroller = disscroller;
	}

	public int getDisscroller() {
		return disscroller;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns true when the other scene differs. If exactly one start time is null, it returns
	 * true at once without comparing anything else. Otherwise it checks event_id, uid, name,
	 * cover_page, upload_count, status and the start time as text through StringUtil.isChanged,
	 * and returns false only if none changed. Example: this start 100, other null gives true. A
	 * null argument throws NullPointerException, because the other start time is always read.
	 */
	public boolean isModify(CalendarScene oCalendarScene){
		boolean isModify=true;

		// exactly one missing start time counts as modified
		if (start_time==null||oCalendarScene.getStart_time()==null){
			if (start_time==null&&oCalendarScene.getStart_time()==null){// both missing: compare the other fields
					// Same field test as the other branch. The start-time part always matches
					// here, since String.valueOf on a null Long gives "null" on both sides.
					if (StringUtil.isChanged(event_id, oCalendarScene.getEvent_id())
							||StringUtil.isChanged(uid, oCalendarScene.getUid())||StringUtil.isChanged(name, oCalendarScene.getName())
							||StringUtil.isChanged(cover_page, oCalendarScene.getCover_page())||StringUtil.isChanged(upload_count, oCalendarScene.getUpload_count())
							||StringUtil.isChanged(status, oCalendarScene.getStatus())||StringUtil.isChanged(String.valueOf(start_time), String.valueOf(oCalendarScene.getStart_time()))
							){
						Logger.log( "=====isModify===" + true);
				}else {
						Logger.log("===== start_time == oCalendarScene.getStart_time()===" + (start_time == oCalendarScene.getStart_time()));
						Logger.log("=====isModify===" + false);
						isModify = false;
					}

			}
		}else {
				// Both start times are present and compared as decimal text, so two separate Long
				// objects holding 100 still count as unchanged.
				if (StringUtil.isChanged(event_id, oCalendarScene.getEvent_id())
						||StringUtil.isChanged(uid, oCalendarScene.getUid())||StringUtil.isChanged(name, oCalendarScene.getName())
						||StringUtil.isChanged(cover_page, oCalendarScene.getCover_page())||StringUtil.isChanged(upload_count, oCalendarScene.getUpload_count())
						||StringUtil.isChanged(status, oCalendarScene.getStatus())||StringUtil.isChanged(String.valueOf(start_time), String.valueOf(oCalendarScene.getStart_time()))
						){
					Logger.log( "=====isModify===" + true);
				}else {
					Logger.log("===== start_time == oCalendarScene.getStart_time()===" + (start_time == oCalendarScene.getStart_time()));
					Logger.log( "=====isModify===" + false);
					isModify = false;
				}

			}
		return isModify;
		}

	/**
	 * Lists every field except role and op_uid, then appends Object.toString(), the class name and
	 * identity hash, which tells instances apart.
	 */
	@Override
	public String toString() {
		return "CalendarScene{" +
				"uid='" + uid + '\'' +
				", event_id='" + event_id + '\'' +
				", name='" + name + '\'' +
				", cover_page='" + cover_page + '\'' +
				", start_time=" + start_time +
				", upload_count='" + upload_count + '\'' +
				", status='" + status + '\'' +
				", disscroller=" + disscroller +
				", ishasnewpic=" + ishasnewpic +
				", newpicsize='" + newpicsize + '\'' +
				", ismyscene=" + ismyscene +
				", isdel=" + isdel +
				'}'+super.toString();
	}
}
