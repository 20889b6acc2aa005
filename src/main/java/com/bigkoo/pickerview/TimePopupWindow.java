/*
 * Edits the capture times of a list of photos. A horizontal thumbnail strip sits above a date
 * wheel and a time wheel, and two buttons switch between the two wheel panels. setDataLsit copies
 * and sorts the photos, selects one by its sole id and scrolls it to the strip's anchor, the
 * screen x that centres an item. onItemSelectEvent loads a newly chosen photo's time into both
 * wheels and slides a floating "rim" overlay into place. Each wheel change reaches notiCheng,
 * which merges the change into the photo's old time, clamps it, finds the photo's new sorted index
 * and reinserts the photo through move() when that index differs. All paths share mList,
 * selectPosition and the anchor values measured on scroll, and report selection changes, deletions
 * and closing to the PhotoSortImageList listener.
 */
package com.bigkoo.pickerview;

import com.belrevex.us.R;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.lib.ScreenInfo;
import com.bigkoo.pickerview.lib.WheelTime;
import com.bumptech.glide.Glide;
import com.belrevex.util.ActivityHandler;
import com.belrevex.util.DateUtil;
import com.belrevex.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间选择器,使用时间轮进行筛选
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener, WheelTime.ChengingListener {
    /**
     * 时间属性(年月日)
     */
    private static final String TAG_DATE = "date";
    /**
     * The tags are read back as Strings in onClick to tell the buttons apart; TAG_SUBMIT is also
     * stored in buttonType and passed to alterFinish when the window closes.
     */
    private static final String TAG_TIME = "time";
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancle";
    /**
     * Null unless the submit button started the close. dismiss reads it to pick its branch and
     * sets it back to null, so the next close again counts as not coming from a button.
     */
    private String buttonType = null;//判断button是否点击
    /**
     * Number of editable photos, set from outside through setCanEditeImageCount and lowered by one
     * in deleteImage. When reSelect sees it reach 0 it reports editeImageNull and closes.
     */
    private int canEditeImageCount = 0;
    /**
     * Screen x an item's left edge has when the item is centred: w_screen / 2 - itemWidth / 2,
     * recomputed on every scroll. With a 1080 px screen and 200 px items it is 440.
     */
    private int anchorX = 0;
    /**
     * Screen y of the first visible child, measured on scroll and passed as the dy of the strip's
     * scroll calls.
     */
    private int anchorY = 0;
    /**
     * Width of the first visible child; every offset in anchor, crashDetection and move assumes
     * all items share this width.
     */
    private int itemWidth = 0;

    private Context context;
    //最底部缩略图的

    private HoriListViewAdapter horiAdaptier;

    /**
     * Horizontal strip of thumbnails; its children carry an Integer tag with their list position,
     * which crashDetection reads.
     */
    private RecyclerView horiListView;

    /**
     * True until the first onScrolled call, which uses it to run the initial scroll to
     * itemPosition exactly once.
     */
    private boolean oneTrue = true;
    /**
     * Index the strip is centred on first; set by viaIdSearchSelectPosition or
     * searchFirstCanEditeImage and copied into selectPosition by setDataLsit.
     */
    private int itemPosition = 0;
    /**
     * Display width in pixels, read once in the constructor; it sets anchorX and the right-edge
     * rim target w_screen - itemWidth.
     */
    private int w_screen = 0;
    /**
     * Child count of the strip at the last scroll; it bounds the loop in crashDetection, so it
     * must be measured before anchor runs.
     */
    private int visibiltyCount = 0;
    private boolean openWarn = false;
    /**
     * Holds the overlay views that show the selected photo in its frame while it moves; start and
     * end show and hide them together.
     */
    private RimViewHolder rimViewHolder;
    public boolean deleteRim = false;
    private Handler myHandler;
    private ArrayList<Photo> sortArray = null;
    private boolean butDateVisibledType = true;

    //选择图片监听器
    public interface PhotoSortImageList {
        public void editeImageNull();

        public void imageChangeEvent(List<Photo> mList, String sole_id);

        public void alterFinish(List<Photo> mList, String type);

        public void delete(List<Photo> mList, int selectPosition, String newSelectSole_Id, String deleteImageSoleId, Photo deleteImage);
    }

    /**
     * Each message handled here re-runs anchor(). notiCheng sends one from a background thread
     * after a 20 ms sleep, so the strip recentres after the list has changed.
     */
    private ActivityHandler mExecHandler = new ActivityHandler() {
        @Override
        public void execHandlerMessage(Message msg) {
            super.execHandlerMessage(msg);
            anchor();
        }
    };

    /**
     * Only one listener is kept; a later call replaces the earlier one, and every callback site
     * checks it for null.
     */
    public void setPhotoSortImageListListener(PhotoSortImageList l) {
        photoSortImageList = l;
    }

    private PhotoSortImageList photoSortImageList;
    /**
     * Index in mList of the selected photo. reSelect sets it to -1 when no editable photo is left,
     * and notiCheng and onClick check for -1 before using it.
     */
    private int selectPosition;

    public void openWarn(boolean open) {
        openWarn = open;
    }

    /**
     * Stored from the constructor; only the constructor's choice of the first panel depends on it.
     */
    private Type type;

    private View rootView;
    private View btnSubmit, btnTime, btnDate;
    private RelativeLayout datePicker;
    private RelativeLayout timePicker;
    private View timepickerview;

    /**
     * The time wheel and the date wheel; setDateAndTime, setTime and showAtLocation each set both,
     * so they keep showing the same moment.
     */
    WheelTime wheelTime;
    WheelTime wheelDate;

    /**
     * Only HOURS_MINS and YEAR_MONTH_DAY change which panel the constructor shows first; the
     * wheels themselves are always built with YEAR_MONTH_DAY for dates and HOURS_MINS for times.
     */
    public enum Type {ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH}


    /**
     * Reapplies the black background that the constructor gives fl_layout.
     */
    public void resetTimePopupWindowbackGroud(){
        if(fl_layout!=null){
            fl_layout.setBackgroundColor(  context.getResources().getColor(R.color.color_black_000000));
        }



    }

    private FrameLayout fl_layout;

    /**
     * @param context
     * @param type 显示类型
     */
    public TimePopupWindow(Context context, Type type) {
        // The popup spans the full width, wraps its height and stays non-focusable. Its views are
        // all inflated from pw_time and looked up once here.
        super(context);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setAnimationStyle(R.style.timepopwindow_anim_style);
        this.setFocusable(false);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.pw_time, null);

        fl_layout= (FrameLayout) rootView.findViewById(R.id.fl_layout);
        fl_layout.setBackgroundColor(  context.getResources().getColor(R.color.color_black_000000));
        horiListView = (RecyclerView) rootView.findViewById(R.id.image_ListView);
        // The strip must scroll horizontally; all the anchor arithmetic works on screen x only.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horiListView.setLayoutManager(mLinearLayoutManager);
        horiListView.setItemAnimator(new DefaultItemAnimator());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Only the width is kept; height and density are logged and then dropped.
        w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        int densityDpi = dm.densityDpi;//dpi

        Log.e("显示器", "屏幕尺寸2：宽度 = " + w_screen + "高度 = " + h_screen + "密度 = " + densityDpi);

        // Each scroll re-measures the strip from its first visible child, so anchorX, anchorY,
        // itemWidth and visibiltyCount describe the current layout before anchor or move use them.
        horiListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no children, getChildAt(0) returns null; the exception is printed, and the
                // earlier measurements stay as they were.
                try {
                    visibiltyCount = horiListView.getChildCount();
                    recyclerView.getChildAt(0).getWidth();
                    itemWidth = recyclerView.getChildAt(0).getWidth();
                    // Example: w_screen 1080 and a 200 px child give anchorX = 540 - 100 = 440.
                    anchorX = w_screen / 2 - recyclerView.getChildAt(0).getWidth() / 2;
                    int[] anchorLocation = new int[2];
                    recyclerView.getChildAt(0).getLocationOnScreen(anchorLocation);
                    int x = anchorLocation[0];
                    int y = anchorLocation[1];
                    Log.e("-----------------", "position1--X" + x + "---Y" + y);
                    anchorY = y;
                    // Runs only on the first scroll. With itemPosition 3, itemWidth 200 and
                    // anchorX 440, it scrolls by 600 - 440 = 160 px, moving item 3's left edge
                    // from 600 to 440. The post defers this until the current scroll callback has
                    // returned.
                    if (oneTrue) {
                        oneTrue = false;
                        horiListView.post(new Runnable() {
                            @Override
                            public void run() {
                                horiListView.scrollBy(itemPosition * itemWidth - anchorX, anchorY);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The rim views are part of this window's layout, not of the strip. When touchEvent
        // reports its GoneEvent, the rim is closed and every photo is shown again.
        rimViewHolder = new RimViewHolder(context);
        rimViewHolder.rim = (ImageView) rootView.findViewById(R.id.rim);
        rimViewHolder.imageView_Image = (ImageView) rootView.findViewById(R.id.imageView_Image);
        rimViewHolder.imageView_shelter = (ImageView) rootView.findViewById(R.id.imageView_shelter);
        rimViewHolder.imageView_select = (ImageView) rootView.findViewById(R.id.imageView_select);
        rimViewHolder.layoutRim = (LinearLayout) rootView.findViewById(R.id.layoutRim);
        rimViewHolder.touchEvent = (MyLinearLayout) rootView.findViewById(R.id.touchEvent);
        rimViewHolder.touchEvent.setGoneEvent(new MyLinearLayout.GoneEvent() {
            @Override
            public void onGoneEvent() {
                restoreItemVisibility();
            }
        });
        // 时间选择
        btnDate = rootView.findViewById(R.id.btnDate);
        // Each button's tag is what onClick switches on; without it, the cast and equals in
        // onClick would fail.
        btnDate.setTag(TAG_DATE);
        btnDate.setOnClickListener(this);
        btnTime = rootView.findViewById(R.id.btnTime);
        btnTime.setTag(TAG_TIME);
        btnTime.setOnClickListener(this);
        // 确定按钮
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setTag(TAG_SUBMIT);
        btnSubmit.setOnClickListener(this);

        //date设置
        View view = rootView.findViewById(R.id.date);
        View timev = rootView.findViewById(R.id.time);

        this.context = context;
        this.type = type;
        this.timepickerview = timev;

        datePicker = (RelativeLayout) rootView.findViewById(R.id.datePicker);
        timePicker = (RelativeLayout) rootView.findViewById(R.id.timePicker);
        // Other Type values leave both panels with the visibility the layout gives them.
        if (type.equals(Type.HOURS_MINS)) {
            datePicker.setVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
            btnTime.setBackgroundResource(R.color.btn_background);
        } else if (type.equals(Type.YEAR_MONTH_DAY)) {
            datePicker.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.GONE);
            btnDate.setBackgroundResource(R.color.btn_background);
        }
        // Both wheels are created whatever the type. startDate and startTime cast context to
        // Activity, so the window must be built with an Activity context.
        startDate(view, Type.YEAR_MONTH_DAY, context);
        startTime(timepickerview, Type.HOURS_MINS, context);
        // The content view is set last, once every child view has been wired.
        this.setContentView(rootView);
    }


    /**
     * Undoes the hiding done in move(). It closes the rim if it is showing and marks every photo
     * visible.
     */
    private void restoreItemVisibility() {
        if (rimViewHolder.imageView_Image.getVisibility() == View.VISIBLE) {
            rimViewHolder.end();
        }
        // mList and horiAdaptier are created in setDataLsit, so this must not run before that.
        for (Photo p : mList) {
            p.setImageVisibiled(Photo.VISIBILITE_IMAGE_TYPE);
        }
        horiAdaptier.notifyDataSetChanged();
    }

    //隐藏pop
    public void popupWindowDismiss() {
        // Calls PopupWindow's own dismiss, so this class's dismiss override and its listener
        // callbacks do not run here; exceptions, such as those raised before any data is loaded,
        // are printed.
        try {
            super.dismiss();
            restoreItemVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        // Both branches report alterFinish with buttonType (null or "submit") and then
        // imageChangeEvent with the selected photo's sole id when a valid selection exists. The
        // button branch first closes the rim and makes every photo visible again.
        if (buttonType == null) {
            if (photoSortImageList != null) {
                photoSortImageList.alterFinish(mList, buttonType);
            }
            if (photoSortImageList != null && mList.size() != 0 && selectPosition != -1) {
                photoSortImageList.imageChangeEvent(mList, mList.size() == 0 ? null : mList.get(selectPosition).getSole_id());
            }
            buttonType = null;

        } else {
            restoreItemVisibility();
            if (photoSortImageList != null) {
                photoSortImageList.alterFinish(mList, buttonType);
            }
            if (photoSortImageList != null && mList.size() != 0 && selectPosition != -1) {
                photoSortImageList.imageChangeEvent(mList, mList.size() == 0 ? null : mList.get(selectPosition).getSole_id());
            }
            buttonType = null;
        }
    }

    /**
     * Allows times from ten 365-day years before now up to one 365-day year after now. Anything
     * outside that range is clamped to the nearer bound. Example: a time two years ahead gives
     * EXCEED_MAX with time now + 365 days, and one twelve years back gives EXCEED_LEASE with time
     * now minus ten years.
     */
    private TimeMode checkTime(long time) {
        //最新的一年
        TimeMode timeMode = new TimeMode();
        // Ten years of 365 days in milliseconds, about 3.15e11; the L suffixes keep the product in
        // long arithmetic.
        long threeYears = 365L * 24L * 3600L * 1000L*10L;
        long now = System.currentTimeMillis();
        String data = DateUtil.formatDateTime(new Date(time));
        // Both bounds are inclusive.
        if (time <= now + 24L * 3600L * 1000L * 365L && time >= now - threeYears) {
            timeMode.setCheckTimeResult(CheckTimeResult.OK);
            timeMode.setTime(time);
            String s = DateUtil.formatDateTime(new Date(time));
        } else {
            if (time < now) {
                timeMode.setCheckTimeResult(CheckTimeResult.EXCEED_LEASE);
                timeMode.setTime(now - threeYears);
            } else {
                timeMode.setCheckTimeResult(CheckTimeResult.EXCEED_MAX);
                timeMode.setTime(now + 24L * 3600L * 1000L * 365L);
            }
        }
        return timeMode;
    }

    /**
     * Each photo's take time, or its create time when that is null, is parsed as epoch
     * milliseconds, formatted with formatCompactDate and parsed as an int. The result comes from
     * BinarySearch.disply on that list. Any time string that is not numeric throws
     * NumberFormatException.
     */
    private int getReatMostDate(List<Photo> list) {
        List<Integer> dateName = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTakeTimei() != null) {
                String date = DateUtil.formatCompactDate(new Date(Long.parseLong(list.get(i).getTakeTimei())));
                dateName.add(Integer.parseInt(date));
            } else {
                String date = DateUtil.formatCompactDate(new Date(Long.parseLong(list.get(i).getCreateTime())));
                dateName.add(Integer.parseInt(date));
            }

        }
        // A -1 is appended only for the disply call and removed right after, so the list passed to
        // disply always ends with it.
        dateName.add(-1);
        int mostFrequentDate = BinarySearch.disply(dateName);
        dateName.remove(dateName.size() - 1);
        return mostFrequentDate;
    }


    /* 从listview删除条目的时候调用,如果没缩略图可编辑则关闭时间编辑栏 */
    public void deleteImage(int position) {
        // The count is lowered before reSelect runs, so reSelect sees the count that includes this
        // deletion.
        canEditeImageCount--;
        String deleteSole_Id = mList.get(position).getOnly_id();
        Photo deletePhoto = mList.get(position);
        // The photo is read before removal so it can be passed on to the delete callback.
        mList.remove(position);
        horiAdaptier.notifyItemRemoved(position);

        int deleteSelectPosition = position;

        // The removed index becomes the starting point for finding the next editable photo.
        reSelect(deleteSelectPosition, deleteSole_Id, deletePhoto);
    }

    //重新选择的逻辑
    private void reSelect(int deleteSelectPosition, String deleteSole_Id, Photo deletePhoto) {

        // Searches for an editable photo near the removed index. Example: five photos with index 2
        // removed leave four; the search goes forward over 2 and 3 and, if neither is editable,
        // backward from 2 to 0. If the removed index was the old last one (4), it goes straight to
        // a backward scan from 3. If nothing editable is found, selectPosition ends at -1.
        selectPosition = deleteSelectPosition;
        int old = selectPosition;
        // The removed index is past the new end, so only items before it remain to try.
        if (selectPosition >= mList.size()) {
            selectPosition--;
            while (selectPosition >= 0) {
                if (mList.get(selectPosition).getCanEditeImage() == Photo.EDIT_TYPE) {
                    break;
                }
                selectPosition--;
            }
        } else {
            // found stays -1 if neither scan finds an editable photo, and selectPosition is set to
            // that value.
            int found = -1;
            while (selectPosition < mList.size()) {
                if (mList.get(selectPosition).getCanEditeImage() == Photo.EDIT_TYPE) {
                    found = selectPosition;
                    break;
                }
                selectPosition++;
            }

            if (found == -1) {
                selectPosition = old;
                while (selectPosition >= 0) {
                    if (mList.get(selectPosition).getCanEditeImage() == Photo.EDIT_TYPE) {
                        found = selectPosition;
                        break;
                    }
                    selectPosition--;
                }
            }
            selectPosition = found;
        }
        // A photo without a take time gets one from its create time first, because setDateAndTime
        // and setButtonVisibiledDate parse the take time.
        if (selectPosition != -1) {
            if(mList.get(selectPosition).getTakeTimei()==null){
                mList.get(selectPosition).takeTimeSyncForCreateTime();
            }

            this.setDateAndTime(mList.get(selectPosition).getTakeTimei());  //设置时间
            setButtonVisibiledDate(selectPosition);
        }


        // No editable photos are left. The listener gets editeImageNull and a delete with position
        // -1 and null ids, and then the window runs its dismiss.
        if (canEditeImageCount == 0) { /*处理删除后情况*/
            if (photoSortImageList != null) {
                photoSortImageList.editeImageNull();
                photoSortImageList.delete(mList, -1, null, null, deletePhoto);
            }
            dismiss();
        } else {

            /* 删除某条目之后图片原点的位置*/
            mList.get(selectPosition).setSelect(Photo.TYPE_SELECT);
            if (photoSortImageList != null) {
                photoSortImageList.delete(mList, deleteSelectPosition, deleteSole_Id, mList.get(selectPosition).getSole_id(), deletePhoto);
            }
            horiAdaptier.notifyDataSetChanged();
            anchor();
        }
    }

    /*
    自定义停止锚点课直接调用
     */
    public void anchor() {
        // crashDetection finds the visible child whose left edge lies nearest the anchor. anchor
        // then scrolls by the gap to the anchor plus one item width for each index between that
        // child and selectPosition. If crashDetection throws, cm keeps its zero defaults.
        int x = 0;
        int position = 0;
        CrashMode cm = new CrashMode();
        try {
            crashDetection(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        x = cm.x;
        position = cm.position;
        // Position 0 gets an extra 40 px in the offset.
        if (selectPosition != 0) {
            x = anchorX - x;
        } else {
            x = anchorX - x + 40;
        }
        // Example: anchorX 440, itemWidth 200, a child at x 400 tagged 5 and selectPosition 7.
        // Then x = 40 and evenOddX = -400, so the strip scrolls by -40 + 400 = 360 px, which moves
        // item 7 from x 800 to 440.
        int evenOddX = (position - selectPosition) * itemWidth;
        // The strip scrolls horizontally only, so the anchorY passed as dy has no effect.
        horiListView.smoothScrollBy(-x + -evenOddX, anchorY);
    }

    /*
    向横向list里面添加数据
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void move(int listPosition, final String date) {
        // Moves the selected photo to listPosition after its time changed, with the new time in
        // date as epoch milliseconds. The rim overlay shows the photo and slides toward where it
        // lands: the left edge for index 0, the right edge for the last index, the anchor
        // otherwise.
        LinearLayoutManager linearLayout = (LinearLayoutManager) horiListView.getLayoutManager();

        // A listPosition of -1 leaves everything unchanged.
        if (listPosition != -1) {
            int[] location = new int[2];
            int x = 0;

            int firstVisibiledPosition = 0;
            int lastVisibiledPosition = 0;


            // x is the current screen x of the selected item; it stays 0 when that item is not
            // laid out.
            if (linearLayout.findViewByPosition(selectPosition) != null) {
                linearLayout.findViewByPosition(selectPosition).getLocationOnScreen(location);
                x = location[0];
            }

            // Index 0 and the last index are handled separately because a centred position cannot
            // be reached at either end of the strip.
            if (listPosition == 0) {
                firstVisibiledPosition = 1;
            }

            if (listPosition == mList.size() - 1) {
                lastVisibiledPosition = 1;
            }

            // 目标位置
            int targetX = anchorX;
            if(lastVisibiledPosition==1){
                targetX=w_screen-itemWidth;
            }

            if(firstVisibiledPosition==1){
                targetX=0;
            }

            // First-position case: the rim shows the photo and its translationX animates over
            // ANIMATION_LAST_TIME to 0.
            if (firstVisibiledPosition == 1) {
                rimViewHolder.start();
                try {
                    // Paths starting with "http" load from the photo's URL path; all others load
                    // as a local file. Load errors are printed and the animation still runs.
                    if (!mList.get(selectPosition).getPath().startsWith("http")) {
                        Glide.with(context).load(new File(mList.get(selectPosition).getPath()))
                                .dontAnimate()
                                .placeholder(R.color.bgColor_overlay)
                                .thumbnail(0.1f)
                                .into(rimViewHolder.imageView_Image);
                    } else {
                        Glide.with(context).load(mList.get(selectPosition).getUrlPath())
                                .dontAnimate()
                                .placeholder(R.color.bgColor_overlay)
                                .thumbnail(0.1f)
                                .into(rimViewHolder.imageView_Image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                deleteRim = true;

                final ValueAnimator handleAnimator;
                if (targetX > 0) {
                    handleAnimator = ValueAnimator.ofFloat(-targetX, 0);
                } else {
                    handleAnimator = ValueAnimator.ofFloat(x, 0);
                }
                handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                    }
                });
            } else if (lastVisibiledPosition == 1) {
                rimViewHolder.start();
                try {
                    if (!mList.get(selectPosition).getPath().startsWith("http")) {
                        Glide.with(context).load(new File(mList.get(selectPosition).getPath()))
                                .dontAnimate()
                                .placeholder(R.color.bgColor_overlay)
                                .thumbnail(0.1f)
                                .into(rimViewHolder.imageView_Image);
                    } else {
                        Glide.with(context).load(mList.get(selectPosition).getUrlPath())
                                .dontAnimate()
                                .placeholder(R.color.bgColor_overlay)
                                .thumbnail(0.1f)
                                .into(rimViewHolder.imageView_Image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                deleteRim = true;

                final ValueAnimator handleAnimator;
                // Last-position case: with only two photos the rim ends at itemWidth + 1,
                // otherwise at w_screen - itemWidth, the left edge of a right-aligned item.
                if (mList.size() == 2) {
                    if (targetX > 0) {
                        handleAnimator = ValueAnimator.ofFloat(x, itemWidth + 1);
                    } else {
                        handleAnimator = ValueAnimator.ofFloat(x, itemWidth + 1);
                    }
                } else {
                    if (targetX > 0) {
                        handleAnimator = ValueAnimator.ofFloat(x, w_screen - itemWidth);
                    } else {
                        handleAnimator = ValueAnimator.ofFloat(x, w_screen - itemWidth);
                    }
                }
                handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                    }
                });
            } else {

                // Middle case: the rim is first placed off screen at x -1000, then its
                // translationX animates from the item's old x to anchorX.
                rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                rimViewHolder.start();

                rimViewHolder.layoutRim.setX(-1000);
                try {
                    if (!mList.get(selectPosition).getPath().startsWith("http")) {
                        Glide.with(context).load(new File(mList.get(selectPosition).getPath()))
                                .dontAnimate()
                                .placeholder(R.color.bgColor_overlay)
                                .thumbnail(0.1f)
                                .into(rimViewHolder.imageView_Image);
                    } else {
                        Glide.with(context).load(mList.get(selectPosition).getUrlPath())
                                .dontAnimate()
                                .placeholder(R.color.bgColor_overlay)
                                .thumbnail(0.1f)
                                .into(rimViewHolder.imageView_Image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                deleteRim = true;

                final ValueAnimator handleAnimator = ValueAnimator.ofFloat(x, anchorX);
                handleAnimator.setTarget(rimViewHolder.layoutRim);
                handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                    }
                });
            }
            // The selected Photo is hidden in the strip while the rim shows it, then reinserted at
            // listPosition with the new time. restoreItemVisibility makes it visible again.
            Photo temp = mList.get(selectPosition);
            temp.setImageVisibiled(Photo.GONE_IMAGE_TYPE);
            mList.remove(selectPosition);
            horiAdaptier.notifyDataSetChanged();
            mList.add(listPosition, temp);
            horiAdaptier.notifyItemInserted(listPosition);
            //横向列表插入数据之后时间轮数据的管理
            LogUtil.logError(Photo.class, "时间打印跟踪--------------move" + DateUtil.formatSpacedDateTime(new Date(Long.parseLong(mList.get(listPosition).getTakeTimei()))));
            // The new time is set after reinsertion, on the photo now at listPosition, and
            // selectPosition follows the photo to its new index.
            mList.get(listPosition).setTakeTimei(date);
            LogUtil.logError(Photo.class, "时间打印跟踪--------------setTakeTimei(newTime)" + DateUtil.formatSpacedDateTime(new Date(Long.parseLong(date))));
            selectPosition = listPosition;
            setButtonVisibiledDate(selectPosition);

        }
    }

    //数据改变通知
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void notiCheng(Type showtype) {/*设置时间后数据发生变化*/
        // Called by a wheel when its value changes, with showtype saying which wheel changed. With
        // no selection (-1) nothing happens.
        if (selectPosition != -1) {
            /*判断时间轮改变后的时间是否超过限制*/
            String date = null;
            // The base time is the take time or, if that is null, the create time. Only the part
            // the changed wheel edits is replaced: HOURS_MINS keeps the old date, and any other
            // type keeps the old time of day.
            if (mList.get(selectPosition).getTakeTimei() != null) {
                if (showtype.equals(Type.HOURS_MINS)) {
                    String dataTime = DateUtil.formatDateTime(new Date(Long.parseLong(mList.get(selectPosition).getTakeTimei())));
                    /*时间轮修改时间*/
                    date = mergeTime(dataTime, wheelTime.getTimes());
                } else {
                    String curDate = DateUtil.formatDateTime(new Date(Long.parseLong(mList.get(selectPosition).getTakeTimei())));
                    date = mergeDate(curDate, wheelDate.getDates()); /*时间轮修改日期*/
                }
            } else {/*整理时间*/
                if (showtype.equals(Type.HOURS_MINS)) {
                    String dataTime = DateUtil.formatDateTime(new Date(Long.parseLong(mList.get(selectPosition).getCreateTime())));
                    /*时间轮修改时间*/
                    date = mergeTime(dataTime, wheelTime.getTimes());
                } else {
                    String curDate = DateUtil.formatDateTime(new Date(Long.parseLong(mList.get(selectPosition).getCreateTime())));
                    date = mergeDate(curDate, wheelDate.getDates()); /*时间轮修改日期*/
                }
            }

            // An out-of-range result is replaced by the nearer bound, and both wheels are reset to
            // it so they show the clamped value.
            TimeMode timeMode = checkTime(Long.parseLong(date));/*时间校验*/
            CheckTimeResult checkTimeResult = timeMode.getCheckTimeResult();
            switch (checkTimeResult) {
                case OK:
                    date = timeMode.getTime() + "";
                    break;
                case EXCEED_LEASE:
                    date = timeMode.getTime() + "";
                    setDateAndTime(date);
                    break;
                case EXCEED_MAX:
                    date = timeMode.getTime() + "";
                    setDateAndTime(date);
                    break;
            }

            // The time wheel's text is parsed with WheelTime.dateFormat; on a parse failure null
            // is passed on. A timeSelectListener must be set before any wheel change.
            Date d = null;
            try {
                d = WheelTime.dateFormat.parse(wheelTime.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeSelectListener.onTimeSelect(d);

            String soleId = mList.get(selectPosition).getSole_id();
            // ArrayList.clone copies references only, so setTakeTimei on sortArray's element also
            // changes the same Photo in mList. The clone only lets classify order a separate list.
            sortArray = (ArrayList<Photo>) ((ArrayList<Photo>) mList).clone();
            LogUtil.logError(Photo.class, "时间打印跟踪--------------notiCheng" + DateUtil.formatSpacedDateTime(new Date(Long.parseLong(sortArray.get(selectPosition).getTakeTimei()))));
            sortArray.get(selectPosition).setTakeTimei(date);
            List<Photo> list_sort = null;
            try {
                // The changed photo's new index is found by its sole id in the classified list.
                list_sort = PhotoListSort.classify(sortArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int positionP = 0;
            // The loop does not stop at a match, so with duplicate sole ids the last match wins;
            // with no match positionP stays 0.
            for (int i = 0; i < list_sort.size(); i++) {
                if (list_sort.get(i).getSole_id().equals(soleId)) {
                    positionP = i;

                }
            }
            // An unchanged index only needs a redraw; a changed index goes through move, which
            // reinserts the photo and animates the rim.
            if (positionP == selectPosition) {

                mList.get(selectPosition).setTakeTimei(date);
                horiAdaptier.notifyDataSetChanged();

            } else {
                move(positionP, date);
            }
            // The 20 ms sleep runs off the main thread; the message then reaches mExecHandler,
            // which calls anchor once the list update has been laid out.
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    mExecHandler.sendMessage(msg);
                }
            }.start();

            if (photoSortImageList != null) {
                photoSortImageList.imageChangeEvent(mList, mList.get(selectPosition).getSole_id());
            }
            setButtonVisibiledDate(selectPosition);
        }



    }
    /* 时间轮改变日期重新合成一个时间 */

    public String mergeDate(String olderDate, String date) {
        // Splits the old formatted time on a space, keeps the second token (the time of day) and
        // appends it to the wheel's date. With old "D T" and wheel date "D2", the string "D2 T" is
        // converted to epoch milliseconds.
        String data = date;/*时间轮显示时间*/
        String[] older = olderDate.split(" ");/*原先时间*/
        data = data + " " + older[1];/*现在的时间*/
        String epochMillis = DateUtil.toEpochMillis(data);
        return epochMillis;
    }

    /* 时间轮改变时间重新合成一个时间 */
    public String mergeTime(String olderDate, String date) {
        // The mirror of mergeDate: the old date token is kept and the wheel's time replaces the
        // rest, so old "D T" and wheel time "T2" give "D T2" before conversion.
        String time = date;/*时间轮显示时间*/
        String[] older = olderDate.split(" ");/*原先时间*/
        time = older[0] + " " + time;/*得到含时分秒的时间*/
        String epochMillis = DateUtil.toEpochMillis(time);
        return epochMillis;
    }

    /**
     * Result holder for crashDetection, which fills it in place; all fields stay 0 if no child
     * matches.
     */
    static class CrashMode {
        int position;/*list中依据这个位置重新定位缩略图*/
        int x;
        int y;
    }

    /**
     * Scans the first visibiltyCount children in order and takes the first whose screen x lies in
     * (anchorX - itemWidth - 1, anchorX + 1]. With anchorX 440 and itemWidth 200, that is x from
     * 240 to 441 inclusive.
     */
    private void crashDetection(CrashMode cm) {
        int[] location = new int[2];
        for (int i = 0; i < visibiltyCount; i++) {
            View view = horiListView.getChildAt(i);

            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            if (x <= anchorX + 1
                    && x > anchorX - itemWidth - 1) {
                // The adapter must give each item view an Integer tag with its list position; any
                // other tag makes this cast throw.
                int pos = (Integer) view.getTag();
                cm.position = pos;
                cm.x = x;
                cm.y = y;
                break;
            }
        }
    }

    /**
     * The take time is split into six fields, used as year, month, day, hour, minute and second.
     * Both wheels receive month - 1, the zero-based form Calendar.MONTH gives in startDate.
     */
    public void setDateAndTime(String getTakeTimei) {
        // getTakeTimei must be epoch milliseconds as a decimal string; anything else throws
        // NumberFormatException in strDateToIntArray.
        String[] strings = strDateToIntArray(getTakeTimei);
        wheelDate.setPicker(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]) - 1, Integer.parseInt(strings[2]), Integer.parseInt(strings[3]), Integer.parseInt(strings[4]), Integer.parseInt(strings[5]));
        wheelTime.setPicker(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]) - 1, Integer.parseInt(strings[2]), Integer.parseInt(strings[3]), Integer.parseInt(strings[4]), Integer.parseInt(strings[5]));
    }

    public void setDateAndTimeButton(String getTakeTimei) {

    }

    //从List伪列表 中的到takeTime
    private String getImageTime(int position) {
        // Falls back to the create time when no take time is set; the result is epoch milliseconds
        // as a string.
        String takeTimei;
        if (mList.get(position).getTakeTimei() != null) {
            takeTimei = mList.get(position).getTakeTimei();
        } else {
            takeTimei = mList.get(position).getCreateTime();
        }
        return takeTimei;
    }

    /* 毫秒值解析为时间 */
    public String[] strDateToIntArray(String takeTime) {
        // Returns the fields of formatSpacedDateTime split on spaces, still as strings; callers
        // parse them.
        String time;
        Date friendlyTime = new Date(Long.parseLong(takeTime));
        time = DateUtil.formatSpacedDateTime(friendlyTime);
        return time.split(" ");
    }

    /**
     * Length in milliseconds of every rim animation; MyThread waits this long plus 10 ms before
     * ending the rim.
     */
    private static final int ANIMATION_LAST_TIME = 300;

    /**
     * Sleeps ANIMATION_LAST_TIME + 10 = 310 ms, then sends position in arg1 to myHandler.
     * onItemSelectEvent assigns myHandler on the main thread right after starting this thread, so
     * that assignment must finish within the sleep.
     */
    class MyThread extends Thread {

        private int position = 0;

        public MyThread(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            try {
                sleep(ANIMATION_LAST_TIME + 10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.arg1 = position;
            myHandler.sendMessage(msg);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onItemSelectEvent(int first) {
        // Choosing the photo that is already selected does nothing.
        if (selectPosition != first) {
            selectPosition = first;
            // A photo without a take time first gets one from its create time. It then becomes the
            // only selected photo, and notiCheng runs as if the time wheel changed, which takes
            // the full merge, clamp and sort path.
            if (mList.get(first).getTakeTimei() == null) {
                /*takeTime为null同步takeTime*/
                mList.get(first).takeTimeSyncForCreateTime();
                try {
                    setDateAndTime(getImageTime(first));
                    setButtonVisibiledDate(first);
                    horiAdaptier.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.logError(Photo.class, "时间打印跟踪--------------" + DateUtil.formatSpacedDateTime(new Date(Long.parseLong(mList.get(first).getTakeTimei()))));
                /*其他条目设为-1*/

                for (Photo p : mList) {
                    p.setSelect(Photo.TYPE_NOT_SELECT);
                }
                /*自己item设为1*/
                mList.get(first).setSelect(Photo.TYPE_SELECT);
                //****时间轮监听****
                notiCheng(Type.HOURS_MINS);

            } else {
                // The wheels show the chosen photo's time, and the strip scrolls by the item's
                // distance from the anchor. The item must be laid out, or findViewByPosition
                // returns null.
                setDateAndTime(getImageTime(first));
                int[] location = new int[2];
                LinearLayoutManager linearLayout = (LinearLayoutManager) horiListView.getLayoutManager();
                linearLayout.findViewByPosition(first).getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                horiListView.smoothScrollBy(x - anchorX, anchorY);
                int[] selectLocation = new int[2];
                int firstVisibiledPosition = 0;
                int lastVisibiledPosition = 0;
                boolean afterFirst = true;/*原选中条目在当前条目之后*/
                boolean outOfScreen = true;/*原选中条目不在屏幕上*/
                // Looks for the item still selected. If none exists, outOfScreen and afterFirst
                // stay true and the rim enters from the right edge.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getSelect() == Photo.TYPE_SELECT) {
                        if (linearLayout.findViewByPosition(i) == null) {
                            if (i > first) {
                                afterFirst = true;
                            } else {
                                afterFirst = false;
                            }
                            outOfScreen = true;
                        } else {
                            linearLayout.findViewByPosition(i).getLocationOnScreen(selectLocation);
                            outOfScreen = false;
                        }
                        // These flags are set only inside the branch for a selected photo, so with
                        // no selection the rim always targets anchorX.
                        if (first == 0) {
                            firstVisibiledPosition = 1;
                        } else if (first == mList.size() - 1) {
                            lastVisibiledPosition = 1;
                        }
                    }
                }
                // The rim's start depends on where the previous selection is: just off the left
                // edge at -1000 when it lies before the chosen item off screen, just off the right
                // edge at w_screen + 10 when it lies after, or its own screen x when visible. The
                // end is anchorX, w_screen - itemWidth for the last item, or 0 otherwise.
                if (outOfScreen) {
                    if (!afterFirst) {
                        if (firstVisibiledPosition == 0 && lastVisibiledPosition == 0) {
                            rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setX(-1000);
                            final ValueAnimator handleAnimator = ValueAnimator.ofFloat(-1000, anchorX);
                            handleAnimator.setTarget(rimViewHolder.rim);
                            handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                            handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                                }
                            });
                        } else if (lastVisibiledPosition == 1) {
                            rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setX(-1000);
                            final ValueAnimator handleAnimator = ValueAnimator.ofFloat(-1000, w_screen - itemWidth);
                            handleAnimator.setTarget(rimViewHolder.rim);
                            handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                            handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                                }
                            });
                        } else {
                            rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setX(-1000);
                            final ValueAnimator handleAnimator = ValueAnimator.ofFloat(-1000, 0);
                            handleAnimator.setTarget(rimViewHolder.rim);
                            handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                            handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                                }
                            });
                        }
                    } else {
                        if (firstVisibiledPosition == 0 && lastVisibiledPosition == 0) {
                            rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setX(w_screen + 10);
                            final ValueAnimator handleAnimator = ValueAnimator.ofFloat(w_screen + 10, anchorX);
                            handleAnimator.setTarget(rimViewHolder.rim);
                            handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                            handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                                }
                            });
                        } else if (lastVisibiledPosition == 1) {
                            rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setX(w_screen + 10);
                            final ValueAnimator handleAnimator = ValueAnimator.ofFloat(w_screen + 10, w_screen - itemWidth);
                            handleAnimator.setTarget(rimViewHolder.rim);
                            handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                            handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                                }
                            });
                        } else {
                            rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                            rimViewHolder.layoutRim.setX(w_screen + 10);
                            final ValueAnimator handleAnimator = ValueAnimator.ofFloat(w_screen + 10, 0);
                            handleAnimator.setTarget(rimViewHolder.rim);
                            handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                            handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                                }
                            });
                        }
                    }
                } else {
                    int selectX = selectLocation[0];
                    if (firstVisibiledPosition == 0 && lastVisibiledPosition == 0) {
                        rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                        rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                        rimViewHolder.layoutRim.setX(selectX);
                        final ValueAnimator handleAnimator = ValueAnimator.ofFloat(selectX, anchorX);
                        handleAnimator.setTarget(rimViewHolder.rim);
                        handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                        handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                            }
                        });
                    } else if (lastVisibiledPosition == 1) {
                        rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                        rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                        rimViewHolder.layoutRim.setX(selectX);
                        final ValueAnimator handleAnimator;
                        // With two photos the last item ends at itemWidth rather than at w_screen
                        // - itemWidth.
                        if (mList.size() == 2) {
                            handleAnimator = ValueAnimator.ofFloat(selectX, itemWidth);
                        } else {
                            handleAnimator = ValueAnimator.ofFloat(selectX, w_screen - itemWidth);
                        }
                        handleAnimator.setTarget(rimViewHolder.rim);
                        handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                        handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                            }
                        });
                    } else {
                        rimViewHolder.touchEvent.setVisibility(View.VISIBLE);
                        rimViewHolder.layoutRim.setVisibility(View.VISIBLE);
                        rimViewHolder.layoutRim.setX(selectX);
                        final ValueAnimator handleAnimator = ValueAnimator.ofFloat(selectX, 0);
                        handleAnimator.setTarget(rimViewHolder.rim);
                        handleAnimator.setDuration(ANIMATION_LAST_TIME).start();
                        handleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                rimViewHolder.layoutRim.setTranslationX((Float) animation.getAnimatedValue());
                            }
                        });
                    }
                }
                // All photos are unselected while the rim animates; the handler below marks the
                // chosen one selected when the animation ends.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setSelect(Photo.TYPE_NOT_SELECT);
                }
                horiAdaptier.notifyDataSetChanged();
                // The thread delays the handler by 310 ms, so the rim hides after its 300 ms
                // slide.
                new MyThread(first).start();
                setButtonVisibiledDate(first);
                // A new handler is made on each selection, and the pending message goes to
                // whichever one is assigned when MyThread sends it. It hides the rim, marks
                // msg.arg1 selected and reports the change with the current selectPosition.
                myHandler = new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        rimViewHolder.end();
                        rimViewHolder.layoutRim.setVisibility(View.GONE);
                        mList.get(msg.arg1).setSelect(Photo.TYPE_SELECT);
                        horiAdaptier.notifyDataSetChanged();
                        if (photoSortImageList != null) {
                            photoSortImageList.imageChangeEvent(mList, mList.get(selectPosition).getSole_id());
                        }
                    }
                };
            }
        }
    }

    /**
     * The count is taken as given; deleteImage and reSelect rely on it matching the number of
     * editable photos in mList.
     */
    public void setCanEditeImageCount(int canEditeImageCount) {
        this.canEditeImageCount = canEditeImageCount;
    }

    /**
     * Working list shown in the strip: a sorted copy of the lists given to setDataLsit, which
     * every index field refers to.
     */
    private List<Photo> mList;

    public void setDataLsit(@NonNull List<Photo> list, @Nullable List<Photo> paramList, String Sole_Id) {

        // The adapter is made on the first call only; later calls reuse it with the new list.
        if (horiAdaptier == null) {
            horiAdaptier = new HoriListViewAdapter(context);
            horiAdaptier.setTpw(this);
            horiListView.setAdapter(horiAdaptier);
        }
        // list must be an ArrayList for this cast. The clone is shallow, so the Photo objects are
        // shared with the caller and changes to their times are visible there.
        mList = (List<Photo>) ((ArrayList<Photo>) list).clone();
        if (paramList != null && paramList.size() != 0) {
            mList.addAll(paramList);
        }
        try {
            // If classify throws, the exception is printed and mList keeps the unsorted merged
            // copy.
            mList = PhotoListSort.classify(mList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*给的SoleId对应的位置*/
        viaIdSearchSelectPosition(Sole_Id);

        horiAdaptier.setListDate(mList);
        horiAdaptier.notifyDataSetChanged();
        // If no photo matches Sole_Id, itemPosition keeps its earlier value, 0 on the first call.
        selectPosition = itemPosition;
        setButtonVisibiledDate(selectPosition);
        anchor();

    }

    /*
        查找第一个可编辑的缩略图
     */
    private void searchFirstCanEditeImage() {
        // Only the first editable item is selected. Every other item, editable or not, is
        // unselected, and itemPosition is unchanged if none is editable.
        boolean first;
        first = true;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCanEditeImage() == Photo.EDIT_TYPE && first) {
                mList.get(i).setSelect(Photo.TYPE_SELECT);
                itemPosition = i;
                first = false;
            } else {
                mList.get(i).setSelect(Photo.TYPE_NOT_SELECT);
            }
        }
    }

    /*
        通过ID找到需要定位的条目
     */
    private void viaIdSearchSelectPosition(String sole_Id) {
        // Every item whose id matches is selected, and the last match becomes itemPosition; all
        // others are unselected. getSole_id() must not return null.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getSole_id().equals(sole_Id)) {
                mList.get(i).setSelect(Photo.TYPE_SELECT);
                itemPosition = i;
            } else {
                mList.get(i).setSelect(Photo.TYPE_NOT_SELECT);
            }
        }
    }

    /*设置日期button*/

    public void setButtonVisibiledDate(int position) {

        // A missing take time is copied from the create time here, which changes the Photo itself.
        Photo photo = mList.get(position);
        if(photo.getTakeTimei()==null){

            photo.takeTimeSyncForCreateTime();
        }

        LogUtil.logError(Photo.class, "setButtonVisibiledDate + 时间打印跟踪--------------" + DateUtil.formatSpacedDateTime(new Date(Long.parseLong(photo.getTakeTimei()))));
        // Reused by both helpers below, which read the date fields 1 and 2 and the time fields 3
        // to 5.
        String takeTime = DateUtil.formatSpacedDateTime(new Date(Long.parseLong(photo.getTakeTimei())));

        ((Button) (btnDate)).setText(buttonDateFormat(takeTime));
        ((Button) (btnTime)).setText(buttonTimeFormat(takeTime));

    }

    /**
     * Example: fields "Y M D h m s" become "M月D日".
     */
    private String buttonDateFormat(String date){
        String nowYear = DateUtil.dateTimeNow().substring(0,4);
        String[] s = date.split(" ");
        return s[1]+"月"+s[2]+"日";
    }

    /**
     * Example: fields "Y M D h m s" become "h:m:s".
     */
    private String buttonTimeFormat(String time){

        String[] s = time.split(" ");
        return s[3]+":"+s[4]+":"+s[5];
    }

    /**
     * Starts the date wheel at the current moment. Calendar.MONTH is zero-based, the same form
     * setDateAndTime passes after subtracting 1.
     */
    private void startDate(View view, Type type, Context context) {
        wheelDate = new WheelTime(view, type);
        wheelDate.setChengingListener(this);
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        wheelDate.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        wheelDate.setPicker(year, month, day, hours, minute, seconds);

    }

    /**
     * Same as startDate, but for the time panel; both wheels report changes to this class through
     * notiCheng.
     */
    private void startTime(View view, Type type, Context context) {
        wheelTime = new WheelTime(view, type);
        wheelTime.setChengingListener(this);
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        wheelTime.screenheight = screenInfo.getHeight();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        wheelTime.setPicker(year, month, day, hours, minute, seconds);

    }


    /**
     * 设置年份范围
     *
     * @param start
     * @param end
     */
    public void setRange(int start, int end) {
        // These are static setters on WheelTime, so the call is not tied to this window's two
        // wheel instances.
        WheelTime.setSTART_YEAR(start);
        WheelTime.setEND_YEAR(end);
    }

    /**
     * 设置时间
     *
     * @param date
     */
    public void setTime(Date date) {
        // A null date means the current moment. Both wheels get the same six fields, with the
        // month zero-based from Calendar.
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        wheelTime.setPicker(year, month, day, hours, minute, seconds);
        wheelDate.setPicker(year, month, day, hours, minute, seconds);
    }

    /**
     * 设置时间
     *
     * @param date
     */
    public void showAtLocation(View parent, int gravity, int x,
                               int y, Date date) {
        // Sets both wheels like setTime, refreshes and shows the window, then clicks the time
        // button so the time panel opens first. That click goes through onClick and uses
        // horiAdaptier, so setDataLsit must run before this.
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        wheelTime.setPicker(year, month, day, hours, minute, seconds);
        wheelDate.setPicker(year, month, day, hours, minute, seconds);
        update();
        super.showAtLocation(parent, gravity, x, y);
        butDateVisibledType = false;
        btnTime.performClick();
    }


    /**
     * Any exception from the wheels is printed, and setting the cyclic mode stops at the failing
     * wheel.
     */
    public void setCyclic(boolean cyclic) {
        try {
            wheelTime.setCyclic(cyclic);
            wheelDate.setCyclic(cyclic);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // v's tag must be a String; the constructor sets one on each of the three buttons.
        String tag = (String) v.getTag();
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
        } else if (tag.equals(TAG_SUBMIT)) {
            // Submit reports the current selection, or null when there is none, then sets
            // buttonType so dismiss takes its button branch and passes "submit" to alterFinish.
            if (photoSortImageList != null) {
                photoSortImageList.imageChangeEvent(mList, selectPosition == -1 ? null : mList.get(selectPosition).getSole_id());
            }
            buttonType = TAG_SUBMIT;
            dismiss();
        } else if (tag.equals(TAG_DATE)) {
            datePicker.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.GONE);
            btnDate.setBackgroundResource(R.color.btn_background);
            btnTime.setBackgroundResource(R.color.pager_bg);
            // Switching panels swaps the two button backgrounds and tells the adapter which mode
            // to draw, then redraws the strip.
            horiAdaptier.dateAndTimeSwitch(HoriListViewAdapter.TYPE_DATE);
            horiAdaptier.notifyDataSetChanged();
        } else if (tag.equals(TAG_TIME)) {
            datePicker.setVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
            btnDate.setBackgroundResource(R.color.pager_bg);
            btnTime.setBackgroundResource(R.color.btn_background);
            horiAdaptier.dateAndTimeSwitch(HoriListViewAdapter.TYPE_TIME);
            horiAdaptier.notifyDataSetChanged();
        }
    }


    /**
     * Receives the time wheel's value parsed with WheelTime.dateFormat after each wheel change, or
     * null if parsing failed.
     */
    public interface OnTimeSelectListener {
        public void onTimeSelect(Date date);
    }

    private OnTimeSelectListener timeSelectListener;
    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    /**
     * Views of the overlay frame that shows the selected photo while it moves; only the owning
     * window writes these fields, in its constructor.
     */
    static class RimViewHolder {
        public ImageView rim;
        public ImageView imageView_Image;
        public ImageView imageView_shelter;
        public ImageView imageView_select;
        public LinearLayout layoutRim;
        public MyLinearLayout touchEvent;
        private Context context;

        public RimViewHolder(Context context) {
            this.context = context;
        }

        /**
         * Shows the frame, photo, selection marker and touch layer, with the pager_bg background.
         */
        public void start() {
            layoutRim.setVisibility(View.VISIBLE);
            layoutRim.setBackgroundColor(context.getResources().getColor(R.color.pager_bg));
            imageView_Image.setVisibility(View.VISIBLE);
            imageView_select.setVisibility(View.VISIBLE);
            imageView_select.setVisibility(View.VISIBLE);
            touchEvent.setVisibility(View.VISIBLE);
        }

        /**
         * Hides what start shows and switches the background to pager_bg_lucency.
         */
        public void end() {
            layoutRim.setVisibility(View.GONE);
            layoutRim.setBackgroundColor(context.getResources().getColor(R.color.pager_bg_lucency));
            imageView_Image.setVisibility(View.GONE);
            imageView_select.setVisibility(View.GONE);
            imageView_select.setVisibility(View.GONE);
            touchEvent.setVisibility(View.GONE);
        }
    }

    /**
     * Result of checkTime: the verdict, and the time to use, which is the input when OK and the
     * clamped bound otherwise.
     */
    class TimeMode {
        CheckTimeResult checkTimeResult;
        long time;

        public CheckTimeResult getCheckTimeResult() {
            return checkTimeResult;
        }

        public void setCheckTimeResult(CheckTimeResult checkTimeResult) {
            this.checkTimeResult = checkTimeResult;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Verdicts of checkTime. getIndex returns 0, 1 or 2, in declaration order.
     */
    public enum CheckTimeResult {
        /**
         * 超过时间
         */
        EXCEED_MAX(0),
        /**
         * 超过租期
         */
        EXCEED_LEASE(1),
        /**
         * 没有问题
         */
        OK(2);

        private int index;

        CheckTimeResult(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
