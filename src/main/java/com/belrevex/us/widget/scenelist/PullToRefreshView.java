/*
 * Wraps one scrolling child (an AdapterView, a PLA_AdapterView or a ScrollView) between a header
 * added at construction and a footer appended after inflation. It turns vertical drags at either
 * end into refresh requests. All movement goes through the header's top margin: at -headerHeight
 * the header is hidden, raising the margin toward 0 reveals it, and lowering it below
 * -headerHeight pushes the content up to reveal the footer. onInterceptTouchEvent claims a mostly
 * vertical move when canStartPull finds the child at an end; onTouchEvent then applies each move
 * and, on release, either starts a refresh and notifies the listener or snaps back. A refresh
 * blocks new pulls until the caller resets that end.
 */
package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.widget.scenelist.PLA.PLA_AdapterView;

import java.util.Date;

/**
 * 拉动刷新以及下滑加载视图
 */
public class PullToRefreshView extends LinearLayout {

    /**拉动超过一定距离时，松开即刷新的状态*/
    private final static int RELEASE_To_REFRESH = 3;
    /**拉动动作状态*/
    private final static int PULL_To_REFRESH = 2;
    /**正在刷新*/
    public final static int STATE_REFRESHING = 4;
    /**上拉（底部）方向*/
    private final static int DIRECTION_FOOTER = 0;
    /**下拉（顶部）方向*/
    private final static int DIRECTION_HEADER = 1;
    private final static String TAG = "PullToRefreshView";


    private ProgressBar headerProgressBar;
    private ProgressBar footerProgressBar;
    private LayoutInflater inflater;
    private int pullDirection;
    private RotateAnimation pullDownAnimation, pullUpAnimation;
    private OnFooterRefreshListener footerRefreshListener;
    private OnHeaderRefreshListener headerRefreshListener;
    /**
     * Both state fields hold PULL_To_REFRESH, RELEASE_To_REFRESH or STATE_REFRESHING once set.
     * They start at 0, which matches none of these, and canStartPull reads them only to test for
     * STATE_REFRESHING.
     */
    public  int  headerState;
    public  int  footerState;
    /**
     * Raw screen Y of the last handled touch. It is set on ACTION_DOWN and after each applied
     * move, so each delta is the distance since the previous one.
     */
    private int lastTouchY;
    /**
     * The fraction of a pixel dropped when the scaled margin was cast to int, added back on the
     * next move.
     */
    private float marginRemainder;

    private boolean isRefreshing;


    private View headerView;
    private View footerView;
    private AdapterView<?> adapterView;
    private PLA_AdapterView<?> plaAdapterView;
    private ScrollView scrollView;
    private int headerHeight;
    private int footerHeight;
    private ImageView headerImage;
    private ImageView footerImage;
    private TextView headerText;

    private TextView footerText;
    private TextView lastUpdatedText;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoadMore = true;

    public PullToRefreshView(Context context) {
        super(context);
        initialize();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // Rotates the arrow about its own centre (0.5 is the middle) over 250ms. fillAfter keeps
        // the final angle.
        pullDownAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        pullDownAnimation.setInterpolator(new LinearInterpolator());
        pullDownAnimation.setDuration(250L);
        pullDownAnimation.setFillAfter(true);
        pullUpAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        pullUpAnimation.setInterpolator(new LinearInterpolator());
        pullUpAnimation.setDuration(250L);
        pullUpAnimation.setFillAfter(true);
        inflater = LayoutInflater.from(getContext());
        // This runs from the constructor, before an inflater adds any XML children, so the header
        // is always child 0.
        createHeader();
    }

