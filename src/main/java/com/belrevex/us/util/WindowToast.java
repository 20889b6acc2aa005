/*
 * Shows text or custom views as floating windows added directly to the WindowManager, and they
 * stay up until dismissWindowToast removes them. The static fields hold the manager and the last
 * text view and custom view added. showWindowToast removes its previous text view, then fills the
 * shared wmParams as a non-focusable, non-touchable toast-type window that keeps the screen on.
 */
package com.belrevex.us.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 在任意界面以悬浮窗口显示消息
 */
public class WindowToast {

	// 定义浮动窗口布局
	private static WindowManager windowManager;
	/**
	 * Only the latest views are kept. Each show call replaces the stored reference, so
	 * dismissWindowToast removes only the most recent text view and custom view;
	 * showWindowToast first removes the text view it replaces.
	 */
	private static TextView toastTextView;
	private static View toastView;

	// 布局参数
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	/**
	 * 以窗口显示自定义View
	 * @param context
	 *            可为任意Context
	 */
	public static void showViewWindow( View view,Context context, WindowManager.LayoutParams wmParams) {
		// The wmParams parameter shadows the static field, so the caller's params are used as
		// given and the shared ones are left unchanged.
		windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		toastView = view;
		windowManager.addView(toastView, wmParams);
	}

	/**
	 * Does not remove an earlier text view. Its reference is overwritten, so dismissWindowToast
	 * can remove only this newest one.
	 */
	public static void showStyledWindowToast(String message, Context context,int resistID, WindowManager.LayoutParams wmParams) {
		windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		toastTextView = new TextView(context);
		toastTextView.setText(message);
		toastTextView.setTextAppearance(context, resistID);
		windowManager.addView(toastTextView, wmParams);
	}

	/**
	 * 显示窗口自定义Toast
	 * 
	 * @param message
	 *            String.
	 * @param context
	 *            可为任意Context
	 */
	public static void showWindowToast(String message, Context context) {
		// Removing the previous view first means repeated calls to this method leave at most one
		// of its text views on screen.
		if (windowManager != null && toastTextView != null) {
			windowManager.removeView(toastTextView);
			toastTextView = null;
		}
		windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		toastTextView = new TextView(context);
		toastTextView.setText(message);
		toastTextView.setTextSize(20);

		// 设置LayoutParams(全局变量）相关参数
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		wmParams.setTitle("Toast");
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		windowManager.addView(toastTextView, wmParams);

	}


	/**
	 * 卸载自定义Toast
	 */
	public static void dismissWindowToast() {
		if (windowManager != null) {
			if (toastTextView != null) {
				windowManager.removeView(toastTextView);
				toastTextView = null;
			}
			if (toastView != null) {
				windowManager.removeView(toastView);
				toastView = null;
			}
			// Both views are null at this point, so the manager is always cleared, and the next
			// show call fetches it again from its context.
			if (toastTextView == null && toastView == null)
				windowManager = null;
		}
	}

}
