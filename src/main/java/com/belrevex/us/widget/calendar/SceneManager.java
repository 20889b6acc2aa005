/*
 * Keeps one calendar day's list of events and its row of cover tiles inside a horizontal scroll
 * view in step with each other. updateScenes sorts the list, then builds one tile per event, or a
 * placeholder tile when there are none or only one. Each tile carries its event's data as view
 * tags, which its click and long-click listeners read back to open the scene list or to enter
 * delete mode. A long press is expected before handleOutsideTouch, which uses the pressed tile to
 * show the exit dialog, whose successful request removes the event here, in the calendar list, in
 * the fragment and in the adapter. Two handlers follow the scroll offset and store it on the first
 * event, so that a rebuild can put it back.
 */
package com.belrevex.us.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.AlertView;
import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.http.HttpInterface;
import com.belrevex.us.log_sp_count.SPManager;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.main.calendar.adapter.CalendarRecyreViewAdapter;
import com.belrevex.us.ui.main.fragment.CalendarFragment;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.main.scenelist.SortUtil;
import com.belrevex.us.util.HLLog;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.photozoomview.PhotoZoomView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 事件的管理类 */
@SuppressLint("InflateParams")
public class SceneManager {
    /**
     * Sorted by event id in updateScenes and updateScene, so that index i matches child i of
     * sceneContainer.
     */
    private List<CalendarScene> scenes = new ArrayList<CalendarScene>();
    /**
     * childCount is the number of tiles in the container, read before updateScenes rebuilds
     * anything; itemSize is the tile height in pixels that every width is derived from.
     */
    private int childCount, sceneCount, itemSize;
    private Context context;
    /**
     * The calendar list whose getScenes() list is edited directly when an event is renamed or
     * removed.
     */
    private CalendarRecyclerview recyclerView;
    /**
     * Reused for whichever tile is being built or bound.
     */
    private PhotoZoomView currentPhotoView;
    /**
     * Width is 1.8 times itemSize, and twice that for the wide variant: with itemSize 100,
     * itemParams is 180x100 and wideItemParams 360x100.
     */
    private LinearLayout.LayoutParams itemParams, wideItemParams;
    private HorizontalScrollView scrollView;
    private TextView titleView, hintView;
    private LinearLayout sceneContainer;
    /** 会话基本信息 */
    private String date;
    /**
     * Passed as the "datetemp" extra by openSceneList; overwritten by updateScenes.
     */
    private Long startTime = 0L;
    /**
     * Hold the event that openSceneList will open; set by a tile click, by the single-event case
     * of updateScenes, or reset to "0" by the scrollBackLayout click.
     */
    private String eventId = "0", eventTitle = "", coverPage = "";
    /** 长按选中的事件信息 */
    private String deleteEventId, deleteUploadCount, deleteStatus;
    /**
     * Child 1 of singleSceneLayout; its visibility shows whether the row is scrolled away from the
     * start.
     */
    private ImageView scrollBackButton;
    /**
     * Relative path, so cover loading prefixes it with HttpInterface.fileBaseUrl.
     */
    public static final String DEFAULT_COVER_PAGE = "event/coverpage/default.jpg";
    /** 删除图标 */
    private ImageView deleteIcon;
    /**
     * MATCH_PARENT on both axes so the tinted icon covers the whole pressed tile.
     */
    private RelativeLayout.LayoutParams deleteIconParams;
    /**
     * pressedItemLayout is null until the first long press, and handleOutsideTouch and the dialog
     * both rely on it being set.
     */
    private RelativeLayout pressedItemLayout, itemImageLayout, singleSceneLayout, emptySceneLayout;
    private boolean owner = false;// 判断是否是我的活动
    /**
     * Its getScenes() list is trimmed at the same index as the calendar list after a successful
     * exit.
     */
    private CalendarFragment calendarFragment;

    public boolean isOwner() {
        return owner;
    }

