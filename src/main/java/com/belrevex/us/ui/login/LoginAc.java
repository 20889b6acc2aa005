/*
 * Shows the login layout and, when its login button is clicked, sends message 100 to
 * messageHandler from a task on MyApp's shared executor, or 101 if that send throws.
 * onMessageReceived copies the text field into the result view.
 */
package com.belrevex.us.ui.login;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.ui.base.BaseAc;
import com.belrevex.util.inject.ViewHelper;
import com.belrevex.util.inject.ViewInject;

public class LoginAc extends BaseAc {

	@ViewInject(viewId = R.id.login)
	private TextView loginButton;

	@ViewInject(viewId = R.id.result)
	private TextView resultView;

	private String text;

	@Override
	public void onMessage(Message message) {

	}

	@Override
	public void initData() {
		// The layout is set before ViewHelper.inject so that the views named in the @ViewInject
		// annotations exist, since loginButton is used right after.
		setContentView(R.layout.activity_login);

		ViewHelper.inject(this);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The send runs on the executor thread, not the UI thread, and 101 is sent only
				// when sending 100 throws.
				MyApp.getExecutorService().submit(new Runnable() {

					@Override
					public void run() {
						try {

							messageHandler.sendEmptyMessage(100);
						} catch (Exception e) {
							e.printStackTrace();
							messageHandler.sendEmptyMessage(101);
						}
					}
				});

			}
		});

	}

	@Override
	public void initViews() {
	}

	@Override
	public void initListeners() {
	}

	@Override
	protected void onStartSafe() {
	}

	@Override
	protected void onActivityResultSafe(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onMessageReceived() {
		resultView.setText(text);
	}
}
