package com.belrevex.us.ui.main.scenelist;

import static org.junit.Assert.assertEquals;

import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.model.ScenePictrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The orders the story page, the calendar and the group screens lay stories and pictures out in. */
@RunWith(RobolectricTestRunner.class)
public class SceneSorterTest {

	@Test
	public void picturesByTakenTimeAndStoriesByStartOrId() {
		// pictures: earliest first; one without a time counts as 0 and is written back as "0"
		List<ScenePictrue> pictures = new ArrayList<>(Arrays.asList(pic("300"), pic(""), pic("20")));
		SceneSorter.sortByTime(pictures);
		assertEquals(Arrays.asList("0", "20", "300"), times(pictures));
		pictures = new ArrayList<>(Arrays.asList(pic("300"), pic("20")));
		SortUtil.sortScenePictures(pictures);
		assertEquals(Arrays.asList("20", "300"), times(pictures));

		List<CalendarScene> stories = new ArrayList<>(Arrays.asList(story("9", 200L), story("10", 100L),
				story("2", 300L)));
		SceneSorter.sortByStartTimeDesc(stories);
		assertEquals(Arrays.asList("2", "9", "10"), ids(stories));
		SceneSorter.sortByStartTime(stories);
		assertEquals(Arrays.asList("10", "9", "2"), ids(stories));
		SortUtil.sortCalendarScenesByStartTime(stories);
		assertEquals(Arrays.asList("10", "9", "2"), ids(stories));
		// ids compare as numbers: "9" before "10"
		SceneSorter.sortByEventId(stories);
		assertEquals(Arrays.asList("2", "9", "10"), ids(stories));
		SortUtil.sortCalendarScenesByEventId(stories);
		assertEquals(Arrays.asList("2", "9", "10"), ids(stories));
	}

	private static ScenePictrue pic(String t) {
		ScenePictrue p = new ScenePictrue();
		p.setT(t);
		return p;
	}

	private static CalendarScene story(String id, long start) {
		CalendarScene s = new CalendarScene();
		s.setEvent_id(id);
		s.setStart_time(start);
		return s;
	}

	private static List<String> times(List<ScenePictrue> list) {
		List<String> out = new ArrayList<>();
		for (ScenePictrue p : list) {
			out.add(p.getT());
		}
		return out;
	}

	private static List<String> ids(List<CalendarScene> list) {
		List<String> out = new ArrayList<>();
		for (CalendarScene s : list) {
			out.add(s.getEvent_id());
		}
		return out;
	}
}
