/*
 * Drives a page indicator made of a row of hollow dots inside this scroll view plus one solid dot,
 * whose left margin is moved through the parent MyRelativeLayout. setup must run first. It reads
 * the page count from the ViewPager's adapter, adds the dots and registers this view as the
 * pager's page change listener. From then on every pager scroll event recomputes the solid dot's
 * margin and, for long page lists, the row's scroll offset. Touches on the scroll view itself are
 * consumed, so only the pager moves it.
 */
package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.us.R;

public class MyHorizontalScrollView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Equals 10dp converted to pixels, e.g. 30px at density 3. It is the size of each dot and the
     * unit for every margin and scroll offset below.
     */
    private int indicatorSize;
    private LinearLayout.LayoutParams indicatorParams;

    /**
     * 自定义一个HorizontalScrollView用于控制圆点的滑动
     * 页数不超过{@link MyHorizontalScrollView#visibleIndicatorCount}时，
     * 圆点跟随ViewPager的滑动而滑动
     * 页数超过{@link MyHorizontalScrollView#visibleIndicatorCount}时，
     * 圆点先从左向右移动，到达中间位置后改为滚动圆点列表，最后几页再继续移动圆点
     */
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 消费所有触摸事件，禁止手动滚动
        setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private MyRelativeLayout parentLayout;
    private LinearLayout indicatorContainer;
    private int pageCount;
    private ImageView solidImage;
    /**
     * Five dots are visible at once, and 5 / 2 = 2 is the number of leading pages on which the
     * solid dot moves while the row stays still.
     */
    private int visibleIndicatorCount = 5;

    public void setup(Context context, ViewPager viewPager, ImageView solid) {
        solidImage = solid;
        // The cast assumes the direct parent is a MyRelativeLayout; any other parent throws
        // ClassCastException here, so setup must run after this view is attached.
        parentLayout = (MyRelativeLayout) getParent();
        indicatorContainer = (LinearLayout) findViewById(R.id.scene_image_detail_mylinear);
        // The page count is read once, so the adapter must be set before setup, and later changes
        // to its count do not reach the indicator.
        pageCount = viewPager.getAdapter().getCount();
        indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        indicatorParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        if (pageCount > visibleIndicatorCount) {
            // One more dot than the visible count is added, so that scrolling the row by up to one
            // dot width still leaves a full row of dots in view.
            for (int i = 0; i < visibleIndicatorCount + 1; i++) {
                ImageView indicatorView = new ImageView(context);
                indicatorView.setScaleType(ImageView.ScaleType.CENTER);
                indicatorView.setImageResource(R.drawable.circle_indicator_stroke);
                indicatorView.setLayoutParams(indicatorParams);
                indicatorContainer.addView(indicatorView);
            }
        } else {
            // The parent is sized to exactly the dots it holds and centred, e.g. 3 pages with 30px
            // dots give a 90px wide indicator.
            LinearLayout.LayoutParams temParams = new LinearLayout.LayoutParams(indicatorSize * pageCount, indicatorSize);
            temParams.gravity = Gravity.CENTER_HORIZONTAL;
            parentLayout.setLayoutParams(temParams);
            for (int i = 0; i < pageCount; i++) {
                ImageView indicatorView = new ImageView(context);
                indicatorView.setScaleType(ImageView.ScaleType.CENTER);
                indicatorView.setImageResource(R.drawable.circle_indicator_stroke);
                indicatorView.setLayoutParams(indicatorParams);
                indicatorContainer.addView(indicatorView);
            }
        }

        // This setter replaces any listener set earlier through it, so the indicator becomes the
        // pager's single listener of this kind.
        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This is checked on every scroll event: a single page hides both the row and the solid
        // dot, and any other count shows them again.
        if (pageCount == 1) {
            if (indicatorContainer.getVisibility() != View.GONE) {
                indicatorContainer.setVisibility(View.GONE);
                solidImage.setVisibility(View.GONE);
            }
            return;
        } else {
            if (indicatorContainer.getVisibility() != View.VISIBLE) {
                indicatorContainer.setVisibility(View.VISIBLE);
                solidImage.setVisibility(View.VISIBLE);
            }
        }
        if (pageCount > visibleIndicatorCount) {

            // Trace with 8 pages and 30px dots. Positions 0 and 1 move the solid dot from 0 to
            // 60px. Positions 2 to 4 keep it at 60px and scroll the row instead. Positions 5, 6
            // and 7 move it from 60 to 120px, the fifth slot. With 6 pages only position 2 falls
            // in the middle branch.
            if (position < visibleIndicatorCount / 2) {
                parentLayout.setIndicatorMargin(position * indicatorSize + (int) (indicatorSize * positionOffset));
            } else if (position == pageCount - 3) {
                parentLayout.setIndicatorMargin(indicatorSize * 2 + (int) (indicatorSize * positionOffset));
            } else if (position == pageCount - 2) {
                parentLayout.setIndicatorMargin(indicatorSize * 3 + (int) (indicatorSize * positionOffset));
            } else if (position == pageCount - 1) {
                parentLayout.setIndicatorMargin(indicatorSize * 4 + (int) (indicatorSize * positionOffset));
            } else {
                parentLayout.setIndicatorMargin(indicatorSize * 2);
                // The row scrolls between 0 and one dot width as the offset goes from 0 to 1.
                // Because all dots look alike, every middle page repeats the same short scroll.
                scrollTo((int) (indicatorSize * positionOffset), 0);
            }
        } else {
            // With five pages or fewer the dot follows the pager continuously, e.g. position 1 at
            // offset 0.5 with 30px dots gives a 45px margin.
            parentLayout.setIndicatorMargin((int) ((position+positionOffset) * indicatorSize));
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
