/*
 * Drives one calendar day's row of scene cards. updateScenes takes that day's scenes, sorts them
 * by event id, and builds or rebinds card views in a horizontal scroll row. The row shows one of
 * three layouts: a wide empty placeholder, a single card beside the placeholder, or a wide
 * scrolling row of cards. Each card carries its scene's id, owner, cover, title, lock status and
 * upload count as view tags, which the click and long-press handlers read back. The scroll
 * position is kept on the first scene and restored after a rebuild. A long press arms a delete
 * overlay; handleTouchUp and the confirm dialog then send the exit request and remove the scene
 * here and from the recycler view's list.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.mydailog.OnDismissListener;
import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.us.R;
import com.belrevex.us.constants.ClickEvents;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.core.logcache.EventLogUploader;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.CalendarScene;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.ui.main.calendar.adapter.CalendarRecyclerAdapter;
import com.belrevex.us.ui.main.fragment.CalendarFragment;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.main.scenelist.SceneSorter;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.photozoomview.InternalViewInfo;
import com.belrevex.us.widget.photozoomview.PhotoZoomView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the row's views and the current selection. The selected event id, title and cover come
 * from a card tap, the add button or a single-scene update, and openSceneList sends them.
 */
@SuppressLint("InflateParams")
public class CalendarSceneManager {
    private final String logTag = "SceneManager";
    /**
     * Relative cover path given to a new scene started from the add button. Paths that do not
     * start with "http" are prefixed with ApiUrls.fileUrl when loaded.
     */
    public static final String DEFAULT_COVER_PAGE = "event/coverpage/default.jpg";
    /**
     * Index order matches container's children, as bindSceneViews binds them by position. Index 0
     * also stores the row's saved scroll offset, where -1 means none is saved.
     */
    private List<CalendarScene> scenes = new ArrayList<>();
    private CalendarRecyclerview recyclerView;
    private LinearLayout container;
    private TextView titleView;
    private TextView dateView;
    private RelativeLayout singleContainer;
    /**
     * Card widths come from itemHeight times 1.8, and the wide size is two cards. For example,
     * itemHeight 100 gives cards 180 pixels wide and a wide row of 360.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private RelativeLayout.LayoutParams deleteLayoutParams;
    private LinearLayout.LayoutParams wideLayoutParams;
    /**
     * Container's child count taken at the start of updateScenes, before any views change. It
     * decides whether existing cards can be reused.
     */
    private int childCount;
    private InternalViewInfo viewInfo;
    private PhotoZoomView sceneImage;
    private RelativeLayout imageContainer, pressedContainer;
    private Context context;
    private ImageView resetButton, deleteIcon;
    private int itemHeight;
    private int sceneCount;
    /**
     * An event id of "0" marks a new scene rather than an existing one.
     */
    private String selectedEventId = "0", selectedTitle = "", selectedCoverPage = "";
    private Long startTime = 0L;
    private String date;
    /**
     * Captured from the long-pressed card's tags, then read by the delete dialog and the exit
     * request.
     */
    private String deleteEventId, uploadCount, lockStatus;
    private HorizontalScrollView scrollView;
    /**
     * True after the add button, or when the tapped or pressed card's uid is empty or equals the
     * logged-in user's uid.
     */
    private boolean ownEvent = false;
    /**
     * Last scroll x seen by the polling handler, used to detect when a fling has stopped.
     */
    private int lastScrollX = 0;
    private RelativeLayout emptyContainer;
    private CalendarFragment fragment;

