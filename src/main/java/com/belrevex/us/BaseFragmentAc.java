package com.belrevex.us;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belrevex.us.ui.base.BaseFragmentActivity;

/**
 * Base of the fragment-hosting screens (login, settings): on create it runs initData, initView
 * and initListeners in that order; messages posted to uiHandler reach handleUiMessage on the main
 * thread.
 */
public abstract class BaseFragmentAc extends BaseFragmentActivity {

	protected Context context;

	protected Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleUiMessage(msg);
		}
	};

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);
		context = this;
		initData();
		initView();
		initListeners();
	}

	@Override
	protected void onDestroySafe() {
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroySafe();
	}

	public abstract void initData();

	public abstract void initView();

	public abstract void initListeners();

	public abstract void handleUiMessage(Message msg);
}
