package com.belrevex.us.ui.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belrevex.photopicker.PhotoPickerActivity;
import com.belrevex.us.R;
import com.belrevex.us.api.account.EventApi;
import com.belrevex.us.api.account.SceneCallback;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestMediaStore;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.ui.main.AddHadEventActivity;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** The group screen as its owner uses it: stories, members, invite, rename, remove a story, expel. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

	private Backend b;
	private UserLoginResult owner, friend;
	private String gid, eid;

	@Before
	public void groupWithStoryAndFriend() throws Exception {
		b = TestBackend.start();
		friend = TestBackend.register(b, "13800000002", "小红");
		owner = TestBackend.register(b, "13800000001", "小明");
		gid = (String) post(ApiUrls.getGroupCreateUrl(), "login_uid", owner.getUid(), "name", "家人").get("id");
		AtomicReference<Object> made = new AtomicReference<>();
		new EventApi(new Handler(Looper.getMainLooper()), MyApp.context).uploadEventPhoto("", "0", "春游",
				"1500000000000", "", new SceneCallback() {
					public void onMessage(Object m) {
					}

					public void onError(Request r, Exception e) {
					}

					public void onSuccess(Object o) {
						made.set(o);
					}
				});
		TestBackend.await(() -> made.get() != null);
		eid = ((BaseResult<UserEventResult>) made.get()).getResult().getEvent_id();
		post(ApiUrls.getGroupAddEventUrl(), "login_uid", owner.getUid(), "gid", gid, "eid", "[" + eid + "]");
		String url = (String) post(ApiUrls.getGroupInviteUrl(), "gid", gid, "type", "2").get("url");
		MyApp.setResultUser(friend);
		post(ApiUrls.getGroupListUrl(), "login_uid", friend.getUid(), "invitation_code",
				url.substring(url.lastIndexOf('/') + 1));
		MyApp.setResultUser(owner);
	}

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void ownerSeesStoriesMembersAndEditsGroup() {
		GroupDetailActivity a = open();
		assertEquals("家人", ((TextView) a.findViewById(R.id.tv_top_group_name)).getText().toString());
		assertTrue(hasText(a.getWindow().getDecorView(), "故事 1"));
		assertTrue(hasText(a.getWindow().getDecorView(), "春游"));
		GridView grid = (GridView) find(a.getWindow().getDecorView(), GridView.class);
		assertEquals(3, grid.getAdapter().getCount()); // two members and the add cell

		// the add cell opens the invite screen for this group
		grid.performItemClick(null, 2, 2);
		Intent invite = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareInviteActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(gid, invite.getStringExtra(ShareInviteActivity.GROUP_ID_KEY));

		// the owner renames the group from the cover's action sheet
		a.findViewById(R.id.header_image).performClick();
		clickText(a.getWindow().getDecorView(), "修改小组名字");
		TestBackend.await(() -> popup() != null);
		View pop = popup().getContentView();
		((EditText) pop.findViewById(R.id.newgroupname)).setText("我们家");
		pop.findViewById(R.id.newgroupok).performClick();
		TestBackend.await(() -> "我们家".equals(groupName()));
		TestBackend.await(() -> "我们家".equals(
				((TextView) a.findViewById(R.id.tv_top_group_name)).getText().toString()));
	}

	@Test
	public void ownerExpelsMemberAndRemovesStory() {
		GroupDetailActivity a = open();
		GridView grid = (GridView) find(a.getWindow().getDecorView(), GridView.class);
		grid.performItemClick(grid.getChildAt(1), 1, 1); // the owner first, then the friend
		TestBackend.await(() -> popup() != null);
		popup().getContentView().findViewById(R.id.tv_del).performClick();
		clickText(a.getWindow().getDecorView(), "确定");
		TestBackend.await(() -> memberCount() == 1);
		TestBackend.await(() -> ((GridView) find(a.getWindow().getDecorView(), GridView.class)).getAdapter()
				.getCount() == 2);

		// long-press the story, tap its delete badge, confirm
		View cell = findText(a.getWindow().getDecorView(), "春游");
		while (cell.findViewById(R.id.a_event_image) == null) {
			cell = (View) cell.getParent();
		}
		cell.findViewById(R.id.a_event_image).performLongClick();
		View root = a.getWindow().getDecorView();
		TestBackend.await(() -> drawn(a) && shown(root, R.id.a_event_delete) != null);
		shown(root, R.id.a_event_delete).performClick();
		clickText(a.getWindow().getDecorView(), "确定");
		TestBackend.await(() -> drawn(a) && storyCount() == 0);
		TestBackend.await(() -> drawn(a) && hasText(a.getWindow().getDecorView(), "故事 0"));
	}

	/** The create cell offers the owner's stories outside the group (as the main screen cached them); two are added. */
	@Test
	public void ownerAddsExistingStoriesFromTheCreateCell() {
		TestStory.newStory("夏游", 1500000100000L);
		TestStory.newStory("秋游", 1500000200000L);
		ActivityFirstPagerFragment.skipNextStart = false;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestBackend.await(() -> hasText(main.get().findViewById(R.id.activity_list_rv), "秋游"));
		main.pause().stop(); // the main screen goes behind the group screen
		TestBackend.await(() -> String.valueOf(CacheManager.getInstance(MyApp.context).readCache("US_EVENT_LIST"))
				.contains("秋游"));
		GroupDetailActivity a = open();
		View root = a.getWindow().getDecorView();
		shown(root, R.id.create_event_tv).performClick();
		clickText(root, "添加已有的故事到本小组");
		Intent add = shadowOf(a).getNextStartedActivity();
		AddHadEventActivity picker = Robolectric.buildActivity(AddHadEventActivity.class, add).setup().get();
		View list = picker.getWindow().getDecorView();
		TestBackend.await(() -> hasText(list, "夏游") && hasText(list, "秋游"));
		assertTrue(!hasText(list, "春游"));
		for (String title : new String[] {"夏游", "秋游"}) {
			View cell = findText(list, title);
			while (cell.findViewById(R.id.a_event_image) == null) {
				cell = (View) cell.getParent();
			}
			cell.findViewById(R.id.a_event_image).performClick();
		}
		picker.findViewById(R.id.tv_right).performClick();
		TestBackend.await(() -> storyCount() == 3);
	}

	/** The drip tab: the group's moments; delete one's own, like a member's, load more at the end. */
	@Test
	public void dripTabDeletesLikesAndLoadsMore() throws Exception {
		String drip = (String) ((Map) profile().get("group")).get("eid");
		MyApp.setResultUser(friend);
		TestStory.addPictures(friend, drip, 1500000000000L, "小红的花");
		MyApp.setResultUser(owner);
		TestStory.addPictures(owner, drip, 1500000000000L, "我的湖");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GroupDetailActivity a = open();
		View root = a.getWindow().getDecorView();
		RecyclerView list = ((MyPullToZoomRecyclerViewEx) a.findViewById(R.id.recyclerview)).getPullRootView();
		GroupEventAdapter adapter = (GroupEventAdapter) list.getAdapter();
		a.findViewById(R.id.rb_drip).performClick();
		TestBackend.await(() -> hasText(root, "我的湖") && adapter.getDripAdapter().getCount() == 2);

		// the owner deletes the own moment (the newest, on top): 删除 in the dialog
		row(root, "我的湖").findViewById(R.id.upload_item_time1_del_news).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		TestBackend.await(() -> dripMoments(drip).size() == 1 && hasText(root, "小红的花") && !hasText(root, "我的湖"));
		assertTrue(main.dynamicFragment.needReloadOnResume);

		// and likes the friend's from its comment icon's popup
		((ViewGroup) row(root, "小红的花").findViewById(R.id.news_img_)).getChildAt(0).performClick();
		popup().getContentView().findViewById(R.id.upload_comment_zan).performClick();
		TestBackend.await(() -> Boolean.TRUE.equals(dripMoments(drip).get(0).get("is_like"))
				&& adapter.getDripAdapter().getDataItem(0).isIs_like());

		// scrolled to the end, the next page is empty: the list keeps its one moment and says there is no more
		list.scrollBy(0, 5000);
		TestBackend.await(() -> !adapter.hasMore && shown(root, R.id.item_nomore) != null);
		assertEquals(1, adapter.getDripAdapter().getCount());
	}

	/** The owner changes the cover from the cover's action sheet: picker, crop; the backend keeps the cropped picture. */
	@Test
	public void ownerChangesCoverThroughTheCrop() throws Exception {
		TestMediaStore.install();
		TestMediaStore.addImage("cover", "Camera", 100);
		GroupDetailActivity a = open();
		a.findViewById(R.id.header_image).performClick();
		clickText(a.getWindow().getDecorView(), "更换小组封面");
		Intent pick = shadowOf(a).getNextStartedActivity();
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
		RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
		TestBackend.await(() -> grid.getAdapter().getItemCount() == 2); // the camera cell and the photo
		grid.measure(0, 0);
		grid.layout(0, 0, 1080, 1600);
		grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();
		Intent clipIntent = shadowOf(picker).getNextStartedActivity();
		ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, clipIntent).setup().get();
		clip.findViewById(R.id.bt_ok).performClick();
		shadowOf(picker).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		byte[] clipped = Files.readAllBytes(Paths.get(shadowOf(picker).getResultIntent().getStringExtra("path")));

		TestBackend.await(() -> ((String) ((Map) profile().get("group")).get("coverpage")).startsWith("group/" + gid));
		byte[] stored = OkHttpClientManager.getInstance().getOkHttpClient().newCall(new Request.Builder()
				.url(ApiUrls.getFileUrl() + ((Map) profile().get("group")).get("coverpage")).build()).execute().body().bytes();
		assertArrayEquals(clipped, stored);
	}

	// ------------------------------------------------------------ helpers

	private GroupDetailActivity open() {
		Intent i = new Intent(MyApp.context, GroupDetailActivity.class).putExtra(GroupDetailActivity.EXTRA_GROUP_ID, gid);
		GroupDetailActivity a = Robolectric.buildActivity(GroupDetailActivity.class, i).setup().get();
		TestBackend.await(() -> hasText(a.getWindow().getDecorView(), "春游"));
		return a;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> dripMoments(String drip) {
		return (List<Map<String, Object>>) post(ApiUrls.getEventMomentListUrl(), "login_uid", MyApp.getResultUser().getUid(),
				"eid", drip, "cursor", "").get("list");
	}

	/** The drip row that shows text. */
	private static View row(View root, String text) {
		View v = findText(root, text);
		while (v.findViewById(R.id.news_img_) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	private Map<String, Object> profile() {
		return post(ApiUrls.getGroupProfileUrl(), "gid", gid);
	}

	private String groupName() {
		return (String) ((Map) profile().get("group")).get("name");
	}

	private int memberCount() {
		return ((java.util.List) profile().get("member")).size();
	}

	private int storyCount() {
		return ((java.util.List) ((Map) profile().get("event")).get("list")).size();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> post(String url, String... kv) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		AtomicReference<BaseResult<Map<String, Object>>> got = new AtomicReference<>();
		OkHttpClientManager.postAsyn("test", url, p, new OkHttpClientManager.ResultCallback<BaseResult<Map<String, Object>>>() {
			public void onError(Request request, Exception e) {
				throw new AssertionError(e);
			}

			public void onResponse(BaseResult<Map<String, Object>> r) {
				got.set(r);
			}
		});
		TestBackend.await(() -> got.get() != null);
		assertEquals(got.get().getN(), 200, got.get().getC());
		return got.get().getResult();
	}

	/** Runs the screen's view animations to their end, as the display would (Robolectric draws no frames). */
	static boolean drawn(android.app.Activity a) {
		finish(a.getWindow().getDecorView());
		return true;
	}

	private static void finish(View v) {
		android.view.animation.Animation an = v.getAnimation();
		for (int i = 0; an != null && !an.hasEnded() && i < 10; i++) {
			an.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis() + 10000L * (i + 1),
					new android.view.animation.Transformation());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				finish(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	static android.widget.PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static boolean hasText(View v, String text) {
		return findText(v, text) != null;
	}

	static View findText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks the shown text: as a list item when it sits in a list, else the view itself. */
	static void clickText(View root, String text) {
		TestBackend.await(() -> hasText(root, text));
		View v = findText(root, text);
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				TestBackend.await(() -> true);
				return;
			}
		}
		assertNotNull(v);
		v.performClick();
		TestBackend.await(() -> true);
	}
}
