/*
 * Draws one month as a grid of rows of seven cells, with the row count read from
 * MyApp.calendarrownum and each row 52dp tall. updateMonth moves the CalendarUtil helper to a list
 * position and calls fillDates. fillDates labels every cell as previous, current or next month,
 * gives it its date and adapter, and attaches the scenes that start on that day. Those scenes come
 * from the list held by the CalendarRecyclerview set through setListView. Selection runs through
 * cells: setCheckedBack and selectToday click a cell by grid index, and notifyDateSelected passes
 * the choice to the registered listener and records the date string.
 */
package com.belrevex.us.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.ui.main.calendar.adapter.CalendarRecyclerAdapter;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 日历主要view
 */
public class CalendarView extends ViewGroup {

	public interface OnDateSelectListener {
		public void onDateSelected(CalendarCell cell, long millis, String str, String nowdate,
				List<CalendarScene> scenes,int datenow);
	}

	/**
	 * 日期选中回调
	 */

	private OnDateSelectListener checkListener;

	private CalendarUtil calendarHelper;

	private CalendarRow currentRow;

	private CalendarCell currentCell;

	/** 在日历列表中的位置 **/
	private int itemPosition;

	/** 记录选择的日期 **/
	private String nowDate;

	private int nowYear;

	private int nowMonth;

	/** 每行日历的高度 **/
	private int cellHeight = DimensionUtil.dpToPx(52);

