package com.belrevex.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrevex.photopicker.utils.PhotoPickerIntent;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.model.login.UserLoginResult;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestMediaStore;
import com.belrevex.us.ui.clip.ClipPhotoActivity;
import com.belrevex.us.ui.photo.PhotoEditerActivity;
import com.bigkoo.pickerview.Photo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

	private String older;
	private String newest;

	@Before
	public void setUp() throws Exception {
		MyApp.setResultUser(new Gson().fromJson("{\"uid\":\"7\"}", UserLoginResult.class));
		TestMediaStore.install();
		older = TestMediaStore.addImage("a", "Camera", 100);
		TestMediaStore.addImage("b", "WeiXin", 200);
		newest = TestMediaStore.addImage("c", "Camera", 300);
	}

	private PhotoPickerActivity open(Intent intent) {
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
		RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
		// the camera cell plus the 3 photos of "all photos", newest first
		TestBackend.await(() -> grid.getAdapter().getItemCount() == 4);
		grid.measure(0, 0);
		grid.layout(0, 0, 1080, 1600);
		return picker;
	}

	private static RecyclerView.ViewHolder cell(Activity picker, int position) {
		return ((RecyclerView) picker.findViewById(R.id.rv_photos)).findViewHolderForAdapterPosition(position);
	}

	@Test
	public void pickedPhotosGoToTheEditorAndItsPublishIsPassedUp() {
		UserEventResult story = new UserEventResult();
		story.setEvent_id("5");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class);
		intent.putExtra("key_server_pics", new ArrayList<Photo>());
		intent.putExtra("key_event_bean", story);
		PhotoPickerActivity picker = open(intent);

		cell(picker, 1).itemView.findViewById(R.id.v_selected).performClick();
		cell(picker, 3).itemView.findViewById(R.id.v_selected).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView done = (TextView) picker.findViewById(R.id.tv_right);
		assertEquals("完成(2)", done.getText().toString());

		done.performClick();
		Intent editor = shadowOf(picker).getNextStartedActivity();
		assertEquals(PhotoEditerActivity.class.getName(), editor.getComponent().getClassName());
		ArrayList<Photo> chosen = editor.getParcelableArrayListExtra("SELECTED_PHOTOS");
		assertEquals(newest, chosen.get(0).getPath());
		assertEquals(older, chosen.get(1).getPath());
		assertEquals("5", ((UserEventResult) editor.getSerializableExtra("key_event_bean")).getEvent_id());

		shadowOf(picker).receiveResult(editor, PhotoPickerActivity.RESULT_FINISH, new Intent().putExtra("SELECTED_PHOTOS", chosen));
		assertTrue(picker.isFinishing());
		assertEquals(PhotoPickerActivity.RESULT_FINISH, shadowOf(picker).getResultCode());
	}

	@Test
	public void coverPickOpensTheClipScreenAndReturnsTheClippedFile() {
		// as SceneListActivity picks a story cover
		PhotoPickerIntent intent = new PhotoPickerIntent(RuntimeEnvironment.getApplication());
		intent.setPhotoCount(1);
		intent.setShowCamera(true);
		intent.putExtra(PhotoPickerActivity.EXTRA_PICK_MODE, 0);
		PhotoPickerActivity picker = open(intent);

		cell(picker, 1).itemView.findViewById(R.id.iv_photo).performClick();
		Intent clipIntent = shadowOf(picker).getNextStartedActivity();
		assertEquals(ClipPhotoActivity.class.getName(), clipIntent.getComponent().getClassName());
		assertEquals(newest, clipIntent.getStringExtra("path"));

		ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, clipIntent).setup().get();
		clip.findViewById(R.id.bt_ok).performClick();
		assertEquals(ClipPhotoActivity.resultCode, shadowOf(clip).getResultCode());
		String clipped = shadowOf(clip).getResultIntent().getStringExtra("path");
		assertTrue(new File(clipped).length() > 0);

		shadowOf(picker).receiveResult(clipIntent, ClipPhotoActivity.resultCode, shadowOf(clip).getResultIntent());
		assertTrue(picker.isFinishing());
		assertEquals(clipped, shadowOf(picker).getResultIntent().getStringExtra("path"));
	}
}
