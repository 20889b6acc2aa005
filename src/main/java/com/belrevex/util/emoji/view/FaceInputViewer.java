/*
 * Emoji picker panel made of a ViewPager holding four GridViews and four page indicator images.
 * Each grid is filled lazily with up to FACES_PER_PAGE EmojiTable ids plus a trailing backspace
 * cell. Grid taps become FaceInputCallback calls: an emoji cell produces a SpannableString of the
 * emoji's name covered by an ImageSpan, and the backspace cell produces onBackspace. currentPage
 * is shared by the page-change listener and the grid click handlers, so the index of a tapped
 * emoji depends on updatePageIndicator having run for the page on screen.
 */
package com.belrevex.util.emoji.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.util.AppResources;

import java.util.ArrayList;

/**
 * 表情输入视窗
 */
public class FaceInputViewer extends LinearLayout {
	private Context context;
	private ViewPager facePager;
	/**
	 * One indicator per page, with the list index equal to the pager position.
	 */
	private ArrayList<ImageView> pageIndicators;
	private ArrayList<GridView> gridViews;
	/**
	 * Page shown now; used both to move the indicator and to turn a grid position into a table
	 * index.
	 */
	private int currentPage;	
	/**
	 * Emojis per page, and also the grid position of the backspace cell on a full page.
	 */
	private static int FACES_PER_PAGE = 20;
	private FaceInputCallback callback;

	public FaceInputViewer(Context context) {
		super(context);
		
		init(context);
	}
	
	public FaceInputViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		
		LayoutInflater layoutlnflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutlnflater.inflate(AppResources.LayoutRes.chat_face_input_view, this);
		
		initViews();
		setupPager();
	}

	private void initViews() {
		facePager = (ViewPager) findViewById(AppResources.IdRes.faceViewPager);	
		pageIndicators = new ArrayList<ImageView>();
		pageIndicators.add((ImageView) findViewById(AppResources.IdRes.page0FocusedImageView));
		pageIndicators.add((ImageView) findViewById(AppResources.IdRes.page1FocusedImageView));
		pageIndicators.add((ImageView) findViewById(AppResources.IdRes.page2FocusedImageView));
		pageIndicators.add((ImageView) findViewById(AppResources.IdRes.page3FocusedImageView));
		
		toggleKeyboard(false);
	}

	@SuppressLint("InflateParams") 
	private void setupPager() {
		gridViews = new ArrayList<GridView>();		
		final LayoutInflater inflater = LayoutInflater.from(context);
		
		GridView gView1 = (GridView) inflater.inflate(AppResources.LayoutRes.chat_face_gridview, null);
		gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViews.add(gView1);

		GridView gView2 = (GridView) inflater.inflate(AppResources.LayoutRes.chat_face_gridview, null);
		gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViews.add(gView2);
		
		GridView gView3 = (GridView) inflater.inflate(AppResources.LayoutRes.chat_face_gridview, null);
		gView3.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViews.add(gView3);
		
		GridView gView4 = (GridView) inflater.inflate(AppResources.LayoutRes.chat_face_gridview, null);
		gView4.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViews.add(gView4);		
		
		// Page 0 is filled here; the other pages are filled when they are selected.
		currentPage = 0;
		loadPage(currentPage);
		
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the GridView itself, so a view belongs to an object only
				// when they are the same instance.
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return gridViews.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(gridViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(gridViews.get(position));
				return gridViews.get(position);
			}
		};		
		facePager.setAdapter(pagerAdapter);
		facePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The indicator update sets currentPage before the page is loaded, and the click
				// handlers then read that value.
				updatePageIndicator(position);	
				loadPage(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	private void loadPage(int position) {
		// A grid with no adapter has not been filled yet, so each page is built at most once.
		if (gridViews.get(position).getAdapter() == null) {
			ArrayList<Integer> emojiIds = new ArrayList<Integer>();
			
			// Clamps to the table size. For example, with 30 ids, page 1 covers indices 20 to 29,
			// and its backspace cell lands at grid position 10.
			int end = FACES_PER_PAGE * (position + 1);
			end = end > EmojiTable.getEmojiIds().length ? EmojiTable.getEmojiIds().length : end;
			for (int i = FACES_PER_PAGE * position; i < end; i++) {
				emojiIds.add(EmojiTable.getEmojiIds()[i]);
			}
			emojiIds.add(AppResources.DrawableRes.chat_backspace_btn);
			
			gridViews.get(position).setAdapter(new FaceGridAdapter(context, emojiIds));
			gridViews.get(position).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (callback == null) {
						return;
					}
					// Only position 20 is treated as backspace here. On the short page above,
					// position 10 gives resIndex 30, which insertFace finds past the table and
					// turns into onBackspace. A page with no emojis left, such as page 3 with 30
					// ids, shows only the backspace cell, which reaches onBackspace the same way.
					if (position != FACES_PER_PAGE) {
						// Uses currentPage rather than the page this grid belongs to; for example,
						// position 5 on page 1 gives 25.
						int resIndex = FACES_PER_PAGE * currentPage + position;
						insertFace(resIndex);						
					} else {
						callback.onBackspace();
					}
				}
			});
		}
	}

	private void insertFace(int resIndex) {
		// An index at or past the end of the table reaches this check only from a backspace cell
		// on a short page.
		if (resIndex < EmojiTable.getEmojiIds().length) {
			ImageSpan imgSpan = new ImageSpan(context, EmojiTable.getEmojiIds()[resIndex]);
			// emojiNames is indexed in parallel with getEmojiIds.
			String replace = EmojiTable.emojiNames[resIndex];
			
			SpannableString spanText = new SpannableString(replace);
			// The span covers the whole name, so it shows as one image while the text itself stays
			// the name.
			spanText.setSpan(imgSpan, 0, replace.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			callback.onFaceInserted(spanText);			
		} else {
			callback.onBackspace();
		}
	}

	private void updatePageIndicator(int position) {
		// Restores the old page's indicator, records the new page, then marks the new indicator as
		// focused.
		pageIndicators.get(currentPage).setImageResource(AppResources.DrawableRes.chat_page_unfocused);
		currentPage = position;
		pageIndicators.get(currentPage).setImageResource(AppResources.DrawableRes.chat_page_focused);
	}
	
	private void toggleKeyboard(boolean isShow) {
		InputMethodManager inputManager = (InputMethodManager) 
			context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			inputManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		} else {
			inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}	
	}

	public void setFaceInputCallback(FaceInputCallback callback) {
		this.callback = callback;
	}
	
	public interface FaceInputCallback {
		/** 点击表情回调*/
		void onFaceInserted(SpannableString emoji);
		/** 退格键回调*/
		void onBackspace();
		void onSend();
	}
}
