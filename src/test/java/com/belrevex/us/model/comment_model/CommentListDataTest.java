package com.belrevex.us.model.comment_model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** A moment travels in a Bundle ("pst") as a Parcelable, with the people of the list it came from. */
@RunWith(RobolectricTestRunner.class)
public class CommentListDataTest {

	@Test
	public void momentWithPeopleSurvivesAParcel() {
		CommentListData moment = new CommentListData();
		moment.setMoment_id("m1");
		Properties friend = new Properties();
		friend.setNickname("小红");
		Map<String, Properties> people = new HashMap<>();
		people.put("u2", friend);
		moment.setProperties(people);
		Parcel parcel = Parcel.obtain();
		moment.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		CommentListData back = CommentListData.CREATOR.createFromParcel(parcel);
		assertEquals("m1", back.getMoment_id());
		assertEquals("小红", back.getProperties().get("u2").getNickname());
	}
}
