/*
 * Serializable wrapper that pairs a list of CalendarScene entries with an InviteResult; each stays
 * null until its setter is called.
 */
package com.belrevex.us.model;

import com.belrevex.us.model.event.InviteResult;

import java.io.Serializable;
import java.util.List;

public class CalendarSceneList implements Serializable{
	private List<CalendarScene> list;
	private static final long serialVersionUID = 1L;
	
	
	private InviteResult invite;
	
	public List<CalendarScene> getList() {
		return list;
	}
	public void setList(List<CalendarScene> list) {
		this.list = list;
	}
	
	public InviteResult getInvite() {
		return invite;
	}
	public void setInvite(InviteResult invite) {
		this.invite = invite;
	}

}
