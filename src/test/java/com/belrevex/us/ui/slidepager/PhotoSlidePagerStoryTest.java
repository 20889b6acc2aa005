package com.belrevex.us.ui.slidepager;

import com.belrevex.us.testing.TestScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrevex.us.R;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.photo.PhotoEditerActivity;
import com.belrevex.us.ui.photo.PhotoEditerActivityTest;
import com.belrevex.us.widget.scenelist.SceneListImageview;
import com.belrevex.util.image_util.PhotoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The full-screen viewer opened on a story's pictures, and zooming a picture in it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSlidePagerStoryTest {

	private static final long START = 1500000000000L;

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	@Test
	public void storyPictureDeletedInTheViewerIsGoneFromTheStory() throws Exception {
		Backend backend = TestBackend.start();
		TestBackend.register(backend, "13800138012", "小明");
		String id = TestStory.create("春游", START, "湖边", "山顶");
		Robolectric.buildActivity(com.belrevex.us.ui.MainActivity.class).setup(); // the app's home, under every story
		SceneListActivity page = openStory(id);
		ListView list = page.findViewById(R.id.scene_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		SceneListImageview picture = find(list, SceneListImageview.class);
		assertNotNull(picture);
		picture.performClick();
		Intent opened = shadowOf(page).getNextStartedActivity();
		PhotoSlidePagerActivity viewer = Robolectric.buildActivity(PhotoSlidePagerActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

		viewer.findViewById(R.id.top_right).performClick();
		viewer.sharePopup.getContentView().findViewById(R.id.share_del).performClick();
		TestScreens.pickAlert(viewer, "确定");
		TestBackend.await(() -> ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount() == 1);

		// the story, opened again, has one picture left
		SceneListActivity again = openStory(id);
		ListView list2 = again.findViewById(R.id.scene_list);
		TestBackend.await(() -> list2.getAdapter() != null
				&& list2.getCount() - list2.getHeaderViewsCount() - list2.getFooterViewsCount() == 1);
	}

	@Test
	public void doubleTapOnThePageZoomsThePictureAndASecondOneFitsItAgain() throws Exception {
		// the screen size, as the launcher measures it
		android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		com.belrevex.us.app.MyApp.s_w = screen.widthPixels;
		com.belrevex.us.app.MyApp.s_h = screen.heightPixels;
		PhotoEditerActivity editor = Robolectric.buildActivity(PhotoEditerActivity.class,
				PhotoEditerActivityTest.pickedIntent(new UserEventResult())).setup().get();
		PhotoEditerActivityTest.row(editor, 0).findViewById(R.id.iv_photo).performClick();
		PhotoSlidePagerActivity viewer = Robolectric.buildActivity(PhotoSlidePagerActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		View pageView = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
				pageView = pager.getChildAt(i);
			}
		}
		PhotoView pic = pageView.findViewById(R.id.pic);
		View loading = pageView.findViewById(R.id.scene_detail_pro);
		TestBackend.await(() -> loading.getVisibility() != View.VISIBLE); // the picture has loaded
		assertEquals(1f, pic.getScale(), 0.01f);
		doubleTap(pageView, pic);
		assertEquals(pic.getMidScale(), pic.getScale(), 0.01f);
		doubleTap(pageView, pic);
		assertEquals(1f, pic.getScale(), 0.01f);
	}

	private static void doubleTap(View page, View pic) {
		int[] p = new int[2];
		int[] o = new int[2];
		pic.getLocationInWindow(p);
		page.getLocationInWindow(o);
		float x = p[0] - o[0] + pic.getWidth() / 2f;
		float y = p[1] - o[1] + pic.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		long[] times = {t, t + 50, t + 120, t + 170};
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(i < 2 ? t : t + 120, times[i], actions[i], x, y, 0);
			page.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	private static SceneListActivity openStory(String eventId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneListActivity.class);
		intent.putExtra("datetemp", START);
		intent.putExtra("eventid", eventId);
		intent.putExtra("imagepath", "");
		intent.putExtra("title", "");
		SceneListActivity page = Robolectric.buildActivity(SceneListActivity.class, intent).setup().get();
		ListView list = page.findViewById(R.id.scene_list);
		TestBackend.await(() -> list.getAdapter() != null
				&& list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);
		return page;
	}

	private static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
