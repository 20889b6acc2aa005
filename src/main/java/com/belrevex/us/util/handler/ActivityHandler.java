/*
 * Android Handler that passes each message to execMessage, which subclasses override; the base
 * version does nothing. handleMessage catches any Throwable from execMessage and logs it. If a
 * host activity was set through the constructor or setActivity, it also finishes that activity and
 * shows a short toast. With no host set, the error is only printed and logged.
 */
package com.belrevex.us.util.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrevex.us.util.LogUtil;

public class ActivityHandler<T extends Activity> extends Handler {
	private T hostActivity;
	
	public ActivityHandler() {
		super();
	}

	public ActivityHandler(T activity) {
		hostActivity = activity;
	}

	public void execMessage(Message message) {

	}

	public void setActivity(T activity) {
		hostActivity = activity;
	}

	// Any failure while handling closes the host activity and shows a hint to the user.
	@Override
	public void handleMessage(Message message) {
		try {
			execMessage(message);
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtil.errorFormat(getClass(), "ExecHandler Exception : execHandlerMessage run time Exception  stack trace:"
							+ e.getMessage());
			if (hostActivity != null) {
				hostActivity.finish();
				showErrorToast(hostActivity);
			} else {
				LogUtil.errorFormat(getClass(),
								"ExecHandler Exception : mHostActivity null not call finshPhotoEditerActivity");
				showErrorToast(hostActivity);
			}
		}
	}

	private void showErrorToast(T activity) {
		if (activity != null) {
			Toast.makeText(activity, "遇到点问题，从新进入试试吧！", Toast.LENGTH_SHORT).show();
		}
	}

}
