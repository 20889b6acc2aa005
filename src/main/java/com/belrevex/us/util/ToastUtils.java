package com.belrevex.us.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	public static void showToastOnMainThread(final String toastString,final Context context) {
		// The Handler binds to the main Looper, so any thread may call this. The toast
		// is shown when the main thread's queue runs the post.
		new Handler(Looper.getMainLooper()).post(new Runnable() {			
			@Override
			public void run() {
				// A null context skips the toast.
				if (context != null) {
					Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}

	public static void showShortToast(String msg,Context context) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showShortResToast(int resId,Context context) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(String msg,Context context) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void showLongResToast(int resId,Context context) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		}
	}
}
