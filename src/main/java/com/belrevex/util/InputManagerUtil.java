package com.belrevex.util;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputManagerUtil {
	public static boolean isSoftInputShown(
			InputMethodManager manager, View view) {
		IMMResult immResult = new IMMResult();
		manager.showSoftInput(view, 0, immResult);
		// Blocks the calling thread for up to 500 ms.
		int result = immResult.getResult();

		// Any code other than these two, or a timeout that leaves -1, gives false.
		return (result == InputMethodManager.RESULT_UNCHANGED_SHOWN)
				|| (result == InputMethodManager.RESULT_UNCHANGED_HIDDEN);
	}

	public static class IMMResult extends ResultReceiver {
		public volatile int result = -1;

		public IMMResult() {
			super(null);
		}

		@Override
		public void onReceiveResult(int r, Bundle data) {
			result = r;
		}

		// Waits up to 500 ms for the input method to deliver its result.
		public int getResult() {
			try {
				int sleepCount = 0;
				while (result == -1 && sleepCount < 5) {
					Thread.sleep(100);
					sleepCount++;
				}
			} catch (InterruptedException e) {
				Log.e("IMMResult", e.getMessage());
			}
			return result;
		}
	}
}
