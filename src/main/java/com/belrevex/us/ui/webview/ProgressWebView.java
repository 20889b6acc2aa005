/*
 * A WebView that draws a 5-pixel horizontal ProgressBar as a child at its top edge. The bar
 * follows page load progress through its own chrome client and hides when loading completes. On
 * scroll, the bar's position is moved to the current scroll offset, so it stays at the visible
 * top-left instead of scrolling away with the page.
 */
package com.belrevex.us.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 5, 0, 0));
		addView(progressBar);
		// Replacing this chrome client from outside would stop the progress updates.
		setWebChromeClient(new WebChromeClient());
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides. For example, 40 shows the bar again if it was hidden and sets
			// its progress to 40.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Children of a WebView scroll with the content, so the bar's x and y are set to the
		// scroll offsets to keep it in view.
		AbsoluteLayout.LayoutParams lp = (LayoutParams) progressBar
				.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
