package com.bigkoo.pickerview.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.TimePopupWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间滚轮：在给定的容器里按类型放年、月、日、时、分的滚轮（NumberPicker）。
 * 月份与 Calendar.MONTH 一样从 0 开始；秒没有滚轮，保持 setPicker 给的值。
 */
public class WheelTime {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static int START_YEAR = 1990, END_YEAR = 2100;

    public interface ChengingListener {
        void notiCheng(TimePopupWindow.Type type);
    }

    public int screenheight;
    private final View view;
    private final TimePopupWindow.Type type;
    private NumberPicker wvYear, wvMonth, wvDay, wvHours, wvMins;
    private int year, month, day, hours, minutes, seconds;
    private ChengingListener chengingListener;

    public WheelTime(View view, TimePopupWindow.Type type) {
        this.view = view;
        this.type = type;
    }

    public static void setSTART_YEAR(int startYear) {
        START_YEAR = startYear;
    }

    public static void setEND_YEAR(int endYear) {
        END_YEAR = endYear;
    }

    public void setChengingListener(ChengingListener listener) {
        this.chengingListener = listener;
    }

    /**
     * @param month 0-based, as Calendar.MONTH
     */
    public void setPicker(int year, int month, int day, int h, int m, int s) {
        this.year = Math.max(START_YEAR, Math.min(END_YEAR, year));
        this.month = month;
        this.day = day;
        this.hours = h;
        this.minutes = m;
        this.seconds = s;
        if (wvYear == null && wvHours == null && wvMonth == null) {
            buildWheels();
        }
        setValue(wvYear, this.year);
        setValue(wvMonth, month + 1);
        updateDayRange();
        setValue(wvDay, this.day);
        setValue(wvHours, h);
        setValue(wvMins, m);
    }

    private void buildWheels() {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) view;
        container.removeAllViews();
        boolean date = type == TimePopupWindow.Type.ALL || type == TimePopupWindow.Type.YEAR_MONTH_DAY
                || type == TimePopupWindow.Type.YEAR_MONTH;
        boolean monthDay = date || type == TimePopupWindow.Type.MONTH_DAY_HOUR_MIN;
        boolean time = type == TimePopupWindow.Type.ALL || type == TimePopupWindow.Type.HOURS_MINS
                || type == TimePopupWindow.Type.MONTH_DAY_HOUR_MIN;
        if (date) {
            wvYear = addWheel(container, START_YEAR, END_YEAR);
        }
        if (monthDay) {
            wvMonth = addWheel(container, 1, 12);
            if (type != TimePopupWindow.Type.YEAR_MONTH) {
                wvDay = addWheel(container, 1, 31);
            }
        }
        if (time) {
            wvHours = addWheel(container, 0, 23);
            wvMins = addWheel(container, 0, 59);
        }
    }

    private NumberPicker addWheel(ViewGroup container, int min, int max) {
        NumberPicker wheel = new NumberPicker(view.getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                if (chengingListener != null) {
                    chengingListener.notiCheng(type);
                }
            }
        });
        int height = screenheight > 0 ? screenheight / 5 : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.addView(wheel, new LinearLayout.LayoutParams(0, height, 1));
        return wheel;
    }

    private void readWheels() {
        if (wvYear != null) year = wvYear.getValue();
        if (wvMonth != null) month = wvMonth.getValue() - 1;
        updateDayRange();
        if (wvDay != null) day = wvDay.getValue();
        if (wvHours != null) hours = wvHours.getValue();
        if (wvMins != null) minutes = wvMins.getValue();
    }

    /**
     * The day wheel ends at the last day of the chosen month (28 to 31).
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.min(Math.max(day, 1), maxDay);
        if (wvDay != null) {
            wvDay.setMaxValue(maxDay);
        }
    }

    private static void setValue(NumberPicker wheel, int value) {
        if (wheel != null) {
            wheel.setValue(value);
        }
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker wheel : new NumberPicker[]{wvYear, wvMonth, wvDay, wvHours, wvMins}) {
            if (wheel != null) {
                wheel.setWrapSelectorWheel(cyclic);
            }
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", the format of dateFormat.
     */
    public String getTime() {
        return getDates() + " " + getTimes();
    }

    /**
     * "yyyy-MM-dd"
     */
    public String getDates() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * "HH:mm:ss"
     */
    public String getTimes() {
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
