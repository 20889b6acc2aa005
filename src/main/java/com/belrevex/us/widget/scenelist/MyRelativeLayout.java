/*
 * Holds the indicator's solid dot and the MyHorizontalScrollView, and positions the dot by its
 * left margin. init must be called after inflation, because it looks both children up by id and
 * passes the pager to the scroll view's setup. The scroll view then calls setIndicatorMargin on
 * every pager scroll.
 */
package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrevex.us.R;

public class MyRelativeLayout extends RelativeLayout {
    private RelativeLayout.LayoutParams marginParams;
    private ImageView solidImage;
    private MyHorizontalScrollView horizontalScrollView;
    private int indicatorSize;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the same 10dp conversion as the scroll view, so the solid dot lines up with the
        // hollow dots.
        indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        // One params object is reused for every margin update, so the solid dot always stays
        // indicatorSize square.
        marginParams = new RelativeLayout.LayoutParams(indicatorSize, indicatorSize);
    }

    /**
     * 初始化
     *
     * @param context
     * @param viewPager
     */
    public void init(Context context, ViewPager viewPager) {
        solidImage = (ImageView) findViewById(R.id.scene_image_detail_solid);
        horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.scene_image_detail_myhorizon);
        horizontalScrollView.setup(context, viewPager, solidImage);
    }

    /**
     * Feeds a settled scroll (offset 0) to the indicator, so it can jump to a page without a
     * swipe; init must have run first.
     */
    public void scrollToPosition(int pos){
        horizontalScrollView.onPageScrolled(pos,0,0);
    }

    /**
     * 索引的滑动
     * @param leftMargin
     */
    public void setIndicatorMargin(int leftMargin) {
        // Only the left margin changes, and setLayoutParams re-applies the mutated object so the
        // next layout pass picks up the new margin.
        marginParams.setMargins(leftMargin, 0, 0, 0);
        solidImage.setLayoutParams(marginParams);
    }


}
