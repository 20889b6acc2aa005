/*
 * Backs a vertical calendar of month views, one per position over 132 positions, and keeps the
 * chosen day highlighted as months are bound and scrolled. Each bind lets the month view lay out
 * its position and attaches a selection listener. It then marks the checked day or, before any day
 * is checked, clicks today's cell after a short delay. The listener records the chosen cell and
 * date, pushes that day's scenes to the CalendarSceneManager, recolors the today label and scrolls
 * the list by scroll state. removeScene edits the scene list of the last chosen cell.
 */
package com.belrevex.us.ui.main.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.widget.calendar.CalendarCell;
import com.belrevex.us.widget.calendar.CalendarRecyclerview;
import com.belrevex.us.widget.calendar.CalendarRow;
import com.belrevex.us.widget.calendar.CalendarSceneManager;
import com.belrevex.us.widget.calendar.CalendarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "CalendarRecyreViewAdapter";
	//一个月完整的日历视图
	private CalendarView currentMonthView;
	//一周
	private CalendarRow weekRow;
	//日  
	private CalendarCell dayView,checkedDayView,pendingDayView;

	private TextView todayLabel;
	/**
	 * Zero means no day has been chosen yet, and bindHolder then looks for today's cell instead.
	 */
	private long checkedDate = 0;
	private long currentDateMillis;
	/**
	 * When set, the next bind that finds the checked day also reports its scenes, then clears the
	 * flag so this happens once.
	 */
	public boolean autoCheck = false;
	private CalendarRecyclerview recyclerView;
	
	private CalendarView checkedMonthView;
	
	private CalendarSceneManager callback;
	
	public CalendarRecyclerAdapter(Context mContext,CalendarRecyclerview mLv,TextView mTodayLabel,CalendarSceneManager callback) {
		recyclerView = mLv;
		todayLabel = mTodayLabel;
		this.callback=callback;
	}
	
	public void setCurrentDateMillis(long currentDate) {
		currentDateMillis = currentDate;
	}

	public long getCurrentDateMillis() {
		return currentDateMillis;
	}
	

	public void setCheckedDate(long time) {
		checkedDate = time;
		LogUtil2.logLong(TAG, "时间戳："+time);
	}

	public long getCheckedDate() {
		return checkedDate;
	}

	public void setAutoCheck(boolean autoCheck) {
		this.autoCheck = autoCheck;

	}

	@Override
	public int getItemCount() {
		return 132;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((CalendarViewHolder) holder, position);
	}
	
	public CalendarViewHolder createHolder(ViewGroup parent,int ViewType){
		// Inflated without a parent; the holder looks up the CalendarView inside it.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_calendar_item, null);
		return new CalendarViewHolder(view);
	}
	
	public void bindHolder(final CalendarViewHolder holder,final int position) {
		LogUtil2.logLong(TAG,"onBindViewHolder:"+position);
		//每一月
		holder.monthView.setListView(recyclerView);
		
		// The month view builds its weeks for this position before the cells are scanned below.
		holder.monthView.updateMonth(position,CalendarRecyclerAdapter.this);
		
		holder.monthView.setCheckListner(new CalendarView.OnDateSelectListener() {
			
			@Override
			public void onDateSelected(CalendarCell v, long dateMilis,String shortWeek, 
					String comtime, List<CalendarScene> scenes,
					int scrollState) {		
				
				// The chosen cell is kept so removeScene can edit its scenes.
				checkedDayView = v;

				recyclerView.setCheckdatetemp(dateMilis);
				
				// notifyDataSetChanged only schedules rebinding for a later layout pass, so the
				// checkedDate set below is already in place when bindHolder re-marks cells.
				notifyDataSetChanged();
				
				checkedDate = dateMilis;

				if (callback != null) {
					callback.updateScenes(scenes, comtime,checkedDate);
				}
				
				// When today itself is chosen, the today label goes transparent with black text;
				// 0x00FFFFFF has zero alpha. For any other day it takes the main_today background
				// with white text.
				if (dateMilis == currentDateMillis) {
					todayLabel.setBackgroundColor(0x00FFFFFF);
					todayLabel.setTextColor(Color.BLACK);
				} else {
					todayLabel.setBackgroundResource(R.drawable.main_today);
					todayLabel.setTextColor(Color.WHITE);
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					
					// Suppose the first visible month is partly scrolled off the top and another
					// month follows. Then every cell of that first month is rechecked against
					// checkedDate before the list scrolls up.
					if (recyclerView.getChildAt(0).getTop() < 0&& recyclerView.getChildCount() > 1) {
						//上一个月
						currentMonthView = (CalendarView) recyclerView.getChildAt(0);
						//上一个月中的所有周
						for (int i = 0; i < currentMonthView.getChildCount(); i++) {
							//上一个月中的一周
							weekRow = (CalendarRow) currentMonthView.getChildAt(i);
							//考察这一周中的每一天是否包含选定的日期
							for (int j = 0; j < weekRow.getChildCount(); j++) {
								dayView = (CalendarCell) weekRow.getChildAt(j);
								if (dayView.getDatenum() == checkedDate) {
									dayView.setCheck(true);
									dayView.invalidate(); 

								} else {
									dayView.setCheck(false);
									dayView.invalidate();
								}
							}
						}
					}
					// The offset is calendarrownum rows of 52 dp each; for example, 6 rows give
					// dpToPx(312).
					recyclerView.smoothScrollBy(0, -DimensionUtil.dpToPx(MyApp.calendarrownum*52));
				}
				//当现在的月回到顶端时重复上面的方法
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					// A fling with the first month flush at the top rechecks the cells of the
					// second visible month, then scrolls forward by the same row height.
					if (recyclerView.getChildAt(0).getTop() == 0&& recyclerView.getChildCount() > 1) {
						currentMonthView = (CalendarView) recyclerView.getChildAt(1);
						for (int i = 0; i < currentMonthView.getChildCount(); i++) {
							weekRow = (CalendarRow) currentMonthView.getChildAt(i);
							for (int j = 0; j < weekRow.getChildCount(); j++) {
								dayView = (CalendarCell) weekRow.getChildAt(j);

								if (dayView.getDatenum() == checkedDate) {
									dayView.setCheck(true);
									dayView.invalidate();

								} else {
									dayView.setCheck(false);
									dayView.invalidate();
								}
							}
						}

					}
					recyclerView.smoothScrollBy(0,DimensionUtil.dpToPx(MyApp.calendarrownum*52));

				}	
				else{
					CalendarView now= (CalendarView) v.getParent().getParent();
					if(now.getTop()!=0){
						recyclerView.smoothScrollToPosition(now.getItemposition());
					}
				}
				
			}
		});
		
		// With a date chosen, the scan stops at the first cell matching it, so at most one cell
		// per bound month is marked.
		if (checkedDate != 0) {
			for (int i = 0; i < holder.monthView.getChildCount(); i++) {
				weekRow = (CalendarRow) holder.monthView.getChildAt(i);
				for (int j = 0; j < weekRow.getChildCount(); j++) {
					dayView = (CalendarCell) weekRow.getChildAt(j);

					if (dayView.getDatenum() == checkedDate) {
						if (autoCheck) {
							dayView.setCheck(true);
							dayView.invalidate();
							autoCheck = false;
							pendingDayView = dayView;
							// The 100 ms delay defers reporting until after binding. The runnable
							// sends the day of month as text, for example "7" for a date on the
							// 7th. It then sends the cell's scenes and date and recolors the today
							// label.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									Date date = new Date(checkedDate);
									callback.setDate(""+date.getDate());
									LogUtil2.logLong(TAG, "当前日："+date.getDate());
									callback.updateScenes(pendingDayView.getScenes(),callback.getDate(),pendingDayView.getDatenum());
									
									if (checkedDate == currentDateMillis) {
										todayLabel.setBackgroundColor(0x00FFFFFF);
										todayLabel.setTextColor(Color.BLACK);
									} else {
										todayLabel.setBackgroundResource(R.drawable.main_today);
										todayLabel.setTextColor(Color.WHITE);
									}
								}
							}, 100);

						} else {
							dayView.setCheck(true);
							dayView.invalidate();
						}

						return;

					}
				}
			}
		} else { //程序开始时初始化当前日期
			// With no date chosen yet, today's cell is found and clicked after 100 ms, and
			// scanning stops at that cell.
			for (int i = 0; i < holder.monthView.getChildCount(); i++) {
				weekRow = (CalendarRow) holder.monthView.getChildAt(i);
				for (int j = 0; j < weekRow.getChildCount(); j++) {
					dayView = (CalendarCell) weekRow.getChildAt(j);

					final CalendarCell todayView = dayView;
					if (dayView.getDatenum() == currentDateMillis) {
					
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								todayView.performClick();

							}
						}, 100);
						return;
					}
				}
			}				
		}
	}
	
	/**
	 * Works on the cell from the last selection, which must already exist. With exactly one scene,
	 * the list is replaced by an empty one without comparing ids. Otherwise the first scene whose
	 * event id matches is removed and the cell redrawn, and when none matches the list stays
	 * unchanged.
	 */
	public void removeScene(String eventId) {
		List<CalendarScene> s = checkedDayView.getScenes();

		if (s.size() != 1) {
			for (int i = 0; i < s.size(); i++) {
				if (s.get(i).getEvent_id().equals(eventId)) {
					s.remove(i);

					checkedDayView.invalidate();

					break;
				}
			}
		} else {
			checkedDayView.setScenes(new ArrayList<CalendarScene>());

			checkedDayView.invalidate();
		}
	}
	
	public static class CalendarViewHolder extends RecyclerView.ViewHolder {

		public CalendarView monthView;

		public CalendarViewHolder(View itemView) {
			super(itemView);
			monthView = (CalendarView) itemView.findViewById(R.id.calendarview);

		}

	}
}
