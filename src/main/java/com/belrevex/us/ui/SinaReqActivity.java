package com.belrevex.us.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.belrevex.us.media.ShareHandler;
import com.sina.weibo.sdk.api.share.b;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.f;

/**
 * 该类用于接收新浪微博分享的回调
 */
public class SinaReqActivity extends Activity implements f.a, f.b{
	public static String weiboTag;

	ShareHandler shareHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 接收微博客户端返回的数据
		shareHandler = ShareHandler.getInstance(this);
		shareHandler.handleWeiboResponse(savedInstanceState,getIntent());
		finish();
	}

    @Override
    public void a(c baseResponse) {
        Toast.makeText( this,
                " onResponse.string.weibosdk_demo_toast_share_success", Toast.LENGTH_LONG).show();
       finish();
    }

    @Override
    public void a(b baseRequest) {
        Toast.makeText( this,
                " onRequest.string.weibosdk_demo_toast_share_success", Toast.LENGTH_LONG).show();
       finish();
    }
}
