package com.belrevex.us.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.rpc.RPCServer;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.guide.EventGuideActivity;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.ui.selectgroup.SelectGroupActivity;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;


/** The main screen's pages beside the story list (groups, create cell, adding stories, net state). */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

	private UserLoginResult me;
	private ActivityController<?> screen;

	@Before
	public void logIn() throws Exception {
		me = TestBackend.register(TestBackend.start(), "13800138001", "小明");
		// as on a fresh start of the app (creating a story marks the list's next start as done)
		ActivityFirstPagerFragment.skipNextStart = false;
		MyApp.EVENT_DATA_HAS = false;
	}

	@After
	public void stopAll() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		TestBackend.stop();
	}

	private MainActivity startMain() {
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return (MainActivity) screen.get();
	}

	@Test
	public void groupsPageListsTheUsersGroupsAndQuitsOne() {
		postAs(ApiUrls.getGroupCreateUrl(), "name", "篮球队");
		MainActivity main = startMain();
		main.findViewById(R.id.main_group_relat).performClick();
		RecyclerView groups = (RecyclerView) main.findViewById(R.id.grouplist);
		TestBackend.await(() -> findText(groups, "篮球队") != null);
		View row = rowOf(groups, "篮球队");
		row.findViewById(R.id.group_item_image_cover).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		View quit = row.findViewById(R.id.group_item_out);
		assertEquals(View.VISIBLE, quit.getVisibility());
		quit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View ok = findText(main.getWindow().getDecorView(), "确定");
		while (!(ok.getParent() instanceof ListView)) {
			ok = (View) ok.getParent();
		}
		ListView options = (ListView) ok.getParent();
		options.performItemClick(ok, options.getPositionForView(ok), 0);
		TestBackend.await(() -> findText(groups, "篮球队") == null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public void storyTitlesAndSettingsEntriesSitOnAReadableBackground() throws Exception {
		TestStory.create("毕业旅行", 1500000000000L, "海边");
		ActivityFirstPagerFragment.skipNextStart = false;
		MyApp.EVENT_DATA_HAS = false;
		MainActivity main = startMain();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.activity_list_rv);
		TestBackend.await(() -> findText(list, "毕业旅行") != null);
		// the title's dark words need a light ground, not the title bar's black
		assertNotEquals(Color.BLACK, groundOf(findText(list, "毕业旅行")));
		// so do the entries of the settings panel the settings button slides in
		main.findViewById(R.id.mainsetting).performClick();
		View quit = main.findViewById(R.id.login_out);
		TestBackend.await(quit::isShown);
		main.findViewById(R.id.sel_menu_view).clearAnimation(); // drawn where its finished slide left it
		assertNotEquals(Color.BLACK, groundOf(quit));
	}

	private static int groundOf(View view) {
		View root = view.getRootView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return shot.getPixel(at[0], at[1]);
	}

	@Test
	public void createCellOpensGroupSelectionAndGuideCellTheGuide() {
		MainActivity main = startMain();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.activity_list_rv);
		TestBackend.await(() -> list.findViewHolderForAdapterPosition(1) != null);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.create_event_tv).performClick();
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectGroupActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("FROM_MAIN_CREATE_EVENT", create.getStringExtra("TYPE_FROME"));
		int last = list.getAdapter().getItemCount() - 1;
		list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.guide_event_tv).performClick();
		assertEquals(EventGuideActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedStoriesAreAddedToTheGroup() throws Exception {
		TestStory.create("春游", 1500000000000L, "湖边");
		TestStory.create("秋游", 1500100000000L, "山顶");
		ActivityFirstPagerFragment.skipNextStart = false;
		MyApp.EVENT_DATA_HAS = false;
		String gid = String.valueOf(((Map<?, ?>) postAs(ApiUrls.getGroupCreateUrl(), "name", "篮球队")).get("id"));
		screen = Robolectric.buildActivity(AddHadEventActivity.class,
				new Intent(MyApp.context, AddHadEventActivity.class).putExtra("gid", gid)).setup();
		AddHadEventActivity add = (AddHadEventActivity) screen.get();
		RecyclerView list = (RecyclerView) add.findViewById(R.id.activity_list_rv);
		TestBackend.await(() -> findText(list, "春游") != null && findText(list, "秋游") != null);
		rowOf(list, "春游").findViewById(R.id.a_event_image).performClick();
		rowOf(list, "秋游").findViewById(R.id.a_event_image).performClick();
		add.findViewById(R.id.tv_right).performClick();
		TestBackend.await(add::isFinishing);
		assertEquals(AddHadEventActivity.RESULT_ADDED, shadowOf(add).getResultCode());
		assertEquals(2, ((List<?>) shadowOf(add).getResultIntent()
				.getSerializableExtra(AddHadEventActivity.EXTRA_CHECK_LIST)).size());
		// the backend now counts both stories in the group
		Map<?, ?> profile = (Map<?, ?>) postAs(ApiUrls.getGroupProfileUrl(), "gid", gid);
		assertEquals(2, ((Number) ((Map<?, ?>) profile.get("group")).get("e_num")).intValue());
	}

	@Test
	public void offlineShowsTheTipAndStopsThePushChannel() {
		MainActivity main = startMain();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(MainActivity.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tip).getVisibility());
		assertEquals("网络异常，请检查网络链接", ((TextView) main.findViewById(R.id.tv_progress)).getText().toString());
		Intent stopped = shadowOf(main.getApplication()).getNextStoppedService();
		assertEquals(RPCServer.class.getName(), stopped.getComponent().getClassName());
		shadowOf(cm).setActiveNetworkInfo(online != null ? online : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.ll_tip).getVisibility());
	}

	/** Posts as the logged-in user (as another screen of the app would) and returns the result. */
	private Object postAs(String url, String... keyValues) {
		Map<String, String> p = new HashMap<>();
		p.put("login_uid", me.getUid());
		p.put("session_key", me.getSession_key());
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		AtomicReference<BaseResult<Object>> got = new AtomicReference<>();
		OkHttpClientManager.postAsyn("test", url, p, new OkHttpClientManager.ResultCallback<BaseResult<Object>>() {
			@Override
			public void onError(Request request, Exception e) {
				throw new AssertionError(e);
			}

			@Override
			public void onResponse(BaseResult<Object> response) {
				got.set(response);
			}
		});
		TestBackend.await(() -> got.get() != null);
		assertEquals(200, got.get().getC());
		return got.get().getResult();
	}

	private static View rowOf(RecyclerView list, String text) {
		View item = findText(list, text);
		assertNotNull(text, item);
		while (item.getParent() != list) {
			item = (View) item.getParent();
		}
		return item;
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
