/*
 * Shows months as list rows (CalendarView children from CalendarAdapter) and keeps MainActivity's
 * nowdatelist ListView scrolled in step with them. onScroll maps how far the top month has moved
 * onto a 50 dp offset for that second list. onTouchEvent snaps a part-scrolled month fully open or
 * shut when the finger lifts, and setRightTopText restyles the supplied text view. init must run
 * first: it supplies dateList, the adapter and todayMillis, and selects position 100, the position
 * the other methods compare rows against.
 */
package com.belrevex.us.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.main.calendar.adapter.CalendarAdapter;
import com.belrevex.us.util.DensityUtil;
import com.belrevex.us.util.Logger;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.widget.loading.LoadingDialogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历展示
 * 
 */
public class CalendarListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Re-read from getChildAt(0) by the handlers so it names the topmost visible row;
	 * syncSelectedDate may point it at the second row instead.
	 */
	private CalendarView currentMonthView;
	private String tag = "CalendarListView";
	private int monthHeight = 0;
	/**
	 * Local midnight of the server's current day, set in init and matched against day views in
	 * setRightTopText.
	 */
	private long todayMillis;
	private long checkDateTemp;
	private float offset = 0;
	private TextView rightTopText;
	private CalendarAdapter adapter;
	/**
	 * Null until init; onScroll does nothing while it is null.
	 */
	private ListView dateList;
	private float touchDownY;
	private CalendarManager manager;
	/**
	 * Last offset sent to dateList, so repeated scroll callbacks with the same value do not
	 * reissue the same scroll.
	 */
	private int lastScrollOffset = 0;
	private boolean scrollEnabled = true;
	private List<CalendarScene> scenes = new ArrayList<CalendarScene>();

	public CalendarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}


	public long getCheckdatetemp() {
		return checkDateTemp;
	}

	public void setCheckdatetemp(long checkdatetemp) {
		this.checkDateTemp = checkdatetemp;
	}

	/**
	 * Replaces the contents in place, so the list returned by getScenes stays the same object;
	 * passing that very list clears it before copying and leaves it empty.
	 */
	public void setScenes(List<CalendarScene> scenes) {
		if (this.scenes .size()>0) {
			this.scenes.clear();
		}
		this.scenes.addAll(scenes);
	}

	public List<CalendarScene> getScenes() {
		return scenes;
	}

	/**
	 * Records where the gesture began before children or onTouchEvent see it, so the up handler
	 * can tell the drag direction even when a child took the down event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example with a 600 px month where 50 dp is 100 px: a top of -150 gives 150/600 × 100 =
		// 25, so dateList scrolls to this month's position with its top at -25, over 2 ms. When
		// top ≥ 0 the formula uses (height − top) / height, so a top of 0 yields the full 100,
		// which the check below skips.
		currentMonthView = (CalendarView) getChildAt(0);
		if (null != currentMonthView && null != dateList) {
			float monthViewHeight = currentMonthView.getHeight();
			float currentTop = currentMonthView.getTop();
			int currentDivider = 0;
			if (currentTop < 0) {
				currentDivider = (int) ((Math.abs(currentTop / monthViewHeight)) * (int) DensityUtil.dpToPx(50));
			} else {
				currentDivider = (int) ((Math.abs((monthViewHeight - currentTop) / monthViewHeight)) * (int) DensityUtil
						.dpToPx(50));
			}
			if (currentDivider != lastScrollOffset && currentDivider != (int) DensityUtil.dpToPx(50)) {
				lastScrollOffset = currentDivider;
				
					dateList.smoothScrollToPositionFromTop(currentMonthView.getItemposition(), -currentDivider,2);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On down, a month that is not aligned (top neither 0 nor its height) returns false so the
		// list does not take the gesture. An aligned one falls through to the move case's break
		// and reaches super.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentMonthView = (CalendarView) getChildAt(0);
			monthHeight = currentMonthView.getHeight();
			if (currentMonthView.getTop() == 0 || currentMonthView.getTop() == monthHeight) {

			} else {
				return false;
			}
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			currentMonthView = (CalendarView) getChildAt(0);
			monthHeight = currentMonthView.getHeight();

			// distance is how far the top month is scrolled out; 0 means it is already aligned, so
			// the up event is consumed with no snap.
			int distance = Math.abs(getChildAt(0).getTop());
			if (distance == 0) {
				return true;
			}

			// If the finger moved up and more than a fifth of the month is scrolled out, e.g. 120
			// of 500 px, the list scrolls the remaining 380 px over 380 ms; otherwise it snaps
			// back. Moving down uses the four-fifths mark, with integer division first (503/5*4 =
			// 400). No vertical movement falls through to cancel's break and super.
			if (ev.getY() - touchDownY < 0) {
				if (distance > monthHeight / 5) {

					this.smoothScrollBy(monthHeight - distance, (monthHeight - distance)
							* 1);
					setRightTopText(true);
				} else {
					this.smoothScrollBy(-distance, distance * 1);
				}
				return true;
			} else if (ev.getY() - touchDownY > 0) {
				if (distance < monthHeight / 5 * 4) {
					this.smoothScrollBy(-distance, distance * 1);
					setRightTopText(false);
				} else {
					this.smoothScrollBy(monthHeight - distance, (monthHeight - distance)
							* 1);
				}
				return true;
			} else {

			}
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setcheckpst(int pst) {
		setSelection(pst);
		dateList.setSelection(pst);
	}

	private void setRightTopText(boolean goNext) {
		if (rightTopText != null) {
			boolean flag = false;// 表示当前视图内是否包含今天
			// goNext picks the second row, the one a forward snap brings to the top; otherwise the
			// first row is used.
			final CalendarView tempMonthView = (CalendarView) getChildAt(goNext ? 1 : 0);
			// Only a row at position 100 is searched for a day that is today and equals
			// todayMillis. A match gets a transparent background and black text; every other case
			// gets the main_today drawable and white text.
			if (tempMonthView.getItemposition() == 100) {
				for (int i = 0; i < tempMonthView.getChildCount(); i++) {
					final CalendarWeek tempWeekView = (CalendarWeek) tempMonthView.getChildAt(i);
					for (int j = 0; j < tempWeekView.getChildCount(); j++) {
						final CalendarDay tempDayView = (CalendarDay) tempWeekView.getChildAt(j);
						if (tempDayView.isToday) {
							long datenum = tempDayView.getDatenum();
							if (datenum == todayMillis) {
								rightTopText.setBackgroundColor(0x00FFFFFF);
								rightTopText.setTextColor(Color.BLACK);
								flag = true;
								break;
							}
						}
					}
				}
				if (!flag) {
					rightTopText.setBackgroundResource(R.drawable.main_today);
					rightTopText.setTextColor(Color.WHITE);
				}
			} else {
				rightTopText.setBackgroundResource(R.drawable.main_today);
				rightTopText.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * 设置当前时间的日历
	 */
	public void init(final MainActivity am, TextView rightTopText) {
		// The list must already have an adapter, since adapter.toString() is called on it. Server
		// time in seconds becomes milliseconds and is truncated to local midnight for the adapter.
		// getChildAt(0) can be null before layout, and then the bind is skipped.
		dateList = (ListView) am.findViewById(R.id.nowdatelist);
		this.rightTopText = rightTopText;
		if (adapter == null) {
			adapter = (CalendarAdapter) getAdapter();
			Logger.e(tag, "无网络启动：null == adapter__adapter：" + adapter.toString());
		} else {
			Logger.e(tag, "无网络启动：null != adapter__adapter：" + adapter.toString());
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ServerTimeUtil.getServerTimeSeconds() * 1000L);
		cal.set(Calendar.HOUR_OF_DAY, 0); // 24小时制
		cal.set(Calendar.SECOND, 0); // 秒
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		todayMillis = cal.getTimeInMillis();
		adapter.setTodayMillis(todayMillis);
		Logger.e(tag, "invalateSceneList__caledar初始化：" + todayMillis);
		setSelection(100);
		dateList.setSelection(100);
		currentMonthView = (CalendarView) getChildAt(0);
		if (null != currentMonthView) {
			currentMonthView.bind(100, adapter);
		}
		LoadingDialogManager.dismiss();
	}

	/**
	 * 设置日历位置和选择的日期
	 */
	public void syncSelectedDate() {
		// Finds the row at position 100: the top row when it sits at 0 or is part-scrolled, or the
		// second of two rows when the top row is 99. In that row it clicks the day matching the
		// adapter's selected date and unchecks the rest. Every case except the aligned top row
		// then smooth-scrolls to 100. If position 100 is in none of these places, the selected
		// date is reset to 0 and both lists jump to 100.
		currentMonthView = (CalendarView) getChildAt(0);
		int count = getChildCount();
		if (currentMonthView.getItemposition() == 100
				&& currentMonthView.getTop() == 0 ) {
			for (int i = 0; i < currentMonthView.getChildCount(); i++) {
				final CalendarWeek tempWeekView = (CalendarWeek) currentMonthView.getChildAt(i);
				for (int j = 0; j < tempWeekView.getChildCount(); j++) {
					final CalendarDay tempDayView = (CalendarDay) tempWeekView.getChildAt(j);
					if (tempDayView.getDatenum() == adapter.getSelectedDate()) {
						tempDayView.performClick();
					} else {
						tempDayView.setCheck(false);
						tempDayView.invalidate();
					}
				}
			}
		} else if (count == 2 && currentMonthView.getItemposition() == 99
				&& currentMonthView.getTop() < 0 ) {
			currentMonthView = (CalendarView) getChildAt(1);
			for (int i = 0; i < currentMonthView.getChildCount(); i++) {
				final CalendarWeek tempWeekView = (CalendarWeek) currentMonthView.getChildAt(i);
				for (int j = 0; j < tempWeekView.getChildCount(); j++) {
					final CalendarDay tempDayView = (CalendarDay) tempWeekView.getChildAt(j);
					if (tempDayView.getDatenum() == adapter.getSelectedDate()) {
						tempDayView.performClick();
					} else {
						tempDayView.setCheck(false);
						tempDayView.invalidate();
					}
				}
			}
			smoothScrollToPosition(100);
		} else if (count == 2 && currentMonthView.getItemposition() == 100
				&& currentMonthView.getTop() < 0 ) {
			for (int i = 0; i < currentMonthView.getChildCount(); i++) {
				final CalendarWeek tempWeekView = (CalendarWeek) currentMonthView.getChildAt(i);
				for (int j = 0; j < tempWeekView.getChildCount(); j++) {
					final CalendarDay tempDayView = (CalendarDay) tempWeekView.getChildAt(j);
					if (tempDayView.getDatenum() == adapter.getSelectedDate()) {
						tempDayView.performClick();
					} else {
						tempDayView.setCheck(false);
						tempDayView.invalidate();
					}
				}
			}
			smoothScrollToPosition(100);
		} else if (count == 2 && currentMonthView.getItemposition() == 99
				&& currentMonthView.getTop() == 0 ) {
			currentMonthView = (CalendarView) getChildAt(1);
			for (int i = 0; i < currentMonthView.getChildCount(); i++) {
				final CalendarWeek tempWeekView = (CalendarWeek) currentMonthView.getChildAt(i);
				for (int j = 0; j < tempWeekView.getChildCount(); j++) {
					final CalendarDay tempDayView = (CalendarDay) tempWeekView.getChildAt(j);
					if (tempDayView.getDatenum() == adapter.getSelectedDate()) {
						tempDayView.performClick();
					} else {
						tempDayView.setCheck(false);
						tempDayView.invalidate();
					}
				}
			}
			smoothScrollToPosition(100);
		} else {
			if (adapter == null) {
				adapter = (CalendarAdapter) getAdapter();
			}
			adapter.setSelectedDate(0L);
			setSelection(100);
			Logger.e(tag,dateList.toString());
			dateList.setSelection(100);
		}

	}
	public void setManager(CalendarManager manager) {
		this.manager = manager;
	}
}
