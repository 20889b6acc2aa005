/*
 * Serializable row saved through the xUtils database layer, with the int field i as its @Id key
 * and the String id as a separate value. Counts and timestamps are primitives that start at 0,
 * while moment, history and member start as the string "0" rather than null. Every field has a
 * plain getter and setter; toString prints only a subset.
 */
package com.belrevex.us.model.group;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class GroupItemBean implements Serializable {
	/**
	 * Fixed at 1L so stored serialized forms still load after fields change, as Java compares only
	 * this number.
	 */
	private static final long serialVersionUID = 1L;
	// Field name is used as the database column name.
	@Id
	private int i;
	private String id;
	private String name;
	private long time;
	private String msg_eventids;
	private String back_up;
	private long updatetime;
	private int msgstroynum;
	private int msgmembernum;
	private String coverpage;
	/**
	 * These three start as the string "0", so reading them from a new instance never returns null
	 * until a setter passes null.
	 */
	private String moment = "0";
	private String history = "0";
	private String member = "0";

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMsg_eventids() {
		return msg_eventids;
	}

	public void setMsg_eventids(String msg_eventids) {
		this.msg_eventids = msg_eventids;
	}

	public String getBack_up() {
		return back_up;
	}

	public void setBack_up(String back_up) {
		this.back_up = back_up;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public int getMsgstroynum() {
		return msgstroynum;
	}

	public void setMsgstroynum(int msgstroynum) {
		this.msgstroynum = msgstroynum;
	}

	public int getMsgmembernum() {
		return msgmembernum;
	}

	public void setMsgmembernum(int msgmembernum) {
		this.msgmembernum = msgmembernum;
	}

	public String getCoverpage() {
		return coverpage;
	}

	public void setCoverpage(String coverpage) {
		this.coverpage = coverpage;
	}

	public String getMoment() {
		return moment;
	}

	public void setMoment(String moment) {
		this.moment = moment;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	/**
	 * Prints only name, id, time, msgstroynum and msgmembernum, with pairs separated by a
	 * full-width comma; the other fields are left out.
	 */
	public String toString() {
		return "name:" + name + "，id:" + id + "，time:" + time + "，msgstroynum:" + msgstroynum + "，msgmembernum:"
				+ msgmembernum;
	}
}
