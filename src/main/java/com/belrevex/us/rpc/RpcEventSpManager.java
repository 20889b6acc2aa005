/*
 * Caches two per-user lists of event ids, one for group events and one for user events, as JSON
 * string arrays in a SharedPreferences file whose name ends with the current user's uid. Each save
 * method reads the stored list, appends ids it does not yet hold, drops the oldest entry once 16
 * are held, and writes the whole list back with a synchronous commit. The getters return an empty
 * list when nothing is stored, and the join helpers turn the list into one string. All of them
 * read the uid from MyApp.getResultUser(), so a user must be set.
 */
package com.belrevex.us.rpc;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.rpc.EventBean;
import com.belrevex.us.model.rpc.UEventBean;
import com.belrevex.us.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rpc 事件 id 本地缓存（按用户存入 SharedPreferences）
 */
public class RpcEventSpManager {

	public static final String SP_RPC_EVENT_GROUP_KEY = "sp_rpc_event_g_key";
	public static final String SP_RPC_EVENT_USER_KEY = "sp_rpc_event_u_key";
	/**
	 * Prefix of the preference file name; the uid is appended, so each user gets a separate file
	 * holding both the group key and the user key.
	 */
	public static final String SP_RPC_EVENT_U_G_NAME = "sp_rpc_event_u_g_name";
		
	private Context context ; 
	private Gson gson = null; 
	/**
	 * Single shared instance; its context and Gson are reused by every method.
	 */
	private static RpcEventSpManager sysInstance ; 
	
	private RpcEventSpManager(Context pContext ){
		gson = new Gson();
		this.context = pContext ; 
	}
	
	/**
	 * Lazily creates the instance, and the context from the first call is kept for all later
	 * calls.
	 */
	public static RpcEventSpManager getInstance(Context pContext){
		if(sysInstance == null ){
			sysInstance = new RpcEventSpManager(pContext);
		}
		return sysInstance ;
	}
	
	public List<String> getGroupEventIds() {
		List<String> listEvents = new ArrayList<String>();
		SharedPreferences sp_event = context.getSharedPreferences(SP_RPC_EVENT_U_G_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
		// A missing key yields "", so an empty list is returned; otherwise the parsed list is
		// returned, and the save methods change it in place before writing it back.
		String json = sp_event.getString(SP_RPC_EVENT_GROUP_KEY, "");
		if (!StringUtil.isEmpty(json)) {
			listEvents = gson.fromJson(json, new TypeToken<List<String>>() {
			}.getType());
		}
		return listEvents;
	}

	public String getGroupEventIds2JsonString() {
		return StringUtil.join(getGroupEventIds());
	}

	/**
	 * Each bean id is parsed as a decimal long and stored in hex, e.g. "255" becomes "ff". A
	 * non-numeric id throws NumberFormatException before anything is written. Without a current
	 * user the call does nothing.
	 */
	public void saveAllGroupEventIds(List<EventBean> pEventBeans) {
		if (MyApp.getResultUser() != null) {
			List<String> list = getGroupEventIds();
			for (EventBean beans : pEventBeans) {
				String hexid = Long.toHexString(Long.parseLong(beans.getI()));
				if (!list.contains(hexid)) {
					// Caps the list at 16: when full, index 0 (the oldest) is removed before
					// appending, so the list keeps the 16 most recently added distinct ids in
					// insertion order. An id already present is not moved.
					if (list.size() >= 16) {
						list.remove(0);
					}
					list.add(hexid);
				}
			}
			SharedPreferences sp_event_g = context.getSharedPreferences(SP_RPC_EVENT_U_G_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_event_g.edit();
			editor.putString(SP_RPC_EVENT_GROUP_KEY, gson.toJson(list));
			// commit writes synchronously, so a following getGroupEventIds sees the new list.
			editor.commit();
		}
	}

	/* ========================================= UserEvent  ======================================  */
	public List<String> getUserEventIds() {
		List<String> listEvents = new ArrayList<String>();
		SharedPreferences sp_event = context.getSharedPreferences(SP_RPC_EVENT_U_G_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
		String json = sp_event.getString(SP_RPC_EVENT_USER_KEY, "");
		if (!StringUtil.isEmpty(json)) {
			listEvents = gson.fromJson(json, new TypeToken<List<String>>() {
			}.getType());
		}
		return listEvents;
	}

	public String getUserEventIds2JsonString() {
		return StringUtil.join(getUserEventIds());
	}

	/**
	 * Same hex conversion, dedup and 16-entry cap as the group version, but reads and writes the
	 * user key.
	 */
	public void saveAllUserEventIds(List<UEventBean> pEventBeans) {
		if (MyApp.getResultUser() != null) {
			List<String> list = getUserEventIds();
			for (UEventBean beans : pEventBeans) {
				String hexid = Long.toHexString(Long.parseLong(beans.getI()));
				if (!list.contains(hexid)) {
					if (list.size() >= 16) {
						list.remove(0);
					}
					list.add(hexid);
				}
			}
			SharedPreferences sp_event_g = context.getSharedPreferences(SP_RPC_EVENT_U_G_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_event_g.edit();
			editor.putString(SP_RPC_EVENT_USER_KEY, gson.toJson(list));
			editor.commit();
		}

	}
	
	/**
	 * 此方法将事件 id 去重追加后缓存，最多保留 16 个
	 * 
	 * @param pEventIds
	 */
	public void saveStringsAllUserEventIds(List<String> pEventIds) {
		// Ids are stored exactly as given, with no hex conversion; a null list or a missing user
		// skips both the read and the write.
		if (pEventIds != null && MyApp.getResultUser() != null) {
			List<String> list = getUserEventIds();
			for (String eStr : pEventIds) {
				if (!list.contains(eStr)) {
					if (list.size() >= 16) {
						list.remove(0);
					}
					list.add(eStr);
				}
			}
			SharedPreferences sp_event_g = context.getSharedPreferences(SP_RPC_EVENT_U_G_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_event_g.edit();
			editor.putString(SP_RPC_EVENT_USER_KEY, gson.toJson(list));
			editor.commit();
		}
	}
	
	/**
	 * 此方法将群事件 id 去重追加后缓存，最多保留 16 个
	 * 
	 * @param pEventIds
	 */
	public void saveStringsAllGroupEventIds(List<String> pEventIds) {
		// Same as saveStringsAllUserEventIds, but for the group key; the ids are stored as given,
		// with the same 16-entry cap.
		if (pEventIds != null && MyApp.getResultUser() != null) {
			List<String> list = getGroupEventIds();
			for (String eStr : pEventIds) {
				if (!list.contains(eStr)) {
					if (list.size() >= 16) {
						list.remove(0);
					}
					list.add(eStr);
				}
			}
			SharedPreferences sp_event_g = context.getSharedPreferences(SP_RPC_EVENT_U_G_NAME + MyApp.getResultUser().getUid(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_event_g.edit();
			editor.putString(SP_RPC_EVENT_GROUP_KEY, gson.toJson(list));
			editor.commit();
		}
	}
}
