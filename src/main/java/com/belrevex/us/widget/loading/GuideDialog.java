/*
 * Builds and shows a full-screen guide dialog for the photo picker. It inflates the current guide
 * layout, sets up two frame animators over the top and bottom images, and after a delay reveals an
 * OK button with a short fade. Tapping OK dismisses the dialog and stores a true flag under the
 * picker's guide key, and any dismissal clears both images' animations. The layout id and tipView
 * are static and shared by every dialog this class creates.
 */
package com.belrevex.us.widget.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.photopicker.fragment.PhotoPickerFragment;
import com.belrevex.us.R;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.widget.FrameAnimator;

/**
 * 相册选择引导对话框
 */
public class GuideDialog {
	
	/**
	 * Read at each createGuideDialog call, so a change made through useShareLayout affects only
	 * dialogs created afterwards and stays in force for the rest of the process.
	 */
	public static int guideLayoutId = R.layout.photo_picker_guide_layout;

	/**
	 * Rebound on every createGuideDialog call to the newest dialog's text view; it stays null
	 * until the first call, so setTip must not run before one.
	 */
	public static TextView tipView;

	public static boolean enabled = true;

	/**
	 * Builds, sizes and, when the host is not finishing, shows the guide; the returned dialog may
	 * therefore be unshown. context is cast to Activity, so any other Context fails with a
	 * ClassCastException.
	 */
	public static Dialog createGuideDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Back can cancel, which also fires cancelListener, but touches outside the content do
		// not; cancelling dismisses the dialog without writing the guide flag.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout attributes take effect only once
		// setContentView attaches the view to the dialog.
		final View v = inflate.inflate(guideLayoutId, null);// 得到加载view
		final ImageView image_bottom = (ImageView) v.findViewById(R.id.image_bottom);
		final ImageView image_top = (ImageView) v.findViewById(R.id.image_top);
		final Button bt_ok = (Button) v.findViewById(R.id.bt_ok);
		tipView = (TextView) v.findViewById(R.id.tipTextView);
		//顶层动画
		final int[] topIds = new int[]{R.mipmap.image_picker_course_0_0001,R.mipmap.image_picker_course_0_0002,
									R.mipmap.image_picker_course_0_0003,R.mipmap.image_picker_course_0_0004,
									R.mipmap.image_picker_course_0_0005,R.mipmap.image_picker_course_0_0006,
									R.mipmap.image_picker_course_0_0007,R.mipmap.image_picker_course_0_0008,
									R.mipmap.image_picker_course_0_0009,R.mipmap.image_picker_course_0_0010,
									R.mipmap.image_picker_course_0_0011,R.mipmap.image_picker_course_0_0012,
									R.mipmap.image_picker_course_0_0013,R.mipmap.image_picker_course_0_0014,
									R.mipmap.image_picker_course_0_0015,R.mipmap.image_picker_course_0_0016,
									R.mipmap.image_picker_course_0_0017,R.mipmap.image_picker_course_0_0018,
									R.mipmap.image_picker_course_0_0019,R.mipmap.image_picker_course_0_0020,
									R.mipmap.image_picker_course_0_0021,R.mipmap.image_picker_course_0_0022,
									R.mipmap.image_picker_course_0_0023,R.mipmap.image_picker_course_0_0024,
									R.mipmap.image_picker_course_0_0025,R.mipmap.image_picker_course_0_0026,
									R.mipmap.image_picker_course_0_0027,R.mipmap.image_picker_course_0_0028,
									R.mipmap.image_picker_course_0_0029,R.mipmap.image_picker_course_0_0030,
									R.mipmap.image_picker_course_0_0031,R.mipmap.image_picker_course_0_0032,
									R.mipmap.image_picker_course_0_0033,R.mipmap.image_picker_course_0_0034,
									R.mipmap.image_picker_course_0_0035,R.mipmap.image_picker_course_0_0036,
									R.mipmap.image_picker_course_0_0037,R.mipmap.image_picker_course_0_0038,
									R.mipmap.image_picker_course_0_0039,R.mipmap.image_picker_course_0_0040,
									R.mipmap.image_picker_course_0_0041,R.mipmap.image_picker_course_0_0042,
									R.mipmap.image_picker_course_0_0043,R.mipmap.image_picker_course_0_0044,
									R.mipmap.image_picker_course_0_0045,R.mipmap.image_picker_course_0_0046,
									R.mipmap.image_picker_course_0_0047,R.mipmap.image_picker_course_0_0048,
									R.mipmap.image_picker_course_0_0049,R.mipmap.image_picker_course_0_0050,
									R.mipmap.image_picker_course_0_0051,R.mipmap.image_picker_course_0_0052,
									R.mipmap.image_picker_course_0_0053,R.mipmap.image_picker_course_0_0054,
									R.mipmap.image_picker_course_0_0055,R.mipmap.image_picker_course_0_0056,
									R.mipmap.image_picker_course_0_0057,R.mipmap.image_picker_course_0_0058,
									R.mipmap.image_picker_course_0_0059,R.mipmap.image_picker_course_0_0060,
									R.mipmap.image_picker_course_0_0061,R.mipmap.image_picker_course_0_0062,
									R.mipmap.image_picker_course_0_0063,R.mipmap.image_picker_course_0_0064,
									R.mipmap.image_picker_course_0_0065,R.mipmap.image_picker_course_0_0066,
									R.mipmap.image_picker_course_0_0067,R.mipmap.image_picker_course_0_0068,};
		// One duration per top frame, 68 in all to match topIds: eight of 100, fifty-nine of 3 and
		// a final 803, for a total of 800 + 177 + 803 = 1780.
		final int[] topDurations = new int[]{
				100,100,100,100,100,100,100,100,
				3,3,3,3,3,3,3,3,3,3,
				3,3,3,3,3,3,3,3,3,3,
				3,3,3,3,3,3,3,3,3,3,
				3,3,3,3,3,3,3,3,3,3,
				3,3,3,3,3,3,3,3,3,3,
				3,3,3,3,3,3,3,3,3,
				803
		};
		final FrameAnimator topFrameAnimator = new FrameAnimator(image_top, topIds, topDurations);
		
