/*
 * Extends ListView into a scene timeline with three parts: a pull-to-refresh header; a content
 * header holding a cover image, an editable title, a date and a member strip; and a side bar
 * (stickyLayout) that scrolls the list when dragged and moves when the list scrolls. The caller
 * sets it up in order with bindHeader (which adds the refresh header before the content header),
 * bindMembers, setLayoutData with per-row top and height records, and bindStickyBar. onScroll
 * turns the first visible row and its stored top into screenTop, maps that onto the bar's top
 * padding and picks the bar image. Meanwhile eventHandler messages fade the bar in and out around
 * scroll-state changes. Touch moves resize the refresh header and a Scroller springs it back in
 * computeScroll; tapping a member opens a popup filled from the local user or an HTTP profile
 * request.
 */
package com.belrevex.us.widget.scenelist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.Member;
import com.belrevex.us.model.SceneListItem;
import com.belrevex.us.model.setting.GetUserProfileResult;
import com.belrevex.us.ui.main.scenelist.SceneListActivity;
import com.belrevex.us.ui.main.scenelist.adapter.SceneListAdapter2;
import com.belrevex.us.ui.main.scenelist.adapter.SceneListMemberAdapter;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ToastUtils;
import com.belrevex.us.util.TopHintWindow;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.us.widget.photozoomview.InternalViewInfo;
import com.belrevex.us.widget.photozoomview.PhotoZoomView;
import com.belrevex.util.emoji.EmojiSpanner;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Raw pull distance is divided by this in onTouchEvent, so a finger move of 28 px grows the
     * refresh header by 10 px.
     */
    private static final float PULL_RESISTANCE = 2.8F;

    /**
     * Milliseconds for the header spring-back that resetHeaderHeight starts on headerScroller.
     */
    private static final int SCROLL_DURATION = 400;

    private static final int MIN_SCROLL_PX = 50;

    private static final int MODE_SHOW = 0;
    private static final int MODE_HIDE = 1;

    private String logTag = "SceneListView";
    private Context context;

    /**
     * Full content height from setLayoutData; onScroll and the bar drag both take a fixed amount
     * off it to get the scroll range that maps onto the bar's track.
     */
    private float totalHeight = 0;
    private float startOffset = 0.0F;
    /**
     * How far the viewport is scrolled below the content top, rebuilt by getScreenTop from the
     * stored top of the first visible row and that row's on-screen offset.
     */
    private float screenTop = 0;
    /**
     * Set when a press lands on the bar photo and cleared on release; while set, onScroll leaves
     * the bar's padding alone and fadeOutSticky does nothing.
     */
    private boolean isTouchingSticky = false;
    private LinearLayout memberBarLayout; // 存放头像的容器
    private ImageView memberUpImage;
    private TextView memberUpImageText;
    private TextView memberUpText;
    /**
     * Per-row layout records; onScroll, getScreenTop and the bar drag read index p - 1 for list
     * position p, so their tops and heights must match the rows the adapter lays out.
     */
    private List<SceneListItem> items;
    private List<Member> members;
    /**
     * Last first-visible position seen by onScroll; getScreenTop raises it to at least 1 before
     * indexing items.
     */
    private int firstVisibleIndex = 0;

    /**
     * 是否可以下拉刷新
     */
    private boolean canRefresh = true;
    private boolean isLoadingMore;
    private boolean isRefreshing;
    private int refreshHeaderHeight; // 刷新头部高度
    private TextView memberNumView;

    private RelativeLayout.LayoutParams memberBarParams; // 群成员宽度
    private RelativeLayout.LayoutParams memberListParams; // 群成员宽度
    private int memberColumns;// 每行显示的列数
    private int memberItemSize; // 头像的宽度
    private SceneListAdapter2 listAdapter;
    private SceneListTextView itemHeaderView;
    private View headerRoot;
    private LinearLayout topBarLayout;
    private PhotoZoomView coverImageView;
    private SceneListTitle titleEdit;
    private TextView sceneTimeView;
    private RelativeLayout headerView;
    private RecyclerView memberRecyclerView;
    private PopupWindow memberInfoPopup;
    private LinearLayout memberInfoLayout;
    private ImageView memberInfoAvatar;
    private TextView memberInfoName;
    private TextView memberInfoExtraText;
    private TextView memberInfoText;
    private XListViewHeader refreshHeader;
    private SceneListImageview sceneImage;
    private int headerHeightCache;
    private RelativeLayout refreshHeaderContent;
    private TextView refreshTextView;
    private View footerView;
    /**
     * Read by computeScroll to choose which view receives the Scroller value; resetHeaderHeight
     * sets 0 before each header spring-back.
     */
    private int footerScrollMode; // 0: refreshHeader, 1: footer
    private int itemCountCache;
    private XListViewFooter loadMoreFooter;
    private RelativeLayout stickyLayout;

    private Typeface titleFont;
    private String pinnedTitleText;
    private TextView pinnedTitleView;

    private SceneListLaGan stickyPhotoView;
    /**
     * Animates the refresh header's visible height after a release; created in initRefreshHeader
     * and stepped frame by frame in computeScroll.
     */
    private Scroller headerScroller;
    private OnScrollListener externalScrollListener;
    private XListViewListener xListListener;

    private Typeface secondaryFont;

    private float touchY = 0.0F;
    /**
     * Distance from the bar's top padding to the press point, so a drag keeps the same grab point
     * instead of snapping the bar's top to the finger.
     */
    private float touchOffsetY;
    /**
     * Bar position on its track in pixels, equal to stickyLayout's top padding; written by the
     * drag handler and by onScroll, and compared with row tops to pick the bar image and decide
     * visibility.
     */
    private float paddingOffset;

    private float unusedOffset;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;
    /**
     * Row view checked for the bar's visibility; being a field, it keeps the last row found when a
     * later pass finds none among the children it checks.
     */
    private SceneListItemView currentItemView;
    /**
     * Set to 38dp in bindStickyBar and subtracted when computing the bar track length, so it is 0
     * until that call.
     */
    private int titleHeight;

    /**
     * In template mode onScroll neither moves the bar nor changes its image or visibility,
     * onScrollStateChanged schedules no fades, and the member adapter receives the flag.
     */
    private boolean isTemplate = false;

    /**
     * When false, onTouchEvent hands every event straight to ListView, so pulling at the top no
     * longer grows the refresh header.
     */
    public void setIsCanRefresh(boolean canrefresh) {
        canRefresh = canrefresh;
    }

    /**
     * Holds the caller's list reference rather than a new list, so rows the caller adds to it
     * later are seen by onScroll and the bar drag.
     */
    public void setLayoutData(float totalHeight, float mLastOffset, int[] mTitleHeight, List<SceneListItem> items) {
        this.totalHeight = totalHeight;
        this.items = items;

    }

    private int cachedCount;

    private int[] locationBuffer;

    /**
     * Registers the view as its own scroll listener so onScroll and onScrollStateChanged receive
     * every list scroll.
     */
    public SceneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        this.context = context;
        // Seeds the hint counter from the SHOW_NUM preference, default 0; the top hint in onScroll
        // only appears while this is below 2.
        autoScrollCount = PreferenceHelper.getInt("SHOW_NUM", 0);
    }

    private final int MSG_IDLE = 101010;
    /**
     * eventHandler runs fadeOutSticky for MSG_SHOW and fadeInSticky for MSG_HIDE.
     */
    private final int MSG_SHOW = 101011;
    private final int MSG_HIDE = 101012;
    /**
     * Set by the animator listeners from the start to the end of a fade, so a repeat request
     * during the 300 ms fade is ignored.
     */
    private boolean isFadingIn = false;
    private boolean isFadingOut = false;

    // 拖动拉杆时同步滚动列表
    public void bindStickyBar(RelativeLayout stickyLayout, SceneListLaGan stickyPhotoView) {
        this.stickyLayout = stickyLayout;
        this.stickyPhotoView = stickyPhotoView;
        // The bar's track length is MyApp.s_h - MyApp.s_s - titleHeight - 45dp - 40dp; the drag
        // handler clamps to it and onScroll scales into it, so titleHeight must be set here before
        // either runs.
        titleHeight = DimensionUtil.dpToPx(38);
        // The listener returns isTouchingSticky, so a press outside the bar photo is left to the
        // layout; the short-distance move branch returns true directly.
        this.stickyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press counts as grabbing the bar only if it falls strictly between the
                        // top padding and the padding plus the photo height; e.g. padding 300 and
                        // photo height 120 accept y above 300 and below 420.
                        touchY = (int) event.getY();
                        if (v.getPaddingTop() < touchY && touchY < v.getPaddingTop() + SceneListView.this.stickyPhotoView.getHeight()) {
                            isTouchingSticky = true;
                            touchOffsetY = touchY - v.getPaddingTop();
                        } else {
                            isTouchingSticky = false;
                        }
                        break;
                    // Release schedules MSG_SHOW two seconds later, which fades the bar out, and
                    // stamps lastScrollTime so onScroll skips its work for 100 ms while the list
                    // settles from the drag's selection calls.
                    case MotionEvent.ACTION_UP:
                        isTouchingSticky = false;
                        eventHandler.sendEmptyMessageDelayed(MSG_SHOW, 2000);
                        lastScrollTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchY = event.getY();
                        // New padding is the finger position minus the grab offset, clamped to 0
                        // at the top and to the track length at the bottom so the bar stays inside
                        // its track.
                        paddingOffset = touchY - touchOffsetY;
                        if (paddingOffset < 0) {
                            paddingOffset = 0;
                        }
                        if (paddingOffset > (MyApp.s_h - MyApp.s_s - titleHeight - DimensionUtil.dpToPx(45) - DimensionUtil.dpToPx(40))) {
                            paddingOffset = MyApp.s_h - MyApp.s_s - titleHeight - DimensionUtil.dpToPx(45) - DimensionUtil.dpToPx(40);
                        }
                        // The scroll distance below is padding / trackLength * (totalHeight -
                        // MyApp.s_h + 45dp + MyApp.s_s + 40dp); e.g. padding 250 on a 1000 px
                        // track with a 6000 px range gives 1500 px, the mapping onScroll inverts.
                        v.setPadding(0, (int) paddingOffset, 0, 0);
                        // 拉杆位置换算成列表的滚动距离
                        int scrollY = (int) ((float) v.getPaddingTop() / (MyApp.s_h - MyApp.s_s - titleHeight - DimensionUtil.dpToPx(45)
                                - DimensionUtil.dpToPx(40)) * (totalHeight - MyApp.s_h + DimensionUtil.dpToPx(45) + MyApp.s_s
                                + DimensionUtil.dpToPx(40)));
                        // While the content header is on screen, the bar hides if the header's
                        // bottom edge (scene_list_top_height plus child 0's top) sits below the
                        // bar's top, and shows otherwise.
                        if (getFirstVisiblePosition() == 0) {
                            if (MyApp.scene_list_top_height + getChildAt(0).getTop() > v.getPaddingTop()) {
                                if (SceneListView.this.stickyLayout.getVisibility() != View.INVISIBLE) {
                                    SceneListView.this.stickyLayout.setVisibility(View.INVISIBLE);
                                }
                                isStickyHidden = true;
                            } else {
                                if (SceneListView.this.stickyLayout.getVisibility() != View.VISIBLE) {
                                    SceneListView.this.stickyLayout.setVisibility(View.VISIBLE);
                                }
                                isStickyHidden = false;
                            }
                        } else if (getFirstVisiblePosition() + getChildCount() == getAdapter().getCount()) {
                            // When the last adapter row is on screen, the bar hides once the last
                            // child's top rises above the bar's top.
                            if (getChildAt(getChildCount() - 1).getTop() < v.getPaddingTop()) {
                                if (SceneListView.this.stickyLayout.getVisibility() != View.INVISIBLE) {
                                    SceneListView.this.stickyLayout.setVisibility(View.INVISIBLE);
                                }
                                isStickyHidden = true;
                            } else {
                                if (SceneListView.this.stickyLayout.getVisibility() != View.VISIBLE) {
                                    SceneListView.this.stickyLayout.setVisibility(View.VISIBLE);
                                }
                                isStickyHidden = false;
                            }
                        } else {
                            // Between those two cases the bar is shown and isStickyHidden cleared.
                            if (SceneListView.this.stickyLayout.getVisibility() != View.VISIBLE) {
                                SceneListView.this.stickyLayout.setVisibility(View.VISIBLE);
                            }
                            isStickyHidden = false;
                        }
                        // Distances under 500dp are applied as a pixel offset from position 0
                        // without walking items, and the gesture is consumed.
                        if (scrollY < DimensionUtil.dpToPx(500)) {
                            setSelectionFromTop(0, -scrollY);
                            return true;
                        }
                        // Finds the first record whose top lies below scrollY; list position index
                        // then shows items[index - 1].
                        int position = 0;
                        int offset = 0;
                        for (int index = 0; index < items.size(); index++) {
                            if (items.get(index).getTop() > scrollY) {
                                position = index;
                                // Subtracting the bottom of items[index - 2] gives how far scrollY
                                // is past the top of items[index - 1] when rows are contiguous;
                                // e.g. that bottom at 2000 and scrollY 2300 scroll the row 300 px
                                // above the top.
                                offset = scrollY - items.get(index - 2).getTop() - items.get(index - 2).getHeight();
                                break;
                            }
                        }
                        // If no record's top exceeds scrollY, position and offset stay 0 and the
                        // list jumps to its first position.
                        setSelectionFromTop(position, -offset);
                        break;
                    default:
                        break;
                }
                return isTouchingSticky;
            }
        });
    }

    /**
     * Starts a 300 ms fade of the bar photo to alpha 0.05 and then hides the whole bar layout;
     * skipped while the bar is held, already gone or already fading out.
     */
    private void fadeOutSticky() {
        if (!isTouchingSticky && stickyLayout.getVisibility() != View.GONE && !isFadingOut) {
            if (hideAnimator == null) {
                // Built once and reused, so its target stays stickyPhotoView and its listener is
                // attached once; later calls only restart it.
                hideAnimator = ObjectAnimator.ofFloat(stickyPhotoView, "alpha", 1.0f, 0.05f);
                hideAnimator.setDuration(300);
                hideAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        isFadingOut = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        isFadingOut = false;
                        // The layout goes GONE only after the fade finishes, which lets
                        // fadeInSticky's visibility check see the bar as hidden.
                        stickyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });
            }
            hideAnimator.start();
        }

    }

    /**
     * Hides the bar at once without animation and clears isFadingOut so a later fadeOutSticky is
     * not blocked; does nothing before bindStickyBar or when the bar is already gone.
     */
    public void hideSticky() {
        if (stickyLayout != null && stickyLayout.getVisibility() != View.GONE) {
            isFadingOut = false;
            stickyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bar and fades its photo from 0.5 to 1.0 alpha over 300 ms, only when the bar isn't
     * visible, no fade-in is running and isStickyHidden says the bar is over content.
     */
    private void fadeInSticky() {
        if (stickyLayout.getVisibility() != View.VISIBLE && !isFadingIn && !isStickyHidden) {
            // Visibility is set first so the fade is drawn; the 0.05 alpha left by a fade-out is
            // replaced by the 0.5 start value.
            stickyLayout.setVisibility(View.VISIBLE);
            if (showAnimator == null) {
                showAnimator = ObjectAnimator.ofFloat(stickyPhotoView, "alpha", 0.5f, 1.0f);
                showAnimator.setDuration(300);
                showAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        isFadingIn = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        isFadingIn = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });
            }
            showAnimator.start();
        }

    }

    /**
     * Must be set before bindMembers for the member adapter to receive it; onScroll and
     * onScrollStateChanged read it on each callback.
     */
    public void setIsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    /**
     * Starts true, so fadeInSticky stays inert until a drag or onScroll decides the bar is over a
     * row.
     */
    private boolean isStickyHidden = true;

    /**
     * Set true when scrolling goes idle and false on touch scroll or fling; onScroll calls
     * fadeInSticky only while it is false.
     */
    private boolean isScrolling = false;

    @SuppressLint("HandlerLeak")
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_HIDE:
                    fadeInSticky();

                    break;
                case MSG_SHOW:
                    fadeOutSticky();
                    break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Glide image loads are paused while the list is flung or dragged and resumed once it is
        // idle, in every mode.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                Glide.with(context).pauseRequests();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Glide.with(context).pauseRequests();
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                Glide.with(context).resumeRequests();
                break;
        }
        if (!isTemplate) {
            switch (scrollState) {
                // When idle, a fade-out is queued for 2 s later. Any other state cancels that
                // and asks for an immediate fade-in.
                case OnScrollListener.SCROLL_STATE_IDLE:
                    isScrolling = true;

                    eventHandler.sendEmptyMessageDelayed(MSG_SHOW, 2000);

                    break;
                default:
                    isScrolling = false;
                    eventHandler.removeMessages(MSG_SHOW);
                    eventHandler.sendEmptyMessage(MSG_HIDE);
                    break;
            }

        }

    }

    /**
     * Time of the last bar release; onScroll ignores callbacks within 100 ms of it.
     */
    private long lastScrollTime = 0;
    /**
     * Time the top hint was last shown; onScroll requires more than 4 s since then before showing
     * it again.
     */
    private long lastAutoScrollTime = 0;
    private float lastScreenTop = 0;
    /**
     * Counts top-hint showings; onScroll sets it to 2 after one showing, which closes the
     * condition for the rest of this view's life.
     */
    private int autoScrollCount = 0;

    /**
     * Gate for the top hint; setCanShow can clear it and it turns itself back on one second later.
     */
    private boolean canAutoScroll = true;
    private boolean isLoaded = false;

    /**
     * Whatever value is passed, canAutoScroll is set to true again after 1000 ms by a new Handler,
     * so false only blocks the hint briefly.
     */
    public void setCanShow(boolean isCanShow) {
        canAutoScroll = isCanShow;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canAutoScroll = true;
            }
        }, 1000);
    }

    /**
     * The adapter's preloadProvider is forwarded every onScroll callback; until this is set, no
     * preloading is driven from here.
     */
    public void setmAdapterAll(SceneListAdapter2 mAdapterAll) {
        this.listAdapter = mAdapterAll;
    }

    /**
     * Index in animatedViews of the next fade in animateHeaderIn's chain; advanced by one after
     * each fade ends.
     */
    private int animIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs before any early return below so image preloading sees every scroll callback.
        if (listAdapter != null)
            listAdapter.preloadProvider.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        LogUtil2.logLong(logTag, "onScroll:listview");
        LogUtil2.logLong(logTag, "第一个条目：" + firstVisibleItem);
        // The pinned title is cleared while position 0 or 1 is first and refilled with emoji spans
        // once scrolled past them; the emptiness checks avoid resetting the text on every
        // callback.
        if (pinnedTitleView != null) {
            if (firstVisibleItem <= 1) {
                if (!TextUtils.isEmpty(pinnedTitleView.getText().toString().trim())) {
                    pinnedTitleView.setText("");
                }
            } else {
                if (TextUtils.isEmpty(pinnedTitleView.getText().toString().trim()) && !TextUtils.isEmpty(pinnedTitleText)) {

                    pinnedTitleView.setText(EmojiSpanner.addEmojiSpansWithSize(getContext(), new SpannableString(pinnedTitleText),
                            DimensionUtil.dpToPx(14), DimensionUtil.dpToPx(14)));
                }

            }

        }

        // lastScrollTime is stamped on bar release, so the selection jumps made by the drag don't
        // move the bar a second time from here.
        if ((System.currentTimeMillis() - lastScrollTime) < 100) { // 拖动拉杆后100毫秒内不刷新
            return;
        }
        // Also returns while the first row rests exactly at the top, leaving the bar and hint
        // untouched at the list start.
        if (getChildCount() == 0 || (firstVisibleItem == 0 && getChildAt(0).getTop() == 0)) // item条目数为0不需要去更新拉杆内容
            return;

        // screenTop must be refreshed from this position before the hint check and the bar mapping
        // below read it.
        firstVisibleIndex = firstVisibleItem;
        getScreenTop();
        // 自动滑动到首页部分
        if (autoScrollCount < 2 && canAutoScroll) {
            // The hint shows only while moving back up (screenTop smaller than last time), more
            // than 4 s after the previous one and deeper than twice MyApp.s_h; a double tap on it
            // smooth-scrolls to position 0.
            if ((screenTop < lastScreenTop) && (System.currentTimeMillis() - lastAutoScrollTime > 4000) && screenTop > MyApp.s_h * 2) {
                lastAutoScrollTime = System.currentTimeMillis();
                TopHintWindow.getInstance().show().setListener(new TopHintWindow.OnHintDismissListener() {
                    @Override
                    public void onDoubleClick() {
                        smoothScrollToPosition(0);
                    }
                });
                // Setting 2 fails the autoScrollCount < 2 test on every later callback.
                autoScrollCount = 2;
            }
        }

        // Saved after the check so the next callback can tell the scroll direction.
        lastScreenTop = screenTop;
        // Closes any copy popup on visible row headers, since their positions change with the
        // scroll.
        refreshItemHeaders();

        if (!this.isTemplate) {
            // For each visible row, picks the image whose horizontal slice the bar's top currently
            // sits in and shows it in the bar photo.
            for (int i = 0; i < visibleItemCount; i++) {
                LogUtil2.logLong(logTag, "更改拉杆内容");
                if (getChildAt(i) instanceof SceneListItemView) {

                    // Child i sits at list position i + firstVisibleItem, which reads items one
                    // index lower.
                    int pictureheight = items.get(i + firstVisibleItem - 1).getPictureheight();

                    // y is the row's top relative to the viewport top.
                    int y = (int) (items.get(i + firstVisibleItem - 1).getTop() - screenTop);

                    if (items.get(i + firstVisibleItem - 1).getImages() != null) {
                        int size = items.get(i + firstVisibleItem - 1).getImages().size();
                        // Walks images from last to first and takes the first whose slice start
                        // lies above the bar; e.g. pictureheight 900, three images, y -100, bar at
                        // 400: slice 2 starts at 500 (no), slice 1 at 200 (yes), so image 1 is
                        // shown. Integer division gives equal slices and drops the remainder.
                        for (int i1 = size - 1; i1 > -1; i1--) {
                            if (paddingOffset > (((pictureheight / size)) * i1) + y) {
                                stickyPhotoView.setContent(items.get(i + firstVisibleItem - 1).getImages().get(i1).getU(),

                                        items.get(i + firstVisibleItem - 1).getImages().get(i1).getT());
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Moves the bar to match the list unless the user is holding it or the view is in template
        // mode.
        if (!this.isTemplate && getChildAt(0) != null && !isTouchingSticky) {
            LogUtil2.logLong(logTag, "移动拉杆2");
            if (getChildAt(0).getBottom() < 0) {
                getChildAt(1);
            }
            // Fraction of the scroll range already passed; the denominator is the same range the
            // drag handler multiplies by.
            double scropPercent = (screenTop) / (totalHeight - MyApp.s_h + DimensionUtil.dpToPx(45) + DimensionUtil.dpToPx(40)
                    + MyApp.s_s);

            // Scales the fraction onto the track; e.g. screenTop 1500 on a 6000 px range with a
            // 1000 px track gives 250, then clamped to 0 through the track length.
            paddingOffset = (int) (scropPercent * (MyApp.s_h - MyApp.s_s - DimensionUtil.dpToPx(45) - titleHeight
                    - DimensionUtil.dpToPx(40)));

            if (paddingOffset < 0) {
                paddingOffset = 0;
            }
            if (paddingOffset > (MyApp.s_h - MyApp.s_s - titleHeight - DimensionUtil.dpToPx(45) - DimensionUtil
                    .dpToPx(40))) {
                paddingOffset = MyApp.s_h - MyApp.s_s - titleHeight - DimensionUtil.dpToPx(45) - DimensionUtil.dpToPx(40);
            }
            stickyLayout.setPadding(0, (int) paddingOffset, 0, 0);

            if (items.size() == 3) { // 当前场景只有一张图片的时候

                // Uses the first of children 0 to 2 that is a row view; the bar hides when that
                // row's top is below the bar or when the bar's offset reaches totalHeight -
                // screenTop - 45dp - the last record's height.
                if (getChildAt(0) instanceof SceneListItemView) {
                    currentItemView = (SceneListItemView) getChildAt(0);
                } else if (getChildAt(1) instanceof SceneListItemView) {
                    currentItemView = (SceneListItemView) getChildAt(1);
                } else if (getChildAt(2) instanceof SceneListItemView) {
                    currentItemView = (SceneListItemView) getChildAt(2);
                }

                if (null != currentItemView) {
                    if ((currentItemView.getTop() > paddingOffset) || paddingOffset >= (totalHeight - screenTop - DimensionUtil.dpToPx(45)
                            - items.get(items.size() - 1).getHeight())) {
                        isStickyHidden = true;
                        fadeOutSticky();
                    } else {
                        isStickyHidden = false;
                        if (!isScrolling) fadeInSticky();
                    }
                }
            } else {
                // With other record counts, position 0 first always fades out, position 1 hides
                // while the row at child 1 starts below the bar, and later positions compare
                // against the last records.
                switch (firstVisibleItem) {
                    case 0:
                        fadeOutSticky();
                        break;
                    case 1:
                        if (getChildAt(1) instanceof SceneListItemView) {
                            currentItemView = (SceneListItemView) getChildAt(1);
                            if (null != currentItemView) {
                                if (currentItemView.getTop() > paddingOffset) {
                                    isStickyHidden = true;
                                    fadeOutSticky();
                                } else {
                                    isStickyHidden = false;
                                    if (!isScrolling) fadeInSticky();
                                }
                            }
                        }
                        break;
                    default:
                        float currentTotalHeight = paddingOffset;
                        // This is the viewport-relative top of the second-to-last record (total
                        // height minus screenTop and the last two heights); the bar hides once it
                        // reaches that top plus that record's picture height.
                        float lastImageHeight = totalHeight - screenTop - items.get(items.size() - 1).getHeight() - items.get(items.size() - 2)
                                .getHeight();

                        if (currentTotalHeight >= (lastImageHeight + items.get(items.size() - 2).getPictureheight())) {
                            isStickyHidden = true;
                            fadeOutSticky();
                        } else {
                            isStickyHidden = false;
                            if (!isScrolling) fadeInSticky();
                        }
                        break;
                }
            }
        }
        LogUtil2.logLong(logTag, "移动拉杆1");
    }

    /**
     * Closes the copy popup of each visible row's header text; called on scroll and before the
     * member popup opens. Every row view is cast on the assumption that it holds a
     * SceneListTextView with id scene_list_item_header.
     */
    public void refreshItemHeaders() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SceneListItemView) {
                SceneListTextView headerText = (SceneListTextView) getChildAt(i).findViewById(R.id.scene_list_item_header);
                headerText.dismissCopyPopup();
            }
        }
    }

    /**
     * Computes screenTop as the stored top of the first visible row minus that child's on-screen
     * top; e.g. stored top 2000 and child top -150 give 2150. Does nothing until setLayoutData has
     * supplied items.
     */
    private void getScreenTop() {
        if (items != null) {
            // Position 0 would read index -1, so it is raised to 1 and reads items[0].
            if (firstVisibleIndex < 1) {
                firstVisibleIndex = 1;
            }
            screenTop = items.get(firstVisibleIndex - 1).getTop() - getChildAt(0).getTop();
            LogUtil2.logLong(logTag, "screen_top:" + screenTop + ",0top:" + getChildAt(0).getTop() + "，firsttop:" + items.get(firstVisibleIndex - 1)
                    .getTop());
        }

    }

    public void countVisibleChildren() {
        getChildCount();
    }

    /**
     * These accessors return views found in bindHeader, or the bar set through setVheaderup, and
     * are null until then.
     */
    public LinearLayout getVheaderup() {
        return memberBarLayout;
    }

    public void setVheaderup(LinearLayout frnd_header_layout) {
        this.memberBarLayout = frnd_header_layout;
    }

    public TextView getScene_time() {
        return sceneTimeView;
    }

    public EditText getScene_title() {
        return titleEdit;
    }

    public TextView getvheadertext() {
        return memberUpText;
    }

    public ImageView getvheaderimage() {
        return memberUpImage;
    }

    public ImageView getvheaderfirstiamge() {
        return coverImageView;
    }

    public TextView getvheaderimagetext() {
        return memberUpImageText;
    }

    /**
     * Treats the IME Done action or an Enter key as finishing the title edit; it returns true for
     * every action, so none falls through to the default editor handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isActionDone = (actionId == EditorInfo.IME_ACTION_DONE);
            boolean isEnterKey = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if (isActionDone || isEnterKey) {
                ((SceneListActivity) getContext()).onTitleFocusLost();
            }
            return true;
        }
    };

    /**
     * Adds the refresh header and then the content header built from activity_scene_list_header;
     * ListView keeps header order, so the refresh header stays above the content. Must run before
     * bindMembers, animateHeaderReveal and any touch, which use the views found here.
     */
    @SuppressLint("InflateParams")
    public void bindHeader(Long date, String coverImage, String coverImgOrientation, InternalViewInfo sceneInfo, String sceneTitle) {

        initRefreshHeader();

        // The date text uses this asset font, loaded again on each call.
        titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/apple_chancery.ttf");
        // Inflated without a parent; headerView gets its list layout params later in bindMembers.
        headerRoot = MyApp.inflater.inflate(R.layout.activity_scene_list_header, null);
        headerView = (RelativeLayout) headerRoot.findViewById(R.id.listheader_height);

        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SceneListActivity) getContext()).showCoverPicker(1);
            }
        });

        coverImageView = (PhotoZoomView) headerRoot.findViewById(R.id.scene_list_header_firstimage);
        // Cover width is MyApp.s_w and height is MyApp.scene_list_top_height minus 10dp.
        RelativeLayout.LayoutParams headerImageParams = new RelativeLayout.LayoutParams(MyApp.s_w, MyApp.scene_list_top_height - DimensionUtil.dpToPx(10));
        coverImageView.setLayoutParams(headerImageParams); // 改变第一张图片的宽高

        // Cover values starting with http are loaded as given, others are appended to
        // ApiUrls.getFileUrl(); with no cover the view keeps its current drawable, center-cropped.
        if (!TextUtils.isEmpty(coverImage)) {
            LogUtil2.logLong(logTag, "故事封面：" + (coverImage.startsWith("http") ? coverImage : ApiUrls.getFileUrl() + coverImage));
            Glide.with(context).load(coverImage.startsWith("http") ? coverImage : ApiUrls.getFileUrl() + coverImage).centerCrop().placeholder(R.drawable.default_bg).into(coverImageView);
            coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        memberBarLayout = (LinearLayout) headerRoot.findViewById(R.id.scene_list_menber_up);

        memberUpImage = (ImageView) headerRoot.findViewById(R.id.scene_list_menber_up_image);
        memberUpText = (TextView) headerRoot.findViewById(R.id.scene_list_menber_up_text);

        memberRecyclerView = (RecyclerView) headerRoot.findViewById(R.id.scene_list_menber_list);

        // Horizontal and reversed, so the member strip lays out from the end edge.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayout.HORIZONTAL, true);

        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setHasFixedSize(true);

        // Member cells are 46dp and columns is how many fit in MyApp.s_w; e.g. 1080 / 138 = 7
        // columns, leaving 114 px.
        memberColumns = (MyApp.s_w) / (DimensionUtil.dpToPx(46));
        memberItemSize = DimensionUtil.dpToPx(46);

        memberBarParams = new RelativeLayout.LayoutParams(memberColumns * memberItemSize, memberItemSize);

        View myview22 = headerRoot.findViewById(R.id.myview22);
        // A 2 px spacer whose height leaves 32dp plus one cell below it, where the member bar is
        // placed.
        myview22.setLayoutParams(new RelativeLayout.LayoutParams(2, MyApp.scene_list_top_height - DimensionUtil.dpToPx(32) - memberItemSize));
        memberBarParams.addRule(RelativeLayout.BELOW, R.id.myview22);
        // The leftover width is split into equal side margins, 57 px each in that example, to
        // center the strip.
        memberBarParams.setMargins((MyApp.s_w - memberColumns * memberItemSize) / 2, 0, (MyApp.s_w - memberColumns * memberItemSize) /
                2, 0);
        memberBarLayout.setLayoutParams(memberBarParams);

        titleEdit = (SceneListTitle) headerRoot.findViewById(R.id.scene_title);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleEdit.getLayoutParams();

        // Title and date share a left margin of MyApp.scene_list_top_left.
        titleParams.setMargins(MyApp.scene_list_top_left, 0, 0, 0);
        titleEdit.setLayoutParams(titleParams);
        titleEdit.setOnEditorActionListener(editorActionListener);

        if (!TextUtils.isEmpty(sceneTitle)) {
            titleEdit.setText(EmojiSpanner.addEmojiSpansWithSize(getContext(), new SpannableString(sceneTitle), DimensionUtil.dpToPx(22), DimensionUtil
                    .dpToPx(22)));
        }

        sceneTimeView = (TextView) headerRoot.findViewById(R.id.scene_time);
        RelativeLayout.LayoutParams titleParams1 = (RelativeLayout.LayoutParams) sceneTimeView.getLayoutParams();

        titleParams1.setMargins(MyApp.scene_list_top_left, 0, 0, 0);
        sceneTimeView.setLayoutParams(titleParams1);

        sceneTimeView.setTypeface(titleFont);

        // Date text comes from DateTimeUtils.formatDotDateYear; tapping it asks the activity for a
        // date picker.
        sceneTimeView.setText(DateTimeUtils.formatDotDateYear(date));
        sceneTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SceneListActivity) getContext()).showDatePicker(1);
            }
        });

        memberNumView = (TextView) headerRoot.findViewById(R.id.scene_list_member_num);
        addHeaderView(headerRoot);
    }

    /**
     * Counts members, sizes the member strip and its invite area, then attaches an adapter with
     * the list. Relies on views and memberColumns set in bindHeader.
     */
    public void bindMembers(boolean isAllowedEdit, boolean isHasMembers, List<Member> members) {
        this.members = members;

        int membersTrueSize = 0;
        // A member counts when getA() is non-empty and getS() is either empty or equal to 0; e.g.
        // A set with S 1 isn't counted, A set with S empty is.
        for (int i = 0; i < members.size(); i++) {
            if (!TextUtils.isEmpty(this.members.get(i).getS())) {
                if (!TextUtils.isEmpty(members.get(i).getA()) && members.get(i).getS().equals("0")) membersTrueSize += 1;
            } else {
                if (!TextUtils.isEmpty(members.get(i).getA())) membersTrueSize += 1;
            }
        }

        boolean isShow = false;
        // Editable or populated scenes show the count and a strip capped at memberColumns cells;
        // with 7 columns and 9 counted members it is 7 cells wide and scrolls.
        if (isAllowedEdit || isHasMembers) {
            memberBarLayout.setBackgroundColor(Color.TRANSPARENT);
            memberUpImage.setVisibility(View.GONE);
            memberUpText.setVisibility(View.GONE);
            memberNumView.setVisibility(View.VISIBLE);
            memberNumView.setText(membersTrueSize + "");
            memberNumView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            if (membersTrueSize > memberColumns) {
                memberListParams = new RelativeLayout.LayoutParams(memberColumns * memberItemSize, LayoutParams.WRAP_CONTENT);
                isShow = true;
            } else {
                memberListParams = new RelativeLayout.LayoutParams(membersTrueSize * memberItemSize, LayoutParams.WRAP_CONTENT);
            }
            memberRecyclerView.setLayoutParams(memberListParams);

        } else {
            memberBarLayout.setBackgroundResource(R.drawable.select_group_bg_item);
            memberUpImage.setVisibility(View.VISIBLE);
            memberUpText.setVisibility(View.VISIBLE);
            memberNumView.setVisibility(View.GONE);
            // Otherwise the invite image and text share the row with the strip; with 7 columns, 4
            // counted gives 4 cells plus a 1-cell image, 5 gives 5 cells plus a 2-cell image and
            // no text, 6 or more gives 6 cells with the text hidden, and fewer than 4 widens the
            // text to fill the rest.
            if (membersTrueSize >= memberColumns - 3) {

                if (membersTrueSize == memberColumns - 2) {
                    memberListParams = new RelativeLayout.LayoutParams(memberItemSize * (memberColumns - 2), memberItemSize);// 群成员列表
                    memberRecyclerView.setLayoutParams(memberListParams);
                    memberUpText.setVisibility(View.GONE);
                    memberUpImage.setLayoutParams(new LinearLayout.LayoutParams(memberItemSize * 2, memberItemSize));

                } else if (membersTrueSize == memberColumns - 3) {

                    memberListParams = new RelativeLayout.LayoutParams(memberItemSize * (memberColumns - 3), memberItemSize);// 群成员列表

                    memberUpImage.setLayoutParams(new LinearLayout.LayoutParams(memberItemSize, memberItemSize));

                    memberRecyclerView.setLayoutParams(memberListParams);
                    memberUpText.setText("　邀请");

                }
                if (membersTrueSize >= memberColumns - 1) {
                    memberListParams = new RelativeLayout.LayoutParams(memberItemSize * (memberColumns - 1), memberItemSize);// 群成员列表

                    memberRecyclerView.setLayoutParams(memberListParams);
                    memberUpText.setVisibility(View.GONE);
                    // With more than memberColumns - 1 counted members, child 1 of the strip's
                    // parent is shown, and tapping it scrolls to index count - 1.
                    if (membersTrueSize > (memberColumns - 1)) {
                        ((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).setVisibility(View.VISIBLE);

                        final int lastIndex = membersTrueSize;
                        ((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                memberRecyclerView.smoothScrollToPosition(lastIndex - 1);
                            }
                        });

                    }
                    isShow = true;
                }
            } else {
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(memberItemSize * (memberColumns - membersTrueSize - 1),
                        memberItemSize);

                memberUpText.setLayoutParams(textParams); // 群成员的文字：负责显示‘邀请’

                memberListParams = new RelativeLayout.LayoutParams(memberItemSize * membersTrueSize, memberItemSize);
                memberRecyclerView.setLayoutParams(memberListParams);

            }
        }

        // recyclerview添加滚动监听器
        if (isShow) {
            // When the strip can overflow, child 1 of its parent is hidden once the adapter's last
            // item is fully visible and shown otherwise, checked both while scrolling and at rest.
            memberRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if (((LinearLayoutManager) memberRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == memberRecyclerView
                                    .getAdapter().getItemCount() - 1) {
                                if (((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).getVisibility() != View.INVISIBLE) {
                                    ((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).getVisibility() != View.VISIBLE) {
                                    ((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (((LinearLayoutManager) memberRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == memberRecyclerView
                            .getAdapter().getItemCount() - 1) {
                        if (((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).getVisibility() != View.INVISIBLE) {
                            ((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).getVisibility() != View.VISIBLE) {
                            ((RelativeLayout) memberRecyclerView.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        // The adapter receives the whole members list, including members not counted above.
        SceneListMemberAdapter mAdapter = new SceneListMemberAdapter(context, members, isTemplate);
        memberRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new SceneListMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LinearLayout layout = (LinearLayout) view;
                // The clicked cell's first child carries the member id as a tag; it is turned into
                // text for showMemberInfo.
                showMemberInfo(layout.getChildAt(0).getTag(R.id.scene_list_firstitem_image_idtag) + "");
            }
        });
        // Fixes the content header row at MyApp.s_w by scene_list_top_height.
        headerView.setLayoutParams(new AbsListView.LayoutParams(MyApp.s_w, MyApp.scene_list_top_height));
    }

    private List<View> animatedViews;

    /**
     * Hides the time, title, cover, member bar and the passed plus view, queues them in that order
     * and starts fading them in one at a time.
     */
    public void animateHeaderReveal(String imagePath, final TextView plusSymbolView, int headerImgType) {
        animatedViews = new ArrayList<>();
        sceneTimeView.setVisibility(View.INVISIBLE);
        titleEdit.setVisibility(View.INVISIBLE);
        coverImageView.setVisibility(View.INVISIBLE);
        memberBarLayout.setVisibility(View.INVISIBLE);
        plusSymbolView.setVisibility(View.INVISIBLE);

        animatedViews.add(sceneTimeView);
        animatedViews.add(titleEdit);
        animatedViews.add(coverImageView);
        animatedViews.add(memberBarLayout);
        animatedViews.add(plusSymbolView);

        animateHeaderIn();
    }

    /**
     * Fades the animatedViews entry at animIndex over 200 ms; its end handler makes it visible,
     * advances animIndex and starts the next, and after the last calls the activity's
     * showUpPopupDelayed.
     */
    public void animateHeaderIn() {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // With six queued entries, step 4 targets the first row view among the children
                // instead, shows it and asks the activity to load template data.
                if (animatedViews.size() == 6 && animIndex == 4) { // 故事详情到了最后一个首页图片
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof SceneListItemView) {
                            getChildAt(i).setVisibility(View.VISIBLE);
                            ((SceneListActivity) context).loadTemplateData();
                            break;
                        }
                    }
                } else {
                    animatedViews.get(animIndex).setVisibility(View.VISIBLE);
                }
                animIndex++;
                if (animIndex < animatedViews.size()) {
                    animateHeaderIn();
                } else {
                    ((SceneListActivity) context).showUpPopupDelayed();
                }
            }
        });
        // Picks the same target as the end handler above so the view that is faded is the one made
        // visible.
        if (animatedViews.size() == 6 && animIndex == 4) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof SceneListItemView) {
                    getChildAt(i).startAnimation(fadeInAnimation);
                    break;
                }
            }
        } else {
            animatedViews.get(animIndex).startAnimation(fadeInAnimation);
        }
    }

    @SuppressLint("InflateParams")
    public void addFooter() {
        // Adds the footer only when the footer count isn't already 1, so repeated calls don't
        // stack footers.
        if (getFooterViewsCount() != 1) {
            footerView = MyApp.inflater.inflate(R.layout.activity_scene_list_footer, null);
            footerView.setMinimumWidth(MyApp.s_w);
            addFooterView(footerView);
        }
    }

    /**
     * Removes the footer stored by addFooter when exactly one footer is present.
     */
    public void removeFooter() {
        if (getFooterViewsCount() == 1) {
            removeFooterView(footerView);
        }
    }

    /**
     * Opens a full-size popup with a member's avatar, name with a gender label and signature; for
     * the logged-in user the cached profile is used, for others placeholders show until
     * loadMemberInfo fills them.
     */
    @SuppressLint("InflateParams")
    public void showMemberInfo(final String uid) {
        refreshItemHeaders();
        // The popup and its views are built once and reused on later calls.
        if (memberInfoPopup == null) {
            View popV = LayoutInflater.from(context).inflate(R.layout.activity_scene_list_member_info, null);
            // Tapping the dimmed background closes the popup.
            popV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    memberInfoPopup.dismiss();
                }
            });
            memberInfoPopup = new PopupWindow(popV, MyApp.s_w, MyApp.s_h);

            memberInfoLayout = (LinearLayout) popV.findViewById(R.id.showinfo);
            memberInfoAvatar = (ImageView) popV.findViewById(R.id.membearheader);
            memberInfoName = (TextView) popV.findViewById(R.id.membearname);
            memberInfoText = (TextView) popV.findViewById(R.id.membeartext);
            View textinfo = popV.findViewById(R.id.noclick);
            // An empty click handler on the info panel consumes taps so they don't reach the
            // background's dismiss handler.
            textinfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        memberInfoLayout.setBackgroundColor(0x99000000);

        // Shown at the top of the root view; the popup is MyApp.s_w by MyApp.s_h.
        memberInfoPopup.showAtLocation(getRootView(), Gravity.TOP, 0, 0);

        if (uid.equals(MyApp.getResultUser().getUid())) {
            Glide.with(context).load(CutImagePath.get400ImagePath(MyApp.getResultUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberInfoAvatar);
            memberInfoName.setText(EmojiSpanner.addEmojiSpansWithSize(getContext(), new SpannableString(MyApp.getResultUser().getNickname() + "，" + (MyApp
                    .getResultUser().getGender().equals("1") ? "男" : "女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
            memberInfoText.setText("");
        } else {
            memberInfoAvatar.setImageResource(R.mipmap.defalt_headerpng); // 首先给成员信息设置一张默认的图片
            memberInfoName.setText("");
            memberInfoText.setText("");
            loadMemberInfo(uid);
        }

    }

    /**
     * Posts the session and the target uid to the profile endpoint; results arrive through
     * OkHttpClientManager's ResultCallback.
     */
    public void loadMemberInfo(String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_uid", MyApp.getResultUser().getUid());
        params.put("session_key", MyApp.getResultUser().getSession_key());
        params.put("uid", uid);
        params.put("device_id", ApiUrls.getImei());
        params.put("platform", "1");
        OkHttpClientManager.postAsyn(context, ApiUrls.getProfileUrl(), params, new OkHttpClientManager.ResultCallback<BaseResult<GetUserProfileResult>>() {
            @Override
            public void onResponse(BaseResult<GetUserProfileResult> t) {
                handleProfileResult(t);

            }

            @Override
            public void onError(Request request, Exception e) {
                // On failure a toast is shown and the popup is closed.
                ToastUtils.showShortResToast(R.string.network_no_good, context);
                memberInfoPopup.dismiss();

            }

            // Fills avatar, name and gender label, then clears the signature and sets it only when
            // the result has an event with non-empty content, so a previous member's signature
            // isn't left behind.
            public void handleProfileResult(BaseResult<GetUserProfileResult> profile) {

                Glide.with(context).load(CutImagePath.get400ImagePath(profile.getResult().getUser().getAvatar())).placeholder(R.mipmap.defalt_header).into(memberInfoAvatar);

                memberInfoName.setText(EmojiSpanner.addEmojiSpansWithSize(getContext(), new SpannableString(profile.getResult().getUser().getNickname() +
                        "，" + (profile.getResult().getUser().getGender().equals("1") ? "男" : "女")), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));

                memberInfoText.setText("");
                if (profile.getResult().getEvent() != null && !TextUtils.isEmpty(profile.getResult().getEvent().getContent())) {
                    // 没有个性签名不显示
                    memberInfoText.setText(EmojiSpanner.addEmojiSpansWithSize(getContext(), new SpannableString(profile.getResult().getEvent()
                            .getContent()), DimensionUtil.dpToPx(12), DimensionUtil.dpToPx(12)));
                }

            }
        });
    }

    /**
     * Returns true only when it closed a showing popup, so a caller can decide whether to handle
     * the event further.
     */
    public boolean dismissMemberPopup() {
        if (memberInfoPopup != null && memberInfoPopup.isShowing()) {
            memberInfoPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Brings the row holding the image with id pi into view. It first checks visible rows: a match
     * in a middle child, or one already placed well in the first or last child, returns without
     * scrolling; otherwise it searches items and places the image near the vertical center.
     */
    public void setselection(String pi) {
        int childnum = getChildCount();
        search:
        for (int i = 0; i < childnum; i++) {
            if (getChildAt(i) instanceof SceneListItemView) {
                SceneListItemView twoview = (SceneListItemView) getChildAt(i);

                // Each row view's children except the last two are image groups whose first child
                // carries the image id tag; an empty tag ends that row's scan.
                for (int i1 = 0; i1 < twoview.getChildCount() - 2; i1++) {
                    LinearLayout item_childlin = (LinearLayout) twoview.getChildAt(i1);
                    String tag = (String) item_childlin.getChildAt(0).getTag(R.id.scene_list_item_image_idpicture);

                    if (TextUtils.isEmpty(tag)) {
                        break;
                    }

                    if (tag.equals(pi)) {
                        LogUtil2.logLong(logTag, "返回大图11：equals");
                        Rect groupVisibleRect = new Rect();
                        twoview.getGlobalVisibleRect(groupVisibleRect);
                        Rect visibleRect = new Rect();
                        ((LinearLayout) twoview.getChildAt(i1)).getGlobalVisibleRect(visibleRect);

                        // 获取控件在屏幕上的位置
                        int[] locationOnScreen = new int[2];
                        ((LinearLayout) twoview.getChildAt(i1)).getLocationOnScreen(locationOnScreen);

                        LogUtil2.logLong(logTag, "返回大图：GlobalVisibleRect:" + visibleRect.top + "," + visibleRect.bottom + ",,LocationOnScreen:" +
                                locationOnScreen[1] + ",groupVisibleRect:" + groupVisibleRect.top + "," + groupVisibleRect.bottom);

                        // For the first child it returns if the group's visible top equals
                        // MyApp.s_s + 45dp, its screen y is positive, or visible height plus
                        // screen y exceeds that edge; otherwise it falls through to the
                        // repositioning search.
                        if (i == 0) { // 第一个可见条目：与顶边距比较
                            if (visibleRect.top == (MyApp.s_s + DimensionUtil.dpToPx(45)) || locationOnScreen[1] > 0 || visibleRect
                                    .bottom - visibleRect.top + locationOnScreen[1] > (MyApp.s_s + DimensionUtil.dpToPx(45))) {
                                return;
                            }
                            break search;
                        } else if (i == childnum - 1) { // 最后一个可见条目：与底部边距比较
                            // For the last child it repositions only when the group's screen y is
                            // past MyApp.s_h - 40dp or is 0 or less.
                            LogUtil2.logLong(logTag, "返回大图112：" + locationOnScreen[1] + "," + (MyApp.s_h - DimensionUtil.dpToPx(40)));
                            if (!((locationOnScreen[1] > (MyApp.s_h - DimensionUtil.dpToPx(40)) || locationOnScreen[1] <= 0))) {
                                return;
                            }
                            break search;
                        } else {
                            // A match in any other visible child needs no scroll.
                            LogUtil2.logLong(logTag, "返回大图113：");
                            return;
                        }
                    }

                }
            }
        }

        // Searches every record by getPi(); the first hit decides the position and returns.
        int itemsize = items.size();
        for (int i = 0; i < itemsize; i++) {
            SceneListItem uItem = items.get(i);
            if (uItem.getImages() != null) {
                int SceneListPicternImageItemSize = uItem.getImages().size();
                for (int i1 = 0; i1 < SceneListPicternImageItemSize; i1++) {
                    if (pi.equals(uItem.getImages().get(i1).getPi())) {

                        // The image top is scaled by MyApp.scene_scale before use; its height is
                        // not.
                        int picttop = (int) (uItem.getImages().get(i1).getTop() * MyApp.scene_scale);
                        int pictureheight = uItem.getImages().get(i1).getHeight();
                        // Top gap that centers the picture; e.g. (1920 - 60 - 255 - 600) / 2 = 502
                        // with those values for MyApp.s_h, MyApp.s_s, 85dp and the height.
                        int pstbottomdistance = (MyApp.s_h - MyApp.s_s - DimensionUtil.dpToPx(85) - pictureheight) / 2; // 图片居中后顶边距
                        LogUtil2.logLong(logTag, "返回大图44:图片居中后顶边：" + pstbottomdistance + ",图片顶边+" + picttop + ",图片高度+" + pictureheight + "," +
                                "pst+" + i);
                        // An image at the row's top places list position i so its bottom, and with
                        // contiguous rows the top of items[i], lands at that gap; e.g. a previous
                        // height of 400 gives offset 102. Otherwise position i + 1 is placed at
                        // the gap minus the image top, e.g. 502 - 300 = 202; both sign cases make
                        // the same call.
                        if (picttop == 0) {
                            setSelectionFromTop(i, pstbottomdistance - items.get(i - 1).getHeight());
                            LogUtil2.logLong(logTag, "返回大图55:" + i + ",+offsize" + (pstbottomdistance - items.get(i - 1).getHeight()));

                        } else {
                            if ((pstbottomdistance - picttop) < 0) {
                                setSelectionFromTop(i + 1, (pstbottomdistance - picttop));
                                LogUtil2.logLong(logTag, "返回大图66：" + (i + 1) + ",offsize+" + (pstbottomdistance - picttop));
                            } else {
                                LogUtil2.logLong(logTag, "返回大图77：" + (i + 1) + ",offsize+" + (pstbottomdistance - picttop));
                                setSelectionFromTop(i + 1, (pstbottomdistance - picttop));
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Creates the decelerating header Scroller, adds the refresh header as the first list header,
     * and records its content height after layout as the threshold for triggering a refresh.
     */
    private void initRefreshHeader() {
        headerScroller = new Scroller(context, new DecelerateInterpolator());
        refreshHeader = new XListViewHeader(context);
        refreshHeaderContent = (RelativeLayout) refreshHeader.findViewById(R.id.xlistview_header_content);
        this.addHeaderView(refreshHeader);
        refreshHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // refreshHeaderHeight stays 0 until this first layout pass runs.
                refreshHeaderHeight = refreshHeaderContent.getHeight();
                SceneListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * While the title has focus, any touch ends editing through the activity and is dropped, so it
     * reaches neither the list nor its rows. Needs titleEdit from bindHeader.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (titleEdit.hasFocus()) {
            ((SceneListActivity) getContext()).onTitleFocusLost();
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * -1 marks no gesture in progress; otherwise it holds the raw y of the previous event.
     */
    private float pullStartY = -1;
    private boolean pullRefreshEnabled = true;
    /**
     * Set when a pull crosses the threshold and onRefresh fires, cleared by onRefreshComplete;
     * while set the header holds at its threshold height and no second refresh is triggered.
     */
    private boolean isRefreshTriggered = false;
    private boolean isPullLoading = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canRefresh) {
            // If the first event seen is not a down, the baseline is taken from it, so the first
            // move delta is zero.
            if (pullStartY == -1) {
                pullStartY = ev.getRawY();
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are measured from the previous event, not the gesture start, and the
                    // baseline advances on each move.
                    final float deltaY = ev.getRawY() - pullStartY;
                    pullStartY = ev.getRawY();
                    // Pulls resize the header only while position 0 is first and either the header
                    // is already open or the finger moved down; moving up with the header closed
                    // scrolls the list normally.
                    if (getFirstVisiblePosition() == 0 && (refreshHeader.getVisiableHeight() > 0 || deltaY > 0)) {
                        onPullDistance(deltaY / PULL_RESISTANCE);
                    }
                    break;
                // Up, cancel and any other action end the gesture.
                default:
                    pullStartY = -1;
                    if (getFirstVisiblePosition() == 0) {
                        // Releasing with the header open past refreshHeaderHeight switches it to
                        // refreshing and notifies the listener once.
                        if (pullRefreshEnabled && !isRefreshTriggered && refreshHeader.getVisiableHeight() > refreshHeaderHeight) {
                            isRefreshTriggered = true; // 触发刷新时设置
                            refreshHeader.setState(XListViewHeader.STATE_REFRESHING);
                            if (xListListener != null) {
                                xListListener.onRefresh();
                            }
                        }
                        // Springs the header back to 0 or, while refreshing, to its threshold
                        // height.
                        resetHeaderHeight();
                    }
                    break;
            }
            // The event also reaches ListView, so list scrolling continues alongside the pull.
            return super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 处理下拉距离
     */
    private void onPullDistance(final float deltaY) {
        // Grows or shrinks the header's visible height by the damped delta, then updates the arrow
        // state and rotation.
        refreshHeader.setVisiableHeight((int) deltaY + refreshHeader.getVisiableHeight());
        // While a pulled refresh runs, the arrow state is left alone. STATE_READY means "release
        // to refresh", STATE_NORMAL "pull further".
        if (pullRefreshEnabled && !isRefreshTriggered) { // 未处于刷新状态，更新箭头
            if (refreshHeader.getVisiableHeight() > refreshHeaderHeight) {
                refreshHeader.setState(XListViewHeader.STATE_READY);
            } else {
                refreshHeader.setState(XListViewHeader.STATE_NORMAL);
            }
        }

        // Over the first 60dp of pull the arrow turns in proportion, e.g. 45 px of 180 px gives 90
        // degrees; past 60dp the angle stays as last set.
        if (refreshHeader.getVisiableHeight() <= DimensionUtil.dpToPx(60)) {
            rotateArrow((int) ((refreshHeader.getVisiableHeight() / (float) DimensionUtil.dpToPx(60)) * 360));
        } // 自行调节箭头旋转角度

        // Holds the list at position 0 so the growing header pushes the content down instead of
        // the list scrolling.
        setSelection(0); // 确保滚动时保持在顶部
    }

    /**
     * Angle the previous rotation ended at, used as the start of the next.
     */
    int arrowAngle = 0;
    RotateAnimation arrowAnimation;

    /**
     * Replaces any running rotation with one from arrowAngle to the new angle about the arrow's
     * center, lasting 3 ms.
     */
    public void rotateArrow(int angle) {
        if (arrowAnimation != null) {
            arrowAnimation.cancel();
            arrowAnimation = null;
        }
        arrowAnimation = new RotateAnimation(arrowAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowAnimation.setDuration(3);
        refreshHeader.arrowView.startAnimation(arrowAnimation);
        arrowAngle = angle;
    }

    /**
     * 停止刷新，重置头部
     */
    public void onRefreshComplete() {
        // Clearing the flag first makes resetHeaderHeight target 0 rather than hold the header at
        // its threshold.
        if (isRefreshTriggered) { // 仅下拉触发的刷新需要重置
            isRefreshTriggered = false;
            resetHeaderHeight();
        }
    }

    /**
     * 设置刷新头部高度使其显示/消失
     */
    private void resetHeaderHeight() {
        int currentHeight = refreshHeader.getVisiableHeight();
        // 已为0时返回
        if (currentHeight == 0) return;
        // 刷新中且未超过刷新高度时不需要调整
        if (isRefreshTriggered && currentHeight <= refreshHeaderHeight) {
            return;
        }
        // 执行回弹动画
        int targetHeight = 0;
        // E.g. 300 px open with a 200 px threshold while refreshing scrolls by -100 to 200; when
        // not refreshing it scrolls by -300 to 0.
        if (isRefreshTriggered && currentHeight > refreshHeaderHeight) {
            targetHeight = refreshHeaderHeight; // 粘在刷新高度
        }
        // Routes computeScroll's frames to the refresh header.
        footerScrollMode = 0;
        headerScroller.startScroll(0, currentHeight, 0, targetHeight - currentHeight, SCROLL_DURATION);
        invalidate();
    }

    /**
     * onScroll fills the pinned title with this text once scrolled past position 1 and clears it
     * above that.
     */
    public void setPinnedTitle(TextView pinnedTitle, String pinnedTitleText) {
        this.pinnedTitleView = pinnedTitle;
        this.pinnedTitleText = pinnedTitleText;
    }

    /**
     * On each frame while headerScroller runs, copies its current y into the header height or
     * footer margin, requests another frame and notifies a ViewScrollListener.
     */
    @Override
    public void computeScroll() {
        if (headerScroller != null) {
            if (headerScroller.computeScrollOffset()) {
                if (footerScrollMode == 0) {
                    refreshHeader.setVisiableHeight(headerScroller.getCurrY());
                } else {
                    loadMoreFooter.setBottomMargin(headerScroller.getCurrY());
                }
                postInvalidate();
                notifyScrollCallback();
            }
        }
        super.computeScroll();
    }

    /**
     * Only a listener that is a ViewScrollListener is told of Scroller-driven movement.
     */
    private void notifyScrollCallback() {
        if (externalScrollListener instanceof ViewScrollListener) {
            ((ViewScrollListener) externalScrollListener).onViewScrolled(this);
        }
    }

    /**
     * The listener receives onRefresh when a pull is released past the threshold.
     */
    public void setXListViewListener(XListViewListener xListListener) {
        this.xListListener = xListListener;
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * An OnScrollListener that also hears of header animation steps through notifyScrollCallback.
     */
    public interface ViewScrollListener extends OnScrollListener {
        public void onViewScrolled(View listView);
    }

}
