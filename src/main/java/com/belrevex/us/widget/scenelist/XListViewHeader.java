package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.util.DimensionUtil;

/**
 * 下拉刷新的头部：高度随下拉变化，内容区（R.id.xlistview_header_content）贴底显示箭头、进度与提示文字
 */
public class XListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    /**
     * The arrow is turned by the list while pulling.
     */
    public View arrowView;
    private LinearLayout container;
    private ProgressBar progressBar;
    private TextView hintView;
    private int state = STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The visible height is the container's height; it starts at 0, so the header is hidden.
        container = new LinearLayout(context);
        container.setGravity(Gravity.BOTTOM);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        RelativeLayout content = new RelativeLayout(context);
        content.setId(R.id.xlistview_header_content);
        container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(60)));

        hintView = new TextView(context);
        hintView.setId(View.generateViewId());
        hintView.setText(R.string.pull_to_refresh_pull_label);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(hintView, hintParams);

        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.mipmap.ic_pulltorefresh_arrow);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(DimensionUtil.dpToPx(30), DimensionUtil.dpToPx(30));
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.addRule(RelativeLayout.LEFT_OF, hintView.getId());
        arrowParams.rightMargin = DimensionUtil.dpToPx(10);
        content.addView(arrow, arrowParams);
        arrowView = arrow;

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);
        content.addView(progressBar, new RelativeLayout.LayoutParams(arrowParams));
    }

    /**
     * 0 = pull further, 1 = release to refresh, 2 = refreshing (progress instead of the arrow).
     */
    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        if (state == STATE_REFRESHING) {
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            hintView.setText(R.string.pull_to_refresh_refreshing_label);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            hintView.setText(state == STATE_READY ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
        }
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
        // Back to the pull state once the header has closed after a refresh.
        if (height == 0 && state == STATE_REFRESHING) {
            setState(STATE_NORMAL);
        }
    }

    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }
}
