/*
 * A vertical tile with the praise icon stacked above a small white count label. Only the
 * plain-context constructor sizes it to a 32dp square for an adapter view and sets the
 * repeat_bg_black background. Every constructor calls buildViews to add the two children. The
 * count is set through setText, or shown as "..." through showPlaceholder.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.ui.comment_details.LayoutParamsHelper;

/**
 * 显示点赞图标和数量
 * 
 */
public class PraiseCountLayout extends LinearLayout {

	TextView countView = null;

	public PraiseCountLayout(Context context) {
		super(context);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParamsHelper.dpToPxExact(32),
				LayoutParamsHelper.dpToPxExact(32));
		this.setOrientation(VERTICAL);
		this.setLayoutParams(layoutParams);

		// The theme-taking getDrawable overload is used only on API 21 and above, where it exists.
		if (Build.VERSION.SDK_INT >= 21)
			this.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_bg_black,
					context.getTheme()));
		else
			this.setBackgroundDrawable(getResources().getDrawable(R.drawable.repeat_bg_black));

		buildViews(context);
	}


	public PraiseCountLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildViews(context);
	}

	public PraiseCountLayout(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		buildViews(context);
	}

	public PraiseCountLayout(Context context, AttributeSet attrs,
							 int style, int style2) {
		super(context, attrs, style, style2);
		buildViews(context);
	}

	private void buildViews(Context context) {
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.
				WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = 97;
		// The 6dp top margin on the icon and the 3dp bottom margin on the count keep both children
		// off the tile edges.
		layoutParams.setMargins(0, LayoutParamsHelper.dpToPxExact(6), 0, 0);

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(R.mipmap.praise_icon);
		addView(imageView);

		layoutParams = new LayoutParams(ViewGroup.LayoutParams.
				WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = 65;
		layoutParams.setMargins(0, 0, 0, LayoutParamsHelper.dpToPxExact(3));
		countView = new TextView(context);
		countView.setLayoutParams(layoutParams);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		countView.setTextColor(getResources().getColor(android.R.color.white));
		addView(countView);
	}

	public void setText(String text) {
		this.countView.setText(text);
	}

	public TextView getTextView() {
		return countView;
	}

	public void showPlaceholder() {
		this.countView.setText("...");
	}
}
