/*
 * Records which ids have been viewed and which have had their popup shown, each kept as a
 * comma-delimited string in preferences under looked_ids and showpop_ids.
 */
package com.belrevex.us.ui.main.scenelist;

import com.belrevex.us.util.cache.PreferenceHelper;

public class ShownIdStore {
    public static boolean isLooked(String id) {
        // Wrapping the id in commas matches whole entries only, so id 1 is not found inside
        // ",12,".
        return PreferenceHelper.getString("looked_ids", ",").contains("," + id + ",");
    }

    public static void markLooked(String id) {
        String ids = PreferenceHelper.getString("looked_ids", "");
        // Appends without checking for the id, so marking it twice stores it twice.
        ids = ids + "," + id + ",";
        PreferenceHelper.putString("looked_ids", ids);
    }

    public static void markPopShown(String id) {
        String ids = PreferenceHelper.getString("showpop_ids", "");
        ids = ids + "," + id + ",";
        PreferenceHelper.putString("showpop_ids", ids);
    }

    public static boolean isPopShown(String id) {
        return PreferenceHelper.getString("showpop_ids", ",").contains("," + id + ",");
    }
}
