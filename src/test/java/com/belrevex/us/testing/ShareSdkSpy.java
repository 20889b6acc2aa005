package com.belrevex.us.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseRequest;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shadows (use with @Config(shadows = {ShareSdkSpy.WeChat.class, ShareSdkSpy.QQ.class, ShareSdkSpy.Weibo.class}))
 * that note each share request the WeChat, QQ and Weibo stand-ins receive, then let the stand-in answer it.
 */
public final class ShareSdkSpy {
	public static final List<BaseReq> WECHAT = new CopyOnWriteArrayList<>();
	public static final List<Bundle> QQ = new CopyOnWriteArrayList<>();
	public static final List<Bundle> QZONE = new CopyOnWriteArrayList<>();
	public static final List<BaseRequest> WEIBO = new CopyOnWriteArrayList<>();

	private ShareSdkSpy() {
	}

	public static void clear() {
		WECHAT.clear();
		QQ.clear();
		QZONE.clear();
		WEIBO.clear();
	}

	@Implements(className = "com.tencent.mm.sdk.openapi.WXAPIFactory$WXApi", isInAndroidSdk = false)
	public static class WeChat {
		@RealObject
		Object real;

		@Implementation
		public boolean sendReq(BaseReq req) {
			WECHAT.add(req);
			return reflector(WXApi.class, real).sendReq(req);
		}
	}

	@Implements(value = Tencent.class, isInAndroidSdk = false)
	public static class QQ {
		@RealObject
		Tencent real;

		@Implementation
		public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
			QQ.add(params);
			reflector(TencentApi.class, real).shareToQQ(activity, params, listener);
		}

		@Implementation
		public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
			QZONE.add(params);
			reflector(TencentApi.class, real).shareToQzone(activity, params, listener);
		}
	}

	@Implements(className = "com.sina.weibo.sdk.api.share.WeiboShareSDK$ShareApi", isInAndroidSdk = false)
	public static class Weibo {
		@RealObject
		Object real;

		@Implementation
		public boolean sendRequest(Activity activity, BaseRequest request) {
			WEIBO.add(request);
			return reflector(ShareApi.class, real).sendRequest(activity, request);
		}
	}

	@ForType(className = "com.tencent.mm.sdk.openapi.WXAPIFactory$WXApi")
	interface WXApi {
		@Direct
		boolean sendReq(BaseReq req);
	}

	@ForType(Tencent.class)
	interface TencentApi {
		@Direct
		void shareToQQ(Activity activity, Bundle params, IUiListener listener);

		@Direct
		void shareToQzone(Activity activity, Bundle params, IUiListener listener);
	}

	@ForType(className = "com.sina.weibo.sdk.api.share.WeiboShareSDK$ShareApi")
	interface ShareApi {
		@Direct
		boolean sendRequest(Activity activity, BaseRequest request);
	}
}
