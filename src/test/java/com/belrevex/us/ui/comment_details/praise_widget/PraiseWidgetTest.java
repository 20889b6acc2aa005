package com.belrevex.us.ui.comment_details.praise_widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.comment_model.Properties;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** The likers grid of a moment. */
@RunWith(RobolectricTestRunner.class)
public class PraiseWidgetTest {

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void myOwnLikeShowsMe() throws Exception {
		UserLoginResult me = TestBackend.register(TestBackend.start(), "13900000031", "小明");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PraiseWidget widget = new PraiseWidget(activity, "e1");
		widget.setLikesAndProperties(new ArrayList<CommentListData.LikeEntity>(), new HashMap<String, Properties>());
		widget.addSelfPraise();
		GridView grid = widget.getGridView();
		grid.getAdapter().getView(0, null, grid); // the avatar cell binds the like's user
		assertEquals(me.getUid(), widget.getLikes().get(0).getProperties().getUid());
	}
}
