package com.belrevex.us.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.core.UploadFilesPrefs;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.upload.widget.RefreshListView;
import com.bigkoo.pickerview.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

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
		TestBackend.await(() -> list.getCount() > 1);
		CommentListData moment = null;
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof CommentListData) {
				moment = (CommentListData) list.getItem(i);
			}
		}
		assertEquals(1, moment.getPicture().size());
		assertEquals("40x30", moment.getPicture().get(0).getSize());
	}
}
