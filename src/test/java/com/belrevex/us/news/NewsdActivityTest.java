package com.belrevex.us.news;

import static com.belrevex.us.testing.TestScreens.clickText;
import static com.belrevex.us.testing.TestScreens.findContaining;
import static com.belrevex.us.testing.TestScreens.popup;
import static com.belrevex.us.testing.TestScreens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.news.adapters.NewsUploadAdapter;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHurdleLayout;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.upload.widget.RefreshListView;
import com.bigkoo.pickerview.Photo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;

/**
 * Photos picked for a new story go through MainActivity's upload queue to the backend; the side
 * menu's "我的相册" then lists the moment with its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsdActivityTest {

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void uploadedPhotosShowInMyMoments() throws Exception {
		Backend b = TestBackend.start();
		TestBackend.register(b, "13900000001", "小明");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		File jpeg = new File(MyApp.TEMP_IMAGE_CACHE, "pick.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Photo photo = new Photo();
		photo.setPath(jpeg.getPath());
		photo.setCreateTime("1500000001000");
		ArrayList<Photo> photos = new ArrayList<>();
		photos.add(photo);
		UserEventResult story = new UserEventResult();
		story.setCreateTime(1500000000000L);
		main.sendBroadcast(new Intent(MainActivity.UPLOAD_ACTION).putParcelableArrayListExtra("SELECTED_PHOTOS", photos)
				.putExtra("key_event_bean", story));
		UploadFilesPrefs queue = UploadFilesPrefs.getInstance(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(queue.getCurrentUploadFile());
		TestBackend.await(() -> queue.getCurrentUploadFile() == null);

		NewsdActivity news = Robolectric.buildActivity(NewsdActivity.class).setup().get();
		ListAdapter list = ((RefreshListView) news.findViewById(R.id.upload_lv_news)).getAdapter();
		TestBackend.await(() -> firstMoment(list) != null);
		CommentListData moment = firstMoment(list);
		assertEquals(1, moment.getPicture().size());
		assertEquals("40x30", moment.getPicture().get(0).getSize());
	}

	/** A row last bound to a group moment still uploading (spinner, no like control, no name), reused for my moment. */
	@Test
	public void reusedRowShowsMyMomentsOwnState() throws Exception {
		Backend b = TestBackend.start();
		TestBackend.register(b, "13900000003", "小明");
		TestStory.create("春游", 1500000000000L, "湖边");
		NewsdActivity news = Robolectric.buildActivity(NewsdActivity.class).setup().get();
		ListAdapter list = ((RefreshListView) news.findViewById(R.id.upload_lv_news)).getAdapter();
		TestBackend.await(() -> firstMoment(list) != null);
		Gson gson = new Gson();
		String json = gson.toJson(firstMoment(list));
		for (int pictures = 1; pictures <= 2; pictures++) { // the single- and the multi-picture row
			CommentListData mine = gson.fromJson(json, CommentListData.class);
			if (pictures == 2) {
				mine.getPicture().add(mine.getPicture().get(0));
			}
			CommentListData group = gson.fromJson(gson.toJson(mine), CommentListData.class);
			group.setMoment_type(3);
			group.setIsLocalData(true);
			NewsUploadAdapter adapter = new NewsUploadAdapter(new ArrayList<>(Arrays.asList(group, mine)), news, news, news);
			ListView parent = new ListView(news);
			View row = adapter.getView(0, null, parent);
			assertEquals(View.GONE, row.findViewById(R.id.tv_nickname).getVisibility());
			assertEquals(row, adapter.getView(1, row, parent));
			assertEquals(View.GONE, row.findViewById(R.id.item_pb_detail_bar).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(pictures == 1 ? R.id.news_img_ : R.id.news_).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.tv_nickname).getVisibility());
			assertEquals("", ((TextView) row.findViewById(R.id.tv_drip_name)).getText().toString());
		}
	}

	private static CommentListData firstMoment(ListAdapter list) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof CommentListData) {
				return (CommentListData) list.getItem(i);
			}
		}
		return null;
	}

	/** From the side menu's "我的相册": like my moment, comment on it, then delete it (取消 first keeps it). */
	@Test
	public void likeCommentAndDeleteMyMoment() throws Exception {
		Backend b = TestBackend.start();
		UserLoginResult me = TestBackend.register(b, "13900000002", "小明");
		TestStory.create("春游", 1500000000000L, "湖边");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sel_menu_view).findViewById(R.id.my_photo).performClick();
		NewsdActivity news = Robolectric.buildActivity(NewsdActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		View root = news.getWindow().getDecorView();
		TestBackend.await(() -> findContaining(root, "湖边") != null);

		// like through the comment icon's popup
		View praise = root.findViewById(R.id.news_img_);
		((ViewGroup) praise).getChildAt(0).performClick();
		TextView zan = popup().getContentView().findViewById(R.id.upload_comment_zan);
		assertEquals("赞", zan.getText().toString());
		zan.performClick();
		TestBackend.await(() -> Boolean.TRUE.equals(moments(me).get(0).get("is_like"))
				&& "取消".equals(zan.getText().toString()));
		assertEquals(View.VISIBLE, root.findViewById(R.id.news_img_zan_container).getVisibility());

		// comment: the bar shows below the list
		((ViewGroup) root.findViewById(R.id.news_img_)).getChildAt(0).performClick();
		popup().getContentView().findViewById(R.id.upload_comment_pinglun).performClick();
		InputeHurdleLayout input = (InputeHurdleLayout) news.findViewById(R.id.news_parent);
		TestBackend.await(() -> input.getInputeHuradle().getWidth() > 0 && input.getInputeHuradle().getHeight() > 0);
		Thread.sleep(300); // the keyboard comes up 150 ms after the tap; a person types after that
		TestBackend.await(() -> true);
		shadowOf(news).setCurrentFocus(root.findFocus()); // Robolectric reports only what is set here
		input.getInputeHuradle().getEditText().setText("真好看");
		input.getInputeHuradle().getButton().performClick();
		TestBackend.await(() -> findContaining(root, "真好看") != null);
		assertEquals(1, ((List<?>) moments(me).get(0).get("comment")).size());

		// delete: 取消 keeps the moment, 删除 removes it
		root.findViewById(R.id.upload_item_time1_del_news).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		assertEquals(1, moments(me).size());
		Thread.sleep(500); // taps closer than 500 ms count as one (DoubleClickGuard)
		root.findViewById(R.id.upload_item_time1_del_news).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		TestBackend.await(() -> moments(me).isEmpty() && findContaining(root, "湖边") == null);
		assertTrue(main.dynamicFragment.needReloadOnResume);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> moments(UserLoginResult me) {
		return (List<Map<String, Object>>) post(ApiUrls.getMymomentUrl(), "login_uid", me.getUid(), "cursor", "").get("list");
	}
}
