package com.belrevex.us.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.testing.ShareSdkSpy;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.ui.compound.CompoundPhotoPickerActivity;
import com.belrevex.us.upload.utils.QqShareHelper;
import com.belrevex.us.upload.utils.ShareImageTask;
import com.belrevex.us.upload.utils.UpUsSinaShareManCon;
import com.belrevex.us.upload.utils.WeChatShare;
import com.belrevex.us.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import backend.Backend;

/** A story's share step (SceneListActivity → ShareContentActivity) and the composed long-image share to Moments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShareSdkSpy.WeChat.class, ShareSdkSpy.QQ.class, ShareSdkSpy.Weibo.class})
public class ShareContentActivityTest {

	@Before
	@After
	public void reset() {
		ShareSdkSpy.clear();
		WeChatShare.clearInstance();
		QqShareHelper.clearInstance();
		UpUsSinaShareManCon.clearInstance();
		WXEntryActivity.shareRecordId = null;
		TestBackend.stop();
	}

	@Test
	public void storyLinkGoesToWeChatAndPhotosToThePicker() throws Exception {
		File cover = new File(MyApp.TEMP_IMAGE_CACHE, "cover.jpg");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", cover);
		Bundle extras = new Bundle();
		extras.putStringArray("strings", new String[]{"http://f/pic.jpg", "http://share.example/s/9", "春游",
				"3月1日", "http://f/cover.jpg", cover.getPath()});
		extras.putInt("SHARETYPE", 18);
		extras.putSerializable("key_server_pics", new ArrayList<>());

		ShareContentActivity page = Robolectric.buildActivity(ShareContentActivity.class,
				new Intent().putExtras(extras)).setup().get();
		page.findViewById(R.id.sel_check_rightpv).performClick();
		page.findViewById(R.id.share_to_third).performClick();
		SendMessageToWX.Req wx = (SendMessageToWX.Req) ShareSdkSpy.WECHAT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals("http://share.example/s/9", ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertTrue(wx.message.title.contains("春游"));
		assertNotNull(wx.message.thumbData);
		assertTrue(page.isFinishing());
		assertEquals(ClickEvents.SHARE_WXSS_LINK_SUCCESS, WXEntryActivity.shareRecordId);
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertNull(WXEntryActivity.shareRecordId);

		page = Robolectric.buildActivity(ShareContentActivity.class, new Intent().putExtras(extras)).setup().get();
		page.findViewById(R.id.sel_check_leftpv).performClick();
		page.findViewById(R.id.share_to_third).performClick();
		Intent picker = shadowOf(page).getNextStartedActivity();
		assertEquals(CompoundPhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(18, picker.getIntExtra("type", 0));
	}

	@Test
	public void longImageIsSavedAsUsTempAndSentToMoments() throws Exception {
		TestBackend.start();
		Environment.getExternalStorageDirectory().mkdirs();
		ShareContentActivity host = Robolectric.buildActivity(ShareContentActivity.class, new Intent().putExtra("strings",
				new String[]{"", "", "", "", ""})).setup().get();
		String picture = ApiUrls.getFileUrl() + "group/coverpage/default.jpg";
		new ShareImageTask(host, picture, "春游", "", null, host.getIntent(), ShareImageTask.SHARE_WECHAT_MOMENTS, "春游")
				.execute(picture);
		TestBackend.await(() -> !ShareSdkSpy.WECHAT.isEmpty());

		SendMessageToWX.Req wx = (SendMessageToWX.Req) ShareSdkSpy.WECHAT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.scene);
		File sent = new File(((WXImageObject) wx.message.mediaObject).imagePath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "us/us_temp.jpg"), sent);
		assertTrue(sent.length() > 0);
		assertTrue(host.isFinishing());
	}
}
