/*
 * Records which scene ids have been opened in one comma-delimited preference string, and checks
 * membership by substring search.
 */
package com.belrevex.us.ui.main.scenelist;

import com.belrevex.us.util.cache.PreferenceHelper;

/**
 * 管理场景列表界面点开详情的场景id
 *
 */
public class LookSceneManger {
	
	/**
	 * 标记该id的场景已经看过
	 */
	public static void markLooked(String id){
		String key="looked_ids";
		String ids=PreferenceHelper.getString(key, "");
		// Wrapping each id in commas keeps "1" from matching inside ",12,".
		ids+=","+id+",";
		PreferenceHelper.putString(key, ids);
	}
	
	public static boolean isLooked(String id){
		String key="looked_ids";
		String ids=PreferenceHelper.getString(key, ",");
		if(ids.contains(","+id+",")){
			return true;
		}else{
			return false;
		}
	}

}
