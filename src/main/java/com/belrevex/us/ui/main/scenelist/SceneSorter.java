/*
 * Static helpers that sort scene lists in place with Collections.sort. Picture items are sorted by
 * their numeric t value. Calendar scenes are sorted by start_time, ascending or descending, or by
 * numeric event_id. Each call reorders the caller's list and returns nothing.
 */
package com.belrevex.us.ui.main.scenelist;

import android.text.TextUtils;

import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.ScenePictrue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneSorter {

    public static void sortByTime(List<ScenePictrue> list) {
        Collections.sort(list, new Comparator<ScenePictrue>() {
            @Override
            public int compare(ScenePictrue lhs, ScenePictrue rhs) {
                // Null or empty t values are written back as "0" on the item itself, so after
                // sorting those items hold "0" and come before any positive time.
                if (TextUtils.isEmpty(lhs.getT())) {
                    lhs.setT("0");
                }
                if (TextUtils.isEmpty(rhs.getT())) {
                    rhs.setT("0");
                }
                // t must hold a decimal long; any other text makes parseLong throw
                // NumberFormatException, which stops the sort.
                Long lp = Long.parseLong(lhs.getT());
                Long rp = Long.parseLong(rhs.getT());
                if (lp.longValue() == rp.longValue()) {
                    return 0;
                }
                return lp.compareTo(rp);
            }
        });
    }

    public static void sortByStartTimeDesc(List<CalendarScene> list) {
        Collections.sort(list, new Comparator<CalendarScene>() {
            @Override
            public int compare(CalendarScene lhs, CalendarScene rhs) {
                // The arguments are swapped compared with sortByStartTime, so the latest start
                // comes first; compareTo is called on the start_time value, so it must not be
                // null.
                return rhs.getStart_time().compareTo(lhs.getStart_time());
            }
        });
    }

    /**
     * Natural order of start_time, earliest first (the order CalendarView scans).
     */
    public static void sortByStartTime(List<CalendarScene> list) {
        Collections.sort(list, new Comparator<CalendarScene>() {
            @Override
            public int compare(CalendarScene lhs, CalendarScene rhs) {
                return lhs.getStart_time().compareTo(rhs.getStart_time());
            }
        });
    }

    public static void sortByEventId(List<CalendarScene> list) {
        Collections.sort(list, new Comparator<CalendarScene>() {
            @Override
            public int compare(CalendarScene lhs, CalendarScene rhs) {
                // Event ids are compared as ints, so "10" sorts after "9", unlike string order; a
                // non-numeric id throws NumberFormatException.
                Integer l = Integer.valueOf(Integer.parseInt(lhs.getEvent_id()));
                Integer r = Integer.valueOf(Integer.parseInt(rhs.getEvent_id()));
                return l.compareTo(r);
            }
        });
    }
}
