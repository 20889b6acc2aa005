/*
 * Full-screen popup around a WheelTime date and time wheel inflated from event_time_pv. The
 * constructor builds the view, tags the submit and cancel buttons so onClick can tell them apart,
 * and sets the wheel to the current time. setDate, or showAtLocation with a date, sets the wheel
 * again, using now when the date is null. Submit parses the wheel's text with
 * WheelTime.dateFormat, passes the Date to the listener and dismisses the popup. Cancel only
 * dismisses it.
 */
package com.belrevex.us.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.lib.ScreenInfo;
import com.bigkoo.pickerview.lib.WheelTime;
import com.belrevex.us.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择弹出框
 *
 */
public class TimePickerEvent extends PopupWindow implements
		View.OnClickListener {

	private static final String SUBMIT_TAG = "submit";
	private static final String CANCEL_TAG = "cancel";
	private View rootView;
	private OnTimeSelectListener listener;
	private View btnSubmit;
	private View btnCancel;
	WheelTime wheelTime;

	public TimePickerEvent(Context context, TimePopupWindow.Type type) {
		super(context);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// PopupWindow reacts to outside touches only when it has a background, so an empty
		// drawable is set next to setOutsideTouchable.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.timepopwindow_anim_style);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.event_time_pv, null);
		
		LinearLayout view = (LinearLayout) rootView.findViewById(R.id.ll_event);
		
		view.setBackgroundColor(context.getResources().getColor(R.color.color_black_000000));
		// Children such as the buttons and the wheel get each touch first, so this handler runs
		// only for touches that no child consumes. Because the window fills the screen, tapping
		// the dimmed area dismisses the popup.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		btnSubmit = (View) rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setTag(SUBMIT_TAG);
		btnCancel = (View) rootView.findViewById(R.id.btnCancel);
		btnCancel.setTag(CANCEL_TAG);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// ----时间轮
		final View timepickerview = rootView.findViewById(R.id.timepicker);
		// The context must be an Activity, or this cast throws ClassCastException.
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelTime = new WheelTime(timepickerview, type);
		wheelTime.screenheight = screenInfo.getHeight();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so June gives 5, and the value is passed to setPicker
		// unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelTime.setPicker(year, month, day, hours, minute, 0);
		wheelTime
				.setChengingListener(new WheelTime.ChengingListener() {
					@Override
					public void notiCheng(TimePopupWindow.Type type) {

					}
				});
		setContentView(rootView);
	}

	/**
	 * The range is set through static WheelTime setters, not through wheelTime, so it applies at
	 * class level rather than to this picker alone.
	 */
	public void setYearRange(int start, int end) {
		// 可以直接调用以修改滚轮年份范围
		WheelTime.setSTART_YEAR(start);
		WheelTime.setEND_YEAR(end);
	}
	
	/**
	 * The minutes are kept and the seconds are dropped, so a time of 14:07:45 sets the wheel to
	 * hour 14 and minute 7.
	 */
	public void setDate(Date date){
		Calendar calendar = Calendar.getInstance();
		if (date == null)
			calendar.setTimeInMillis(System.currentTimeMillis());
		else
			calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelTime.setPicker(year, month, day, hours, minute, 0);
		wheelTime
				.setChengingListener(new WheelTime.ChengingListener() {
					@Override
					public void notiCheng(TimePopupWindow.Type type) {

					}
				});
	}
	
    /**
     * The wheel is set again before every showing, so the popup opens at the given date instead of
     * the last one picked. update() applies any changed popup settings before super.showAtLocation
     * shows the window.
     */
    public void showAtLocation(View parent, int gravity, int x, int y,Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date == null)
        	calendar.setTimeInMillis(System.currentTimeMillis());
        else
        	calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelTime.setPicker(year, month, day, hours, minute, 0);
        wheelTime
                .setChengingListener(new WheelTime.ChengingListener() {
                    @Override
                    public void notiCheng(TimePopupWindow.Type type) {

                    }
                });
        update();

        super.showAtLocation(parent, gravity, x, y);
    }

	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	@Override
	public void onClick(View v) {

		// Both buttons carry a String tag from the constructor. Any click that is not a cancel is
		// treated as a submit.
		if (((String) v.getTag()).equals(CANCEL_TAG)) {
			dismiss();
		} else {
			if (listener != null) {
				try {
					// If the wheel's text does not parse, the stack trace is printed, the listener
					// is not called and the popup still closes.
					Date date = WheelTime.dateFormat.parse(wheelTime
							.getTime());
					listener.onTimeSelect(date);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dismiss();
		}
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.listener = timeSelectListener;
	}

	public interface OnTimeSelectListener {
		public void onTimeSelect(Date date);
	}
}
