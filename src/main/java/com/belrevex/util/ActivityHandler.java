/*
 * Runs message handling inside a guard: handleMessage passes each message to the overridable
 * execHandlerMessage and catches any Throwable it throws. On failure it prints and logs the error,
 * then finishes the host activity given by the constructor or setExceptionActivity and shows a
 * short toast on it. With no host set, it only logs.
 */
package com.belrevex.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ActivityHandler<T extends Activity> extends Handler{
	
	private T mHostActivity;
	
	public ActivityHandler() {
	}
	
	public ActivityHandler(T activity){
		mHostActivity = activity;
	}
	
	/**
	 * Subclasses put their message handling here; the default does nothing, so a plain instance
	 * ignores all messages.
	 */
	public  void execHandlerMessage(Message message){
	}
	public void setExceptionActivity(T exceptionActivity){
		mHostActivity = exceptionActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		try{
			execHandlerMessage(msg);
		}catch(Throwable e){
			e.printStackTrace();
			LogUtil.logError(ActivityHandler.this.getClass(), "ExecHandler Exception : execHandlerMessage run time Exception  stack trace:"+e.getMessage(), new Object[0]);
			
			if (mHostActivity != null) {
				mHostActivity.finish();
				showNotify(mHostActivity);
		 	}else{
		 		LogUtil.logError(ActivityHandler.this.getClass(), "ExecHandler Exception : mHostActivity null not call finsh", new Object[0]);
		 		// showNotify does nothing for a null activity, so this branch shows no toast.
		 		showNotify(mHostActivity);
		 	}
			
		 }	
	}
	
	private void showNotify(T exceptionActivity){
		if(exceptionActivity != null){
			Toast.makeText(exceptionActivity, "遇到点问题，从新进入试试吧！", Toast.LENGTH_SHORT).show();
		}
	}
}
