package com.belrevex.us.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.model.group.GroupItemMsg;
import com.belrevex.us.model.group.detail.GroupEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the user's groups (shown before the server answers) with the unread group news
 * kept on each row (msgstroynum, msgmembernum, msg_eventids, updatetime). Kept as JSON in a
 * private preferences file; cleared on logout.
 */
public class GroupListManager {

	private static final String PREFS_NAME = "group_list_cache";
	private static final String KEY_GROUPS = "groups";

	private static final Gson gson = new Gson();

	private static SharedPreferences prefs() {
		return MyApp.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stored groups, never null. */
	public static synchronized List<GroupItemBean> getGroupList() {
		String json = prefs().getString(KEY_GROUPS, "");
		List<GroupItemBean> list = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				list = gson.fromJson(json, new TypeToken<List<GroupItemBean>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list == null ? new ArrayList<GroupItemBean>() : list;
	}

	private static synchronized void store(List<GroupItemBean> list) {
		prefs().edit().putString(KEY_GROUPS, gson.toJson(list)).commit();
	}

	private static int indexOf(List<GroupItemBean> list, String gid) {
		if (gid == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (gid.equals(list.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces the list with the server's; the unread news kept locally for a group stays with it.
	 */
	public static synchronized void saveGroupList(List<GroupItemBean> groups) {
		List<GroupItemBean> old = getGroupList();
		List<GroupItemBean> list = new ArrayList<GroupItemBean>();
		if (groups != null) {
			for (GroupItemBean group : groups) {
				int i = indexOf(old, group.getId());
				if (i >= 0) {
					GroupItemBean o = old.get(i);
					group.setMsgstroynum(o.getMsgstroynum());
					group.setMsgmembernum(o.getMsgmembernum());
					group.setMsg_eventids(o.getMsg_eventids());
					if (group.getUpdatetime() == 0) {
						group.setUpdatetime(o.getUpdatetime());
					}
				}
				list.add(group);
			}
		}
		store(list);
	}

	/** Adds a new group at the top (or replaces the stored one with the same id). */
	public static synchronized void saveGroup(GroupItemBean group) {
		List<GroupItemBean> list = getGroupList();
		int i = indexOf(list, group.getId());
		if (i >= 0) {
			list.remove(i);
		}
		list.add(0, group);
		store(list);
	}

	/** Stores the group's current fields in place (added at the top when unknown). */
	public static synchronized void updateGroup(GroupItemBean group) {
		List<GroupItemBean> list = getGroupList();
		int i = indexOf(list, group.getId());
		if (i >= 0) {
			list.set(i, group);
		} else {
			list.add(0, group);
		}
		store(list);
	}

	public static synchronized void deleteGroup(String gid) {
		List<GroupItemBean> list = getGroupList();
		int i = indexOf(list, gid);
		if (i >= 0) {
			list.remove(i);
			store(list);
		}
	}

	/** Stores the unread-news fields of a group (e.g. cleared when the group is opened). */
	public static synchronized void updateGroupMsgFields(GroupItemBean group) {
		List<GroupItemBean> list = getGroupList();
		int i = indexOf(list, group.getId());
		if (i >= 0) {
			GroupItemBean stored = list.get(i);
			stored.setMsgstroynum(group.getMsgstroynum());
			stored.setMsgmembernum(group.getMsgmembernum());
			stored.setMsg_eventids(group.getMsg_eventids());
			stored.setUpdatetime(group.getUpdatetime());
			stored.setHistory(group.getHistory());
			stored.setMoment(group.getMoment());
			stored.setMember(group.getMember());
			store(list);
		}
	}

	/** The groups' counts as the server returned them after a change to their stories. */
	public static synchronized void updateGroupMsgFields(List<GroupEntity> groups) {
		updateGroupCounts(groups);
	}

	/** Story, moment and member counts (and name/cover) of the given groups, from the server. */
	public static synchronized void updateGroupCounts(List<GroupEntity> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		List<GroupItemBean> list = getGroupList();
		boolean changed = false;
		for (GroupEntity entity : groups) {
			int i = indexOf(list, entity.getGid());
			if (i < 0) {
				continue;
			}
			GroupItemBean stored = list.get(i);
			stored.setHistory(String.valueOf(entity.getE_num()));
			stored.setMoment(String.valueOf(entity.getP_num()));
			stored.setMember(String.valueOf(entity.getM_num()));
			if (!TextUtils.isEmpty(entity.getName())) {
				stored.setName(entity.getName());
			}
			if (!TextUtils.isEmpty(entity.getCoverpage())) {
				stored.setCoverpage(entity.getCoverpage());
			}
			changed = true;
		}
		if (changed) {
			store(list);
		}
	}

	/**
	 * A pushed group news: new counts, the event id added to the unread list, one more unread
	 * story (msgtype 1) or member, and the group moves to the top.
	 */
	public static synchronized void recordGroupMsg(GroupItemMsg msg) {
		List<GroupItemBean> list = getGroupList();
		int i = indexOf(list, msg.getGroupid());
		if (i < 0) {
			return;
		}
		GroupItemBean group = list.remove(i);
		group.setHistory(msg.getStroynum());
		group.setMoment(msg.getMonentnum());
		group.setMember(msg.getMembernum());
		if (TextUtils.isEmpty(group.getMsg_eventids())) {
			group.setMsg_eventids(msg.getEid());
		} else {
			group.setMsg_eventids(group.getMsg_eventids() + "," + msg.getEid());
		}
		group.setUpdatetime(msg.getMsgtime());
		if (msg.getMsgtype() == 1) {
			group.setMsgstroynum(group.getMsgstroynum() + 1);
		} else {
			group.setMsgmembernum(group.getMsgmembernum() + 1);
		}
		list.add(0, group);
		store(list);
	}

	public static synchronized void clearGroupCache() {
		prefs().edit().clear().commit();
	}
}
