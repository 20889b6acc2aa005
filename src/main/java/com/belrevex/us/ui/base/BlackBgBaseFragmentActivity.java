/*
 * Provides a base activity that puts a subclass's content view into the middle area of a shared
 * layout, and routes title-bar and view clicks to the subclass. In onCreate, initData must assign
 * contentView before the middle area is filled; after that, initViews and initListeners run in
 * that order. The title manager is set up again on each resume, and analytics are notified on
 * every resume and pause. The findViewById override lets lookups reach views inside contentView.
 */
package com.belrevex.us.ui.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.belrevex.us.R;
import com.belrevex.us.app.TitleManager;
import com.belrevex.us.app.TitleManager.OnTitleShowListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 页面基础类
 * 黑色背景
 */
public abstract class BlackBgBaseFragmentActivity extends FragmentActivity implements OnClickListener, OnTitleShowListener {

	/**
	 * Set in onCreate before initData runs, so subclasses can use them there.
	 */
	protected LayoutInflater inflater;
	protected Context context;

	// 标题管理器
	protected TitleManager titleManager = new TitleManager();
	/**
	 * Container inside the shared layout; only contentView is placed in it.
	 */
	private RelativeLayout middleLayout;

	/**
	 * 内容View
	 */
	protected ViewGroup contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_base);

		// 初始化
		inflater = getLayoutInflater();
		// Without this, openActivity would have no context to build its Intent from.
		context = this;
		initData();
		middleLayout = (RelativeLayout) findViewById(R.id.rl_middle);
		// The container is emptied first, so contentView ends up as its only child.
		middleLayout.removeAllViews();
		// If initData leaves contentView null, the middle area stays empty.
		if (contentView != null) {
			middleLayout.addView(prepareContentView());
		}

		initViews();
		initListeners();
	}

	@SuppressLint("InlinedApi")
	private View prepareContentView() {
		// Layout params that were already set are kept; if there are none, the view fills the
		// container.
		if (contentView.getLayoutParams() == null) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentView.setLayoutParams(params);
		}
		return contentView;
	}


	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Runs before super.onResume, so the title bar is rebuilt each time the page comes back.
		titleManager.init(this);
		titleManager.initView(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Returns true only if a process named after this package is reported with foreground
	 * importance. It returns false when the process list is null.
	 */
	public boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		final String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos != null) {
			for (final RunningAppProcessInfo procInfo : procInfos) {
				if (procInfo.processName.equals(packageName) && procInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 公共点击事件处理
	 */
	@Override
	public void onClick(View view) {
		handleClick(view);
	}

	@Override
	public void onLeftClick() {
		// The left title button acts like the back key.
		this.onBackPressed();
	}

	@Override
	public void onMiddleClick() {
	}

	@Override
	public void onRightClick(View v) {

	}

	/**
	 * 跳转到指定页面
	 */
	public void openActivity(Class<?> activityClass) {
		startActivity(new Intent(context, activityClass));
	}

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 处理点击
	 */
	protected abstract void handleClick(View view);

	/**
	 * 初始化View
	 */
	protected abstract void initViews();

	/**
	 * 初始化监听器
	 */
	protected abstract void initListeners();

	@Override
	public View findViewById(int resId) {
		if (super.findViewById(resId) == null) {
			// A view that is missing from the activity's own hierarchy is looked up inside
			// contentView.
			return contentView.findViewById(resId);
		} else {
			return super.findViewById(resId);
		}
	}

}