	public CalendarView(Context context) {
		this(context, null);
	};

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		calendarHelper = new CalendarUtil();
		// All rows share one LayoutParams of full width and cellHeight. Rows are created only
		// here, so the row count must not change later, because onMeasure and onLayout read it
		// again.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight);
		for (int i = 0; i < getRowNum(); i++) {
			CalendarRow row = new CalendarRow(context, cellHeight, i);
			row.setLayoutParams(lp);
			addView(row);
		}
	}

	/**
	 * 获取日历显示多少行
	 * 
	 * @return 6或者7
	 */
	private int getRowNum() {
		return MyApp.calendarrownum;
	}

	public String getNowdate() {
		return nowDate;
	}

	public void notifyDateSelected(CalendarCell cell, long millis,int datenow, String str, List<CalendarScene> scenes,int ytest) {
		if (checkListener != null) {
			// The listener's third argument is itemPosition and datenow joined by a comma, so 110
			// and 5 give "110,5"; str goes in as the fourth argument and ytest as the last.
			checkListener.onDateSelected(cell, millis, itemPosition+""+","+datenow, str, scenes, ytest);
		}
		nowDate = str;
	}

	/**
	 * 回退选定状态
	 * 
	 * @param pos 非touch模式选择状态 
	 */
	public void setCheckedBack(int pos) {
		// The index counts cells row by row, so pos 17 is row 2, column 3.
		currentRow = (CalendarRow) getChildAt(pos / 7);
		currentCell = (CalendarCell) currentRow.getChildAt(pos % 7);
		currentCell.performClick();
	}


	/**
	 * 设置选中今天状态
	 */
	public int selectToday() {
		nowDate = calendarHelper.getToday() + "";
		// Day 1 sits at the first-day offset (7 instead of 0 with six rows, as in updateMonth), so
		// today is at offset plus today minus 1; offset 3 and day 15 give 17.
		int offset = calendarHelper.getFirstDayOffset();
		if (getRowNum() == 6 && offset == 0) {
			offset = 7;
		}
		setCheckedBack(offset + calendarHelper.getToday() - 1);
		return offset + calendarHelper.getToday() - 1;
	}

	/**
	 * 设置日历点击时间监听
	 * 
	 * @param checkDateListner
	 */
	public void setCheckListner(OnDateSelectListener checkDateListner) {
		this.checkListener = checkDateListner;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height ignores the parent's spec and is always rows times cellHeight, so six rows are
		// six times the 52dp cell height.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), cellHeight * getRowNum());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getRowNum(); i++) {
			View childView = getChildAt(i);
			childView.layout(0, cellHeight * i, getWidth(), cellHeight * (i + 1));
		}
	}

	/**
	 * 按日历位置更新显示的月份
	 * 
	 * @param month
	 *            日历位置
	 * @param adapter
	 */
	public void updateMonth(int month, CalendarRecyclerAdapter adapter) {
		// itemPosition is set here, so callers comparing it with MyApp.nowmomthitem see the
		// position last passed in.
		calendarHelper.shiftMonth(month);
		itemPosition = month;
		nowDate = calendarHelper.getToday() + "";
		nowYear = calendarHelper.getDisplayYear();
		nowMonth = calendarHelper.getDisplayMonth();
		// With six rows, a month whose first-day offset is 0 gets seven leading previous-month
		// cells, so its first row shows only the previous month.
		if (getRowNum() == 6) {
			fillDates(calendarHelper.getFirstDayOffset() == 0 ? 7 : calendarHelper.getFirstDayOffset(),
					calendarHelper.getDaysInMonth(), adapter);
		} else {
			fillDates(calendarHelper.getFirstDayOffset(), calendarHelper.getDaysInMonth(), adapter);
		}
	
	}

	public int getNowmonth() {
		return nowMonth;
	}

	public int getNowyear() {
		return nowYear;
	}

	public int getItemposition() {
		return itemPosition;
	}

	private long startMillis;
	private  CalendarRecyclerview  recyclerView;
	
	
	public void setListView(CalendarRecyclerview  recyclerview){
		this.recyclerView=recyclerview;
	}

	private final String tag = "CalendarView";

	private int sceneIndex = 0;

	private List<CalendarScene> monthScenes = new ArrayList<CalendarScene>();
	
	/**
	 * 填充日历格子的日期和日程
	 * 
	 * @param invaliCaledarDate
	 *            月初之前显示的上月天数
	 * @param mIntDaysInMonthCount
	 *            当月天数
	 * @param adapter
	 */
	@SuppressLint("SimpleDateFormat")
	private void fillDates(int invaliCaledarDate, int mIntDaysInMonthCount, CalendarRecyclerAdapter adapter) {
		CalendarCell cell;
		int prevMonthDays;
		int prevInvaliCaledarDate = invaliCaledarDate;
		LogUtil2.logLong(tag, "invaliCaledarDate:" + invaliCaledarDate + "," + +mIntDaysInMonthCount);
		// Leading cells count up to the last day of the previous month: a 30-day month and offset
		// 3 start at 28, giving 28, 29, 30.
		prevMonthDays = calendarHelper.getPrevMonthDays() - prevInvaliCaledarDate + 1;
		int mDays = 1;
		int currentMonth;
		int nextMonth;
		int lastMonth;
		// nowMonth is treated as zero-based, and lastMonth and nextMonth are the one-based
		// neighbours. nowMonth 0 gives 12 of the prior year, current 1 and next 2. nowMonth 11
		// gives next month 1 of the following year.
		if (nowMonth == 0) {
			lastMonth = 12;
		} else {
			lastMonth = nowMonth;
		}

		currentMonth = nowMonth + 1;
		if (nowMonth + 2 > 12) {
			nextMonth = 1;
		} else {
			nextMonth = nowMonth + 2;
		}

		int mYear = nowYear;
		int lastYear;
		int nextYear;
		if (lastMonth == 12) {
			lastYear = nowYear - 1;
		} else {
			lastYear = nowYear;
		}
		if (nextMonth == 1) {
			nextYear = nowYear + 1;
		} else {
			nextYear = nowYear;
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// startMillis is midnight on the 15th of the previous month, parsed in the default
			// time zone; no leading cell can be earlier than that.
			startMillis = formatter.parse(lastYear+"-"+lastMonth+"-"+"15").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// setListView must have been called first, since the scenes come from that view.
		monthScenes = recyclerView.getScenes();
		if (monthScenes != null) {
			// 从后往前找到上月15日之前的最后一个日程
			for (int i = monthScenes.size() - 1; i > -1; i--) {
				long start_time = monthScenes.get(i).getStart_time();
				sceneIndex=i;
				if (start_time < startMillis) {
					
					break;
				}
			}
		}
		// One list instance is cleared and refilled for each cell before being passed to
		// setScenes.
		List<CalendarScene> scenes=new ArrayList<CalendarScene>();
		// checkDate counts down from the day count, so monthDay below runs 1, 2, 3: with 31 days
		// the first current-month cell gets 31 - 31 + 1 = 1.
		int checkDate = mIntDaysInMonthCount;
		for (int i = 0; i < getRowNum(); i++) {
			CalendarRow row = (CalendarRow) getChildAt(i);
			for (int j = 0; j < 7; j++) {
				cell = (CalendarCell) row.getChildAt(j);
				scenes.clear();
				
				cell.setAdapter(adapter);
				// Cells whose index is below invaliCaledarDate belong to the previous month.
				if (i * 7 + j < invaliCaledarDate) {
					cell.setText(prevMonthDays + "");
					cell.setDate(lastYear + "-" + lastMonth + "-" + prevMonthDays);
					cell.setCheck(false);
					cell.setType(CalendarCell.TYPE_PREV_MONTH);
					if(monthScenes!=null){
						// The forward scan starts at sceneIndex, skips scenes that start before
						// this cell's day, and adds those starting within the next 86400000 ms
						// (one day). The first later scene stops the scan and is kept for the next
						// cell. n advances in step with sceneIndex, so the scan ends at the list's
						// end, and setDate comes first because the scan compares against
						// getDatenum.
						for(int n=sceneIndex;n<monthScenes.size();n++){
							if(monthScenes.get(sceneIndex).getStart_time()<cell.getDatenum()){
								sceneIndex++;
							}else if(monthScenes.get(sceneIndex).getStart_time()>=cell.getDatenum()
									&&
								    (monthScenes.get(sceneIndex).getStart_time()-cell.getDatenum())<  86400000L){
									scenes.add(monthScenes.get(sceneIndex));
									sceneIndex++;
							}else{
								break;
							}
						}
					}
					cell.setScenes(scenes);
					cell.invalidate();
					prevMonthDays++;
				} else if (i * 7 + j > invaliCaledarDate + mIntDaysInMonthCount - 1) {
					cell.setText(mDays + "");
					cell.setCheck(false);
					cell.setType(CalendarCell.TYPE_NEXT_MONTH);
					cell.setDate(nextYear + "-" + nextMonth + "-" + mDays);
					if(monthScenes!=null){
						for(int n=sceneIndex;n<monthScenes.size();n++){
							if(monthScenes.get(sceneIndex).getStart_time()<cell.getDatenum()){
								sceneIndex++;
							}else if(monthScenes.get(sceneIndex).getStart_time()>=cell.getDatenum()
									&&
								    (monthScenes.get(sceneIndex).getStart_time()-cell.getDatenum())<  86400000L){
								  
									scenes.add(monthScenes.get(sceneIndex));
									sceneIndex++;
							}else{
								break;
							}
						}
					}
					cell.setScenes(scenes);
					cell.invalidate();
					mDays++;
				} else {
					int monthDay = mIntDaysInMonthCount - checkDate + 1;
					cell.setText(monthDay + "");
					cell.setDate(mYear + "-" + currentMonth + "-" + monthDay);
					checkDate--;
					cell.setCheck(false);
					cell.setType(CalendarCell.TYPE_CURRENT_MONTH);
					if(monthScenes!=null){
						for(int n=sceneIndex;n<monthScenes.size();n++){
							if(monthScenes.get(sceneIndex).getStart_time()<cell.getDatenum()){
								sceneIndex++;
							}else if(monthScenes.get(sceneIndex).getStart_time()>=cell.getDatenum()
									&&
								    (monthScenes.get(sceneIndex).getStart_time()-cell.getDatenum())<  86400000L){
									scenes.add(monthScenes.get(sceneIndex));
									sceneIndex++;
							}else{
								break;
							}
						}
					}
					cell.setScenes(scenes);
					cell.invalidate();
				}
			}
		}
	}
}
