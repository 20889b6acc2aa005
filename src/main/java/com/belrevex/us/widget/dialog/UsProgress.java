/*
 * Keeps at most one loading dialog in a static field: each show method first dismisses the current
 * one, then stores the dialog that MyLoadingDialog creates.
 */
package com.belrevex.us.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class UsProgress {

	static Dialog currentDialog;

	public static void showLoading(String message, Context context) {
		dismissLoading();
		currentDialog = MyLoadingDialog.createLoadingDialog(context, message,
				true, null);
	}

	public static void showLoadingCancelable(String message, Context context,
			boolean cancelable) {
		dismissLoading();
		currentDialog = MyLoadingDialog.createLoadingDialog(context, message,
				cancelable, null);
	}

	public static void showLoadingWithListener(String message, Context context,
			boolean cancelable, DialogInterface.OnCancelListener listener) {
		dismissLoading();
		currentDialog = MyLoadingDialog.createLoadingDialog(context, message,
				cancelable, listener);
	}

	public static void dismissLoading() {

		if (currentDialog != null) {
			// The field is cleared only after dismiss succeeds; if dismiss throws, the reference
			// stays and the next call tries again.
			try {
				currentDialog.dismiss();
				currentDialog = null;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