    private void createHeader() {
        headerView = inflater.inflate(R.layout.refresh_header, this, false);
        headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        lastUpdatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
        headerProgressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                headerHeight);
        // A margin of minus the measured height places the header fully above the top edge, e.g.
        // -60 for a 60px header.
        params.topMargin = -headerHeight;
        addView(headerView, params);
    }

    private void createFooter() {
        footerView = inflater.inflate(R.layout.refresh_footer, this, false);
        footerImage = (ImageView)footerView.findViewById(R.id.pull_to_load_image);
        footerText = (TextView)footerView.findViewById(R.id.pull_to_load_text);
        footerProgressBar = (ProgressBar)footerView.findViewById(R.id.pull_to_load_progress);
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                footerHeight);
        // The footer gets no offset. It sits after the content and comes into view only when the
        // header margin drops below -headerHeight.
        addView(footerView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adding the footer here, after the XML children exist, makes it the last child, which
        // findContentViews relies on.
        createFooter();
        findContentViews();
    }

    private void findContentViews() {
        int childCount = getChildCount();
        int  index = 0;
        // Scans every child except the last one, the footer; the header at index 0 matches none of
        // the types. When several children match one type, the last one wins, and the check below
        // throws if nothing matched.
        while (index < childCount - 1){
            View child = getChildAt(index);
            if (child instanceof AdapterView) {
                this.adapterView = ((AdapterView) child);
            }
            if (child instanceof ScrollView) {
                this.scrollView = ((ScrollView)child);
            }
            if (child instanceof PLA_AdapterView) {
                this.plaAdapterView = ((PLA_AdapterView)child);
            }
            index++;
        }
        if((this.adapterView == null) && (this.scrollView == null) && (this.plaAdapterView == null))
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView or mFallAdapterView in this layout!");
    }

    /**
     * Measures a detached view to read its natural height.
     */
    private void measureView(View view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        // A parent spec of 0 means UNSPECIFIED with size 0, so only a fixed width in the params
        // gives an exact width; MATCH_PARENT and WRAP_CONTENT leave the width unbounded.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        // A fixed height is measured exactly, anything else as unspecified.
        int heightSpec = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }


    /**
     * Raw coordinates of the latest ACTION_DOWN seen by onInterceptTouchEvent. Both touch handlers
     * compare against them to tell vertical drags from horizontal ones.
     */
    int downX = 0;
    int downY = 0;
    /**
     * Children keep the events until a move is more vertical than horizontal and canStartPull
     * agrees; returning true then routes the rest of the gesture to onTouchEvent. lastTouchY is
     * not updated here, so the delta is the distance since the down event, e.g. down at 500 and
     * move at 520 give +20, a header pull.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int rawY = (int)event.getRawY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = rawY;
                downX = (int)event.getRawX();
                downY = (int)event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - downX) < Math.abs(event.getRawY() - downY)
                        && canStartPull(rawY - this.lastTouchY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Skips all handling while isRefreshing is set. During a claimed drag, each vertical move is
     * applied according to pullDirection. On release or cancel, the header margin decides between
     * refreshing and snapping back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs every event that reaches this handler.
        LogUtil2.logLong(getClass().getName(), "onTouchEvent");
        if (!isRefreshing) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int physicalY = (int) event.getRawY();
                if (Math.abs(event.getRawX() - this.downX) < Math.abs(event.getRawY() - this.downY)) {
                    // lastTouchY advances only when a move counts as vertical, so the distance of
                    // a mostly horizontal move folds into the next delta.
                    int delY = physicalY - lastTouchY;

                    if (pullDirection == DIRECTION_HEADER) {
                        updateHeaderState(delY);
                    } else if (pullDirection == DIRECTION_FOOTER) {
                        updateFooterState(delY);
                    }

                    lastTouchY = physicalY;
                }

                break;

            case MotionEvent.ACTION_DOWN:
                /**
                 * 获取下压的位置
                 */
                int downX = (int) event.getRawX();
                int  downY = (int)event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int headerTopMargin = getHeaderTopMargin();
                if (pullDirection == DIRECTION_HEADER) {
                    // A margin of 0 or more means the whole header was shown, so release starts
                    // the refresh; anything less hides the header again.
                    if (headerTopMargin >= 0) {
                        startHeaderRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == DIRECTION_FOOTER) {
                    int absTopMargin = Math.abs(headerTopMargin);
                    // The footer is fully shown once the margin reaches -(headerHeight +
                    // footerHeight), e.g. -110 with a 60px header and a 50px footer.
                    if (absTopMargin >= (headerHeight + footerHeight)) {
                        startFooterRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
            default:
                break;
            }

            // After the handling above, the result is whatever LinearLayout's own onTouchEvent
            // returns.
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 进入拉动状态除了要满足列表处于顶部或底部之外，还要满足当前头部和底部都不在刷新状态（STATE_REFRESHING）。
     * @param deltaY
     * @return true开始拉动，否则不进入拉动状态
     */
    private boolean canStartPull(int deltaY) {
        // Also sets pullDirection, which onTouchEvent reads. A running refresh at either end
        // blocks new pulls.
        boolean canPull = false;
        // The child types are tried in the order AdapterView, PLA_AdapterView, ScrollView, and the
        // first match returns true. A disabled direction or an empty list returns false at once
        // without trying the others. A deltaY of 0 never starts a pull.
        if((this.headerState != STATE_REFRESHING) && (this.footerState != STATE_REFRESHING)) {
            if (this.adapterView != null) {
                if (deltaY > 0) {
                    if(!this.enablePullRefresh){
                        return canPull;
                    }
                    View firstChild = this.adapterView.getChildAt(0);
                    if(firstChild == null){
                        return canPull;
                    }
                    if ((this.adapterView.getFirstVisiblePosition() == 0) && (firstChild.getTop() == 0)) {
                        this.pullDirection = DIRECTION_HEADER;
                        return true;
                    }
                    // Besides an exact top of 0, the first item may sit within 11px of the list's
                    // top padding and still count as at the top, e.g. padding 10 and top 18 differ
                    // by 8.
                    int uppor = firstChild.getTop();
                    int downer = this.adapterView.getPaddingTop();
                    if ((this.adapterView.getFirstVisiblePosition() == 0)) {
                        if(Math.abs(uppor - downer) <= 11){
                            this.pullDirection = DIRECTION_HEADER;
                            return true;
                        }
                    }
                } else if(deltaY < 0) {
                    if(!this.enablePullLoadMore) {
                        return canPull;
                    }
                    View lastChild = this.adapterView.getChildAt(-1 + this.adapterView.getChildCount());
                    if(lastChild == null)
                    {
                        return canPull;
                    }
                    // The list is at its bottom when the last attached child ends within this
                    // layout's height and is the adapter's last item, e.g. count 20 and last
                    // visible position 19.
                    if(lastChild.getBottom() <= getHeight()
                            && this.adapterView.getLastVisiblePosition() == -1 + this.adapterView.getCount())
                    {
                        this.pullDirection = DIRECTION_FOOTER;
                        return true;
                    }
                }
            }

            if (this.plaAdapterView != null) {
                if (deltaY > 0) {
                    if(!this.enablePullRefresh){
                        return canPull;
                    }
                    View firstChild = this.plaAdapterView.getChildAt(0);
                    if(firstChild == null){
                        return canPull;
                    }
                    if ((this.plaAdapterView.getFirstVisiblePosition() == 0) && (firstChild.getTop() == 0)) {

                        this.pullDirection = DIRECTION_HEADER;
                        return true;
                    }
                    int uppor = firstChild.getTop();
                    int downer= this.plaAdapterView.getPaddingTop();
                    if ((this.plaAdapterView.getFirstVisiblePosition() == 0)) {
                        if(Math.abs(uppor - downer) <= 11){
                            this.pullDirection = DIRECTION_HEADER;
                            return true;
                        }
                    }
                }else if(deltaY < 0){
                    if(!this.enablePullLoadMore) {
                        return canPull;
                    }
                    View lastChild = this.plaAdapterView.getChildAt(-1 + this.plaAdapterView.getChildCount());
                    if(lastChild == null)
                    {
                        return canPull;
                    }
                    if(lastChild.getBottom() <= getHeight()
                            && this.plaAdapterView.getLastVisiblePosition() == -1 + this.plaAdapterView.getCount())
                    {
                        this.pullDirection = DIRECTION_FOOTER;
                        return true;
                    }
                }
            }

            // This check ignores enablePullRefresh and enablePullLoadMore. Its bottom test
            // compares the content height with the scroll position plus this layout's height, e.g.
            // content 2000, height 800 and scrollY 1200 give 2000 <= 2000, a footer pull.
            if (this.scrollView != null) {
                View firstChild = this.scrollView.getChildAt(0);
                if ((deltaY > 0) && (this.scrollView.getScrollY() == 0)){
                    this.pullDirection = DIRECTION_HEADER;
                    canPull = true;
                }
                else if ((deltaY < 0) && (firstChild.getMeasuredHeight() <= this.scrollView.getScrollY() + getHeight())){
                    this.pullDirection = DIRECTION_FOOTER;
                    canPull = true;
                }
            }
        }
        return canPull;
    }

    private void updateHeaderState(int deltaY){
        int topMargin = applyHeaderMovement(deltaY);
        // Once in the release state, it is left only when the margin drops below 0. At
        // -headerHeight or lower nothing changes.
        if ((topMargin < 0) || (this.headerState == RELEASE_To_REFRESH)) {
            // Between the hidden position and 0 the label returns to the pull text. The arrow
            // rotates back only when leaving the release state, so repeated moves do not restart
            // the animation.
            if((topMargin < 0) && (topMargin > -this.headerHeight))
            {
                if (headerState == RELEASE_To_REFRESH) {
                    headerImage.clearAnimation();
                    headerImage.startAnimation(pullUpAnimation);
                }
                headerText.setText(R.string.pull_to_refresh_pull_label);
                headerState = PULL_To_REFRESH;
            }
            return;
        }
        // Reached only when the margin is 0 or more and the state is not yet release, so the arrow
        // turns and the label changes once per crossing.
        this.headerText.setText(R.string.pull_to_refresh_release_label);
        this.lastUpdatedText.setVisibility(View.VISIBLE);
        this.headerImage.clearAnimation();
        this.headerImage.startAnimation(pullDownAnimation);
        this.headerState = RELEASE_To_REFRESH;
    }

    private void updateFooterState(int deltaY) {
        int topMargin = applyHeaderMovement(deltaY);
        // Follows the header's scheme, using the margin's absolute value against headerHeight +
        // footerHeight. The release animation plays only on the crossing, while below the
        // threshold the pull label is set again on every move.
        if (Math.abs(topMargin) >= this.headerHeight + this.footerHeight && this.footerState != RELEASE_To_REFRESH) {
            this.footerText.setText(R.string.pull_to_refresh_footer_release_label);
            this.footerImage.clearAnimation();
            this.footerImage.startAnimation(this.pullDownAnimation);
            this.footerState = RELEASE_To_REFRESH;
        } else if (Math.abs(topMargin) < this.headerHeight + this.footerHeight) {
            if (this.footerState == RELEASE_To_REFRESH) {
                this.footerImage.clearAnimation();
                this.footerImage.startAnimation(this.pullUpAnimation);
            }
            this.footerText.setText(R.string.pull_to_refresh_footer_pull_label);
            this.footerState = PULL_To_REFRESH;
        }
    }

    /**移动HeaderView*/
    private int applyHeaderMovement(int deltaY) {
        // Moves the header by the scaled drag and returns the new margin, which both update
        // methods compare with their thresholds.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // Moves the header by 0.3 of the finger distance: with a 60px header, 200px of drag takes
        // the margin from -60 to 0. The int cast truncates toward zero, e.g. -60 + 3 * 0.3 = -59.1
        // becomes -59, and the dropped fraction is carried into the next move.
        float newTopMargin = params.topMargin + marginRemainder + deltaY * 0.3f;
        // 反向拖动且已回到头部初始偏移时，保持当前偏移不变
        if ((deltaY > 0 && this.pullDirection == PullToRefreshView.DIRECTION_FOOTER && Math
                .abs(params.topMargin) <= headerHeight)
                || (deltaY < 0 && this.pullDirection == PullToRefreshView.DIRECTION_HEADER && Math
                .abs(params.topMargin) >= headerHeight)) {

            // On this early return marginRemainder is left as it was, so its fraction carries into
            // the next move.
            return params.topMargin;
        }
        int newPadding = (int) newTopMargin;
        marginRemainder = newTopMargin - newPadding;
        params.topMargin = newPadding;
        headerView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    /**开始在上方刷新*/
    public void startHeaderRefresh() {
        // The state is set before the listener runs, so canStartPull already blocks pulls during
        // the callback and until a reset. The method is public, so callers can show a refresh
        // without any drag.
        headerState = STATE_REFRESHING;
        int newTopMargin = 0;
        setHeaderTopMargin(newTopMargin);
        headerImage.setVisibility(View.GONE);
        headerImage.clearAnimation();
        // The arrow drawable is removed here, and resetHeader puts it back.
        headerImage.setImageDrawable(null);
        headerProgressBar.setVisibility(View.VISIBLE);
        headerText.setText(R.string.pull_to_refresh_refreshing_label);
        if (this.headerRefreshListener != null)
            this.headerRefreshListener.onRefresh(this);//执行刷新操作
    }

    /**开始在下方刷新*/
    private void startFooterRefresh() {
        footerState = STATE_REFRESHING;
        // Holds the margin exactly where the footer becomes fully revealed.
        int newTopMargin = -(headerHeight + footerHeight);
        setHeaderTopMargin(newTopMargin);
        footerImage.setVisibility(View.GONE);
        footerImage.clearAnimation();
        footerImage.setImageDrawable(null);
        footerProgressBar.setVisibility(View.VISIBLE);
        footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        if (footerRefreshListener != null) {
            footerRefreshListener.onRefresh(this);
        }
    }
    /**设置HeaderView上边沿偏移量*/
    private void setHeaderTopMargin(int topMargin) {
        // Sets an absolute margin, unlike the relative moves of applyHeaderMovement, and does not
        // touch marginRemainder.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();//刷新组件
    }

    /**
     * 重置下拉刷新状态为默认状态
     * @param updateTip
     */
    public void onHeaderRefreshComplete(CharSequence updateTip) {
        // resetHeader writes a default timestamp first, and updateTip then replaces it; a null
        // updateTip hides the label.
        resetHeader();
        setLastUpdated(updateTip);
    }

    public void resetHeader() {
        int newTopMargin = -headerHeight;
        setHeaderTopMargin(newTopMargin);
        headerImage.setVisibility(View.VISIBLE);
        headerImage.setImageResource(R.mipmap.ic_pulltorefresh_arrow);
        headerText.setText(R.string.pull_to_refresh_pull_label);
        headerProgressBar.setVisibility(View.GONE);
        headerState = PULL_To_REFRESH;
        // The default label is a fixed prefix plus the current time in the default locale's
        // format.
        setLastUpdated("最近更新:" + new Date().toLocaleString());
    }

    public void resetFooter() {
        // Returning to -headerHeight hides the header and also moves the footer back out of view.
        int newTopMargin = -headerHeight;
        setHeaderTopMargin(newTopMargin);
        footerImage.setVisibility(View.VISIBLE);
        footerImage.setImageResource(R.mipmap.ic_pulltorefresh_arrow_up);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerProgressBar.setVisibility(View.GONE);
        footerState = PULL_To_REFRESH;
    }


    /**
     * A positive argument shows the footer and zero or a negative one hides it; in both cases the
     * footer is reset as in resetFooter.
     */
    public void resetFooterVisibility(int i) {
        if (i > 0)
            footerView.setVisibility(VISIBLE);
        else {
            footerView.setVisibility(GONE);
        }
        setHeaderTopMargin(-headerHeight);
        footerImage.setVisibility(View.VISIBLE);
        footerImage.setImageResource(R.mipmap.ic_pulltorefresh_arrow_up);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerProgressBar.setVisibility(View.GONE);
        footerState = PULL_To_REFRESH;
    }

    public void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            lastUpdatedText.setVisibility(View.VISIBLE);
            lastUpdatedText.setText(lastUpdated);
        } else {
            lastUpdatedText.setVisibility(View.GONE);
        }
    }
    private int getHeaderTopMargin() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        this.headerRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        this.footerRefreshListener = footerRefreshListener;
    }

    /**
     * Called from startFooterRefresh after footerState becomes STATE_REFRESHING; pulls stay
     * blocked until resetFooter or resetFooterVisibility runs.
     */
    public interface OnFooterRefreshListener {
        public void onRefresh(PullToRefreshView view);
    }

    /**
     * Called from startHeaderRefresh; the header stays in STATE_REFRESHING until resetHeader or
     * onHeaderRefreshComplete runs.
     */
    public interface OnHeaderRefreshListener {
        public void onRefresh(PullToRefreshView view);
    }

    public boolean isEnablePullRefresh() {
        return enablePullRefresh;
    }

    /**
     * canStartPull checks this flag only for the two list types, and it does not stop a direct
     * call to startHeaderRefresh.
     */
    public void setEnablePullTorefresh(boolean b) {
        this.enablePullRefresh = b;
    }

    public boolean isEnablePullLoadMore() {
        return enablePullLoadMore;
    }

    public void setEnablePullLoadMoreDataStatus(boolean enablePullLoadMore) {
        this.enablePullLoadMore = enablePullLoadMore;
    }
}