		//底层动画
		final int[] bottomIds = new int[]{R.mipmap.image_picker_course_1_0,R.mipmap.image_picker_course_1_0,R.mipmap.image_picker_course_1_0,
						R.mipmap.image_picker_course_1_0,R.mipmap.image_picker_course_1_0,R.mipmap.image_picker_course_1_0,
						R.mipmap.image_picker_course_1_0,R.mipmap.image_picker_course_1_0,R.mipmap.image_picker_course_1_1,
						R.mipmap.image_picker_course_1_1,R.mipmap.image_picker_course_1_1,R.mipmap.image_picker_course_1_1,
						R.mipmap.image_picker_course_1_1,R.mipmap.image_picker_course_1_1,R.mipmap.image_picker_course_1_1,
						R.mipmap.image_picker_course_1_1,R.mipmap.image_picker_course_1_1,R.mipmap.image_picker_course_1_1,
						R.mipmap.image_picker_course_1_1,R.mipmap.image_picker_course_1_1,R.mipmap.image_picker_course_1_2,
						R.mipmap.image_picker_course_1_2,R.mipmap.image_picker_course_1_2,R.mipmap.image_picker_course_1_2,
						R.mipmap.image_picker_course_1_2,R.mipmap.image_picker_course_1_2,R.mipmap.image_picker_course_1_2,
						R.mipmap.image_picker_course_1_2,R.mipmap.image_picker_course_1_2,R.mipmap.image_picker_course_1_2,
						R.mipmap.image_picker_course_1_2,R.mipmap.image_picker_course_1_2,R.mipmap.image_picker_course_1_2,
						R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,
						R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,
						R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,
						R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,
						R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,R.mipmap.image_picker_course_1_3,
						R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,
						R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,
						R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,
						R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,
						R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,
						R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4,
						R.mipmap.image_picker_course_1_4,R.mipmap.image_picker_course_1_4};
		// Passes topDurations as the bottom timing too, so the index-wise pairing of ids and
		// durations depends on both id arrays staying at 68 entries; the eight course_1_0 ids sit
		// at the same indexes as the eight 100 values.
		final FrameAnimator bottomFrameAnimator = new FrameAnimator(image_bottom, bottomIds,topDurations);
		
		//确定按钮
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs first and fires the dismiss listener below; the flag is then saved
				// as true under the picker's guide key, so only an OK tap records it and Back does
				// not.
				dialog.dismiss();
				PreferenceHelper.putBoolean(PhotoPickerFragment.guideKey,true);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//清除动画
				image_bottom.clearAnimation();
				image_top.clearAnimation();
			}
		});
		
		dialog.setContentView (v);// 设置布局
		//2800毫秒后显示确定按钮
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				bt_ok.setVisibility(View.VISIBLE);
				// Fades bt_ok from fully transparent to opaque over 100 milliseconds; the view is
				// made visible before the animation is set so the fade is drawn.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
				alphaAnimation.setDuration(100);
				bt_ok.setAnimation(alphaAnimation);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Leaves the button visible once the fade ends; the start and repeat
						// callbacks need no work.
						bt_ok.setVisibility(View.VISIBLE);
					}
				});
				alphaAnimation.start();
			}
		}, 2800);
		
		// The window's attribute object is handed to fitWindowToScreen, which overwrites its width
		// and height before the dialog is shown.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		fitWindowToScreen((Activity) context, lp);
		// isShowing is false for a dialog built just above, so in practice the finishing check
		// alone decides whether show is called.
		if(!((Activity) context).isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	
	
	/**
	 * Nothing in this class switches back; only assigning guideLayoutId directly restores the
	 * default layout.
	 */
	public static void useShareLayout() {
		guideLayoutId = R.layout.loading_dialog_for_share;
	}

	/**
	 * Updates the newest guide's text view, even if that dialog is already gone; throws
	 * NullPointerException if no guide has been created yet.
	 */
	public static void setTip(String tip) {
		tipView.setText(tip);
	}

	/**
	 * Width and height come from the default display's metrics in pixels; for example, a 1080 by
	 * 2340 display gives lp.width 1080 and lp.height 2340.
	 */
	private static void fitWindowToScreen(Activity context, ViewGroup.LayoutParams lp) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		lp.height = dm.heightPixels;
		lp.width = dm.widthPixels;
	}
}
