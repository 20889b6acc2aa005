/*
 * Builds and shows a full-screen loading dialog whose layout holds an animated progress image and
 * an optional tip line, starting the image's frame animation at creation. The layout choice and
 * the tip view are static, so later calls and setTip act on the newest dialog.
 */
package com.belrevex.us.widget.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.util.StringUtil;

/**
 * 加载进度条
 */
public class LoadingDialog {
	public static int loadingLayoutId = R.layout.loading_dialog;

	public static TextView tipView;

	public static boolean enabled = true;

	/**
	 * cancelabel controls Back cancellation only, and outside touches never cancel. context must
	 * be an Activity because of the casts below, and the dialog is shown only while that Activity
	 * is not finishing.
	 */
	public static Dialog createDialog(Context context, String tips, boolean cancelabel, DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(cancelabel);
		dialog.setCanceledOnTouchOutside(false);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(loadingLayoutId, null);// 得到加载view
		ImageView progressImageview = (ImageView) v.findViewById(R.id.progressImageview);
		// The progress image's drawable in the layout must be an AnimationDrawable, or this cast
		// throws; starting it here runs the frames as soon as the dialog appears.
		AnimationDrawable anim = (AnimationDrawable) progressImageview.getDrawable();
		anim.start();
		// tipView is static and always points at the newest dialog's text view.
		tipView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// Otherwise the text view keeps whatever visibility and text the layout gives it.
		if (StringUtil.isNotEmpty(tips)) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(tips);
		}
		dialog.setContentView(v);// 设置布局
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		fitWindowToScreen((Activity) context, lp);
		if(!((Activity) context).isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	
	
	public static void useShareLayout() {
		loadingLayoutId = R.layout.loading_dialog_for_share;
	}

	/**
	 * Acts on the most recent dialog's text view even if that dialog was dismissed; before any
	 * createDialog call tipView is null.
	 */
	public static void setTip(String tip) {
		tipView.setText(tip);
	}

	private static void fitWindowToScreen(Activity context, ViewGroup.LayoutParams lp) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		lp.height = dm.heightPixels;
		lp.width = dm.widthPixels;
	}
}
