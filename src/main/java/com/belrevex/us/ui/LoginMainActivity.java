/*
 * Hosts the login screens in one fragment container. On creation it clears the app cache and sets
 * up three share managers and the third-party login helper; onDestroySafe releases them. initData
 * and each onNewIntent bind the shared FragmentNavigator to this activity and show
 * "loginmain_fragment". Activity results go to the top fragment, and in two cases the back key
 * sends the user to the home screen instead of closing the activity.
 */
package com.belrevex.us.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belrevex.us.BaseFragmentAc;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.media.QqShareManager;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.media.WeChatShare;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.fragment.FragmentNavigator;
import com.belrevex.us.util.Logs;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class LoginMainActivity extends BaseFragmentAc {
	public static final int FLAG_LOGIN = 1;

	FragmentNavigator fragmentController;
	private IWXAPI wxApi;
	private TextView tvTitle;
	UsSinaShareManCon sinaShareManager;
	QqShareManager qqShareManager;
	WeChatShare weChatShare;
	ThirdPartyLogin thirdPartyLogin;

	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);
		// The app cache is cleared on every creation of this activity.
		CacheManager.getInstance(MyApp.context).clearAppCache();

		// Each SDK helper gets the saved state, and this one also gets the launch intent, so a
		// restarted activity can resume a pending share or login.
		sinaShareManager = UsSinaShareManCon.getInstance(this);
		sinaShareManager.initSdk(savedInstanceState, getIntent());

		qqShareManager = QqShareManager.getInstance(this);
		qqShareManager.init(savedInstanceState);

		weChatShare = WeChatShare.getInstance(this);
		weChatShare.registerApp(savedInstanceState);

		thirdPartyLogin = ThirdPartyLogin.create(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// FragmentNavigator is shared, so it must be rebound to this activity's container and
		// fragment manager before showing the login fragment again.
		fragmentController = FragmentNavigator.getInstance();
		fragmentController.setContainerId(R.id.container_login_fragment);
		fragmentController.setFragmentManager(getSupportFragmentManager());

		if (fragmentController != null) {
			fragmentController.showFragment("loginmain_fragment", false, null);
		}
	}

	@Override
	public void initData() {
		// setContentView must come first, because the container id given to the navigator belongs
		// to this layout.
		setContentView(R.layout.activity_main_login);

		fragmentController = FragmentNavigator.getInstance();
		fragmentController.setContainerId(R.id.container_login_fragment);
		fragmentController.setFragmentManager(getSupportFragmentManager());

		if (fragmentController != null) {
			fragmentController.showFragment("loginmain_fragment", false, null);
		}
	}
	
	public void testClick(View view){
		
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
			Intent intent) {
		// Forwards the result to whichever fragment is on top, so a fragment must be showing when
		// a result arrives.
		Logs.DebugLog.log(fragmentController.getTopFragment().getTag());
		fragmentController.getTopFragment().onActivityResult(requestCode,
				resultCode, intent);

	}

	@Override
	protected void onStartSafe() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes to the home screen when MyApp.UserLogOutByOther is true or the top fragment is
		// tagged "register_profile_fragment"; otherwise the base class handles the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& (MyApp.UserLogOutByOther // 点返回键直接回到桌面
						|| (fragmentController != null
								&& fragmentController.getTopFragment() != null && "register_profile_fragment"
									.equals(fragmentController.getTopFragment()
											.getTag())))) {
			System.out.print("");
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			// Starting the home category with NEW_TASK brings up the launcher and leaves this
			// activity in its task; returning true consumes the key.
			mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(mHomeIntent);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroySafe() {
		// All four helpers are created in onCreateSafe, so this cleanup relies on that method
		// having run.
		sinaShareManager.clearInstance();
		qqShareManager.reset();
		weChatShare.clearInstance();
		thirdPartyLogin.clearInstance();
		LoginApi.getInstance(null, null).release();
		super.onDestroySafe();
	}
}