    public String getEventId() {
        return eventId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Expects singleSceneLayout to hold the HorizontalScrollView as child 0 and the back button as
     * child 1, and expects context to be a MainActivity, since later calls cast it.
     */
    public SceneManager(CalendarRecyclerview recyclerView, RelativeLayout singleSceneLayout, LinearLayout sceneContainer, Context context, TextView hintView, TextView titleView, int itemSize, RelativeLayout emptySceneLayout, LinearLayout scrollBackLayout, CalendarFragment calendarFragment) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.sceneContainer = sceneContainer;
        this.titleView = titleView;
        this.singleSceneLayout = singleSceneLayout;
        this.emptySceneLayout = emptySceneLayout;
        this.hintView = hintView;
        this.calendarFragment = calendarFragment;
        // 初始化回滚按钮和滚动view
        scrollBackButton = (ImageView) singleSceneLayout.getChildAt(1);
        scrollView = (HorizontalScrollView) singleSceneLayout.getChildAt(0);

        // Logs the context so the lifecycle can be followed.
        HLLog.e(TAG, "生命周期：+ImageView:" + context.toString());
        // 初始化场景删除图标
        deleteIcon = new ImageView(context);
        // Created once and moved onto whichever tile is long-pressed.
        deleteIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 初始化单个事件场景规格
        this.itemSize = itemSize;
        // Widths are truncated to int, so with itemSize 55 a tile is 99 pixels wide (55 * 1.8 =
        // 99.0).
        itemParams = new LinearLayout.LayoutParams((int) (this.itemSize * 1.8f), this.itemSize);
        wideItemParams = new LinearLayout.LayoutParams((int) (this.itemSize * 2 * 1.8f), this.itemSize);
        // 初始化空白场景
        singleSceneLayout.setVisibility(View.GONE);
        emptySceneLayout.setLayoutParams(wideItemParams);
        emptySceneLayout.setVisibility(View.VISIBLE);
        // 绑定点击到记事动态列表
        scrollBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventId = "0";
                eventTitle = "";
                owner = true;
                coverPage = DEFAULT_COVER_PAGE;
                openSceneList();
                SPManager.recordEvent(ClickEvents.EVENT_ADD, System.currentTimeMillis());
            }
        });
        // 绑定事件可滚动scrollview
        bindScrollListeners();
    }

    /** 绑定scrollview的滚动监听 */
    private void bindScrollListeners() {
        // Returns the row to the start and stores 0 as the first event's offset, so a later
        // rebuild restores it there.
        scrollBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollView.getScrollX() != 0) {
                    updateFirstSceneScroll(0);
                    scrollView.smoothScrollTo(0, 0);
                    scrollBackButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Every touch event stores the current offset and syncs the back button; returning false
        // leaves the scroll view free to handle the gesture.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getScrollX() != 0) {
                    updateFirstSceneScroll(v.getScrollX());
                    if (scrollBackButton.getVisibility() != View.VISIBLE) {
                        scrollBackButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scrollBackButton.getVisibility() != View.INVISIBLE) {
                        updateFirstSceneScroll(0);
                        scrollBackButton.setVisibility(View.INVISIBLE);
                    }
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Drops any pending poll before starting a new one, so only one polling
                        // chain follows a fling after the finger lifts.
                        scrollHandler.removeMessages(0);
                        scrollHandler.sendEmptyMessage(0);
                }
                return false;
            }
        });
    }

    /** 更新第一个场景的滚动距离，记录手指离开屏幕的控件位置 */
    public void updateFirstSceneScroll(final int scroll) {
        scenes.get(0).setDisscroller(scroll);
    }

    /**
     * 更新一个会话的场景，并更新视图层的控件
     *
     * @param scenes 更新所需的场景list
     * @param date 日期
     * @param startTime 时间戳
     */
    public void updateScenes(final List<CalendarScene> scenes, final String date, final long startTime) {
        // Sorting happens before the list is stored, giving the order in which tiles are built and
        // tags bound.
        SortUtil.sortCalendarScenesByEventId(scenes);
        this.startTime = startTime;
        this.scenes = scenes;
        this.date = date;
        // A null list counts as zero events.
        sceneCount = scenes == null ? 0 : scenes.size();
        // With exactly one event its time, id, cover and title are cached, so openSceneList
        // receives that event's values.
        if (sceneCount == 1) {
            this.startTime = scenes.get(0).getStart_time();
            eventId = scenes.get(0).getEvent_id();
            coverPage = scenes.get(0).getCover_page();
            eventTitle = scenes.get(0).getName();
        }
        // Read before any removal, so the branches below can tell whether tiles already exist.
        childCount = sceneContainer.getChildCount();

        titleView.setText("记录" + date + "日新活动");

        // 场景大于2个，则显示回滚按钮
        if (sceneCount > 2) {
            if (scrollBackButton.getVisibility() != View.VISIBLE) {
                scrollBackButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (scrollBackButton.getVisibility() != View.GONE) {
                scrollBackButton.setVisibility(View.GONE);
            }
        }

        switch (sceneCount) {
            // Views are touched only when tiles exist; with an empty container the current layout
            // is left alone.
            case 0:
                // 0
                if (childCount != 0) {
                    if (childCount > 0) sceneContainer.removeAllViews();
                    singleSceneLayout.setVisibility(View.GONE);
                    if (emptySceneLayout.getVisibility() != View.VISIBLE)
                        emptySceneLayout.setVisibility(View.VISIBLE);
                    emptySceneLayout.setLayoutParams(wideItemParams);
                }
                break;
            case 1:
                // 1
                if (childCount > 1) {
                    sceneContainer.removeAllViews();
                    emptySceneLayout.setVisibility(View.VISIBLE);
                    emptySceneLayout.setLayoutParams(itemParams);
                    singleSceneLayout.setLayoutParams(itemParams);
                    addSceneView();
                    bindSceneViews(1);
                } else {
                    // With no tile yet one is added; with exactly one tile it is reused and only
                    // rebound below.
                    if (childCount == 0) {
                        singleSceneLayout.setVisibility(View.VISIBLE);
                        if (emptySceneLayout.getVisibility() != View.VISIBLE) {
                            emptySceneLayout.setVisibility(View.VISIBLE);
                        }
                        emptySceneLayout.setLayoutParams(itemParams);
                        singleSceneLayout.setLayoutParams(itemParams);
                        addSceneView();
                    }
                    bindSceneViews(1);
                }
                break;
            // Two or more events: the placeholder is hidden, the row takes the wide width and is
            // rebuilt with one tile per event.
            default:
                // 大于1
                if (emptySceneLayout.getVisibility() != View.GONE) {
                    emptySceneLayout.setVisibility(View.GONE);
                }
                if (singleSceneLayout.getVisibility() != View.VISIBLE) {
                    singleSceneLayout.setVisibility(View.VISIBLE);
                }
                singleSceneLayout.setLayoutParams(wideItemParams);
                sceneContainer.removeAllViews();
                for (int i = 0; i < sceneCount; i++) {
                    addSceneView();
                }
                bindSceneViews(sceneCount);
                // Waits 50 ms so the new tiles are laid out before restoreScrollHandler scrolls to
                // the stored offset.
                if (sceneCount > 2) restoreScrollHandler.sendEmptyMessageDelayed(0, 50);
                break;
        }
    }

    /**
     * 更新事件数据后的事件场景view更新操作
     *
     * @param count 更新的个数(进行重新加载)
     */
    private void bindSceneViews(int count) {
        // 显示或隐藏分割线
        for (int i = 0; i < count; i++) {
            currentPhotoView = (PhotoZoomView) sceneContainer.getChildAt(i).findViewById(R.id.main_scene_image);
            // The first tile hides its divider, so dividers only appear between tiles.
            if (i == 0) {
                sceneContainer.getChildAt(i).findViewById(R.id.main_scene_dis).setVisibility(View.GONE);
            }
            // 更新事件相关数据
            sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_eventid, scenes.get(i).getEvent_id());
            sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_uid, scenes.get(i).getUid());
            sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_image, scenes.get(i).getCover_page());
            sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_title, scenes.get(i).getName());
            sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_lock, scenes.get(i).getStatus());
            sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_imagesize, scenes.get(i).getUpload_count());

            // A cover starting with "http" is loaded as it is; otherwise it is treated as
            // relative, so DEFAULT_COVER_PAGE becomes fileBaseUrl + "event/coverpage/default.jpg".
            HLLog.e(TAG, "日历封面图2：" + (scenes.get(i).getCover_page().startsWith("http") ? scenes.get(i).getCover_page() : HttpInterface.fileBaseUrl + scenes.get(i).getCover_page()));
            // 更新场景背景图片
            Glide.with(context).load(scenes.get(i).getCover_page().startsWith("http") ? scenes.get(i).getCover_page() : HttpInterface.fileBaseUrl + scenes.get(i).getCover_page()).placeholder(R.drawable.default_bg).into(currentPhotoView);
        }
    }

    /** 添加一个场景View */
    private void addSceneView() {
        View view = MyApp.inflater.inflate(R.layout.main_scene, null);
        currentPhotoView = (PhotoZoomView) view.findViewById(R.id.main_scene_image);
        itemImageLayout = (RelativeLayout) view.findViewById(R.id.main_scene_linearimage);
        itemImageLayout.setLayoutParams(itemParams);

        // 场景长按事件
        itemImageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                deleteIcon.setBackgroundColor(0x66000000);
                deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
                deleteIcon.setLayoutParams(deleteIconParams);
                deleteIcon.setImageResource(R.mipmap.scene_del);

                // Saves the pressed event's id, upload count and status for the exit dialog.
                deleteEventId = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_eventid);
                deleteUploadCount = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_imagesize);
                deleteStatus = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_lock);
                // Owner is true when the uid tag is empty or equals the logged-in user's uid.
                if (!TextUtils.isEmpty((String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_uid)) && !((String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_uid)).equals(MyApp.getResultUser().getUid())) {
                    owner = false;
                } else {
                    owner = true;
                }
                // Timestamp used by handleOutsideTouch to ignore touches within 100 ms of the
                // press.
                longPressTime = System.currentTimeMillis();
                pressedItemLayout = (RelativeLayout) v;
                pressedItemLayout.addView(deleteIcon);

                ((MainActivity) context).setSelectMode(true);
                // Returning true consumes the long press, so the click listener does not also open
                // the scene list.
                return true;
            }
        });
        itemImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the tapped tile's tags into the fields openSceneList sends, using the
                // same owner rule as the long press.
                eventId = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_eventid);
                coverPage = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_image);
                eventTitle = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_title);

                if (!TextUtils.isEmpty((String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_uid))
                        && !((String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_uid)).equals(MyApp.getResultUser().getUid())) {
                    owner = false;
                } else {
                    owner = true;
                }
                HLLog.e(TAG, "日历封面图：" + eventId + "," + coverPage + "," + eventTitle);
                openSceneList();
            }
        });
        sceneContainer.addView(view);
    }

    /**
     * Sends the cached time, id, title and cover under the "datetemp", "eventid", "title" and
     * "imagepath" keys.
     */
    private void openSceneList() {
        Intent intent = new Intent(context, SceneListActivity.class);
        intent.putExtra("datetemp", startTime);
        intent.putExtra("eventid", eventId);
        intent.putExtra("title", eventTitle);
        intent.putExtra("imagepath", coverPage);
        ((MainActivity) context).startActivity(intent);
    }

    /**
     * 更新某一个场景（封面图，标题，状态）
     * 
     * @param removeFlag 删除标识，true删除，false为更新
     * @param eventId 事件ID
     * @param title 名称
     * @param coverPage 封面图
     * @param status 锁状态
     */
    public void updateScene(boolean removeFlag, int eventId, String title, String coverPage, String status) {
        // 封面图更新需要修改数据源的list
        SortUtil.sortCalendarScenesByEventId(scenes);
        for (int i = 0; i < scenes.size(); i++) {
            // The int id is compared as a string, so 42 matches an event id of "42"; with no match
            // nothing changes.
            if (scenes.get(i).getEvent_id().equals("" + eventId)) {
                // With a cover given, the calendar list entry is changed when removing, or when
                // the title or cover differs.
                if (coverPage != null) {
                    if (removeFlag || !scenes.get(i).getName().equals(title) || !scenes.get(i).getCover_page().equals(coverPage)) {
                        for (int j = 0; j < recyclerView.getScenes().size(); j++) {
                            if (recyclerView.getScenes().get(j).getEvent_id().equals("" + eventId)) {
                                if (removeFlag) {// 删除
                                    recyclerView.getScenes().remove(j);
                                } else {
                                    // 修改日历列表中的图片信息等
                                    recyclerView.getScenes().get(j).setName(title);
                                    recyclerView.getScenes().get(j).setCover_page(coverPage);
                                    recyclerView.getScenes().get(j).setStatus(status);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // Without a cover only the title is compared, and the stored cover is kept.
                    if (removeFlag || !scenes.get(i).getName().equals(title)) {
                        for (int j = 0; j < recyclerView.getScenes().size(); j++) {
                            if (recyclerView.getScenes().get(j).getEvent_id().equals("" + eventId)) {
                                if (removeFlag) { // 删除
                                    recyclerView.getScenes().remove(j);
                                } else {
                                    // 修改日历列表中的图片信息等
                                    recyclerView.getScenes().get(j).setName(title);
                                    recyclerView.getScenes().get(j).setStatus(status);
                                }
                                break;
                            }
                        }
                    }
                }
                // Removal rebuilds every tile through updateScenes; otherwise the event is edited
                // in place and only its tile is retagged and reloaded.
                if (removeFlag) {
                    scenes.remove(i);
                    updateScenes(scenes, date, startTime);
                } else {
                    // 事件标题更新
                    scenes.get(i).setName(title);
                    if (coverPage != null) scenes.get(i).setCover_page(coverPage);
                    scenes.get(i).setStatus(status);
                    sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_image, scenes.get(i).getCover_page());
                    sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_title, scenes.get(i).getName());
                    sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_lock, scenes.get(i).getStatus());
                    sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_uid, scenes.get(i).getUid());
                    sceneContainer.getChildAt(i).setTag(R.id.calendar_scene_list_item_imagesize, scenes.get(i).getUpload_count());
                    HLLog.e(TAG, "日历封面图：" + (scenes.get(i).getCover_page().startsWith("http") ? scenes.get(i).getCover_page() : HttpInterface.fileBaseUrl + scenes.get(i).getCover_page()));
                    // Reloads the cover with the same http-prefix rule used in bindSceneViews.
                    Glide.with(context).load(scenes.get(i).getCover_page().startsWith("http") ? scenes.get(i).getCover_page() : HttpInterface.fileBaseUrl + scenes.get(i).getCover_page()).placeholder(R.drawable.default_bg).into((PhotoZoomView) sceneContainer.getChildAt(i).findViewById(R.id.main_scene_image));
                }
                break;
            }
        }
    }

    private final String TAG = "SceneManager";
    /** 滚动滑回handler */
    private int lastScrollX = 0;
    /**
     * Polls the offset every 50 ms while it keeps changing, storing each new value. For a fling
     * reading 120, 200, 200 it reposts after 120 and after the first 200, then stops.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (scrollView.getScrollX() != 0) {
                        if (scrollBackButton.getVisibility() != View.VISIBLE) {
                            scrollBackButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (scrollBackButton.getVisibility() != View.INVISIBLE) {
                            scrollBackButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (lastScrollX != scrollView.getScrollX()) {
                        lastScrollX = scrollView.getScrollX();
                        scrollHandler.sendEmptyMessageDelayed(0, 50);
                        updateFirstSceneScroll(lastScrollX);
                    }
                    break;
            }
        }
    };

    /** 还原滚动条位置Handler */
    @SuppressLint("HandlerLeak")
    private Handler restoreScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scroll = scenes.get(0).getDisscroller();
            int defaultLast = (int) ((sceneCount - 2) * itemSize * 1.8f);
            scrollView.scrollTo(scroll != -1 ? scroll : defaultLast, 0);
            // 已经滚动到最左边时不显示返回按钮
            if (scroll == 0 && scrollBackButton.getVisibility() != View.INVISIBLE) {
                scrollBackButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /** 长按时刻，用于过滤长按后紧接着的触摸 */
    private long longPressTime = 0;
    /**
     * Set when the dialog reports position -1 or when the exit request succeeds; the dismiss
     * listener reads it to choose between leaving and keeping select mode.
     */
    boolean deleted = false;

    /** 长按后的触摸：点在选中场景内则弹出退出对话框，否则取消选中 */
    public void handleOutsideTouch(MotionEvent event) {
        if ((System.currentTimeMillis() - longPressTime) >= 100) {
            Rect rectf = new Rect();
            pressedItemLayout.getGlobalVisibleRect(rectf);
            if (rectf.contains((int) event.getX(), (int) event.getY())) {
                showExitDialog();
            } else {
                // The delete icon was the last view added, so removing the last child removes only
                // the overlay.
                pressedItemLayout.removeViewAt(pressedItemLayout.getChildCount() - 1);
                ((MainActivity) context).setSelectMode(false);
            }
        }
    }

    /** Dialog显示 */
    private void showExitDialog() {
        ((MainActivity) context).setSelectMode(false);
        deleted = false;
        String tileMessage = "";
        // The message depends on the status tag and the upload count: a status of "2" with uploads
        // picks between owner and non-owner texts, and a null or "0" count gives the plain
        // question.
        if (!TextUtils.isEmpty(deleteStatus) && deleteStatus.equals("2")) { // 活动已加锁
            if (deleteUploadCount != null && !deleteUploadCount.equals("0")) {
                // 退出逻辑不同...
                if (owner) {
                    tileMessage = "当前活动已被您锁定，退出后将自动解锁，确定要退出吗？";
                } else {
                    tileMessage = "本次活动已锁定，退出后仍将保留你上传的" + deleteUploadCount + "张照片 ";
                }
            } else {
                tileMessage = "确定要退出本次活动吗？";
            }
        } else {// 解锁活动
            if (deleteUploadCount != null && !deleteUploadCount.equals("0")) {
                // For example status "1" with count "3" asks whether to exit and delete the 3
                // uploaded photos.
                tileMessage = "确定要退出本次活动并删除上传的" + deleteUploadCount + "张照片吗？";
            } else {
                tileMessage = "确定要退出本次活动吗？";
            }
        }
        new AlertView("", tileMessage, "取消", new String[] {"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 sends the exit request; position -1 only marks the dialog so that
                // dismissal clears the overlay.
                switch (position) {
                    case -1:
                        deleted = true;
                        break;
                    case 0:
                        // 退出事件操作
                        Map<String, String> params = new HashMap<String, String>();
                        // The request identifies the user, session and device along with the event
                        // being left.
                        params.put("login_uid", MyApp.getResultUser().getUid());
                        params.put("event_id", deleteEventId);
                        params.put("platform", "1");
                        params.put("device_id", HttpInterface.getImei());
                        params.put("session_key", MyApp.getResultUser().getSession_key());
                        OkHttpClientManager.postAsyn(context, HttpInterface.getEventExitUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult>() {
                            @Override
                            public void onResponse(BaseResult o) {
                                handleResult((BaseResult) o);
                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                ToastUtils.showShortResToast(R.string.network_no_good, context);
                            }

                            public void handleResult(final BaseResult result) {
                                // Only a result whose getM() equals "success" changes state; any
                                // other result or a network error shows the same toast.
                                if (result.getM().equals("success")) {
                                    try {
                                        // 更新当前事件列表
                                        deleted = true;
                                        ((MainActivity) context).setSelectMode(false);
                                        pressedItemLayout.removeViewAt(pressedItemLayout.getChildCount() - 1);
                                        List<CalendarScene> calendarScenes = new ArrayList<CalendarScene>();
                                        // 去除 这个disscroller的缓存
                                        if (scenes != null && scenes.size() > 0) scenes.get(0).setDisscroller(-1);
                                        // Works on a copy, removes the deleted event from it and
                                        // rebuilds the tiles from that copy.
                                        calendarScenes.addAll(scenes);
                                        for (int i = 0; i < calendarScenes.size(); i++) {
                                            if (calendarScenes.get(i).getEvent_id().equals(deleteEventId)) {
                                                calendarScenes.remove(i);
                                                updateScenes(calendarScenes, date, startTime);
                                                break;
                                            }
                                        }
                                        // 删除的是日历列表数据源中的
                                        for (int i = 0; i < recyclerView.getScenes().size(); i++) {
                                            if (recyclerView.getScenes().get(i).getEvent_id().equals(deleteEventId)) {
                                                recyclerView.getScenes().remove(i);
                                                // Removes the same index from the fragment's list,
                                                // so that list is expected to be in the same order
                                                // as the calendar list.
                                                calendarFragment.getScenes().remove(i);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any failure above is only printed, and the adapter and
                                        // activity updates below still run.
                                        e.printStackTrace();
                                    }
                                    ((CalendarRecyreViewAdapter) recyclerView.getAdapter()).removeScene(deleteEventId);
                                    if (MyApp.Instance().acMain != null) {
                                        MyApp.Instance().acMain.onEventDeleted(deleteEventId);
                                    }
                                } else {
                                    ToastUtils.showShortResToast(R.string.network_no_good, context);
                                }
                            }
                        });
                        break;
                }
            }
        }).setOnDismissListener(new OnDismissListener() { // dialog关闭时的操作
            @Override
            public void onDismiss(Object o) {
                // If nothing was deleted the overlay stays and select mode is entered again, so
                // the user can still tap inside or outside the tile.
                if (deleted) {
                    ((MainActivity) context).setSelectMode(false);
                    pressedItemLayout.removeViewAt(pressedItemLayout.getChildCount() - 1);
                } else {
                    ((MainActivity) context).setSelectMode(true);
                }
            }
        }).show();
    }
}