    // Keeps polling the scroll position until it settles after the finger is lifted
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The reset button is visible whenever the row is away from its left edge.
                    if (scrollView.getScrollX() != 0) {
                        if (resetButton.getVisibility() != View.VISIBLE) {
                            resetButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (resetButton.getVisibility() != View.INVISIBLE) {
                            resetButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Re-polls every 50 ms while the position keeps changing and saves each new x
                    // on the first scene. Polling ends once two polls in a row see the same x. For
                    // example, x values 300, 420, 420 stop the loop on the third poll.
                    if (lastScrollX != scrollView.getScrollX()) {
                        lastScrollX = scrollView.getScrollX();
                        scrollHandler.sendEmptyMessageDelayed(0, 50);
                        setScrollOffset(lastScrollX);
                    }
                }
                break;
            }
        }
    };

    /**
     * Called once from the constructor, after resetButton and scrollView have been looked up.
     */
    private void bindScrollListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The offset is stored as 0 before the smooth scroll starts, so a rebuild during
                // the animation still restores the left edge.
                if (scrollView.getScrollX() != 0) {
                    setScrollOffset(0);
                    scrollView.smoothScrollTo(0, 0);
                    resetButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                // Runs on every touch event, so the saved offset follows the finger while it
                // drags.
                if (view.getScrollX() != 0) {
                    setScrollOffset(view.getScrollX());
                    if (resetButton.getVisibility() != View.VISIBLE) {
                        resetButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The offset is cleared only when the button was still showing. A touch at x 0
                    // with the button already hidden stores nothing.
                    if (resetButton.getVisibility() != View.INVISIBLE) {
                        setScrollOffset(0);
                        resetButton.setVisibility(View.INVISIBLE);
                    }
                }
                switch (motionevent.getAction()) {
                    // Pending polls are dropped so that only one polling chain runs. A fresh poll
                    // then starts at once, because the view keeps flinging after the finger lifts.
                    case MotionEvent.ACTION_UP:
                        scrollHandler.removeMessages(0);
                        scrollHandler.sendEmptyMessage(0);
                        break;
                }
                // Returning false lets the HorizontalScrollView itself still handle the touch and
                // scroll.
                return false;
            }
        });
    }

    /**
     * singleContainer's child 0 must be the HorizontalScrollView and child 1 the reset ImageView.
     * Until updateScenes runs, only the wide empty placeholder is shown.
     */
    public CalendarSceneManager(CalendarRecyclerview recyclerView, RelativeLayout singleContainer,
                                LinearLayout scrollContainer, Context context, TextView dateView,
                                TextView sceneTitle, int itemHeight, RelativeLayout emptyContainer, LinearLayout addScene, CalendarFragment calendarFragment) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.container = scrollContainer;
        this.titleView = sceneTitle;
        this.singleContainer = singleContainer;
        this.emptyContainer = emptyContainer;
        this.dateView = dateView;
        this.fragment = calendarFragment;


        resetButton = (ImageView) this.singleContainer.getChildAt(1);
        scrollView = (HorizontalScrollView) this.singleContainer.getChildAt(0);
        LogUtil2.logLong(logTag, "生命周期：+ImageView:" + this.context.toString());
        // One overlay view, shared by all cards, that a long press adds to the pressed card.
        deleteIcon = new ImageView(this.context);
        deleteLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);


        this.itemHeight = itemHeight;
        itemLayoutParams = new LinearLayout.LayoutParams((int) (this.itemHeight * 1.8f), this.itemHeight);
        wideLayoutParams = new LinearLayout.LayoutParams((int) (this.itemHeight * 2 * 1.8f), this.itemHeight);

        this.singleContainer.setVisibility(View.GONE);
        this.emptyContainer.setLayoutParams(wideLayoutParams);
        this.emptyContainer.setVisibility(View.VISIBLE);

        // Resets the selection to a new scene: id "0", empty title, default cover, owned by the
        // user. It then opens the scene list and records a click timestamp.
        addScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedEventId = "0";

                selectedTitle = "";
                ownEvent = true;
                selectedCoverPage = DEFAULT_COVER_PAGE;
                openSceneList();
                //埋点 记录点击
                EventLogUploader.putTimestamp(ClickEvents.EVENT_ADD, System.currentTimeMillis());
            }
        });
        bindScrollListeners();
    }

    public boolean isOwnEvent() {
        return ownEvent;
    }

    public String getSelectedEventId() {
        return selectedEventId;
    }

    /**
     * The start time passed to updateScenes, or the single scene's own start time when the day has
     * exactly one scene.
     */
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
     * Stores the offset on the first scene, so at least one scene must be loaded when this runs.
     */
    public void setScrollOffset(int offset) {
        scenes.get(0).setDisscroller(offset);
    }

    // Restores the saved scroll position, or scrolls to the end when none is saved (-1)
    @SuppressLint("HandlerLeak")
    private Handler scrollToHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A stored -1 falls back to scrolling so the last two cards show, which takes
            // (sceneCount - 2) card widths. For example, 5 scenes at itemHeight 100 scroll to 3 *
            // 180 = 540.
            int scroll = scenes.get(0).getDisscroller();
            int defaultScroller = (int) ((sceneCount - 2) * itemHeight * 1.8f);
            scrollView.scrollTo(scroll != -1 ? scroll : defaultScroller, 0);
            // The button is hidden only for an offset of exactly 0. A restored -1 leaves it as
            // updateScenes set it.
            if (scroll == 0) {
                if (resetButton.getVisibility() != View.INVISIBLE) {
                    resetButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Keeps a reference to the passed list, not a copy. A null list counts as zero scenes here.
     */
    public void updateScenes(List<CalendarScene> scenes, String date, long startTime) {
        SceneSorter.sortByEventId(scenes);
        this.startTime = startTime;
        this.scenes = scenes;
        this.date = date;
        sceneCount = (scenes == null ? 0 : scenes.size());
        // With exactly one scene, that scene becomes the selection, and its own start time
        // replaces the one passed in.
        if (sceneCount == 1) {
            this.startTime = scenes.get(0).getStart_time();
            selectedEventId = scenes.get(0).getEvent_id();
            selectedCoverPage = scenes.get(0).getCover_page();
            selectedTitle = scenes.get(0).getName();
        }
        childCount = container.getChildCount();
        titleView.setText("记录" + date + "日新故事");

        // The reset button is only offered when there are more than two cards, since two cards
        // fill the wide row exactly. Otherwise it is GONE.
        if (sceneCount > 2) {
            if (resetButton.getVisibility() != View.VISIBLE) {
                resetButton.setVisibility(View.VISIBLE);
            }
        } else {

            if (resetButton.getVisibility() != View.GONE) {
                resetButton.setVisibility(View.GONE);
            }
        }

        switch (sceneCount) {
            case 0:
                // When the container is already empty, the views are left as they are, because the
                // constructor already shows the wide placeholder.
                if (childCount == 0) {
                    break;
                } else if (childCount > 0) {
                    container.removeAllViews();
                }
                singleContainer.setVisibility(View.GONE);
                if (emptyContainer.getVisibility() != View.VISIBLE) {
                    emptyContainer.setVisibility(View.VISIBLE);
                }
                emptyContainer.setLayoutParams(wideLayoutParams);
                break;
            case 1:

                // Coming from a multi-card row, the cards are rebuilt as one card. The placeholder
                // is shrunk to card width beside it, so together they fill the wide width. With
                // zero children the card is built once; with one child it is reused and only
                // rebound.
                if (childCount > 1) {
                    container.removeAllViews();
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyContainer.setLayoutParams(itemLayoutParams);
                    singleContainer.setLayoutParams(itemLayoutParams);
                    addSceneView();
                    bindSceneViews(1);
                } else {
                    if (childCount == 0) {
                        singleContainer.setVisibility(View.VISIBLE);
                        if (emptyContainer.getVisibility() != View.VISIBLE) {
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        emptyContainer.setLayoutParams(itemLayoutParams);
                        singleContainer.setLayoutParams(itemLayoutParams);
                        addSceneView();
                    }
                    bindSceneViews(sceneCount);
                }
                break;
            default:

                // Two or more scenes hide the placeholder and give the row the wide width. All
                // cards are rebuilt from scratch on every update.
                if (emptyContainer.getVisibility() != View.GONE) {
                    emptyContainer.setVisibility(View.GONE);
                }
                if (singleContainer.getVisibility() != View.VISIBLE) {
                    singleContainer.setVisibility(View.VISIBLE);
                }
                singleContainer.setLayoutParams(wideLayoutParams);

                container.removeAllViews();
                for (int i = 0; i < sceneCount; i++) {
                    addSceneView();
                }
                bindSceneViews(sceneCount);
                // With two scenes both cards already fit, so no scroll restore is needed.
                if (sceneCount > 2) {
                    // The delay lets the new cards be measured first. HorizontalScrollView clamps
                    // scrollTo to its content width, so an immediate call could stop short.
                    scrollToHandler.sendEmptyMessageDelayed(0, 50);
                }
                break;
        }
    }

    /**
     * Binds the first count children to scenes by index and stores each scene's fields as tags for
     * the click handlers. The main_scene_dis view is hidden only on the first card.
     */
    private void bindSceneViews(int count) {
        for (int i = 0; i < count; i++) {
            sceneImage = (PhotoZoomView) container.getChildAt(i).findViewById(R.id.main_scene_image);
            if (i == 0) {
                container.getChildAt(i).findViewById(R.id.main_scene_dis).setVisibility(View.GONE);
            }
            container.getChildAt(i).setTag(R.id.calendar_scene_list_item_eventid,  scenes.get(i).getEvent_id());
            container.getChildAt(i).setTag(R.id.calendar_scene_list_item_uid,  scenes.get(i).getUid());
            container.getChildAt(i).setTag(R.id.calendar_scene_list_item_image,  scenes.get(i).getCover_page());
            container.getChildAt(i).setTag(R.id.calendar_scene_list_item_title,  scenes.get(i).getName());
            container.getChildAt(i).setTag(R.id.calendar_scene_list_item_lock,  scenes.get(i).getStatus());
            container.getChildAt(i).setTag(R.id.calendar_scene_list_item_imagesize,  scenes.get(i).getUpload_count());

            // Covers starting with "http" are loaded as given; any other path is prefixed with
            // ApiUrls.fileUrl. For example, DEFAULT_COVER_PAGE loads from fileUrl +
            // "event/coverpage/default.jpg". default_bg shows while the image loads.
            LogUtil2.logLong(logTag, "日历封面图2：" + (scenes.get(i).getCover_page().startsWith("http") ? scenes.get(i).getCover_page() : ApiUrls.fileUrl + scenes.get(i).getCover_page()));
            Glide.with(context).load(scenes.get(i).getCover_page().startsWith("http") ? scenes.get(i).getCover_page() : ApiUrls.fileUrl + scenes.get(i).getCover_page()).placeholder(R.drawable.default_bg).into(sceneImage);
        }
    }

    /**
     * Inflates one card, sizes its image area to card width, wires the tap and long-press
     * handlers, and appends it to the container. The tags are bound later by bindSceneViews.
     */
    private void addSceneView() {
        View sceneItem = MyApp.inflater.inflate(R.layout.main_scene, null);
        sceneImage = (PhotoZoomView) sceneItem.findViewById(R.id.main_scene_image);
        imageContainer = (RelativeLayout) sceneItem.findViewById(R.id.main_scene_linearimage);
        imageContainer.setLayoutParams(itemLayoutParams);
        imageContainer.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Turns the shared icon into a translucent overlay that covers the pressed card,
                // with the delete image centered.
                deleteIcon.setBackgroundColor(0x66000000);
                deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
                deleteIcon.setLayoutParams(deleteLayoutParams);
                deleteIcon.setImageResource(R.mipmap.scene_del);
                // Tags are read from the touched view's parent, which has to be the card root that
                // bindSceneViews tagged.
                deleteEventId = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_eventid);
                uploadCount =  (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_imagesize);
                lockStatus =  (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_lock);
                if(TextUtils.isEmpty((String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_uid)) || ((String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_uid)).equals(MyApp.getResultUser().getUid())){
                    ownEvent = true;
                }else{
                    ownEvent = false;
                }
                // The press time lets handleTouchUp ignore the lift of this same press.
                pressTime = System.currentTimeMillis();
                pressedContainer = (RelativeLayout) v;
                // The overlay goes in as the card's last child. Each later removal takes the last
                // child, which relies on this order.
                pressedContainer.addView(deleteIcon);
                ((MainActivity) context).setSelectMode(true);
                // Returning true consumes the long press, so the tap handler does not also open
                // the scene list.
                return true;
            }

        });
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ownership rule below is the same one the long press uses.
                selectedEventId = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_eventid);
                selectedCoverPage = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_image);
                selectedTitle = (String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_title);
                if(TextUtils.isEmpty((String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_uid)) || ((String) ((View) v.getParent()).getTag(R.id.calendar_scene_list_item_uid)).equals(MyApp.getResultUser().getUid())){
                    ownEvent = true;
                }else{
                    ownEvent = false;
                }
                LogUtil2.logLong(logTag, "日历封面图：" + selectedEventId + "," + selectedCoverPage + "," + selectedTitle);
                openSceneList();
            }
        });

        container.addView(sceneItem);
    }

    /**
     * Sends the current selection to the scene list screen. The context must be a MainActivity for
     * the transition call.
     */
    private void openSceneList() {
        Intent intent = new Intent(context, SceneListActivity.class);
        intent.putExtra("datetemp", startTime);
        intent.putExtra("eventid", selectedEventId);
        intent.putExtra("title", selectedTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("imagepath", selectedCoverPage);
        context.startActivity(intent);
        ((MainActivity) context).overridePendingTransition(R.anim.anima_scenelist_in, R.anim.anima_scenelist_out);
    }

    /**
     * Only the first scene whose event id matches is handled. The calendar list is edited on a
     * delete, or when the name, or the name and cover, actually changed.
     */
    public void updateScene(boolean isDelete, int event_id, String info, String path, String status) {
        // Sorting again keeps the scene indices aligned with the card order that bindSceneViews
        // used.
        SceneSorter.sortByEventId(scenes);
        for (int i = 0; i < scenes.size(); i++) {
            if (!scenes.get(i).getEvent_id().equals(String.valueOf(event_id))) {
                continue;
            }

            // With a path, the recycler's list changes on delete or when the name or cover
            // differs. Without one, only the name is compared and the recycler's cover is left
            // alone. For example, an unchanged name and cover leave the recycler's list untouched,
            // but the status is still updated locally below.
            if (path != null) {
                if (isDelete || !(scenes.get(i).getName().equals(info) && scenes.get(i).getCover_page().equals(path))) {

                    // Only the first matching entry in the recycler's list is edited or removed.
                    for (int j = 0; j < recyclerView.getScenes().size(); j++) {
                        if (recyclerView.getScenes().get(j).getEvent_id().equals(String.valueOf(event_id))) {
                            if (isDelete) {
                                recyclerView.getScenes().remove(j);
                            } else {
                                recyclerView.getScenes().get(j).setName(info);
                                recyclerView.getScenes().get(j).setCover_page(path);
                                recyclerView.getScenes().get(j).setStatus(status);
                            }
                            break;
                        }
                    }
                }
            } else if (isDelete || !scenes.get(i).getName().equals(info)) {

                for (int j = 0; j < recyclerView.getScenes().size(); j++) {
                    if (recyclerView.getScenes().get(j).getEvent_id().equals(String.valueOf(event_id))) {
                        if (isDelete) {
                            recyclerView.getScenes().remove(j);
                        } else {
                            recyclerView.getScenes().get(j).setName(info);
                            recyclerView.getScenes().get(j).setStatus(status);
                        }
                        break;
                    }
                }
            }
            // A delete drops the scene and rebuilds the whole row. Any other update edits that one
            // card in place: it refreshes its tags and reloads its cover.
            if (isDelete) {
                scenes.remove(i);
                updateScenes(scenes, date, startTime);
            } else {
                scenes.get(i).setName(info);
                if (path != null) {
                    scenes.get(i).setCover_page(path);
                }
                scenes.get(i).setStatus(status);
                container.getChildAt(i).setTag(R.id.calendar_scene_list_item_image,  scenes.get(i).getCover_page());
                container.getChildAt(i).setTag(R.id.calendar_scene_list_item_title,  scenes.get(i).getName());
                container.getChildAt(i).setTag(R.id.calendar_scene_list_item_lock,  scenes.get(i).getStatus());
                container.getChildAt(i).setTag(R.id.calendar_scene_list_item_uid,  scenes.get(i).getUid());
                container.getChildAt(i).setTag(R.id.calendar_scene_list_item_imagesize,  scenes.get(i).getUpload_count());
                LogUtil2.logLong(logTag, "日历封面图：" + (scenes.get(i).getCover_page().startsWith("http") ? scenes.get(i).getCover_page() : ApiUrls.fileUrl + scenes.get(i).getCover_page()));
                Glide.with(context).load(scenes.get(i).getCover_page().startsWith("http") ? scenes.get(i).getCover_page() : ApiUrls.fileUrl + scenes.get(i).getCover_page()).placeholder(R.drawable.default_bg).into((PhotoZoomView) container.getChildAt(i).findViewById(R.id.main_scene_image));
            }
            break;
        }
    }

    /**
     * Set by a confirmed exit or by dialog position -1. The dismiss handler reads it to choose
     * between clearing the overlay and returning to select mode.
     */
    boolean deleted = false;
    private long pressTime = 0;

    /**
     * Events within 100 ms of the long press are ignored. For example, a press at t followed by an
     * up at t + 60 ms does nothing. A later touch inside the pressed card's on-screen rect opens
     * the confirm dialog; a touch outside removes the overlay and leaves select mode.
     */
    public void handleTouchUp(MotionEvent event) {
        if (System.currentTimeMillis() - pressTime >= 100) {
            Rect rect = new Rect();
            pressedContainer.getGlobalVisibleRect(rect);
            boolean pointInView = rect.contains((int) event.getX(), (int) event.getY());

            if (pointInView) {
                showDeleteDialog();
            } else {
                pressedContainer.removeViewAt(pressedContainer.getChildCount() - 1);
                ((MainActivity) context).setSelectMode(false);
            }
        }
    }

    private void showDeleteDialog() {
        ((MainActivity) context).setSelectMode(false);
        deleted = false;


        String message = "";

        // Status "2" is the locked case, whose wording depends on the uploads and on ownership.
        // Other statuses warn that uploads will be deleted. For example, status "1" with
        // uploadCount "3" names 3 photos.
        if(!TextUtils.isEmpty(lockStatus) && lockStatus.equals("2")){

            if(uploadCount != null && !uploadCount.equals("0")){
                if(ownEvent){
                    message = "该故事已被您锁定，退出后将自动解锁，确定要退出吗？";
                }else{message = "该故事已锁定，退出后仍将保留你上传的" + uploadCount + "张照片 ";
                }
            }else{message = "确定要退出该故事吗？";
            }
        }else{if(uploadCount != null && !uploadCount.equals("0")){
            message = "确定要退出该故事并删除上传的" + uploadCount + "张照片吗？";
        }else{message = "确定要退出该故事吗？";}
        }
        // The button array holds a single confirm entry, reported as position 0.
        new AlertView("", message, "取消", new String[]{"确定"},
                null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    // Position -1 only marks the dialog as deleted, so the dismiss handler clears
                    // the overlay and leaves select mode.
                    case -1:
                        deleted = true;
                        break;
                    case 0:
                        // 调用接口
                        Map<String, String> param = new HashMap<String, String>();
                        // The exit request identifies the user, the event taken from the
                        // long-pressed card, the platform, the device and the session.
                        param.put("login_uid", MyApp.getResultUser().getUid());
                        param.put("event_id", deleteEventId);
                        param.put("platform", "1");
                        param.put("device_id", ApiUrls.getImei());
                        param.put("session_key", MyApp.getResultUser().getSession_key());
                        OkHttpClientManager.postAsyn(context, ApiUrls.getExitEventUrl(), param, new OkHttpClientManager.ResultCallback<BaseResult>() {
                            @Override
                            public void onResponse(BaseResult baseResult) {
                                handleResult(baseResult);
                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                ToastUtils.showShortResToast(R.string.network_no_good, context);
                            }

                            public void handleResult(BaseResult resultJson) {

                                // Only an "m" value of "success" counts. Any other reply shows the
                                // network toast and leaves every list unchanged.
                                if (resultJson.getM().equals("success")) {
                                    deleted = true;
                                    ((MainActivity) context).setSelectMode(false);
                                    pressedContainer.removeViewAt(pressedContainer.getChildCount() - 1);
                                    List<CalendarScene> temp = new ArrayList<>();
                                    // Setting -1 makes the rebuilt row scroll to its end rather
                                    // than to the old offset. The rebuild uses a new list holding
                                    // the same scene objects, minus the first one whose id
                                    // matches.
                                    scenes.get(0).setDisscroller(-1);
                                    temp.addAll(scenes);
                                    for(int i  = 0;i<temp.size();i++){
                                        if (temp.get(i).getEvent_id().equals(deleteEventId)) {
                                            temp.remove(i);
                                            updateScenes(temp, date, startTime);
                                            break;
                                        }
                                    }

                                    // Also removes the scene from the recycler's list and its
                                    // adapter, then tells the main activity, if present, which
                                    // event was deleted.
                                    for (int j = 0; j < recyclerView.getScenes().size(); j++) {
                                        if (recyclerView.getScenes().get(j).getEvent_id().equals(deleteEventId)) {
                                            recyclerView.getScenes().remove(j);
                                            break;
                                        }
                                    }

                                    ((CalendarRecyclerAdapter) recyclerView.getAdapter()).removeScene(deleteEventId);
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
        }).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object object) {
                // After an exit, the overlay is removed and select mode ends. Otherwise select
                // mode resumes with the overlay still on the card, so another touch can retry or
                // cancel.
                if (deleted) {
                    ((MainActivity) context).setSelectMode(false);
                    pressedContainer.removeViewAt(pressedContainer.getChildCount() - 1);
                } else {
                    ((MainActivity) context).setSelectMode(true);
                }

            }
        }).show();
    }
}
