/*
 * Sorts lists in place, in ascending order, by a numeric value that is parsed or read from each
 * element.
 */
package com.belrevex.us.ui.main.scenelist;

import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.ScenePictrue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtil {

	public static void sortScenePictures(List<ScenePictrue> list){
		Collections.sort(list, new Comparator<ScenePictrue>() {

			@Override
			public int compare(ScenePictrue lhs, ScenePictrue rhs) {
				// Values are compared as numbers, so "9" sorts before "10". A non-numeric value
				// throws NumberFormatException out of the sort.
				Long l1 = Long.parseLong(lhs.getT());
				Long l2 = Long.parseLong(rhs.getT());
				if (l1.longValue() == l2.longValue()) {
					return 0;
				} else {
					return l1.compareTo(l2);
				}
			}

		});
	}
	
	public static void sortCalendarScenesByStartTime(List<CalendarScene> list){
		Collections.sort(list, new Comparator<CalendarScene>() {

			@Override
			public int compare(CalendarScene lhs, CalendarScene rhs) {
				// A null start time on either side throws NullPointerException.
				Long s1=lhs.getStart_time();
				Long s2=rhs.getStart_time();
				return s1.compareTo(s2);
				}

		});
	}
	
	public static void sortCalendarScenesByEventId(List<CalendarScene> list){
		Collections.sort(list, new Comparator<CalendarScene>() {

			@Override
			public int compare(CalendarScene lhs, CalendarScene rhs) {
				// Event ids are parsed as int, so non-numeric ids or ids beyond int range also
				// throw.
				Integer s1=Integer.parseInt(lhs.getEvent_id());
				Integer s2=Integer.parseInt(rhs.getEvent_id());
				return s1.compareTo(s2);
				}

		});
	}
}
