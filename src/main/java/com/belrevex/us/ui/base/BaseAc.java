/*
 * Base activity that attaches itself to MessageDispatcher and creates the LoginApi presenter
 * before running the subclass setup hooks, then drops both references on destroy.
 */
package com.belrevex.us.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belrevex.us.api.account.LoginApi;
import com.belrevex.us.api.account.MessageDispatcher;

public abstract class BaseAc extends BaseFragmentActivity implements MessageDispatcher.MessageListener {

	public LoginApi presenter;
	public Context activityContext;
	public Handler mainHandler;
	/**
	 * Turns code 100 into onMessageReceived; onCreateSafe replaces this handler with the one
	 * returned by attachListener.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				onMessageReceived();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreateSafe(Bundle bundle) {
		super.onCreateSafe(bundle);
		activityContext = this;
		messageHandler = MessageDispatcher.getInstance(this).attachListener(this);

		// The presenter receives the dispatcher's handler, so it must be created after
		// attachListener; the hooks then run in data, views, listeners order.
		presenter = LoginApi.getInstance(messageHandler, this);
		initData();
		initViews();
		initListeners();

	}

	@Override
	protected void onPauseSafe() {
		super.onPauseSafe();
	}

	public abstract void initData();

	public abstract void initViews();

	public abstract void initListeners();

	public abstract void onMessageReceived();

	@Override
	protected void onDestroySafe() {
		super.onDestroySafe();
		messageHandler = null;
		presenter = null;
	}

}
