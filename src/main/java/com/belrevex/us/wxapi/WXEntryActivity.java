package com.belrevex.us.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belrevex.us.R;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.model.login.WxTResult;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收微信的回调：登录时用 code 换取 access_token 并把 WxTResult 交给登录页（what 100，arg1 R.id.login_twx）；
 * 分享时提示结果，成功时记录分享方设置的统计事件（shareRecordId / shareWxTag）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/** 分享成功时记录的事件，由发起分享的一方设置 */
	public static String shareRecordId;
	public static String shareWxTag;

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID);
		wxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == SendAuth.TYPE) {
			if (resp.errCode == BaseResp.ERR_OK) {
				requestAccessToken(((SendAuth.Resp) resp).code);
			} else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
				Toast.makeText(this, "用户取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "微信授权失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		switch (resp.errCode) {
			case BaseResp.ERR_OK:
				Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_SHORT).show();
				if (shareRecordId != null) {
					EventLogUploader.putTimestamp(shareRecordId, System.currentTimeMillis());
				}
				if (shareWxTag != null) {
					EventLogUploader.putTimestamp(shareWxTag, System.currentTimeMillis());
				}
				break;
			case BaseResp.ERR_USER_CANCEL:
				Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
				break;
		}
		shareRecordId = null;
		shareWxTag = null;
	}

	/**
	 * 用微信返回的 code 换取 access_token、openid、unionid。The app secret is not shipped: the sign-in API that
	 * ApiUrls.WEIXIN_API_KEY names is a server that holds it and trades the code.
	 */
	private void requestAccessToken(String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", APP_ID);
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		final MessageDispatcher dispatcher = MessageDispatcher.getInstance(getApplicationContext());
		OkHttpClientManager.postAsynBeforeLogin(getApplicationContext(), ApiUrls.getWeixinAccessTokenUrl(), params,
				new OkHttpClientManager.ResultCallback<WxTResult>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(WxTResult response) {
						dispatcher.handler.sendMessage(dispatcher.handler.obtainMessage(100, R.id.login_twx, 0, response));
					}
				});
	}
}
