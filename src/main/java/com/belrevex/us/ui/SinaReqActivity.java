/*
 * A short-lived activity that receives results coming back from Weibo sharing. On creation it gets
 * the shared Weibo helper for itself, hands it the launching intent and finishes at once. Its own
 * request and response callbacks show fixed literal toast text and finish.
 */
package com.belrevex.us.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * 该类用于接收新浪微博分享的回调
 */
public class SinaReqActivity extends Activity implements IWeiboHandler.Request, IWeiboHandler.Response{
	public static String weiboTag;

	UsSinaShareManCon shareHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 接收微博客户端返回的数据
		shareHandler = UsSinaShareManCon.getInstance(this);
		shareHandler.initSdk(savedInstanceState, getIntent());
		// The helper is initialised with this activity and intent before the intent is passed on.
		// The activity then finishes straight away without waiting for any callback.
		shareHandler.handleWeiboIntent(getIntent());
		finish();
	}

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // The toast text is a literal string, not a resource lookup.
        Toast.makeText( this,
                " onResponse.string.weibosdk_demo_toast_share_success", Toast.LENGTH_LONG).show();
       finish();
    }

    @Override
    public void onRequest(BaseRequest baseRequest) {
        Toast.makeText( this,
                " onRequest.string.weibosdk_demo_toast_share_success", Toast.LENGTH_LONG).show();
       finish();
    }
}
