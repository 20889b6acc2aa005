/*
 * Handler that passes each message to execMessage, which subclasses override, and catches any
 * Throwable it throws so the error does not leave handleMessage. When a host activity has been
 * given, through the constructor or setHostActivity, a failure logs the message, finishes that
 * activity and shows a short error toast. Without a host activity, only the log entries remain.
 */
package com.belrevex.us.util.hadnler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrevex.us.util.LogUtil;

public class ExecHandler<T extends Activity> extends Handler {
	private T hostActivity;

	public ExecHandler(T mActivity) {
		hostActivity = mActivity;
	}

	public ExecHandler() {
		super();
	}

	public void execMessage(Message msg) {

	}

	public void setHostActivity(T activity) {
		hostActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			execMessage(msg);
		} catch (Throwable e1) {
			e1.printStackTrace();
			LogUtil.errorFormat(getClass(), "ExecHandler Exception : execHandlerMessage run time Exception " + " stack trace:" + e1.getMessage());
			if (this.hostActivity != null) {

				// finish() is called before the toast, which still works because the toast uses
				// the activity only as its context.
				hostActivity.finish();

				showErrorToast(hostActivity);
			} else {
				LogUtil.errorFormat(getClass(), "ExecHandler Exception : mHostActivity null not call finshPhotoEditerActivity");
				showErrorToast(this.hostActivity);
			}
		}
	}


	private void showErrorToast(T mHostActivity) {
		if (mHostActivity != null) {
			Toast.makeText(mHostActivity, "遇到点问题，从新进入试试吧！", Toast.LENGTH_SHORT).show();
		}
	}
}
