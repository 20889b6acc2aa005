package com.belrevex.us.ui.selectgroup;

import static com.belrevex.us.testing.TestScreens.findText;
import static com.belrevex.us.testing.TestScreens.popup;
import static com.belrevex.us.testing.TestScreens.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.dao.GroupListManager;
import com.belrevex.us.model.group.GroupItemBean;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestStory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Choosing a group for a new story from the main screen, and creating one through 创建新小组 for a story from its page. */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupActivityTest {

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void picksGroupForNewStoryAndCreatesGroupForStory() throws Exception {
		Backend b = TestBackend.start();
		UserLoginResult me = TestBackend.register(b, "13800000031", "小明");
		GroupItemBean family = new GroupItemBean();
		family.setId((String) post(ApiUrls.getGroupCreateUrl(), "login_uid", me.getUid(), "name", "家人").get("id"));
		family.setName("家人");
		GroupListManager.saveGroup(family);

		// from the main screen: a group opens the photo picker for a story in that group
		Activity a = open(new Intent().putExtra(SelectGroupActivity.EXTRA_TYPE_FROM, SelectGroupActivity.EXTRA_FROM_MAIN_CREATE));
		cell(a, "创建「家人」故事").performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(family.getId(), ((UserEventResult) picker.getSerializableExtra("key_event_bean")).getGid());

		// from a story's page: 创建新小组, name it, and the story goes into the new group
		String eid = TestStory.create("春游", 1500000000000L);
		a = open(new Intent().putExtra(SelectGroupActivity.EXTRA_TYPE_FROM, SelectGroupActivity.EXTRA_FROM_SCENELIST)
				.putExtra("EVENT_ID", eid).putStringArrayListExtra("GROUP_IDS", new ArrayList<String>()));
		cell(a, "创建新小组").performClick();
		View pop = popup().getContentView();
		((EditText) pop.findViewById(R.id.newgroupname)).setText("同学");
		pop.findViewById(R.id.newgroupok).performClick();
		Activity screen = a;
		TestBackend.await(screen::isFinishing);
		String gid = shadowOf(a).getResultIntent().getStringExtra("key_select_group_id");
		Map<String, Object> group = post(ApiUrls.getGroupProfileUrl(), "gid", gid);
		assertEquals("同学", ((Map) group.get("group")).get("name"));
		assertEquals(eid, ((Map) ((List) ((Map) group.get("event")).get("list")).get(0)).get("event_id"));
		assertEquals(2, GroupListManager.getGroupList().size()); // saved for the group list
	}

	private static Activity open(Intent i) {
		i.setClass(MyApp.context, SelectGroupActivity.class);
		return Robolectric.buildActivity(SelectGroupActivity.class, i).setup().get();
	}

	/** The touch target of the list cell that shows this name. */
	private static View cell(Activity a, String name) {
		TestBackend.await(() -> findText(a.getWindow().getDecorView(), name) != null);
		return ((View) findText(a.getWindow().getDecorView(), name).getParent()).findViewById(R.id.group_item_image_press);
	}
}
