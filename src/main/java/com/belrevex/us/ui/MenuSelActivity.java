/*
 * Activity that hosts menu fragments and sets up share and third-party login helpers. onCreateSafe
 * initializes the Sina, QQ and WeChat helpers with the saved state, initData sets the layout and
 * takes the shared FragmentNavigator, activity results go to its top fragment, and onDestroySafe
 * releases the helpers.
 */
package com.belrevex.us.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belrevex.us.BaseFragmentAc;
import com.belrevex.us.R;
import com.belrevex.us.media.QqShareManager;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.media.WeChatShare;
import com.belrevex.us.fragment.FragmentNavigator;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class MenuSelActivity extends BaseFragmentAc {
	public static final int REQUEST_CODE = 0x1;
	public static final String FRAGMENT_KEY = "FRANGMENTKEY";
	FragmentNavigator mainMenuManager;
	private IWXAPI wxApi;
	QqShareManager qqShareManager;
	UsSinaShareManCon sinaShareManager;
	WeChatShare weChatShare;
	ThirdPartyLogin thirdPartyLogin;
	private TextView titleView;

	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);

		thirdPartyLogin = ThirdPartyLogin.create(this);

		sinaShareManager = UsSinaShareManCon.getInstance(this);
		sinaShareManager.initSdk(savedInstanceState, this.getIntent());

		qqShareManager = QqShareManager.getInstance(this);
		qqShareManager.init(savedInstanceState);

		weChatShare = WeChatShare.getInstance(this);
		weChatShare.registerApp(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void initData() {
		setContentView(R.layout.menu_sel_view);
		mainMenuManager = FragmentNavigator.getInstance();
	}

	public void testClick(View view) {

	}

	@Override
	public void initView() {

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void handleUiMessage(Message msg) {

	}

	@Override
	protected void onActivityResultSafe(int requestCode, int resultCode,
			Intent data) {
		// Every request code goes to the top fragment; mainMenuManager comes from initData, which
		// must have run before a result arrives.
		mainMenuManager.getTopFragment().onActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	protected void onDestroySafe() {
		// Each helper created in onCreateSafe is released before the base teardown.
		sinaShareManager.clearInstance();
		qqShareManager.reset();
		weChatShare.clearInstance();
		thirdPartyLogin.clearInstance();
		super.onDestroySafe();
	}

	@Override
	protected void onStartSafe() {
	}
}
