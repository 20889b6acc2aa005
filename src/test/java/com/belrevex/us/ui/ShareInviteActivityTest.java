package com.belrevex.us.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.belrevex.us.R;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.media.QqShareManager;
import com.belrevex.us.media.WeChatShare;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.testing.ShareSdkSpy;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The share sheet (side menu "分享给好友") and a story invitation, sent to WeChat, QQ/QZone and Weibo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShareSdkSpy.WeChat.class, ShareSdkSpy.QQ.class, ShareSdkSpy.Weibo.class})
public class ShareInviteActivityTest {

	@Before
	@After
	public void reset() {
		ShareSdkSpy.clear();
		UsSinaShareManCon.clearInstance();
		QqShareManager.reset();
		QqShareManager.shareMode = 0;
		WeChatShare.clearInstance();
		TestBackend.stop();
	}

	@Test
	public void appShareReachesWeChatQZoneAndWeibo() {
		ShareInviteActivity sheet = Robolectric.buildActivity(ShareInviteActivity.class,
				new Intent().putExtra(ShareInviteActivity.SHARE_TYPE_KEY, ShareInviteActivity.appShareType)).setup().get();

		sheet.findViewById(R.id.share_weixin).performClick();
		SendMessageToWX.Req wx = (SendMessageToWX.Req) ShareSdkSpy.WECHAT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals("http://share.example", ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertEquals("Us.因为有你，便成了我们 ", wx.message.title);
		assertNotNull(wx.message.thumbData);
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(sheet).getNextStartedActivity()).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		sheet.findViewById(R.id.share_qq_circle).performClick();
		Bundle qq = ShareSdkSpy.QQ.get(0);
		assertEquals("http://share.example", qq.getString("targetUrl"));
		assertEquals("Us.因为有你，便成了我们 ", qq.getString("title"));
		assertEquals(1, qq.getInt("cflag"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		sheet.findViewById(R.id.share_weibo).performClick();
		SendMultiMessageToWeiboRequest wb = (SendMultiMessageToWeiboRequest) ShareSdkSpy.WEIBO.get(0);
		assertEquals("http://share.example", wb.multiMessage.mediaObject.actionUrl);
		assertEquals("Us.因为有你，便成了我们 ", wb.multiMessage.mediaObject.title);
		Robolectric.buildActivity(SinaReqActivity.class, shadowOf(sheet).getNextStartedActivity()).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storyInviteSendsLinkTitleAndCover() throws Exception {
		TestBackend.start();
		UserEventResult story = new UserEventResult();
		story.setTitle("春游");
		story.setInvite_title("邀请你加入「春游」");
		story.setInvite_link("http://share.example/e/7");
		ActivityController<ShareInviteActivity> c = Robolectric.buildActivity(ShareInviteActivity.class,
				new Intent().putExtra(ShareInviteActivity.INVITE_BEAN_KEY, story)
						.putExtra(ShareInviteActivity.COVER_PAGER_KEY, "group/coverpage/default.jpg")).setup();
		ShareInviteActivity sheet = c.get();

		sheet.findViewById(R.id.share_weixin).performClick();
		TestBackend.await(() -> !ShareSdkSpy.WECHAT.isEmpty());
		SendMessageToWX.Req wx = (SendMessageToWX.Req) ShareSdkSpy.WECHAT.get(0);
		assertEquals("http://share.example/e/7", ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertEquals("邀请你加入「春游」", wx.message.title);
		assertNotNull(wx.message.thumbData);

		c.pause().resume();
		sheet.findViewById(R.id.share_qq).performClick();
		Bundle qq = ShareSdkSpy.QQ.get(0);
		assertEquals("http://share.example/e/7", qq.getString("targetUrl"));
		assertEquals("「春游」", qq.getString("title"));
		assertEquals("邀请你加入", qq.getString("summary"));
		assertEquals(ApiUrls.getFileUrl() + "group/coverpage/default.jpg", qq.getString("imageUrl"));
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
	}
}
