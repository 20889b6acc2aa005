package com.belrevex.us.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.ui.main.calendar.adapter.CalendarRecyreViewAdapter;
import com.belrevex.us.util.HLLog;
import com.belrevex.us.util.DimensionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个日期
 * 
 */
public class CalendarCell extends View implements View.OnClickListener {

	/**
	 * Paint, text bounds and baseline are set up only by the (Context, int, int) constructor.
	 * onDraw relies on them, and on width and height, so cells meant for drawing are built with
	 * that constructor.
	 */
	private final String TAG = "CalendarCell";
	private int width = 0;
	private int height = 0;
	private int textHeight = 0;
	private int dotRadius;
	private float dotYRatio;
	private Paint paint;
	private Rect textBounds;
	private int textY;

	private int childPosition;
	private String date;
	private long dateMillis;
	private CalendarRecyreViewAdapter adapter;
	private String text;
	public final static int PREV_MONTH = 0;
	public final static int CURRENT_MONTH = 1;
	public final static int NEXT_MONTH = 2;
	private int type;
	private boolean hasActivity;

	public boolean checked;
	private List<CalendarScene> scenes = new ArrayList<>();

	public CalendarCell(Context context) {
		super(context);
		dotYRatio = 11.0f / 16;
		dotRadius = 2;
		type = CURRENT_MONTH;
		checked = false;
		hasActivity = false;
		text = "";
	}

