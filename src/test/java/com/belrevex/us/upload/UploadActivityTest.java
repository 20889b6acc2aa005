package com.belrevex.us.upload;

import static com.belrevex.us.testing.TestScreens.findContaining;
import static com.belrevex.us.testing.TestScreens.popup;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.belrevex.us.R;
import com.belrevex.us.model.comment_model.CommentListData;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHurdleLayout;
import com.belrevex.us.upload.widget.RefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The moments list: a comment posted on a moment counts on it. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

	@After
	public void stop() {
		TestBackend.stop();
	}

	@Test
	public void commentCountsOnTheMoment() throws Exception {
		TestBackend.register(TestBackend.start(), "13900000051", "小明");
		TestStory.create("春游", 1500000000000L, "湖边");
		UploadActivity page = Robolectric.buildActivity(UploadActivity.class).setup().get();
		View root = page.getWindow().getDecorView();
		TestBackend.await(() -> findContaining(root, "湖边") != null);

		((ViewGroup) root.findViewById(R.id.upload_img_praiseandcomment)).getChildAt(0).performClick();
		popup().getContentView().findViewById(R.id.upload_comment_pinglun).performClick();
		InputeHurdleLayout input = (InputeHurdleLayout) page.findViewById(R.id.upload_parent);
		TestBackend.await(() -> input.getInputeHuradle().getWidth() > 0);
		Thread.sleep(300); // the keyboard comes up 150 ms after the tap; a person types after that
		TestBackend.await(() -> true);
		shadowOf(page).setCurrentFocus(root.findFocus());
		input.getInputeHuradle().getEditText().setText("真好看");
		input.getInputeHuradle().getButton().performClick();
		TestBackend.await(() -> findContaining(root, "真好看") != null);
		assertEquals(1, moment(page).getComment_count());
	}

	private static CommentListData moment(UploadActivity page) {
		ListAdapter list = ((RefreshListView) page.findViewById(R.id.upload_lv)).getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof CommentListData) {
				return (CommentListData) list.getItem(i);
			}
		}
		return null;
	}
}
