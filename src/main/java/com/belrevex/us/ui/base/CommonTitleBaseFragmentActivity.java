/*
 * Base activity that places a subclass's content view inside a shared titled layout. onCreateSafe
 * inflates layout_activity_base and calls initParams, where a subclass may set contentView. It
 * inserts that view into the rl_middle container, then runs initContentViews and initListeners.
 * TitleManager sets up the title bar on every resume, and its left button goes back. Clicks reach
 * onClickEvent only when DoubleClickGuard does not flag them as a fast repeat.
 */
package com.belrevex.us.ui.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.app.TitleManager;
import com.belrevex.us.util.TopHintWindow;
import com.belrevex.util.DoubleClickGuard;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import my_widget.ExceptionSafetyFragmentActivity;

/**
 * 所有有标头view的基类
 */
public abstract class CommonTitleBaseFragmentActivity extends ExceptionSafetyFragmentActivity implements View.OnClickListener, TitleManager.OnTitleShowListener {

	protected ViewGroup contentView;
	protected Context context;
	protected LayoutInflater layoutInflater;
	protected TitleManager titleManager = new TitleManager();
	private RelativeLayout rootView;
	private RelativeLayout middleLayout;

	@Override
	protected void onCreateSafe(final Bundle savedInstanceState) {

		setContentView(R.layout.layout_activity_base);
		rootView = (RelativeLayout) findViewById(R.id.baseRootView);

		layoutInflater = getLayoutInflater();
		context = this;
		// contentView must be assigned inside initParams to be shown; if it is still null, the
		// middle area is left empty.
		initParams();
		middleLayout = (RelativeLayout) findViewById(R.id.rl_middle);
		middleLayout.removeAllViews();
		if (null != contentView)
			middleLayout.addView(prepareContentView());
		initContentViews();
		initListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.remove("android:support:fragments");
		}
	}

	public RelativeLayout getRootView() {
		return rootView;
	}

	/**
	 * 准备contentView
	 */
	@SuppressLint("InlinedApi")
	private View prepareContentView() {
		// Layout params set by the subclass are kept; a view without any fills the middle
		// container.
		if (contentView.getLayoutParams() == null) {
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentView.setLayoutParams(mParams);
		}
		return contentView;
	}

	@Override
	protected void onResumeSafe() {
		MobclickAgent.onResume(this);
		MyApp.Instance().topActivity = this;
		// Runs on every resume, so the title bar is set up again each time the screen returns.
		titleManager.init(this);
		titleManager.initView(this);
	}

	public void setMiddleBackgroundColor(int colorId) {
		middleLayout.setBackgroundColor(colorId);
	}

	@Override
	protected void onPauseSafe() {
		MobclickAgent.onPause(this);
		TopHintWindow.getInstance().dismiss();
	}

	protected abstract void initParams();

	protected abstract void initContentViews();

	protected abstract void initListeners();

	public boolean isAppForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Returns true only when a running process named after this package has foreground
		// importance; a null process list counts as background.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			/**
			 * importance 该进程的重要程度 分为几个级别，数值越小就越重要。
			 */
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (!DoubleClickGuard.isFastDoubleClick())
			onClickEvent(v);
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	protected abstract void onClickEvent(View v);

	@Override
	public void onLeftClick() {
		onBackPressed();
	}

	@Override
	public void onMiddleClick() {

	}

	@Override
	public void onRightClick(View v) {

	}

	@Override
	public View findViewById(int id) {
		// Searches the window first and then contentView, so views inside contentView can be found
		// even before it is added to the layout, for example during initParams.
		return super.findViewById(id) == null ? (contentView == null ? null : contentView.findViewById(id)) : super.findViewById(id);
	};

	/************************* 各种跳转方法 ***************************************/

	public void openActivity(Class<?> cls) {
		// Uses the context field set in onCreateSafe, so this must not be called before then.
		this.startActivity(new Intent(this.context, cls));
	}
}
