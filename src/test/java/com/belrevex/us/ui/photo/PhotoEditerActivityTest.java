package com.belrevex.us.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevex.us.R;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.bigkoo.pickerview.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditerActivityTest {

	/** The editor's start as PhotoPickerActivity's done button makes it: photos a (a day old) and b (3 days). */
	public static Intent pickedIntent(UserEventResult story) throws Exception {
		ArrayList<Photo> picked = new ArrayList<>();
		long day = 24 * 3600 * 1000L;
		picked.add(new Photo(1, file("a", System.currentTimeMillis() - day)));
		picked.add(new Photo(2, file("b", System.currentTimeMillis() - 3 * day)));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditerActivity.class);
		intent.putParcelableArrayListExtra("SELECTED_PHOTOS", picked);
		intent.putExtra("key_server_pics", new ArrayList<Photo>());
		intent.putExtra("key_event_bean", story);
		return intent;
	}

	private static String file(String name, long modified) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[]{1, 2, 3});
		}
		f.setLastModified(modified);
		return f.getAbsolutePath();
	}

	public static View row(PhotoEditerActivity editor, int position) {
		RecyclerView list = (RecyclerView) editor.findViewById(R.id.recycler_view);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void newStoryPhotosAreOrderedEditedDeletedAndContinueToTheStory() throws Exception {
		PhotoEditerActivity editor = Robolectric.buildActivity(PhotoEditerActivity.class,
				pickedIntent(new UserEventResult())).setup().get();
		List<Photo> shown = editor.adapter.getPhotos();
		// no EXIF date: ordered by the files' times, oldest first
		assertTrue(shown.get(0).getPath().endsWith("b.jpg"));
		assertEquals("添加时间", ((android.widget.TextView) row(editor, 0).findViewById(R.id.tv_time)).getText().toString());

		((EditText) row(editor, 1).findViewById(R.id.et_story)).setText("海边的早上");
		row(editor, 0).findViewById(R.id.iv_selected).performClick();
		ViewGroup content = (ViewGroup) editor.findViewById(android.R.id.content);
		ListView choices = findList(content);
		choices.performItemClick(null, 0, 0); // 删除
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown.size());

		editor.findViewById(R.id.tv_right).performClick(); // 继续
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(SceneListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("eventid"));
		ArrayList<Photo> handed = next.getParcelableArrayListExtra("SELECTED_PHOTOS");
		assertEquals(1, handed.size());
		assertEquals("海边的早上", handed.get(0).getStory());

		// the story is created: the editor closes
		editor.sendBroadcast(new Intent("key_create_event_su"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void publishToAnExistingStorySendsThePhotosToUpload() throws Exception {
		UserEventResult story = new UserEventResult();
		story.setEvent_id("31");
		PhotoEditerActivity editor = Robolectric.buildActivity(PhotoEditerActivity.class, pickedIntent(story))
				.setup().get();
		editor.findViewById(R.id.tv_right).performClick(); // 发布
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent upload = sent.get(sent.size() - 1);
		assertEquals(MainActivity.UPLOAD_ACTION, upload.getAction());
		assertEquals(2, upload.getParcelableArrayListExtra("SELECTED_PHOTOS").size());
		assertEquals("31", ((UserEventResult) upload.getSerializableExtra("key_event_bean")).getEvent_id());
		assertEquals(1001, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	static ListView findList(ViewGroup group) {
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) {
				return (ListView) child;
			}
			if (child instanceof ViewGroup) {
				ListView found = findList((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
