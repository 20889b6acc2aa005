package com.belrevex.us.ui.main.scenelist;

import com.belrevex.us.testing.TestScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.ShareInviteActivity;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.widget.scenelist.SceneListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;

/** The story page (SceneListActivity) against the backend replacement, as its creator uses it. */
@RunWith(RobolectricTestRunner.class)
public class SceneListActivityTest {

	private static final long START = 1500000000000L;

	private Backend backend;

	@Before
	public void signIn() throws Exception {
		backend = TestBackend.start();
		TestBackend.register(backend, "13800138001", "小明");
		MyApp.s_w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels; // as MainActivity measures it
		MyApp.scene_list_top_height = MyApp.scene_list_top_left = 0; // the story page works them out again for this screen
	}

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	@Test
	public void showsTheStoryWithItsPicturesInTheTitleFont() throws Exception {
		String id = TestStory.create("春游", START, "湖边", "山顶");
		SceneListActivity page = open(id, "");
		SceneListView list = page.findViewById(R.id.scene_list);
		TestBackend.await(() -> pictureRows(list) == 2);
		assertEquals("春游", list.getScene_title().getText().toString());
		// the date under the title is drawn in the apple_chancery asset font
		assertNotNull(list.getScene_time().getTypeface());
		assertEquals("上传照片", ((TextView) page.findViewById(R.id.upimage)).getText().toString());
		assertTrue(page.findViewById(R.id.scene_list).isShown());
	}

	@Test
	public void picturesAndMemberAvatarsLoadFromTheConfiguredDownloadDomain() throws Exception {
		String id = TestStory.create("春游", START, "湖边", "山顶", "松林");
		int from = Backend.log().size();
		open(id, "");
		TestBackend.await(() -> TestBackend.filesAnswered(from, "pic/") > 0 && TestBackend.filesAnswered(from, "avatar/") > 0);
	}

