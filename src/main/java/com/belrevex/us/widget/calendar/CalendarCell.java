/*
 * Draws one day cell of a month grid as a custom View: a centred day number, a filled circle
 * behind it when selected, and up to three dots under it for its scenes. The constructor works out
 * text metrics and vertical placement from the given cell size. Setters then supply the date,
 * type, label, scenes and checked state, and onDraw reads these together with the adapter's
 * checked date. A click passes the selection to the enclosing CalendarView through
 * notifyDateSelected, then marks this cell checked and redraws it. The adapter must be set before
 * a cell of a type other than TYPE_CURRENT_MONTH is drawn, because onDraw calls getCheckedDate on
 * it.
 */
package com.belrevex.us.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.ui.main.calendar.adapter.CalendarRecyclerAdapter;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarCell extends View implements OnClickListener {

	/**
	 * onDraw greys out cells of the two non-current types, and onClick uses the types to ignore
	 * taps on out-of-range days on the edge pages.
	 */
	public static final int TYPE_PREV_MONTH = 0;
	public static final int TYPE_CURRENT_MONTH = 1;
	public static final int TYPE_NEXT_MONTH = 2;

	private final String tag = "CalendarCell"; // 调试用的tag
	private String date; // 当前格子所属日期
	/**
	 * Midnight of date in the default time zone, in epoch millis, compared with
	 * adapter.getCheckedDate(); it keeps its previous value (0 at first) if parsing fails.
	 */
	private long dateMillis;
	private int cellWidth = 0; // 当前格子的宽度
	private int cellHeight = 0; // 当前格子的高度
	private int textHeight = 0; // 当前字体的高度
	private List<CalendarScene> scenes = new ArrayList<CalendarScene>(); // 当前格子的场景列表
	private String text = "";// 当前格子所要显示的文字
	private int type = TYPE_CURRENT_MONTH; // 当前格子的属型，上个月，当月，下个月
	private Paint paint;
	private Rect textBounds;// 当前格子要显示的文字的范围
	private int textBaseline;// 当前格子要显示的文字的baseline
	public boolean checked = false;
	/**
	 * Vertical centre of the scene dots as a fraction of cell height, e.g. a cell 80 px high puts
	 * the dots at y = 55.
	 */
	private float dotRatio = 0.6875f;
	/**
	 * Dot radius in dp, converted to px at each draw.
	 */
	private int dotSize = 2;
	private boolean hasActivity = false;
	private int childPosition;
	private CalendarRecyclerAdapter adapter;

	public CalendarCell(Context context) {
		super(context);
	}

	public CalendarCell(Context context, int width, int height) {
		super(context);

		cellWidth = width;
		cellHeight = height;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(DimensionUtil.dipToPx(11));
		// 设置文字属性
		FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full line height, rounded up to whole
		// pixels.
		textHeight = (int) Math.ceil(fm.descent - fm.ascent);

		// 获取文字所在区域
		textBounds = new Rect(0, (height / 4 * 3 - textHeight) / 2
				+ DimensionUtil.dpToPx(5), width, (height / 4 * 3 - textHeight) / 2 + textHeight
				+ DimensionUtil.dpToPx(5));
		// 文字的baseline
		FontMetricsInt fmi = paint.getFontMetricsInt();
		// textBounds centres a textHeight-tall band in the upper three quarters of the cell,
		// shifted down 5dp (height 80, textHeight 15: top = (60 - 15) / 2 = 22, plus 5dp). The
		// baseline then centres the font's top-to-bottom box in that band, and subtracting the
		// negative fmi.top moves from the box top down to the baseline.
		textBaseline = textBounds.top
				+ (textBounds.bottom - textBounds.top - fmi.bottom + fmi.top)
				/ 2 - fmi.top;
		// 设置文字居中
		paint.setTextAlign(Align.CENTER);
		// 设置点击监听
		setOnClickListener(this);
		// Returning false only logs the touch and leaves the event to reach the click listener.
		this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil2.logLong(tag,"onTouch=====================");
                return false;
            }
        });

	}

	public void setAdapter(CalendarRecyclerAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChildposition(int childPosition) {
		this.childPosition = childPosition;
	}

	public void setCheck(boolean ischeck) {
		checked = ischeck;
	}

	public void setHasactivity(boolean hasActivity) {
		this.hasActivity = hasActivity;
	}

	@SuppressLint("SimpleDateFormat")
	public void setDate(String date) {
		this.date = date;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = format.parse(date);
			dateMillis = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public String getDate() {
		return this.date;
	}

	public long getDatenum() {
		return dateMillis;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Copies the entries into this cell's own list, so later changes to the caller's list are not
	 * seen; getScenes hands out that internal list itself.
	 */
	public void setScenes(List<CalendarScene> list) {
		this.scenes.clear();
		this.scenes.addAll(list);
		for (int i = 0; i < list.size(); i++) {
			
		}
	}
	
	public List<CalendarScene> getScenes(){
		return scenes;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// Prev/next-month cells always get a grey number. If this date is the adapter's checked
		// date, a light-orange (with scenes) or grey circle and white text are drawn over it, and
		// the return skips the checked and dot drawing below.
		if (type != TYPE_CURRENT_MONTH) {
			paint.setColor(0x88999999);
			canvas.drawText(text, textBounds.centerX(), textBaseline, paint);

			if (adapter.getCheckedDate() == dateMillis) {
				if (null != scenes && scenes.size() > 0) {
					paint.setColor(0xffffd589);
					// The circle centre 3h/8 + 5dp equals the centre of textBounds ((3h/4 -
					// textHeight)/2 + 5dp + textHeight/2), so the circle sits round the number
					// with radius textHeight + 5 px.
					canvas.drawCircle(this.cellWidth / 2, this.cellHeight*3/8 + DimensionUtil.dpToPx(5), 
							this.textHeight+5, paint);
					paint.setColor(Color.WHITE);
					canvas.drawText(text, textBounds.centerX(), textBaseline, paint);
				} else {
					paint.setColor(0xff7f7f7f);
					canvas.drawCircle(this.cellWidth / 2, this.cellHeight*3/8 + DimensionUtil.dpToPx(5), 
							this.textHeight+5, paint);
					paint.setColor(Color.WHITE);
					canvas.drawText(text, textBounds.centerX(), textBaseline, paint);
				}
				return;
			}
		}
		// A checked cell gets an orange circle if it has scenes, or a black one if not, with white
		// text; no dots are drawn for it.
		if (checked) {
			if (null != scenes && scenes.size() > 0) {
				paint.setColor(0xffffab18);
				canvas.drawCircle(this.cellWidth / 2, this.cellHeight*3/8 + DimensionUtil.dpToPx(5), 
						this.textHeight+5, paint);
				paint.setColor(Color.WHITE);
				canvas.drawText(text, textBounds.centerX(), textBaseline, paint);
			} else {
				paint.setColor(Color.BLACK);
				canvas.drawCircle(this.cellWidth / 2, this.cellHeight*3/8 + DimensionUtil.dpToPx(5), 
						this.textHeight+5, paint);
				paint.setColor(Color.WHITE);
				canvas.drawText(text, textBounds.centerX(), textBaseline, paint);
			}

		} else {

			// An unchecked current-month cell draws a black number and orange dots. Other types
			// reach here only when not the checked date; their grey number is already drawn, so
			// only the paler dot colour is set.
			if (type == TYPE_CURRENT_MONTH ) {
				paint.setColor(Color.BLACK);
				canvas.drawText(text, textBounds.centerX(), textBaseline, paint);
				paint.setColor(0xffffab18);
			} else {
				paint.setColor(0xffffd589);
			}

			// One scene gives a centred dot and two give dots at ±3dp. Three or more are capped at
			// three dots at -6, 0 and +6dp.
			switch (scenes.size()) {
			case 0:

				break;
			case 1:
				canvas.drawCircle(this.cellWidth / 2, this.cellHeight*dotRatio, DimensionUtil.dpToPx(dotSize), paint);
				break;
			case 2:
				canvas.drawCircle(this.cellWidth / 2 - DimensionUtil.dpToPx(3), this.cellHeight*dotRatio, DimensionUtil.dpToPx(dotSize), paint);
				canvas.drawCircle(this.cellWidth / 2 + DimensionUtil.dpToPx(3), this.cellHeight*dotRatio, DimensionUtil.dpToPx(dotSize), paint);
				break;
			default:
				canvas.drawCircle(this.cellWidth / 2 - DimensionUtil.dpToPx(6), this.cellHeight*dotRatio, DimensionUtil.dpToPx(dotSize), paint);
				canvas.drawCircle(this.cellWidth / 2, this.cellHeight*dotRatio, DimensionUtil.dpToPx(dotSize), paint);
				canvas.drawCircle(this.cellWidth / 2 + DimensionUtil.dpToPx(6), this.cellHeight*dotRatio, DimensionUtil.dpToPx(dotSize), paint);
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The grandparent is cast to CalendarView. Taps on previous-month days at item position 0
		// and on next-month days at item position 131 are ignored, as are repeat taps on an
		// already checked current-month day.
		if (((CalendarView) getParent().getParent())
				.getItemposition() == 0 && type == TYPE_PREV_MONTH)// 点击上个月的日期
		{
			return;
		}

		if (((CalendarView) getParent().getParent())
				.getItemposition() == 131 && type == TYPE_NEXT_MONTH)// 点击下个月的日期
		{
			return;
		}

		if (checked == true && type == TYPE_CURRENT_MONTH) {
			return;
		}

		((CalendarView) ((CalendarRow) getParent()).getParent()).notifyDateSelected(this, dateMillis,
				childPosition, text, scenes, type);
		// After the view is notified, hasActivity is cleared and the cell is marked checked, and
		// invalidate() makes onDraw show the selection circle.
		hasActivity = false;
		setCheck(true);
		invalidate();
		LogUtil2.logLong(tag, System.currentTimeMillis() + "++++2");
	}
	
}
