package com.belrevex.us.mcontroller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.belrevex.us.media.QqShareManager;
import com.belrevex.us.testing.ShareSdkSpy;
import com.tencent.connect.share.QzoneShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A QZone share says what setShareInfo (or QqShareManager.setShareContent) was given. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareSdkSpy.QQ.class)
public class UsQQShareManConTest {

	@Test
	public void qzoneShareCarriesTheTitleAndSummary() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareSdkSpy.clear();
		UsQQShareManCon qq = new UsQQShareManCon(activity);
		qq.init(null);
		qq.setShareInfo("http://localhost/s/1", "春游", "湖边");
		qq.shareToQzone("http://localhost/files/p.jpg", "http://localhost/s/1");
		Bundle sent = ShareSdkSpy.QZONE.get(0);
		assertEquals("春游", sent.getString(QzoneShare.SHARE_TO_QQ_TITLE));
		assertEquals("湖边", sent.getString(QzoneShare.SHARE_TO_QQ_SUMMARY));

		QqShareManager other = new QqShareManager(activity);
		other.init(null);
		other.setShareContent("http://localhost/s/1", "秋游", "山顶");
		other.shareToQzone("http://localhost/files/p.jpg", "http://localhost/s/1");
		assertEquals("秋游", ShareSdkSpy.QZONE.get(1).getString(QzoneShare.SHARE_TO_QQ_TITLE));
		assertEquals("山顶", ShareSdkSpy.QZONE.get(1).getString(QzoneShare.SHARE_TO_QQ_SUMMARY));
	}
}
