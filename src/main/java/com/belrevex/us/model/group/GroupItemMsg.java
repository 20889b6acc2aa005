/*
 * Serializable row saved through the xUtils database layer, keyed by the int field i marked @Id.
 * Besides that key it holds a String eid, a String groupid and a separate int id. membernum,
 * stroynum and monentnum are Strings, while msgstroynum and msgmembernum are ints, so the two
 * kinds are never converted into each other here. All fields are plain getters and setters.
 */
package com.belrevex.us.model.group;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class GroupItemMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field name is used as the database column name.
	@Id
	private int i;
	/**
	 * String ids stay null until set, while the int fields start at 0.
	 */
	private String eid;
	private String groupid;
	private String membernum;
	private String stroynum;
	private String monentnum;
	private int msgstroynum;
	private int msgtype;
	private int id;
	private int msgmembernum;
	/**
	 * Long primitive that starts at 0; this class attaches no unit to it.
	 */
	private long msgtime;

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getStroynum() {
		return stroynum;
	}

	public void setStroynum(String stroynum) {
		this.stroynum = stroynum;
	}

	public String getMembernum() {
		return membernum;
	}

	public void setMembernum(String membernum) {
		this.membernum = membernum;
	}

	public String getMonentnum() {
		return monentnum;
	}

	public void setMonentnum(String monentnum) {
		this.monentnum = monentnum;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public long getMsgtime() {
		return msgtime;
	}

	public void setMsgtime(long msgtime) {
		this.msgtime = msgtime;
	}
}
