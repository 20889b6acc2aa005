/*
 * Feeds a fixed run of 132 month pages to a calendar RecyclerView and keeps the selection state
 * that all pages share: the tapped cell, the selected date and today's midnight timestamp. Each
 * bound page gets a check listener that records the tap, pushes that day's scenes to the
 * SceneManager, and restyles the today label. When the tap lands in an edge page, the listener
 * also scrolls the list. Binding restores the highlight on the selected date, or, with nothing
 * selected yet, schedules a click on today's cell. removeScene edits the scenes of the most
 * recently tapped cell.
 */
package com.belrevex.us.ui.main.calendar.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.util.HLLog;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.widget.calendar.CalendarCell;
import com.belrevex.us.widget.calendar.CalendarRecyclerview;
import com.belrevex.us.widget.calendar.CalendarRowView;
import com.belrevex.us.widget.calendar.CalendarView;
import com.belrevex.us.widget.calendar.SceneManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarRecyreViewAdapter extends
		RecyclerView.Adapter {

	private static final String TAG = "CalendarAdapter";

	/**
	 * checkedCell is set by each tap and is required by removeScene. currentCell, like
	 * currentRowView and visibleMonthView, is only scratch space for the cell-scanning loops.
	 */
	private CalendarCell checkedCell, currentCell;// 当前选中的日历格子
	/**
	 * Zero means nothing is selected yet, which bindHolder treats as the cue to click today's
	 * cell.
	 */
	private long selectedDate = 0;// 选中的日期 long类型
	private CalendarRecyclerview recyclerView;
	private SceneManager sceneManager;// 数据管理,负责显示选中日期的事件
	private TextView todayLabel;

	private long today;// 当天零点所对应的时间戳
	// 为true时，下次绑定到选中日期时通知sceneManager
	public boolean pendingCheck = false;
	private CalendarRowView currentRowView;
	/**
	 * The cell found while pendingCheck was set; the delayed task reads its scenes and date.
	 */
	private CalendarCell pendingCell;
	private CalendarView visibleMonthView;
	private CalendarView monthView;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		bindHolder((ViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	public CalendarRecyreViewAdapter(Context context,
			CalendarRecyclerview recyclerView,
			TextView todayLabel, SceneManager sceneManager) {
		this.recyclerView = recyclerView;
		this.todayLabel = todayLabel;
		this.sceneManager = sceneManager;
	}

	// 设置今天
	public void setToday(long today) {
		this.today = today;
	}

	public long getToday() {
		return today;
	}

	// 设置选中日期
	public void setSelectedDate(long selectedDate) {
		this.selectedDate = selectedDate;
		HLLog.e(TAG, "时间戳：" + selectedDate);
	}

	public long getSelectedDate() {
		return selectedDate;
	}

	public void setPendingCheck(boolean pendingCheck) {
		this.pendingCheck = pendingCheck;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public CalendarView calendarView;

		public ViewHolder(View itemView) {
			super(itemView);
			calendarView = (CalendarView) itemView.findViewById(R.id.calendarview);
		}

	}

	public ViewHolder createHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_calendar_item,
				null);
		ViewHolder holder = new ViewHolder(itemView);
		return holder;
	}

	public void bindHolder(final ViewHolder holder, int position) {
		HLLog.e(TAG, "onBindViewHolder:"+position);
		// 设置ListView
		holder.calendarView.setListView(recyclerView);
		holder.calendarView.bind(position, this);
		holder.calendarView.setCheckListner(new CalendarView.onCheckListner() {

			@Override
			public void onCheck(CalendarCell cell, long datenum, String datetext,
					String date, List<CalendarScene> scenes, int viewposition) {
				checkedCell = cell;
				recyclerView.setCheckdatetemp(datenum);
				// notifyDataSetChanged only schedules a rebind, so the rebinding already sees the
				// selectedDate assigned just below.
				notifyDataSetChanged();
				selectedDate = datenum;
				if (sceneManager != null) {
					sceneManager.updateScenes(scenes, date, selectedDate);
				}

				// Selecting today leaves the label transparent with black text; any other day
				// shows the drawable with white text.
				if (datenum == today) {
					todayLabel.setBackgroundColor(0x00ffffff);
					todayLabel.setTextColor(0xff000000);
				} else {
					todayLabel.setBackgroundResource(R.drawable.main_today);
					todayLabel.setTextColor(0xffffffff);
				}

				// For a tap in the top page, if the first child is partly scrolled off, its cells
				// are re-marked against the new date. The list then scrolls up by one month's
				// height, e.g. 6 rows give 6 × 52 = 312 dp.
				if (viewposition == 0) {
					if (recyclerView.getChildAt(0).getTop() < 0) {
						if (recyclerView.getChildCount() > 1) {
							visibleMonthView = (CalendarView) recyclerView
									.getChildAt(0);
							for (int j = 0; j < visibleMonthView
									.getChildCount(); j++) {
								currentRowView = (CalendarRowView) visibleMonthView
										.getChildAt(j);
								for (int i = 0; i < currentRowView
										.getChildCount(); i++) {
									currentCell = (CalendarCell) currentRowView
											.getChildAt(i);
									if (currentCell.getDatenum() == selectedDate) {
										currentCell.setCheck(true);
										currentCell.invalidate();
									} else {
										currentCell.setCheck(false);
										currentCell.invalidate();
									}
								}
							}
						}
					}
					recyclerView.smoothScrollBy(0, -DimensionUtil.dpToPx((MyApp.calendarrownum * 52)));
				}
				// For a tap in the bottom page, when the first child sits exactly at the top, the
				// second child's cells are re-marked. The list then scrolls down by the same
				// height.
				if (viewposition == 2) {
					if (recyclerView.getChildAt(0).getTop() == 0) {
						if (recyclerView.getChildCount() > 1) {
							visibleMonthView = (CalendarView) recyclerView
									.getChildAt(1);
							for (int j = 0; j < visibleMonthView
									.getChildCount(); j++) {
								currentRowView = (CalendarRowView) visibleMonthView
										.getChildAt(j);
								for (int i = 0; i < currentRowView
										.getChildCount(); i++) {
									currentCell = (CalendarCell) currentRowView
											.getChildAt(i);
									if (currentCell.getDatenum() == selectedDate) {
										currentCell.setCheck(true);
										currentCell.invalidate();
									} else {
										currentCell.setCheck(false);
										currentCell.invalidate();
									}
								}
							}
						}
					}

					recyclerView.smoothScrollBy(0, DimensionUtil.dpToPx((MyApp.calendarrownum * 52)));
				} else {
					// This else pairs only with the position-2 test, so a top-page tap also
					// reaches it. The cell's grandparent is its month page, which is scrolled into
					// place unless its top is already 0.
					CalendarView parentView = (CalendarView) cell.getParent().getParent();
					if(parentView.getTop()!= 0)recyclerView.smoothScrollToPosition(parentView.getItemposition());
				}
			}
		});
		
		
		
		
		// 设置默认变色与滚动
		if (selectedDate != 0) {
			// Scans rows, then cells; the first cell matching selectedDate is checked and binding
			// stops there.
			for (int i = 0; i < holder.calendarView.getChildCount(); i++) {
				currentRowView = (CalendarRowView) holder.calendarView
						.getChildAt(i);
				for (int j = 0; j < currentRowView.getChildCount(); j++) {
					currentCell = (CalendarCell) currentRowView.getChildAt(j);
					if (currentCell.getDatenum() == selectedDate) {
						// pendingCheck is used up by the first bound page that holds the selected
						// date. The scene refresh waits 100 ms on the looper of the thread that
						// does the binding.
						if (pendingCheck) {
							currentCell.setCheck(true);
							currentCell.invalidate();
							pendingCheck = false;
							pendingCell = currentCell;
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Date date = new Date(selectedDate);
									// Date.getDate gives the day of the month in the local time
									// zone, e.g. a timestamp on the 15th becomes "15".
									sceneManager.setDate(date.getDate() + "");
									
									HLLog.e(TAG, "当前日："+date.getDate());
									sceneManager.updateScenes(pendingCell.getScenes(),
											sceneManager.getDate(),pendingCell.getDatenum());
									if (selectedDate == today) {
										todayLabel.setBackgroundColor(0x00ffffff);
										todayLabel.setTextColor(0xff000000);
									} else {
										todayLabel.setBackgroundResource(R.drawable.main_today);
										todayLabel.setTextColor(0xffffffff);
									}
								}
							}, 100);
							
							return;
						}
						currentCell.setCheck(true);
						currentCell.invalidate();
						return;
					}
				}
			}
		} else {
			// With no selection, today's cell is tapped after 100 ms. The runnable uses a copy
			// of the cell taken here.
			for (int i = 0; i < holder.calendarView.getChildCount(); i++) {
				currentRowView = (CalendarRowView) holder.calendarView
						.getChildAt(i);
				for (int j = 0; j < currentRowView.getChildCount(); j++) {
					currentCell = (CalendarCell) currentRowView.getChildAt(j);
					// Only a page that contains today's cell gets the delayed click; other pages
					// bind with no highlight.
					if (currentCell.getDatenum() == today) {
						final CalendarCell todayCell = currentCell;
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								todayCell.performClick();
							}
						}, 100);
						return;
					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// A fixed page count, independent of any data.
		return 132;
	}
	
	/**
	 * Needs a prior tap, because checkedCell starts out null. With exactly one scene, the cell
	 * gets a new empty list whatever event_id is. Otherwise, only the first scene whose id matches
	 * is removed, and no match leaves the list unchanged.
	 */
	public void removeScene(String event_id){
		List<CalendarScene> list = checkedCell.getScenes();
		if (list.size() == 1) {
			List<CalendarScene> list2 = new ArrayList<CalendarScene>();
			checkedCell.setScenes(list2);
			checkedCell.invalidate();
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getEvent_id().equals(event_id)) {
					list.remove(i);
					checkedCell.invalidate();
					break;
				}
			}
		}
	}
}
