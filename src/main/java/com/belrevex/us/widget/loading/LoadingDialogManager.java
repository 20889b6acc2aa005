/*
 * Keeps at most one loading dialog in a static field: each show first dismisses the previous
 * dialog, then stores the new one from LoadingDialog. Layout and tip calls pass straight through
 * to LoadingDialog's shared state.
 */
package com.belrevex.us.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * 加载数据对话框管理
 */
public class LoadingDialogManager {
	static Dialog dialog;
	public static void useShareLayout() {
		LoadingDialog.useShareLayout();
	}
	public static void setTipColorWhite() {
		// Needs a dialog shown before, whose text view tipView holds.
		LoadingDialog.tipView.setTextColor(Color.WHITE);
	}
	public static void setTip(String tip) {
		LoadingDialog.setTip(tip);
	}
	
	public static void show(String tip, Context context) {
		dismiss();
		// Cancelable by Back, with no cancel listener.
		dialog = LoadingDialog.createDialog(context, tip, true, null);
	}

	public static void show(String tip, Context context, boolean abler) {
		dismiss();
		dialog = LoadingDialog.createDialog(context, tip, abler, null);
	}

	public static void show(String tip, Context context, boolean abler, DialogInterface.OnCancelListener cancelListener) {
		dismiss();
		dialog = LoadingDialog.createDialog(context, tip, abler, cancelListener);
	}

	public static void dismiss() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
