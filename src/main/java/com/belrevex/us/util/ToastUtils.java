package com.belrevex.us.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {
	public static void showToastOnMainThread(final String toastString,final Context context) {
		// new Handler() binds to the calling thread's Looper, so the caller needs one. The toast
		// is shown when that thread's queue runs the post.
		new Handler().post(new Runnable() {			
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
