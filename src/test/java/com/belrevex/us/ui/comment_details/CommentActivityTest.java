package com.belrevex.us.ui.comment_details;

import static com.belrevex.us.testing.TestScreens.clickText;
import static com.belrevex.us.testing.TestScreens.findContaining;
import static com.belrevex.us.testing.TestScreens.popup;
import static com.belrevex.us.testing.TestScreens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** A moment's detail as its owner uses it: read a friend's comment and like, comment, reply, delete, like/unlike. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	private UserLoginResult owner, friend;
	private String eid, momentId;

	@Before
	public void momentWithFriendsCommentAndLike() throws Exception {
		Backend b = TestBackend.start();
		friend = TestBackend.register(b, "13800000012", "小红");
		owner = TestBackend.register(b, "13800000011", "小明");
		String[] ids = TestScreens.sharedMoment(owner, friend);
		eid = ids[0];
		momentId = ids[1];
		TestScreens.react(friend, eid, momentId, "真好看");
		TestScreens.react(friend, eid, momentId, null);
	}

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void ownerReadsCommentsRepliesDeletesAndLikes() throws Exception {
		Intent i = new Intent(MyApp.context, CommentActivity.class).putExtra(CommentActivity.EXTRA_MOMENT_ID, momentId)
				.putExtra(CommentActivity.EXTRA_EVENT_ID, eid);
		int from = Backend.log().size();
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		View root = a.getWindow().getDecorView();
		TestBackend.await(() -> row(root, "真好看") != null);
		assertFalse(((TextView) row(root, "真好看")).getText().toString().contains("回复")); // a plain comment
		assertEquals(1, a.getLikeCount()); // the friend's like in the likers grid
		TestBackend.await(() -> TestBackend.filesAnswered(from, "avatar/default_400x") > 0); // the commenters' avatars

		// write a comment
		send(a, "我也喜欢");
		TestBackend.await(() -> row(root, "我也喜欢") != null);

		// tap the friend's comment to reply to it
		row(root, "真好看").performClick();
		send(a, "谢谢");
		TestBackend.await(() -> row(root, "谢谢") != null);
		assertEquals(3, comments().size());
		assertEquals(friend.getUid(), ((Map) ((Map) comments().get(2)).get("properties")).get("to"));

		// then 评论 from the comment icon's popup: a comment on the moment, no longer a reply to the friend
		View icon = ((ViewGroup) root.findViewById(R.id.upload_praiseandcomment)).getChildAt(0);
		icon.performClick();
		popup().getContentView().findViewById(R.id.upload_comment_pinglun).performClick();
		send(a, "再看一遍");
		TestBackend.await(() -> row(root, "再看一遍") != null);
		assertEquals(4, comments().size());
		assertNull(((Map) ((Map) comments().get(3)).get("properties")).get("to"));

		// tap my own comment, choose 删除
		row(root, "我也喜欢").performClick();
		ViewGroup content = root.findViewById(android.R.id.content);
		clickText(content.getChildAt(content.getChildCount() - 1), "删除"); // the action sheet, not the moment's 删除
		TestBackend.await(() -> comments().size() == 3 && row(root, "我也喜欢") == null);

		// like, then unlike, through the comment icon's popup
		icon.performClick();
		TextView zan = popup().getContentView().findViewById(R.id.upload_comment_zan);
		assertEquals("赞", zan.getText().toString());
		zan.performClick();
		TestBackend.await(() -> Boolean.TRUE.equals(detail().get("is_like")) && "取消".equals(zan.getText().toString()));
		assertEquals(2, a.getLikeCount());
		icon.performClick();
		zan.performClick();
		TestBackend.await(() -> Boolean.FALSE.equals(detail().get("is_like")) && a.getLikeCount() == 1);
	}

	private void send(CommentActivity a, String text) throws InterruptedException {
		Thread.sleep(300); // the keyboard comes up 150 ms after a tap; a person types after that
		TestBackend.await(() -> true);
		a.inputHurdle.getInputeHuradle().getEditText().setText(text);
		a.inputHurdle.getInputeHuradle().getButton().performClick();
	}

	private Map<String, Object> detail() {
		return post(ApiUrls.getDetailCommentUrl(), "login_uid", owner.getUid(), "moment_id", momentId, "event_id", eid);
	}

	private List<?> comments() {
		return (List<?>) detail().get("comment");
	}

	/** Scrolls the moment's list to its end, as a person does to read the comments, and finds the text there. */
	private static View row(View root, String text) {
		ListView list = (ListView) find(root);
		list.setSelection(list.getCount() - 1);
		TestBackend.await(() -> true);
		return findContaining(list, text); // not the input field, which holds the text until it is sent
	}

	private static View find(View v) {
		if (v instanceof ListView) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
