package com.belrevex.us.ui.usdynamic;

import static com.belrevex.us.testing.TestScreens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestScreens;
import com.belrevex.us.ui.comment_details.CommentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The owner's message list after a friend comments and likes: rows shown, next page on the footer, a row opens the moment. */
@RunWith(RobolectricTestRunner.class)
public class DynamicMessagesListActTest {

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void showsFriendsCommentsAndLikeAndPages() throws Exception {
		Backend b = TestBackend.start();
		UserLoginResult friend = TestBackend.register(b, "13800000022", "小红");
		UserLoginResult owner = TestBackend.register(b, "13800000021", "小明");
		String[] ids = TestScreens.sharedMoment(owner, friend);
		for (int n = 1; n <= 20; n++) {
			TestScreens.react(friend, ids[0], ids[1], "评论" + n);
		}
		TestScreens.react(friend, ids[0], ids[1], null); // 21 messages: one more than a page

		DynamicMessagesListAct a = Robolectric.buildActivity(DynamicMessagesListAct.class,
				new Intent(MyApp.context, DynamicMessagesListAct.class)).setup().get();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.dynamic_msgs_rv);
		TestBackend.await(() -> list.getAdapter().getItemCount() == 21); // 20 rows and the footer
		View like = list.getLayoutManager().findViewByPosition(0);
		assertEquals("小红", ((android.widget.TextView) like.findViewById(R.id.comment_user_name)).getText().toString());
		assertEquals(View.VISIBLE, like.findViewById(R.id.dynamic_praise_icon).getVisibility());
		assertEquals(View.GONE, like.findViewById(R.id.comment_content).getVisibility());
		assertEquals(View.VISIBLE, findText(list.getLayoutManager().findViewByPosition(1), "评论20").getVisibility());
		assertNull(findText(list, "评论1"));

		// the footer at the end loads the next page
		list.scrollToPosition(20);
		TestBackend.await(() -> list.getLayoutManager().findViewByPosition(20) != null);
		list.getLayoutManager().findViewByPosition(20).findViewById(R.id.recycler_footer_view).performClick();
		TestBackend.await(() -> list.getAdapter().getItemCount() == 22);
		list.scrollToPosition(21);
		TestBackend.await(() -> list.getLayoutManager().findViewByPosition(20) != null
				&& findText(list.getLayoutManager().findViewByPosition(20), "评论1") != null);

		// a row opens the moment's comments
		findText(list, "评论1").performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ids[1], open.getStringExtra(CommentActivity.EXTRA_MOMENT_ID));
	}
}
