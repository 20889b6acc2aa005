/*
 * Hosts month pages (CalendarView children) in a RecyclerView and keeps a companion ListView,
 * found by init, aligned with them. While the pages scroll, the first visible page's offset is
 * turned into a pixel offset for the list. When a drag ends, the page snaps either to the next
 * page or back to its own top, and the top-right text is restyled for the page that ends up shown.
 * init computes today's midnight from server time, stores the current-month position in
 * MyApp.nowmomthitem and jumps both views there. refreshCheckState later re-selects today from
 * whichever pages are on screen, and init should run after an adapter is set, since it returns
 * early without one.
 */
package com.belrevex.us.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.main.calendar.adapter.CalendarRecyclerAdapter;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.widget.loading.LoadingDialogManager;

import java.util.Calendar;
import java.util.List;

public class CalendarRecyclerview extends RecyclerView {

    private CalendarRecyclerAdapter adapter;
    private String tag = "CalendarRecyclerview";
    private ListView dateListView;
    private CalendarView calendarView;
    private CalendarSceneManager manager;
    private long checkDateTemp;
    private long todayMillis;
    private TextView rightTopText;
    /**
     * Y of the last ACTION_DOWN that got past dispatchTouchEvent; onTouchEvent compares it with
     * the ACTION_UP position to tell an upward drag from a downward one.
     */
    private float touchDownY;
    /**
     * Pixel height of the first page, refreshed on each ACTION_UP; the scroll listener uses its
     * own float local of the same name instead.
     */
    private int calendarHeight = 0;
    /**
     * Last offset sent to the list, so an unchanged offset does not restart the list scroll.
     */
    private int lastOffset = 0;
    private boolean enabled = true;
    /**
     * Supplied from outside and read by CalendarView.fillDates through getScenes; that scan walks
     * it as if it were ordered by ascending start time.
     */
    private List<CalendarScene> scenes;

    public long getCheckdatetemp() {
        return checkDateTemp;
    }

    public void setCheckdatetemp(long checkdatetemp) {
        this.checkDateTemp = checkdatetemp;
    }

    public void setScenes(List<CalendarScene> scenes) {
        this.scenes = scenes;
    }

    public List<CalendarScene> getScenes() {
        return this.scenes;
    }

    public CalendarRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first child is looked up again on every scroll, because the page that sits
                // first changes as the list scrolls.
                calendarView = (CalendarView) getChildAt(0);
                if (null == calendarView || null == dateListView) {
                    return;
                }

                // A float height makes the divisions below fractional rather than integer.
                float calendarHeight = calendarView.getHeight();
                int distance;

                if (calendarView.getTop() < 0) {
                    LogUtil2.logLong(tag, "onScrolledonScrolled__" + "calendarView.getTop() < 0");
                    // Fraction of the page scrolled off the top, scaled to 50dp: height 600 and
                    // top -150 give 0.25 of the 50dp pixel value, so 37 when that value is 150.
                    distance = (int) (Math.abs(calendarView.getTop() / calendarHeight) * DimensionUtil
                            .dpToPx(50));
                } else {
                    LogUtil2.logLong(tag, "onScrolledonScrolled__" + "calendarView.getTop() >= 0");
                    // With the page at or below the top, the fraction is (height - top) / height,
                    // which is 1 at top 0 and so yields the full 50dp value that the check below
                    // skips.
                    distance = (int) (Math.abs((calendarHeight - calendarView.getTop())
                            / calendarHeight) * DimensionUtil.dpToPx(50));
                }

                // Offsets of 0, the full 50dp, and a repeat of the last offset do not move the
                // list.
                if (distance != lastOffset && distance != DimensionUtil.dpToPx(50) && distance != 0) {
                    LogUtil2.logLong(tag, "onScrolledonScrolled__" + distance);
                    lastOffset = distance;
                    LogUtil2.logLong(tag,
                            "onScrolledonScrolled__" + "position:" + calendarView.getItemposition() + "+dis,"
                                    + distance);

                    // The list row for the same position is placed distance pixels above the
                    // list's top, over 2 ms.
                    dateListView.smoothScrollToPositionFromTop(calendarView.getItemposition(), -distance, 2);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean temp = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // While two pages are on screen a new gesture is refused: false is returned without
            // dispatching, so this view gets none of that gesture's later events and onTouchEvent
            // does no snap for it.
            if (getChildCount() == 2) {
                return temp;
            }
            touchDownY = ev.getY();
            break;
        }