	/**
	 * @param context
	 * @param width
	 * @param height
	 */
	public CalendarCell(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		dotYRatio = 11.0f / 16;
		dotRadius = 2;
		type = CURRENT_MONTH;
		checked = false;
		hasActivity = false;
		text = "";
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(DimensionUtil.dipToPx(11));
		Paint.FontMetrics ts = paint.getFontMetrics();
		textHeight = (int) Math.ceil(ts.descent - ts.ascent);
		// The text band is centred in the top three quarters of the cell and pushed down 5dp. For
		// example, height 64 and textHeight 15 give (48 - 15) / 2 = 16, plus 5dp. height / 4 runs
		// first as integer division, so height 70 uses 17 * 3 = 51.
		textBounds = new Rect(0, (height / 4 * 3 - textHeight) / 2 //
				+ DimensionUtil.dpToPx(5), width, (height / 4 * 3 - textHeight) / 2 //
				+ textHeight + DimensionUtil.dpToPx(5));
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// baseline that vertically centers the text inside textBounds
		textY = textBounds.top + (textBounds.bottom - textBounds.top //
				- fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top;
		paint.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(this);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HLLog.e(TAG,"onTouch=====================");
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
	}

	public void setAdapter(CalendarRecyreViewAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChildposition(int position) {
		this.childPosition = position;
	}

	public void setCheck(boolean check) {
		this.checked = check;
	}

	public void setHasactivity(boolean has) {
		this.hasActivity = has;
	}

	@SuppressLint("SimpleDateFormat")
	public void setDate(String date) {
		// If parsing fails, dateMillis keeps its previous value. The parsed time is midnight in
		// the default time zone.
		this.date = date;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			dateMillis = dateFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public String getDate() {
		return date;
	}

	public long getDatenum() {
		return dateMillis;
	}

	/**
	 * 设置日期类型，是否是当月的还是上个月下个月的
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取日期的类型，是否是当月的还是上个月下个月的
	 */
	public int getType() {
		return type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setScenes(List<CalendarScene> scenes) {
		// The cell copies the list, so later changes to the caller's list are not seen. A null
		// argument throws from addAll.
		this.scenes.clear();
		this.scenes.addAll(scenes);
		for (int i = 0; i < scenes.size(); i++) {
		}
	}

	public List<CalendarScene> getScenes() {
		return scenes;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// A cell outside the current month gets a circle only when it is the adapter's selected
		// date, and then it returns early. Otherwise it falls through to the checked and dot
		// drawing below. The adapter must be set before such a cell is drawn.
		if (type != CURRENT_MONTH) {
			paint.setColor(0x88999999);
			canvas.drawText(text,// 日期
					textBounds.centerX(), textY, paint);
			if (adapter.getSelectedDate() == dateMillis) {
				if (scenes != null && scenes.size() > 0) {
					paint.setColor(0xffffd589);
					// The centre at height * 3 / 8 + 5dp matches the middle of textBounds, so the
					// circle sits behind the day number. The radius is textHeight + 5 px.
					canvas.drawCircle(width / 2, height * 3 / 8
							+ DimensionUtil.dpToPx(5), textHeight+5, paint);
					paint.setColor(0xffffffff);
					canvas.drawText(text,// 日期
							textBounds.centerX(), textY, paint);
				} else {
					paint.setColor(0xff7f7f7f);
					canvas.drawCircle(width / 2, height * 3 / 8
							+ DimensionUtil.dpToPx(5), textHeight+5, paint);
					paint.setColor(0xffffffff);
					canvas.drawText(text,// 日期
							textBounds.centerX(), textY, paint);
				}
				return;
			}

		}
		// The checked circle is orange when the day has scenes and black when it has none.
		if (checked) {
			if (scenes != null && scenes.size() > 0) {

				paint.setColor(0xffffab18);
				canvas.drawCircle(width / 2, height * 3 / 8
						+ DimensionUtil.dpToPx(5), textHeight+5, paint);
				paint.setColor(0xffffffff);
				canvas.drawText(text,// 日期
						textBounds.centerX(), textY, paint);
			} else {
				paint.setColor(0xff000000);
				canvas.drawCircle(width / 2, height * 3 / 8
						+ DimensionUtil.dpToPx(5), textHeight+5, paint);
				paint.setColor(0xffffffff);
				canvas.drawText(text,// 日期
						textBounds.centerX(), textY, paint);
			}
		} else {
			if (type == CURRENT_MONTH) {
				paint.setColor(0xff000000);
				canvas.drawText(text,// 日期
						textBounds.centerX(), textY, paint);
				paint.setColor(0xffffab18);// 圆点的颜色

			} else {
				paint.setColor(0xffffd589);
			}
			// At most three dots are drawn, so four or more scenes also show three. Dots are 3dp
			// from the centre for two scenes and 6dp for three, at height * 11 / 16.
			switch (scenes.size()) {
			case 0:
				break;
			case 1:
				canvas.drawCircle(width / 2, height * dotYRatio,
						DimensionUtil.dpToPx(dotRadius), paint);
				break;
			case 2:
				canvas.drawCircle(width / 2 - DimensionUtil.dpToPx(3), height//
						* dotYRatio, DimensionUtil.dpToPx(dotRadius), paint);
				canvas.drawCircle(width / 2 + DimensionUtil.dpToPx(3), height//
						* dotYRatio, DimensionUtil.dpToPx(dotRadius), paint);
				break;
			default:
				canvas.drawCircle(width / 2 - DimensionUtil.dpToPx(6), height//
						* dotYRatio, DimensionUtil.dpToPx(dotRadius), paint);
				canvas.drawCircle(width / 2, height * dotYRatio,
						DimensionUtil.dpToPx(dotRadius), paint);
				canvas.drawCircle(width / 2 + DimensionUtil.dpToPx(6), height//
						* dotYRatio, DimensionUtil.dpToPx(dotRadius), paint);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// This assumes the cell sits in a CalendarRowView inside a CalendarView. Any other parent
		// chain throws ClassCastException.
		if(((CalendarView) getParent().getParent()).getItemposition()==0&&type == PREV_MONTH){
			// previous-month cells on the page at position 0 are not selectable
		}else if (((CalendarView) getParent().getParent()).getItemposition()==131&&type == NEXT_MONTH) {
			// next-month cells on the page at position 131 are not selectable
		}else{
			// A click on a cell that is already checked does nothing. onCellSelected runs before
			// this cell is marked checked.
			if (!checked) {
				CalendarView calendar = (CalendarView) ((CalendarRowView)getParent()).getParent();
				calendar.onCellSelected(this, dateMillis,childPosition, text, scenes,type);
				 hasActivity=false;
				setCheck(true);
				invalidate();
				HLLog.e(TAG, System.currentTimeMillis() + "++++2");
			}

		}
	}

}
