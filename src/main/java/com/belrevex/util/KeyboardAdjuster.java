/*
 * Fits an activity's content view above the soft keyboard by resizing it on each global layout
 * pass. assistActivity attaches an instance to the first child of the android.R.id.content
 * FrameLayout, so it needs setContentView to have run first. After that, the registered listener
 * keeps the instance reachable.
 */
package com.belrevex.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardAdjuster {
	
	
	public static void  assistActivity (Activity activity) {
		new KeyboardAdjuster(activity);
	}
	
	private int previousHeight;
	private View contentView;
	private android.widget.FrameLayout.LayoutParams contentLayoutParams;

	private KeyboardAdjuster(Activity activity) {
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						possiblyResizeContent();
					}
				});
		contentLayoutParams = (android.widget.FrameLayout.LayoutParams) contentView
				.getLayoutParams();
	}

	// Shrinks the content view when the soft keyboard covers more than a quarter of the screen.
	private void possiblyResizeContent() {
		int usableHeight = computeUsableHeight();
		// previousHeight starts at 0, so the first layout with a visible height resizes; later
		// passes act only when the visible height changes.
		if (usableHeight != previousHeight) {
			int realScreenHeight = contentView.getRootView().getHeight();
			int heightDelta = realScreenHeight - usableHeight;
			// For example, with a 2000 px root and 1200 px visible, the delta is 800, which is
			// more than 500, so the height becomes 1200. Smaller deltas, such as a status bar,
			// restore the full height.
			if (heightDelta > realScreenHeight / 4) {
				contentLayoutParams.height = realScreenHeight - heightDelta;
			} else {
				contentLayoutParams.height = realScreenHeight;
			}
			contentView.requestLayout();
			previousHeight = usableHeight;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

}
