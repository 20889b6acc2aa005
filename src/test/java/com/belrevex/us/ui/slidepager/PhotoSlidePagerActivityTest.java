package com.belrevex.us.ui.slidepager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.belrevex.us.R;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.photo.PhotoEditAdapter;
import com.belrevex.us.ui.photo.PhotoEditerActivity;
import com.belrevex.us.ui.photo.PhotoEditerActivityTest;
import com.bigkoo.pickerview.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: the editor shows more than one row
public class PhotoSlidePagerActivityTest {

	private Intent opened;

	private PhotoSlidePagerActivity openFrom(PhotoEditerActivity editor, int row, int view) {
		PhotoEditerActivityTest.row(editor, row).findViewById(view).performClick();
		opened = shadowOf(editor).getNextStartedActivity();
		PhotoSlidePagerActivity pager = Robolectric.buildActivity(PhotoSlidePagerActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return pager;
	}

	private Intent back(PhotoEditerActivity editor, PhotoSlidePagerActivity pager) {
		pager.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(pager.isFinishing());
		Intent result = shadowOf(pager).getResultIntent();
		shadowOf(editor).receiveResult(opened, shadowOf(pager).getResultCode(), result);
		return result;
	}

	private static java.util.List<Photo> shown(PhotoEditerActivity editor) {
		return ((PhotoEditAdapter) ((RecyclerView) editor.findViewById(R.id.recycler_view)).getAdapter()).getPhotos();
	}

	@Test
	public void viewingAPhotoFromTheEditorWritesItsStoryBack() throws Exception {
		PhotoEditerActivity editor = Robolectric.buildActivity(PhotoEditerActivity.class,
				PhotoEditerActivityTest.pickedIntent(new UserEventResult())).setup().get();
		PhotoSlidePagerActivity pager = openFrom(editor, 1, R.id.iv_photo);
		assertFalse(pager.timePopup.isShowing());
		assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

		((EditText) pager.findViewById(R.id.edit_story)).setText("第二张");
		Intent result = back(editor, pager);
		assertEquals(1, result.getIntExtra(PhotoEditerActivity.EXTRA_BACK_EDIT_POSITION, -1));
		assertEquals("第二张", shown(editor).get(1).getStory());
	}

	@Test
	public void movingAPhotoDateInTheTimePopupReordersTheEditor() throws Exception {
		PhotoEditerActivity editor = Robolectric.buildActivity(PhotoEditerActivity.class,
				PhotoEditerActivityTest.pickedIntent(new UserEventResult())).setup().get();
		Photo older = shown(editor).get(0);
		// the time label opens the viewer with the time popup on that photo
		PhotoSlidePagerActivity pager = openFrom(editor, 0, R.id.tv_time);
		assertTrue(pager.timePopup.isShowing());

		View popup = pager.timePopup.getContentView();
		popup.findViewById(R.id.btnDate).performClick();
		popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		popup.layout(0, 0, 1080, popup.getMeasuredHeight());
		NumberPicker year = (NumberPicker) ((ViewGroup) popup.findViewById(R.id.date)).getChildAt(0);
		int was = year.getValue();
		year.getAccessibilityNodeProvider().performAction(View.NO_ID, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
		for (int i = 0; i < 20 && year.getValue() == was; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			year.computeScroll();
		}
		assertEquals(was + 1, year.getValue());
		popup.findViewById(R.id.btnSubmit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pager.timePopup.isShowing());

		back(editor, pager);
		// a year later, the photo now comes last
		assertEquals(older.getPath(), shown(editor).get(1).getPath());
	}
}