        temp = super.dispatchTouchEvent(ev);
        return temp;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean temp = false;
        switch (e.getAction()) {
        case MotionEvent.ACTION_UP:
            // The snap is judged on the first child, and top is how far it has scrolled off the
            // top edge.
            calendarView = (CalendarView) getChildAt(0);
            calendarHeight = calendarView.getHeight();
            int top = Math.abs(getChildAt(0).getTop());
            if (top == 0) {
                // 日历已在顶部，不做平滑滚动
                return true;
            } else if (e.getY() - touchDownY < 0) {
                // 表示手指向上划，向上滑动超过日历高度的1/6，日历高度向上移动，否则高度向下移动至原状态
                if (top > calendarHeight / 6) { // 高度向上移动
                    // Scrolls the rest of the page away: height 600 and top 150 scroll by 450 and
                    // bring the next page to the top, because 150 passes the 1/6 threshold of 100.
                    smoothScrollBy(0, (calendarHeight - top) * 1);
                    // After this snap the next page (child 1) is the one shown, so the text is
                    // styled from it.
                    setRightTopText(true);
                } else { // 高度向下移动
                    smoothScrollBy(0, -top);
                }
                return true;
            } else if (e.getY() - touchDownY > 0) {
                // Integer division: height 600 gives 100 * 5 = 500, so a page pulled down until
                // fewer than 500 pixels are hidden returns to its own top; otherwise it moves on
                // to the next page.
                if (top < calendarHeight / 6 * 5) { // 高度向下移动
                    smoothScrollBy(0, -top);
                    setRightTopText(false);
                } else { // 高度向上移动
                    smoothScrollBy(0, calendarHeight - top);
                }
                return true;
            }
            // 手指未上下移动时交给默认处理
            // fall through
        default:
            temp = super.onTouchEvent(e);
            break;
        }
        return temp;
    }

    /**
     * Moves the pages and the list to the same position together; the list is skipped if init has
     * not found it yet.
     */
    public void setcheckpst(int position) {
        scrollToPosition(position);
        if (dateListView != null) {
            dateListView.setSelection(position);
        }
    };

    /**
     * 设置右上解Text
     * 
     * @param isNext
     *            是否下一paper
     */
    private void setRightTopText(boolean isNext) {
        if (null != rightTopText) {
            // Child 1 is the page brought in by an upward snap, and child 0 is the page kept
            // otherwise.
            CalendarView cv = (CalendarView) getChildAt(isNext ? 1 : 0);
            // On the current month's page the text is shown plain only when a checked cell of that
            // page holds todayMillis. Any other page, or no such cell, gets the main_today background.
            if (cv.getItemposition() == MyApp.nowmomthitem) {
                boolean find = false;
                for (int i = 0; i < cv.getChildCount(); i++) {
                    CalendarRow row = (CalendarRow) cv.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        CalendarCell cell = (CalendarCell) row.getChildAt(j);
                        if (cell.isChecked() && cell.getDatenum() == todayMillis) {
                            rightTopText.setBackgroundColor(0x00FFFFFF);
                            rightTopText.setTextColor(Color.BLACK);
                            find = true;
                            // This break leaves only the cell loop; later rows are still scanned,
                            // but find stays true.
                            break;
                        }
                    }
                }

                if (!find) {
                    rightTopText.setBackgroundResource(R.drawable.main_today);
                    rightTopText.setTextColor(Color.WHITE);
                }
            } else {
                rightTopText.setBackgroundResource(R.drawable.main_today);
                rightTopText.setTextColor(Color.WHITE);
            }
        }
    }

    public void init(MainActivity activity, final TextView rightTopText) {
        // init relies on the activity layout holding R.id.nowdatelist, as the selection further
        // down uses it directly.
        dateListView = (ListView) activity.findViewById(R.id.nowdatelist);
        this.rightTopText = rightTopText;

        if (adapter == null) {
            adapter = (CalendarRecyclerAdapter) getAdapter();
        }

        // Without an adapter init stops here, before todayMillis and MyApp.nowmomthitem are set
        // and before the loading dialog is dismissed.
        if (null == adapter) {
            return;
        }

        // Server time is cut to midnight in the default time zone, so todayMillis can be compared
        // directly with the cells' date values.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ServerTimeUtil.getServerTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        todayMillis = calendar.getTimeInMillis();
        adapter.setCurrentDateMillis(todayMillis);
        // Calendar.MONTH is zero-based, so this is 108 plus the month index: March (2) gives 110.
        // The position is shared through MyApp with the checks in this class.
        MyApp.nowmomthitem = 120 - (12 - calendar.get(Calendar.MONTH));
        scrollToPosition(MyApp.nowmomthitem);
        dateListView.setSelection(MyApp.nowmomthitem);

        // The page already laid out is filled for the current month right away; it is null if no
        // child exists yet.
        calendarView = (CalendarView) getChildAt(0);
        if (calendarView != null) {
            calendarView.updateMonth(MyApp.nowmomthitem, adapter);
        }
        LoadingDialogManager.dismiss();
    }

    public void refreshCheckState() {
        if (adapter == null) {
            adapter = (CalendarRecyclerAdapter) getAdapter();
            if (adapter == null) {
                return;
            }
        }

        // The adapter's checked date is cleared first; the visible pages are then searched for the
        // cell whose date equals the adapter's current date.
        adapter.setCheckedDate(0L);
        adapter.notifyDataSetChanged();

        calendarView = (CalendarView) getChildAt(0);
        int visibleItemCount = getChildCount();
        if (calendarView.getItemposition() == MyApp.nowmomthitem && calendarView.getTop() == 0) {
            // 当前月份的日历完整显示在顶部
            for (int i = 0; i < calendarView.getChildCount(); i++) {
                // Each cell whose date equals the adapter's current date is clicked with
                // performClick, so today is selected through the cell's own click handling; every
                // other cell is unchecked and redrawn.
                CalendarRow row = (CalendarRow) calendarView.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    CalendarCell cell = (CalendarCell) row.getChildAt(j);
                    // 当前系统认为的当天是这个cell
                    if (cell.getDatenum() == adapter.getCurrentDateMillis()) {
                        // 将这个pell设置为选中态
                        cell.performClick();
                    } else {
                        cell.setCheck(false);
                        cell.invalidate();
                    }
                }
            }
        } else {
            // With two pages on screen, the current month is either the second child or a partly
            // hidden first child; the three checks below handle these cases and each returns after
            // selecting today.
            if (visibleItemCount == 2) {
                // 表示有两个日历显示在界面上
                if (calendarView.getItemposition() == MyApp.nowmomthitem - 1 && calendarView.getTop() < 0) {
                    // 上一个月部分滑出，当前月份在第二个位置
                    calendarView = (CalendarView) getChildAt(1);
                    // Only the second page is scanned here and no scroll follows, since part of
                    // the current month is already visible.
                    for (int i = 0; i < calendarView.getChildCount(); i++) {
                        CalendarRow row = (CalendarRow) calendarView.getChildAt(i);
                        for (int j = 0; j < row.getChildCount(); j++) {
                            CalendarCell cell = (CalendarCell) row.getChildAt(j);
                            // 当前系统认为的当天是这个cell
                            if (cell.getDatenum() == adapter.getCurrentDateMillis()) {
                                // 将这个pell设置为选中态
                                cell.performClick();
                            } else {
                                cell.setCheck(false);
                                cell.invalidate();
                            }
                        }
                    }
                    return;
                }
                if (calendarView.getItemposition() == MyApp.nowmomthitem && calendarView.getTop() < 0) {
                    // 当前月份部分滑出，选中当天后滚回当前月份

                    for (int i = 0; i < calendarView.getChildCount(); i++) {
                        CalendarRow row = (CalendarRow) calendarView.getChildAt(i);
                        for (int j = 0; j < row.getChildCount(); j++) {
                            CalendarCell cell = (CalendarCell) row.getChildAt(j);
                            // 当前系统认为的当天是这个cell
                            if (cell.getDatenum() == adapter.getCurrentDateMillis()) {
                                // 将这个pell设置为选中态
                                cell.performClick();
                            } else {
                                cell.setCheck(false);
                                cell.invalidate();
                            }
                        }
                    }

                    // After selecting, the view scrolls smoothly to the current month's position.
                    smoothScrollToPosition(MyApp.nowmomthitem);
                    return;
                }
                if (calendarView.getItemposition() == MyApp.nowmomthitem - 1 && calendarView.getTop() == 0) {
                    // 上一个月在顶部，当前月份在第二个位置，选中当天后滚回当前月份
                    calendarView = (CalendarView) getChildAt(1);
                    for (int i = 0; i < calendarView.getChildCount(); i++) {
                        CalendarRow row = (CalendarRow) calendarView.getChildAt(i);
                        for (int j = 0; j < row.getChildCount(); j++) {
                            CalendarCell cell = (CalendarCell) row.getChildAt(j);
                            // 当前系统认为的当天是这个cell
                            if (cell.getDatenum() == adapter.getCurrentDateMillis()) {
                                // 将这个pell设置为选中态
                                cell.performClick();
                            } else {
                                cell.setCheck(false);
                                cell.invalidate();
                            }
                        }
                    }

                    smoothScrollToPosition(MyApp.nowmomthitem);
                    return;
                }
            }

            // 其余情况：清除选中日期并直接跳回当前月份
            if (adapter == null) {
                adapter = (CalendarRecyclerAdapter) getAdapter();
            }

            // Any other layout, such as a single page of another month, ends here: no cell is
            // clicked and both views jump without animation.
            adapter.setCheckedDate(0L);
            scrollToPosition(MyApp.nowmomthitem);
            if (dateListView != null) {
                dateListView.setSelection(MyApp.nowmomthitem);
            }
        }
    }

    public void setManager(CalendarSceneManager manager) {
        this.manager = manager;
    }

}
