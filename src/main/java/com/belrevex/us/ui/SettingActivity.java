/*
 * Settings screen that shows one fragment inside container_setting_fragment through the shared
 * FragmentNavigator. initData picks the fragment from the FRAGMENT_KEY extra, defaulting to
 * US_SETTING_LVIEW, and watches layout changes to hide the bottom close button while the soft
 * keyboard is up. Share and login helpers are set up in onCreateSafe and released in
 * onDestroySafe, together with the API singletons and OkHttp calls tagged with this activity.
 * finish reports RESULT_OK or RESULT_CANCELED according to the static cancelOnFinish.
 */
package com.belrevex.us.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.us.BaseFragmentAc;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.media.QqShareManager;
import com.belrevex.us.mcontroller.UsSinaShareManCon;
import com.belrevex.us.media.ThirdPartyLogin;
import com.belrevex.us.media.WeChatShare;
import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.MessageDispatcher;
import com.belrevex.us.api.account.UserApi;
import com.belrevex.us.fragment.FragmentNavigator;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.DebugLog;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseFragmentAc {
	public static final String TAG = "SettingActivity";
	public static final int REQUEST_ID = 0x1;
	public static final String FRAGMENT_KEY = "FRANGMENTKEY";
	FragmentNavigator navigator;
	private IWXAPI wxApi;
	QqShareManager qqShareManager;
	UsSinaShareManCon sinaShareManager;
	WeChatShare weChatShare;
	ThirdPartyLogin thirdPartyLogin;
	private TextView titleView;
	MessageDispatcher messageDispatcher;
	public Handler dispatcherHandler;
	private View fragmentContainer;
	TextView closeButton;
	/**
	 * Static, so one value is shared by every instance and stays until code changes it; finish
	 * reads it.
	 */
	public static boolean cancelOnFinish = true;
	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);
		thirdPartyLogin = ThirdPartyLogin.create(this);
		sinaShareManager = UsSinaShareManCon.getInstance(this);
		sinaShareManager.initSdk(savedInstanceState, this.getIntent());{
			qqShareManager = QqShareManager.getInstance(this);
			qqShareManager.init(savedInstanceState);
		}
		weChatShare = WeChatShare.getInstance(this);
		weChatShare.registerApp(savedInstanceState);
	}

	@Override
	protected void onResumeSafe() {
		super.onResumeSafe();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPauseSafe() {
		super.onPauseSafe();
		// Page start and end are paired on resume and pause under TAG for Umeng analytics.
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	}

	@Override
	public void initData() {
		setContentView(R.layout.setting_main_view);
		fragmentContainer = findViewById(R.id.container_setting_fragment);
		navigator = FragmentNavigator.getInstance();
		messageDispatcher = MessageDispatcher.getInstance(this);
		dispatcherHandler = messageDispatcher.attachListener(null);
		// The navigator is a shared instance, so it is pointed at this activity's container and
		// fragment manager before any fragment is shown.
		navigator.setContainerId(R.id.container_setting_fragment);
		navigator.setFragmentManager(getSupportFragmentManager());
		closeButton = (TextView)findViewById(R.id.close_bottom);
		// Closing broadcasts CLOSE_SETTING_VIEW, opens MainActivity and finishes with the
		// down_toup_out exit animation.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("CLOSE_SETTING_VIEW");
				sendBroadcast(intent);
				Intent it = new Intent(SettingActivity.this, MainActivity.class);
				SettingActivity.this.startActivity(it);
				SettingActivity.this.finish();
				overridePendingTransition(0, R.anim.down_toup_out);
			}
		});

		Intent intent = getIntent();
		if (intent != null && StringUtil.isNotEmpty(intent.getStringExtra(FRAGMENT_KEY))) {
			Bundle targetUserId = new Bundle();
			// For US_USER_INFO the current uid is passed as TARGETUSERID, so MyApp.getResultUser()
			// must be non-null then; other keys get an empty bundle.
			if(intent.getStringExtra(FRAGMENT_KEY).equals("US_USER_INFO")){
				targetUserId.putString("TARGETUSERID", MyApp.getResultUser().getUid());
			}
			if (navigator != null) {
				navigator.showFragment(intent.getStringExtra(FRAGMENT_KEY), false, targetUserId);
			}
		} else {
			if (navigator != null) {
				navigator.showFragment("US_SETTING_LVIEW", false, null);
			}
		}
		
		// 根据根布局与容器的高度差判断软键盘是否弹出，弹出时隐藏底部关闭按钮
		fragmentContainer.getViewTreeObserver()
		.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = fragmentContainer.getRootView()
						.getHeight() - fragmentContainer.getHeight();
				DebugLog.log("----container_setting_fragment-------->"+heightDiff);
				// Example: a 1920 px root over a 1400 px container gives 520, above 300, so the
				// button hides; once the gap drops below 300 it shows again. A gap of exactly 300
				// changes nothing.
				if (heightDiff > 300 && !keyboardVisible) {
					keyboardVisible = !keyboardVisible;
					DateTimeUtils.runDelayed(new DateTimeUtils.Callback(){
						@Override
						public void execute() {
							closeButton.setVisibility(View.GONE);
						}
					}, 10);
				}else if(keyboardVisible && heightDiff < 300){
					keyboardVisible = !keyboardVisible;
					DateTimeUtils.runDelayed(new DateTimeUtils.Callback(){
						@Override
						public void execute() {
							closeButton.setVisibility(View.VISIBLE);
						}
					}, 10);
				}
			}
		});
	}
	
	/**
	 * Records whether the keyboard was last judged shown, so repeated layout passes with the same
	 * state do not toggle the button again.
	 */
	boolean keyboardVisible;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The shared navigator is rebound to this activity's container and fragment manager, as in
		// initData.
		navigator = FragmentNavigator.getInstance();
		navigator.setContainerId(R.id.container_setting_fragment);
		navigator.setFragmentManager(getSupportFragmentManager());
	}
	
	/**
	 * True only for a non-null EditText touched outside its window bounds; the strict comparisons
	 * count a touch on the edge as outside.
	 */
	public boolean isTouchOutsideEditText(View v,MotionEvent ev) {  
	    if (v != null) {  
	       if (v instanceof EditText) {  
	            int[] location = { 0, 0 };  
	            v.getLocationInWindow(location);  
	            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();  
	            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {  
	                // 点击EditText的事件，忽略它。  
	                return false;  
	            } else {  
	                return true;  
	            }  
	        }  
	    }  
	    // 如果焦点不是EditText则忽略
	    return false;  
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
		// Every result, whatever the request code, goes to the navigator's top fragment.
		navigator.getTopFragment().onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	protected void onDestroySafe() {
		sinaShareManager.clearInstance();
		qqShareManager.reset();
		weChatShare.clearInstance();
		thirdPartyLogin.clearInstance();
		// The API singletons are fetched with null arguments just to release them.
		UserApi.getInstance(null, null).release();
		LoginApi.getInstance(null, null).release();
		OkHttpClientManager.cancelTag(this);
		super.onDestroySafe();
	}

	@Override
	protected void onStartSafe() {
	}
	
	@Override
	public void finish() {
		// cancelOnFinish false sends RESULT_OK; true sends RESULT_CANCELED.
		if (!cancelOnFinish) {
			setResult(Activity.RESULT_OK, null);
		} else {
			setResult(Activity.RESULT_CANCELED, null);
		}
		super.finish();
		if (cancelOnFinish) {
			setResult(Activity.RESULT_CANCELED, null);
		}
	}
}