	@Test
	public void longPressCopiesTheCaptionAlone() throws Exception {
		SceneListActivity page = open(TestStory.create("春游", START, "松林里的光"), "");
		TestBackend.await(() -> TestScreens.findContaining(page.getWindow().getDecorView(), "松林里的光") != null);
		View caption = TestScreens.findContaining(page.getWindow().getDecorView(), "松林里的光");
		caption.draw(new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888))); // as the screen draws it
		assertTrue(caption.performLongClick());
		TestScreens.popup().getContentView().findViewById(R.id.copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("松林里的光", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void pullingAgainWhileTheStoryReloadsLoadsItOnce() throws Exception {
		SceneListActivity page = open(TestStory.create("春游", START, "湖边"), "");
		SceneListView list = page.findViewById(R.id.scene_list);
		TestBackend.await(() -> pictureRows(list) == 1);
		pull(list);
		pull(list); // before the reload has answered
		TestBackend.await(() -> pictureRows(list) > 0);
		Thread.sleep(500); // time for a second answer
		TestBackend.await(() -> true);
		assertEquals(1, pictureRows(list));
	}

	private static void pull(View list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 1100; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1100, 0));
	}

	@Test
	public void newStoryIsCreatedFromTheFirstPage() throws Exception {
		SceneListActivity page = open("0", "");
		((EditText) page.findViewById(R.id.scene_title_frist)).setText("新故事");
		page.findViewById(R.id.scene_list_header_wanchen_frist).performClick();
		TestBackend.await(() -> sent(MainActivity.UPLOAD_ACTION) != null);
		UserEventResult created = (UserEventResult) sent(MainActivity.UPLOAD_ACTION)
				.getSerializableExtra(SceneListActivity.KEY_EVENT_BEAN);
		assertTrue(Long.parseLong(created.getEvent_id()) > 0);
		SceneListActivity again = open(created.getEvent_id(), "");
		SceneListView list2 = again.findViewById(R.id.scene_list);
		TestBackend.await(() -> "新故事".equals(list2.getScene_title().getText().toString()));
	}

	@Test
	public void creatorRenamesTheStory() throws Exception {
		String id = TestStory.create("春游", START, "湖边");
		SceneListActivity page = open(id, "春游");
		SceneListView list = page.findViewById(R.id.scene_list);
		TestBackend.await(() -> pictureRows(list) == 1);
		EditText title = list.getScene_title();
		title.requestFocus();
		title.setText("秋游");
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		TestBackend.await(() -> sent("key_create_event_su") != null);
		SceneListActivity again = open(id, "");
		SceneListView list2 = again.findViewById(R.id.scene_list);
		TestBackend.await(() -> "秋游".equals(list2.getScene_title().getText().toString()));
	}

	@Test
	public void creatorLocksAndUnlocksFromTheMenu() throws Exception {
		String id = TestStory.create("春游", START, "湖边");
		SceneListActivity page = open(id, "春游");
		TextView upload = page.findViewById(R.id.upimage);
		TestBackend.await(() -> pictureRows(page.findViewById(R.id.scene_list)) == 1);

		menu(page, R.id.share_clock, "锁定");
		TestBackend.await(() -> "已锁定".equals(upload.getText().toString()));
		// while locked, the upload button offers the creator an unlock instead of the picker
		Thread.sleep(600); // a person's next tap (DoubleClickGuard drops taps within 500 ms)
		upload.performClick();
		assertEquals(null, shadowOf(page).peekNextStartedActivity());
		TestScreens.pickAlert(page, "确定");
		TestBackend.await(() -> "上传照片".equals(upload.getText().toString()));
	}

	@Test
	public void memberLeavesTheStory() throws Exception {
		String id = TestStory.create("春游", START, "湖边");
		SceneListActivity page = open(id, "春游");
		SceneListView list = page.findViewById(R.id.scene_list);
		TestBackend.await(() -> pictureRows(list) == 1); // the story has loaded, and with it who made it
		menu(page, R.id.share_exit, "确定");
		// the page closes only once the backend has accepted the exit
		TestBackend.await(page::isFinishing);
	}

	@Test
	public void memberBarOpensTheInviteScreenWithTheStorysLinks() throws Exception {
		String id = TestStory.create("春游", START, "湖边");
		SceneListActivity page = open(id, "春游");
		SceneListView list = page.findViewById(R.id.scene_list);
		TestBackend.await(() -> pictureRows(list) == 1);
		// the creator signed up by phone without a picture: shown with the server's default one, counted
		RecyclerView members = page.findViewById(R.id.scene_list_menber_list);
		assertEquals(1, members.getAdapter().getItemCount());
		assertEquals(DimensionUtil.dpToPx(46), members.getLayoutParams().width);
		list.getVheaderup().performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareInviteActivity.class.getName(), next.getComponent().getClassName());
		UserEventResult bean = (UserEventResult) next.getSerializableExtra(ShareInviteActivity.INVITE_BEAN_KEY);
		assertEquals(id, bean.getEvent_id());
		assertTrue(bean.getInvite_link().startsWith(backend.baseUrl() + "/i/us."));
		assertTrue(bean.getShare_link().endsWith("/s/" + id));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void titleAndDateFitInTheHeader() throws Exception {
		SceneListView list = open(TestStory.newStory("海边三日", START).getEvent_id(), "海边三日").findViewById(R.id.scene_list);
		TestBackend.await(() -> list.getScene_title().getHeight() > 0); // the header is laid out once the story has loaded
		for (TextView v : new TextView[]{list.getScene_title(), list.getScene_time()}) {
			assertTrue(v.getBottom() <= MyApp.scene_list_top_height && v.getHeight() >= v.getTextSize());
		}
	}

	@Test
	public void storyWithoutCoverShowsTheDefaultCover() throws Exception {
		SceneListActivity page = open(TestStory.newStory("海边三日", START).getEvent_id(), "");
		ImageView cover = ((SceneListView) page.findViewById(R.id.scene_list)).getvheaderfirstiamge();
		// Glide cross-fades from its placeholder once the backend's picture is loaded
		TestBackend.await(() -> cover.getDrawable() instanceof TransitionDrawable);
	}

	// ------------------------------------------------------------ helpers

	private static SceneListActivity open(String eventId, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneListActivity.class);
		intent.putExtra("datetemp", START);
		intent.putExtra("eventid", eventId);
		intent.putExtra("imagepath", "");
		intent.putExtra("title", title);
		SceneListActivity page = Robolectric.buildActivity(SceneListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private static int pictureRows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Intent sent(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** Opens the top-right menu, taps entry, then confirms with the alert's button named confirm. */
	private static void menu(Activity page, int entry, String confirm) {
		page.findViewById(R.id.scene_list_top_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestScreens.pickAlert(page, confirm);
	}
}
