package com.belrevex.us.ui.main.scenelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.SceneListBean;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** The full-size picture screen, started by intent with a story's pictures as the backend lists them. */
@RunWith(RobolectricTestRunner.class)
public class ScenePicDetailActivityTest {

	@After
	public void stopBackend() {
		TestBackend.stop();
	}

	@Test
	public void uploaderDeletesTheShownPictureByLongPress() throws Exception {
		Backend b = TestBackend.start();
		TestBackend.register(b, "13800138002", "小红");
		String id = TestStory.create("春游", 1500000000000L, "湖边", "山顶");
		SceneListBean story = load(id);
		String pid = story.getPicture().get(1).getPi();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenePicDetailActivity.class)
				.putExtra("mid", story.getPicture().get(1).getMi()).putExtra("eid", id).putExtra("pid", pid)
				.putExtra("cid", story.getCi())
				.putExtra("p", new ArrayList<>(story.getPicture())).putExtra("m", new ArrayList<>(story.getMember()));
		ScenePicDetailActivity page = Robolectric.buildActivity(ScenePicDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(story.getPicture().get(1).getC(), text(page, R.id.scene_list_image_text));
		assertEquals("小红", text(page, R.id.scene_list_image_name));

		ViewPager pager = page.findViewById(R.id.pager);
		View photo = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (String.valueOf(pager.getCurrentItem()).equals(String.valueOf(pager.getChildAt(i).getTag()))) {
				photo = pager.getChildAt(i).findViewById(R.id.pic);
			}
		}
		assertNotNull(photo);
		// the photo's long press (PhotoViewAttacher calls this only once Glide has drawn the picture,
		// which it does not do under Robolectric)
		for (String answer : new String[] {"取消", "删除"}) { // 取消 keeps the picture
			page.onLongClick(photo);
			ListView sheet = sheet(page.findViewById(android.R.id.content));
			sheet.performItemClick(null, 1, 1); // 保存图片, 删除, 举报
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertEquals("确认删除图片吗？", find(confirm.getWindow().getDecorView(), "确认删除图片吗？").getText().toString());
			find(confirm.getWindow().getDecorView(), answer).performClick();
			if (answer.equals("取消")) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				assertEquals(2, load(id).getPicture().size());
			}
		}
		TestBackend.await(() -> page.findViewById(R.id.pager) != null && pager.getAdapter().getCount() == 1);
		assertEquals(1, load(id).getPicture().size());
		// the caption is the remaining picture's now, not the deleted one's
		assertEquals(story.getPicture().get(0).getC(), text(page, R.id.scene_list_image_text));
		page.onBackPressed();
		assertEquals("," + pid + ",", shadowOf(page).getResultIntent().getStringExtra("piddel"));
	}

	private static String text(ScenePicDetailActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static SceneListBean load(String eventId) {
		Map<String, String> p = new HashMap<>();
		p.put("login_uid", MyApp.getResultUser().getUid());
		p.put("session_key", MyApp.getResultUser().getSession_key());
		p.put("event_id", eventId);
		AtomicReference<SceneListBean> got = new AtomicReference<>();
		OkHttpClientManager.postAsyn("t10", ApiUrls.getEventMomentsUrl(), p,
				new OkHttpClientManager.ResultCallback<BaseResult<SceneListBean>>() {
					@Override
					public void onError(Request request, Exception e) {
						throw new AssertionError(e);
					}

					@Override
					public void onResponse(BaseResult<SceneListBean> response) {
						got.set(response.getResult());
					}
				});
		TestBackend.await(() -> got.get() != null);
		return got.get();
	}

	private static ListView sheet(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				ListView l = sheet(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
