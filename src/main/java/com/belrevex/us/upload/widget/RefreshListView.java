/*
 * Extends ListView with a pull-down refresh header and a load-more footer; every constructor adds
 * both and hides them with a negative top padding equal to their measured height. Moves made while
 * the header row is first visible become header padding and arrow rotation. Releasing past the
 * header height switches the shared state to refreshing and calls onRefresh; the caller must then
 * reset it through resetPullState or finishLoadMore, because moves are ignored while refreshing.
 * Stopping at the last row calls onLoadMore once, guarded by loadingMore. The list also remaps
 * item clicks past the headers and offers a double-tap jump to the top.
 */
package com.belrevex.us.upload.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.ui.comment_details.inpute_hurdle.InputeHurdleLayout;
import com.belrevex.us.util.TopHintWindow;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.LogUtil2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final String TAG = "RefreshListView";
	private View headerView; // 上部刷新图标
	private View footerView; // 下部更多的图标
	private int footerHeight; // 下部更多图标高度
	private int headerHeight; // 头部刷新图标高度
	private ImageView headerImage; // 头部刷新图标
	private ImageView footerImage; // 底部加载更多图标
	/**
	 * -1 means no press is recorded. ACTION_UP resets it, and the first ACTION_MOVE fills it in if
	 * ACTION_DOWN never arrived here.
	 */
	private int downY = -1; // 记录按下时的Y轴坐标
	private int downX = -1;
	/**
	 * Holds one of the three STATE_ constants; its default of 0 is STATE_PULL_REFRESH.
	 */
	private int state; // 记录当前下拉刷新状态
	OnRefreshListener refreshListener; // 刷新监听器
	private OnTouchStateListener touchListener; // 触摸状态监听器
	private static final int STATE_PULL_REFRESH = 0; // 下拉刷新状态
	private static final int STATE_RELEASE_REFRESH = 1; // 松开刷新状态
	private static final int STATE_REFRESHING = 2; // 正在刷新状态
	/**
	 * The last scaled drag distance from onTouchEvent, also read by onScroll to tell whether the
	 * user dragged downward.
	 */
	private int pullDistance = 0; // 记录下拉距离
	private boolean triggered = false;
	/**
	 * Set when onLoadMore is requested and cleared by finishLoadMore or showNoMoreFooter; while it
	 * is set, reaching the bottom requests nothing more.
	 */
	private boolean loadingMore; // 是否正在加载更多
	private boolean noMore = false; // 是否没有更多可加载
	private TextView noMoreText; // 已经没有更多数据图标
	private InputeHurdleLayout inputHurdleLayout;
	private ValueAnimator pullAnimator;
	private RotateAnimation rotateUp, rotateDown;

	public RefreshListView(Context context) {
		super(context);
		initHeader();
		initFooter();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
		initFooter();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
		initFooter();
	}

	// 初始化头部下拉刷新
	private void initHeader() {
		headerView = View.inflate(getContext(), R.layout.refresh, null);

		addHeaderView(headerView);
		headerImage = (ImageView) headerView.findViewById(R.id.iv_image);
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight(); // 头部刷新图标高度
		headerView.setPadding(0, -headerHeight, 0, 0); // 隐藏头部控件

	}

	// 初始化底部加载更多
	private void initFooter() {
		footerView = View.inflate(getContext(), R.layout.item_btn_more_new, null);
		addFooterView(footerView);
		footerImage = (ImageView) footerView.findViewById(R.id.item_more_new);
		Drawable drawable = footerImage.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			animationDrawable.start();
		}

		noMoreText = (TextView) findViewById(R.id.item_nomore);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		setOnScrollListener(this);
	}

	/**
	 * Requires the context to be an Activity with a focused view; the passed view also loses
	 * focusability.
	 */
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View root = ((Activity) getContext()).getCurrentFocus();
		imm.hideSoftInputFromWindow(root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		v.setFocusable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch on the list first closes an open input frame and its keyboard, before the
		// gesture itself is handled.
		if (inputHurdleLayout != null) {
			if (inputHurdleLayout.isShowFrame()) {
				inputHurdleLayout.removeInput();
				hideKeyboard(inputHurdleLayout.getInputeHuradle().getEditText());
			}
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogUtil2.logLong(TAG, "Event___refreshlist__ontouch：down");
			downY = (int) ev.getRawY();
			downX = (int) ev.getRawX();
			// Stops a running loading animation; the empty catch covers a drawable that is not an
			// AnimationDrawable.
			try {
				((AnimationDrawable) headerImage.getDrawable()).stop();
			} catch (Exception e) {
			}
			headerImage.setImageResource(R.mipmap.refresh_1);
			break;
		case MotionEvent.ACTION_MOVE:
			LogUtil2.logLong(TAG, "Event___refreshlist__ontouch：move");
			if (downY == -1) {
				downY = (int) ev.getRawY();
				downX = (int) ev.getRawX();
			}
			if (state == STATE_REFRESHING) { // 当前处于刷新过程中，直接退出
				break;
			}
			int moveY = (int) ev.getRawY();
			pullDistance = moveY - downY;
			// The compound assignment truncates back to int, so a 200 px drag becomes 60.
			pullDistance *= 0.3; // 下拉时有阻力效果，通过缩小偏移量实现该效果
			if (pullDistance > 0 && getFirstVisiblePosition() == 0) { // 当前已经下拉，并且当前可见的第一页是第0的页面
				// With headerHeight 100, a 60 px pull gives padding -40, which stays in pull state
				// with a rotation of -144 degrees. A 120 px pull gives padding 20 and switches to
				// release state.
				int topPadding = pullDistance - headerHeight;
				headerView.setPadding(0, topPadding, 0, 0);
				if (headerView.getPaddingTop() <= 0) {
					float paddingTop = (float) headerView.getPaddingTop();
					float div = paddingTop / headerHeight;
					final int rotation = (int) (div * 360);
					rotateArrow(rotation);
				}
				// Padding of exactly 0 keeps the current state. updateHeaderState reacts only to
				// refreshing, so these two calls change no image.
				if (topPadding > 0 && state != STATE_RELEASE_REFRESH) {
					state = STATE_RELEASE_REFRESH; // 更改状态为松开刷新
					updateHeaderState(); // 更新头部图标显示
				} else if (topPadding < 0 && state != STATE_PULL_REFRESH) {
					state = STATE_PULL_REFRESH; // 更改状态为下拉刷新
					updateHeaderState(); // 更新头部图标显示
				}
				// Consuming the move stops the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			downY = -1; // 重置按下坐标
			if (state == STATE_RELEASE_REFRESH) { // 当前是松开刷新状态
				LogUtil2.logLong(TAG, "ACTION_UP：STATE_RELEASE_REFRESH ");
				state = STATE_REFRESHING;
				// 完全显示头部
				headerView.setPadding(0, 0, 0, 0);
				// 更新头部图标显示
				updateHeaderState();
			} else if (state == STATE_PULL_REFRESH) { // 当前是下拉刷新状态
				LogUtil2.logLong(TAG, "ACTION_UP：STATE_PULL_REFRESH ");
				// Released before reaching the header height, so the header slides back out of
				// view without refreshing.
				animateHeaderBack();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void animateHeaderBack() {
		int offset = headerView.getPaddingTop();
		// The animator is built only once, and its range is taken from the current padding on
		// every call.
		if (pullAnimator == null) {
			pullAnimator = ValueAnimator.ofInt(-offset, headerHeight);
			pullAnimator.setDuration(500);
			pullAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer value = (Integer) animation.getAnimatedValue();
					headerView.setPadding(0, -value, 0, 0);
					if (headerView.getPaddingTop() <= 0) {
						float paddingTop = (float) headerView.getPaddingTop();
						float div = paddingTop / headerHeight;
						final int rotation = (int) (div * 360);
						rotateArrow(rotation);
					}
				}
			});
		}
		// Values run from -offset up to headerHeight and are negated into padding, so padding
		// moves from offset down to -headerHeight. For example, offset -40 animates padding from
		// -40 to -100.
		pullAnimator.setIntValues(-offset, headerHeight);
		pullAnimator.start();
	}

	/**
	 * 进入正在刷新状态
	 */
	public void setRefreshing() {
		state = STATE_REFRESHING;
		headerView.setPadding(0, 0, 0, 0);
		updateHeaderState();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LogUtil2.logLong("", "SCROLL_STATE_dispatchTouchEvent:" + ev.getAction());
		// dispatchTouchEvent sees each event before onTouchEvent. ACTION_UP notifies onTouchUp,
		// and every action other than ACTION_DOWN and ACTION_UP, cancel included, notifies
		// onTouchMove.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LogUtil2.logLong(TAG, "Event___refreshlist__dis：down");
			break;
		case MotionEvent.ACTION_UP:
			LogUtil2.logLong("", "");
			if (touchListener != null) {
				touchListener.onTouchUp();
			}
			break;
		default:
			if (touchListener != null) {
				touchListener.onTouchMove();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setInputHandle(InputeHurdleLayout inputHandle) {
		this.inputHurdleLayout = inputHandle;
	}

	/**
	 * 触摸抬起与其他触摸事件的回调
	 */
	public interface OnTouchStateListener {
		public void onTouchUp();
		public void onTouchMove();
	}
	/**
	 * 设置触摸状态监听器
	 * @param listner {@link com.belrevex.us.upload.widget.RefreshListView.OnTouchStateListener}
	 */
	public void setUpListner(OnTouchStateListener listner) {
		touchListener = listner;
	}

	/**
	 * 更新头部刷新图标显示
	 */
	private void updateHeaderState() {
		// Only the refreshing state changes the header, so each entry into it restarts the loading
		// frames and calls onRefresh again; loading_refresh_us must be an AnimationDrawable for
		// the cast.
		switch (state) {
		case STATE_REFRESHING:
			headerImage.setImageResource(R.drawable.loading_refresh_us);
			AnimationDrawable animationDrawable = (AnimationDrawable) headerImage.getDrawable();
			animationDrawable.start();
			if (refreshListener != null) { // 通知外部刷新监听器
				refreshListener.onRefresh();
			}
			break;
		default:
			break;
		}
	}

	private void initRotateAnimations() {
		rotateUp = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(200);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(200);
		rotateDown.setFillAfter(true);
	}

	/**
	 * 为外部提供刷新监听器的注册方式
	 * 
	 * @param refreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 定义刷新监听器的接口
	 */
	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * 没有更多可加载的数据，显示停止封面
	 */
	public void showNoMoreFooter() {
		// Leaves the footer padding unchanged, so the no-more text shows in place of the loading
		// image. Clearing loadingMore lets a later bottom scroll request more again.
		footerImage.setVisibility(View.INVISIBLE);
		noMoreText.setVisibility(View.VISIBLE);
		if (loadingMore) {
			loadingMore = false; // 加载更多完成，状态变更为加载更多完成
		}
	}

	public void hideFooter() {
		footerView.setPadding(0, -footerHeight, 0, 0);
	}

	/**
	 * 是否正在加载更多
	 */
	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * 加载动画显示
	 */
	public void showLoadingFooter() {
		footerImage.setVisibility(View.VISIBLE);
		noMoreText.setVisibility(View.INVISIBLE);
		noMoreText.setClickable(false);
	}

	/**
	 * 结束加载：正在加载更多时隐藏footer，否则重置下拉状态并按是否还有更多数据显示footer
	 */
	public void finishLoadMore(boolean isSuccess) {
		if (loadingMore) {// 正在加载更多
			footerView.setPadding(0, -footerHeight, 0, 0);
			loadingMore = false;
		} else {
			resetPullState();
			if (noMore) {
				footerImage.setVisibility(View.INVISIBLE);
				noMoreText.setVisibility(View.VISIBLE);
			} else {
				footerImage.setVisibility(View.VISIBLE);
				noMoreText.setVisibility(View.INVISIBLE);
				noMoreText.setClickable(false);
			}
		}
	}

	public void setIsSet(boolean isNoMore) {
		noMore = isNoMore;
	}

	/**
	 * 是否没有更多数据
	 */
	public boolean isNoMore() {
		return noMore;
	}

	/**
	 * 重置下拉状态
	 */
	public void resetPullState() {
		// Needed after each refresh, because while state is STATE_REFRESHING onTouchEvent ignores
		// moves and no new pull can start.
		state = STATE_PULL_REFRESH;
		animateHeaderHide();
	}

	boolean hidden = false;

	public boolean isHidden() {
		return hidden;
	}

	public void setIsHide(boolean b) {
		hidden = b;
	}

	/**
	 * 头部刷新图标隐藏效果
	 */
	private void animateHeaderHide() {
		// The animation starts from the header's current padding.
		ValueAnimator hidingHeaderAnim = ValueAnimator.ofInt(headerView.getPaddingTop(), -headerHeight);
		// A new animator is made on each call. With headerHeight 100 and the header fully shown,
		// it moves padding from 0 to -100 over 500 ms.
		hidingHeaderAnim.setDuration(500);
		hidingHeaderAnim.setTarget(headerView);

		hidingHeaderAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				headerView.setPadding(0, value, 0, 0);
				// The loading animation is stopped and the static icon restored only at the final
				// hidden value, so the icon keeps animating while the header slides out.
				if (value == -headerHeight) {
					try {
						((AnimationDrawable) headerImage.getDrawable()).stop();
					} catch (Exception e) {
					}
					headerImage.setImageResource(R.mipmap.refresh_1);
				}
			}

		});
		hidingHeaderAnim.start();
	}

	RotateAnimation rotateAnim;

	int currentRotation = 0;

	/**
	 * Each call cancels the previous rotation and animates from the last requested angle to the
	 * new one over 3 ms; currentRotation carries that angle between calls.
	 */
	public void rotateArrow(int rotation) {
		if (rotateAnim != null) {
			rotateAnim.cancel();
			rotateAnim = null;
		}
		rotateAnim = new RotateAnimation(currentRotation, rotation, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(3);
		headerImage.startAnimation(rotateAnim);
		currentRotation = rotation;

	}

	/**
	 * 获取当前时间
	 */
	public String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when the footer row is the
		// last one visible.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& this.getLastVisiblePosition() == this.getCount() - 1) {
			if (!loadingMore) {
				System.out.println("到底了.....");
				// Shows the footer and keeps it in view. Setting loadingMore before calling out
				// stops repeat requests while the load runs.
				footerView.setPadding(0, 0, 0, 0);
				this.setSelection(this.getCount() - 1);
				loadingMore = true; // 设置正在刷新更多标志
				
				if (refreshListener != null) {
					refreshListener.onLoadMore(); // 通知外部提供新数据
				}
			}
		}
	}

	private int scrollY = 0;// 上下滑动滑动的距离
	private int showNum = 0;// 快捷滑动到顶部图标显示的次数
	private long lastTriggerTime = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		scrollY = getScrollYHeight();
		showNum = PreferenceHelper.getInt("SHOW_NUM", 0);

		// pullDistance is positive only if the last drag moved down from the press point.
		int dy = pullDistance;// 得到滑动的距离
		if (dy > 0) {// 下拉距离才被记录
			LogUtil2.debug("dy===", "" + dy);
			// Shows the hint at most once per list, since nothing here clears triggered. It also
			// requires the estimated offset to pass twice MyApp.s_h and 2 s to have passed since
			// the last show.
			if (!triggered && System.currentTimeMillis() - lastTriggerTime > 2000 && scrollY > MyApp.s_h * 2) {
				triggered = true;
				// 滑动距离超过两屏
				showNum++;
				lastTriggerTime = System.currentTimeMillis();
				TopHintWindow.getInstance().show().setListener(new TopHintWindow.OnHintDismissListener() {
					@Override
					public void onDoubleClick() {
						handleDoubleClick();
					}
				});
			}
		}
	}

	long lastTapTime = 0;
	long currentTapTime = 0;

	/**
	 * Two calls within 500 ms scroll to the top. For example, a tap at 1000 ms and another at 1300
	 * ms differ by 300, so the list scrolls. Either way, the second call clears lastTapTime.
	 */
	public synchronized void handleDoubleClick() {
		if (this.lastTapTime > 0) {
			currentTapTime = SystemClock.uptimeMillis();
			if (currentTapTime - lastTapTime < 500) {
				smoothScrollToPosition(0);
			}
			lastTapTime = 0;
		} else {
			lastTapTime = SystemClock.uptimeMillis();
			// The timer thread clears lastTapTime after 500 ms only if no newer tap has re-armed
			// it, checked through armedTime under the same lock as this method.
			final long armedTime = lastTapTime;
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
						synchronized (RefreshListView.this) {
							if (lastTapTime == armedTime) {
								lastTapTime = 0;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		}
	}

	/**
	 * @Description: 获取滑动的距离
	 */
	public int getScrollYHeight() {
		// Estimates the offset by assuming every row has the first visible child's height. For
		// example, position 3, height 200 and top -50 give 3 * 200 + 50 = 650.
		int height = 0;
		View firstVisibleItem = getChildAt(0);
		if (firstVisibleItem != null) {
			int firstVisiblePostion = getFirstVisiblePosition();
			height = firstVisiblePostion * firstVisibleItem.getHeight() + (-firstVisibleItem.getTop());
		}
		return height;
	}
	
	
	

	AdapterView.OnItemClickListener itemClickListener;
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The list registers itself as the real click listener and keeps the caller's listener, to
		// which it forwards shifted positions.
		super.setOnItemClickListener(this);
		itemClickListener = listener;
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// With one header, one footer and 10 items, getCount is 12. Position 1 forwards as 0,
		// while positions 0 and 11 map to -1 and 10 and are dropped.
		int dataPosition = position - getHeaderViewsCount();
		if (itemClickListener != null && dataPosition >= 0
				&& dataPosition < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
			itemClickListener.onItemClick(adapterView, view, dataPosition , id);
		}
	}
}
