package com.belrevex.us.ui;

import static com.belrevex.us.testing.TestScreens.findContaining;
import static com.belrevex.us.testing.TestScreens.popup;
import static com.belrevex.us.testing.TestScreens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.dao.UploadFilesManager;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestScreens;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHurdleLayout;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.group.GroupDetailActivity;
import com.belrevex.us.ui.main.fragment.ActivityFirstPagerFragment;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.bigkoo.pickerview.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;

/** The main screen with a logged-in user, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Backend b;

	@Before
	public void logIn() throws Exception {
		b = TestBackend.start();
		TestBackend.register(b, "13800138001", "小明");
	}

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return main;
	}

	@Test
	public void storyListShowsTheUsersStories() throws Exception {
		TestStory.create("春游", 1500000000000L, "湖边");
		TestStory.create("秋游", 1700000000000L, "山顶"); // in 2023
		// as on a fresh start of the app (creating the story marks the list's next start as done)
		ActivityFirstPagerFragment.skipNextStart = false;
		MyApp.EVENT_DATA_HAS = false;
		MainActivity main = startMain();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.activity_list_rv);
		await(() -> findText(list, "秋游") != null); // the newest first
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		await(() -> findText(list, "春游") != null);
		View item = findText(list, "春游");
		while (item.getParent() != list) {
			item = (View) item.getParent();
		}
		item.findViewById(R.id.a_event_image).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SceneListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("春游", opened.getStringExtra("title"));
	}

	@Test
	public void pickedPhotosAreUploadedThroughTheQueue() throws Exception {
		MainActivity main = startMain();
		File jpeg = new File(MyApp.TEMP_IMAGE_CACHE, "pick.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "31/1,14/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,28/1,0/1");
		exif.saveAttributes();
		Photo photo = new Photo(1, jpeg.getAbsolutePath());
		photo.setCreateTime("1500000001000");
		photo.setStory("湖边");
		photo.setOnly_id("only-1");
		ArrayList<Photo> photos = new ArrayList<>();
		photos.add(photo);
		UserEventResult story = new UserEventResult();
		story.setEvent_id("0");
		story.setCreateTime(1500000000000L);
		main.sendBroadcast(new Intent(MainActivity.UPLOAD_ACTION).putParcelableArrayListExtra("SELECTED_PHOTOS", photos)
				.putExtra("key_event_bean", story));
		shadowOf(Looper.getMainLooper()).idle();
		UploadFilesPrefs queue = UploadFilesPrefs.getInstance(main);
		assertNotNull(queue.getCurrentUploadFile());
		await(() -> queue.getCurrentUploadFile() == null);
		assertTrue(queue.getUploadFiles() == null || queue.getUploadFiles().isEmpty());
		// the story made for the pictures holds them; the app remembers them as uploaded
		String eventId = null;
		for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
			if (GroupDetailActivity.ACTION_DRIP_UPDATE_MOMENT_ID.equals(i.getAction())) {
				eventId = i.getStringExtra("event_id");
			}
		}
		assertNotNull(eventId);
		assertTrue(UploadFilesManager.getUploadPaths(eventId).contains(jpeg.getAbsolutePath()));
		assertEquals(View.GONE, main.findViewById(R.id.ll_tip).getVisibility());
		assertTrue(Backend.log().stream().anyMatch(l -> l.endsWith("shot at 31/1,14/1,0/1 121/1,28/1,0/1")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@SuppressWarnings("unchecked")
	public void failedUploadIsRetriedFromTheTip() throws Exception {
		MainActivity main = startMain();
		ArrayList<Photo> photos = new ArrayList<>();
		File[] files = new File[2];
		for (int i = 0; i < 2; i++) {
			files[i] = new File(MyApp.TEMP_IMAGE_CACHE, "pick" + i + ".jpg");
			Photo photo = new Photo(i + 1, files[i].getAbsolutePath());
			photo.setCreateTime("150000000" + i + "000");
			photos.add(photo);
		}
		// the first picture in the queue can't be read yet
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", files[1]);
		UserEventResult story = TestStory.newStory("春游", 1500000000000L);
		main.sendBroadcast(new Intent(MainActivity.UPLOAD_ACTION).putParcelableArrayListExtra("SELECTED_PHOTOS", photos)
				.putExtra("key_event_bean", story));
		TextView tip = main.findViewById(R.id.tv_progress);
		await(() -> "上传失败1/2".equals(tip.getText().toString()));

		// Robolectric's decodeFile leaves an empty file at a path it can't open, where a phone leaves none
		for (File f : new File(MyApp.TEMP_IMAGE_CACHE).listFiles()) {
			if (f.length() == 0) {
				f.delete();
			}
		}
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", files[0]);
		main.findViewById(R.id.ll_tip).performClick();
		TestScreens.pickAlert(main, "重试");
		await(() -> UploadFilesPrefs.getInstance(main).getCurrentUploadFile() == null);
		assertEquals(View.GONE, main.findViewById(R.id.ll_tip).getVisibility());
		List<Object> sizes = new ArrayList<>();
		for (Object m : (List<Object>) post(ApiUrls.getEventMomentListUrl(), "login_uid", MyApp.getResultUser().getUid(),
				"eid", story.getEvent_id(), "type", "0", "cursor", "").get("list")) {
			for (Object p : (List<Object>) ((Map<String, Object>) m).get("picture")) {
				sizes.add(((Map<String, Object>) p).get("size"));
			}
		}
		assertEquals(java.util.Arrays.asList("40x30", "30x40"), sizes);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void feedLikesAndCommentsAMoment() throws Exception {
		TestStory.create("春游", 1500000000000L, "湖边");
		MainActivity main = startMain();
		View feed = main.dynamicFragment.getView();
		await(() -> findContaining(feed, "湖边") != null);

		// like through the comment icon's popup
		((ViewGroup) feed.findViewById(R.id.upload_img_praiseandcomment)).getChildAt(0).performClick();
		TextView zan = popup().getContentView().findViewById(R.id.upload_comment_zan);
		zan.performClick();
		await(() -> "取消".equals(zan.getText().toString()));
		Map<String, Object> moment = ((List<Map<String, Object>>) post(ApiUrls.getMomentListEndpoint(),
				"login_uid", MyApp.getResultUser().getUid(), "cursor", "").get("list")).get(0);
		assertEquals(Boolean.TRUE, moment.get("is_like"));
		assertEquals(View.VISIBLE, feed.findViewById(R.id.upload_img_zan_container).getVisibility());

		// comment: the bar shows below the list, the comment under the moment
		((ViewGroup) feed.findViewById(R.id.upload_img_praiseandcomment)).getChildAt(0).performClick();
		popup().getContentView().findViewById(R.id.upload_comment_pinglun).performClick();
		InputeHurdleLayout input = (InputeHurdleLayout) feed.findViewById(R.id.upload_parent);
		await(() -> input.getInputeHuradle().getWidth() > 0 && input.getInputeHuradle().getHeight() > 0);
		input.getInputeHuradle().getEditText().setText("真好看");
		input.getInputeHuradle().getButton().performClick();
		await(() -> findContaining(feed, "真好看") != null);
		moment = ((List<Map<String, Object>>) post(ApiUrls.getMomentListEndpoint(),
				"login_uid", MyApp.getResultUser().getUid(), "cursor", "").get("list")).get(0);
		assertEquals("真好看", ((Map) ((Map) ((List) moment.get("comment")).get(0)).get("properties")).get("content"));
	}

	/** Runs the main looper until condition holds; bounded by 15 s of real time (OkHttp threads). */
	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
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
