package com.belrevex.us.upload.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal picture strip of the moment rows. Every adapter row is a child, laid out from left to
 * right in adapter order (child i is row i); the strip is dragged and flung sideways and reports
 * its scroll state, and a tap on a child is an item click.
 */
public class MHorizontalListView extends AdapterView<ListAdapter> {

	/** 横向列表滚动状态监听 */
	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter adapter;
	private int offsetX; // 当前滚动距离
	private int maxOffsetX;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private OnScrollStateChangedListener scrollStateListener;
	private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
	private boolean isDripView = false;
	private boolean dataChanged = true;
	private int[] childTypes = new int[0]; // 各子View的条目类型，复用时对照

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			offsetX = 0;
			requestLayout();
		}
	};

	public MHorizontalListView(Context context) {
		this(context, null);
	}

	public MHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isDripView && getParent() != null) {
					// 时间轴里横向拖动时不让外层列表抢走手势
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				scrollToOffset(offsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffsetX, 0, 0);
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setIsDripView(boolean isDripView) {
		this.isDripView = isDripView;
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		scrollStateListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		scroller.forceFinished(true);
		offsetX = 0;
		dataChanged = true;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (scrollState != state) {
			scrollState = state;
			if (scrollStateListener != null) {
				scrollStateListener.onScrollStateChanged(state);
			}
		}
	}

	/** 重新取出全部条目（旧的子View按位置复用） */
	private void fillChildren() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		int[] types = new int[count];
		for (int i = 0; i < count; i++) {
			types[i] = adapter.getItemViewType(i);
			View convert = i < old.length && types[i] == childTypes[i] ? old[i] : null;
			View child = adapter.getView(i, convert, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		childTypes = types;
		dataChanged = false;
	}

	private void measureChild(View child, int heightMeasureSpec) {
		LayoutParams params = child.getLayoutParams();
		int childWidthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
				getPaddingTop() + getPaddingBottom(), params.height);
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillChildren();
		}
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) {
			fillChildren();
			int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				measureChild(getChildAt(i), heightSpec);
			}
		}
		int contentWidth = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		maxOffsetX = Math.max(0, contentWidth - (right - left));
		offsetX = Math.max(0, Math.min(offsetX, maxOffsetX));
		positionChildren();
	}

	private void positionChildren() {
		int x = getPaddingLeft() - offsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
		invalidate();
	}

	private void scrollToOffset(int newOffset) {
		newOffset = Math.max(0, Math.min(newOffset, maxOffsetX));
		if (newOffset != offsetX) {
			offsetX = newOffset;
			positionChildren();
		}
	}

	@Override
	public void computeScroll() {
		if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
			if (scroller.computeScrollOffset()) {
				scrollToOffset(scroller.getCurrX());
				postInvalidateOnAnimation();
			} else {
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			}
		}
	}

	/** 触摸全部由列表处理：拖动、滑动和点击条目 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
		return handled;
	}
}
