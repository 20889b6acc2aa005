package com.belrevex.us.ui.compound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.testing.ShareSdkSpy;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.testing.TestScreens;
import com.belrevex.us.testing.TestStory;
import com.belrevex.us.ui.SinaReqActivity;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.upload.utils.UpUsSinaShareManCon;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The long-image picker: a story's pictures, two picked, joined top to bottom and sent to WeChat or Weibo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareSdkSpy.Weibo.class)
public class CompoundPhotoPickerActivityTest {

	@After
	public void stopBackend() {
		ShareSdkSpy.clear();
		UpUsSinaShareManCon.clearInstance();
		TestBackend.stop();
	}

	@Test
	public void pickedPicturesAreJoinedIntoOneLongImageAndSentToWeChat() throws Exception {
		SceneListActivity page = openStory("");
		page.openCompoundPicker(18, "");
		Intent pickerIntent = shadowOf(page).getNextStartedActivity();

		// WeChat is installed
		ResolveInfo weChat = new ResolveInfo();
		weChat.activityInfo = new ActivityInfo();
		weChat.activityInfo.packageName = "com.tencent.mm";
		weChat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), weChat);

		CompoundPhotoPickerActivity picker = pickBoth(pickerIntent);
		TextView share = (TextView) picker.findViewById(R.id.tv_right);
		assertEquals("分享(2)", share.getText().toString());

		// the phone's gallery takes the joined image
		java.io.ByteArrayOutputStream gallery = new java.io.ByteArrayOutputStream();
		for (int i = 1; i <= 20; i++) {
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
					android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i), gallery);
		}
		share.performClick();
		TestBackend.await(picker::isFinishing);
		Intent sent = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		assertNotNull((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// two 4:3 pictures at the joined width, one above the other
		android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size(), size);
		assertTrue(size.outWidth > 1000 && size.outHeight > size.outWidth * 3 / 2);
	}

	@Test
	public void weiboShareFromTheStoryMenuSendsTextLinkAndImage() throws Exception {
		SceneListActivity page = openStory("春游");
		page.findViewById(R.id.scene_list_top_right).performClick();
		TestScreens.popup().getContentView().findViewById(R.id.share_weibo).performClick();
		TestBackend.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		CompoundPhotoPickerActivity picker = pickBoth(shadowOf(page).getNextStartedActivity());
		picker.findViewById(R.id.tv_right).performClick();
		TestBackend.await(() -> !ShareSdkSpy.WEIBO.isEmpty());

		WeiboMultiMessage sent = ((SendMultiMessageToWeiboRequest) ShareSdkSpy.WEIBO.get(0)).multiMessage;
		assertTrue(sent.textObject.text.matches("@Us官方微博【春游】http://.*/s/\\d+"));
		assertNotNull(sent.imageObject.imageData);
		Robolectric.buildActivity(SinaReqActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** The story page of a new story with two pictures, as its creator opens it. */
	private static SceneListActivity openStory(String title) throws Exception {
		Backend backend = TestBackend.start();
		TestBackend.register(backend, "13800138011", "小明");
		String id = TestStory.create("春游", 1500000000000L, "湖边", "山顶");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SceneListActivity.class);
		open.putExtra("datetemp", 1500000000000L);
		open.putExtra("eventid", id);
		open.putExtra("imagepath", "");
		open.putExtra("title", title);
		SceneListActivity page = Robolectric.buildActivity(SceneListActivity.class, open).setup().get();
		ListView list = page.findViewById(R.id.scene_list);
		TestBackend.await(() -> list.getAdapter() != null
				&& list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		return page;
	}

	private static CompoundPhotoPickerActivity pickBoth(Intent pickerIntent) {
		CompoundPhotoPickerActivity picker = Robolectric.buildActivity(CompoundPhotoPickerActivity.class, pickerIntent)
				.setup().get();
		RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
		assertEquals(2, grid.getAdapter().getItemCount());
		grid.measure(0, 0);
		grid.layout(0, 0, 1080, 1600);
		assertEquals("分享", ((TextView) picker.findViewById(R.id.tv_right)).getText().toString());
		grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_selected).performClick();
		grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_selected).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}
}
