/*
 * Base activity that records itself as MyApp's top activity on resume, resumes and pauses Umeng
 * analytics with the activity, and on destroy unbinds ButterKnife views and clears
 * FragmentNavigator's current fragment.
 */
package com.belrevex.us.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.belrevex.us.fragment.FragmentNavigator;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.TopHintWindow;
import com.umeng.analytics.MobclickAgent;

import my_widget.ExceptionSafetyFragmentActivity;

public abstract class BaseFragmentActivity extends ExceptionSafetyFragmentActivity {

	@Override
	protected void onCreateSafe(@Nullable Bundle savedInstanceState) {

	}

	@Override
	protected void onResumeSafe() {
		MyApp.Instance().topActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Removing the support library's saved fragment state keeps fragments from being
			// restored automatically when the activity is recreated.
			outState.remove("android:support:fragments");
		}
	}

	@Override
	protected void onStopSafe() {

	}

	@Override
	protected void onPauseSafe() {
		MobclickAgent.onPause(this);
		TopHintWindow.getInstance().dismiss();
	}

	@Override
	protected void onDestroySafe() {
		ButterKnife.unbind(this);
		FragmentNavigator.getInstance().setCurrentFragment(null);
	}

}
