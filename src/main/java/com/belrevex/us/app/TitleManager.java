package com.belrevex.us.app;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.us.R;

/**
 * The title bar of the activities built on layout_activity_base: back button or text on the left,
 * a title in the middle, a text or image button on the right. The activity (an
 * OnTitleShowListener) sets it up in getTitleStyle() and gets the clicks.
 */
public class TitleManager implements View.OnClickListener {

	/** getTitleStyle(): 1 shows the title bar; anything else hides it. */
	public static final int STYLE_NONE = 0;
	public static final int STYLE_SHOW = 1;

	/** changeTitleInfo left/right types: 0 nothing, 1 text, left 2 = back image. */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;

	private Activity activity;
	private OnTitleShowListener listener;

	private View titleLayout;
	private ImageView img_left, img_middle, img_right;
	private TextView tv_left, tv_middle, tv_right;

	public interface OnTitleShowListener {
		int getTitleStyle();

		void onLeftClick();

		void onMiddleClick();

		void onRightClick(View v);
	}

	public void init(Activity activity) {
		this.activity = activity;
		if (activity instanceof OnTitleShowListener) {
			listener = (OnTitleShowListener) activity;
		}
	}

	public void initView(Activity activity) {
		titleLayout = activity.findViewById(R.id.ll_title_style1);
		img_left = (ImageView) activity.findViewById(R.id.img_left);
		tv_left = (TextView) activity.findViewById(R.id.tv_left);
		tv_middle = (TextView) activity.findViewById(R.id.tv_middle);
		img_middle = (ImageView) activity.findViewById(R.id.img_middle);
		img_right = (ImageView) activity.findViewById(R.id.img_right);
		tv_right = (TextView) activity.findViewById(R.id.tv_right);
		for (View v : new View[] { img_left, tv_left, tv_middle, img_middle, img_right, tv_right }) {
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
		int style = listener == null ? STYLE_NONE : listener.getTitleStyle();
		if (titleLayout != null) {
			titleLayout.setVisibility(style == STYLE_SHOW ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * @param leftType   0 nothing, 1 leftText, 2 back image
	 * @param rightType  0 nothing, 1 rightText, else a drawable resource id shown as the right button
	 */
	public void changeTitleInfo(int leftType, String leftText, String middleText, int rightType, String rightText) {
		if (img_left == null && activity != null) {
			initViewsOnly(activity);
		}
		show(img_left, leftType == TYPE_IMAGE);
		if (tv_left != null) {
			tv_left.setText(leftText == null ? "" : leftText);
			show(tv_left, leftType == TYPE_TEXT);
		}
		if (tv_middle != null) {
			tv_middle.setText(middleText == null ? "" : middleText);
			show(tv_middle, true);
		}
		show(img_middle, false);
		if (tv_right != null) {
			tv_right.setText(rightText == null ? "" : rightText);
			show(tv_right, rightType == TYPE_TEXT);
		}
		if (img_right != null) {
			boolean image = rightType != TYPE_NONE && rightType != TYPE_TEXT;
			if (image) {
				img_right.setImageResource(rightType);
			}
			show(img_right, image);
		}
	}

	private void initViewsOnly(Activity activity) {
		img_left = (ImageView) activity.findViewById(R.id.img_left);
		tv_left = (TextView) activity.findViewById(R.id.tv_left);
		tv_middle = (TextView) activity.findViewById(R.id.tv_middle);
		img_middle = (ImageView) activity.findViewById(R.id.img_middle);
		img_right = (ImageView) activity.findViewById(R.id.img_right);
		tv_right = (TextView) activity.findViewById(R.id.tv_right);
	}

	private static void show(View v, boolean visible) {
		if (v != null) {
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public TextView getTv_right() {
		return tv_right;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v == img_left || v == tv_left) {
			listener.onLeftClick();
		} else if (v == tv_middle || v == img_middle) {
			listener.onMiddleClick();
		} else if (v == img_right || v == tv_right) {
			listener.onRightClick(v);
		}
	}
}
