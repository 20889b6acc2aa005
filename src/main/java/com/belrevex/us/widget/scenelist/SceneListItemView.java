/*
 * Frame that places a group of image slots, a title block and a footer row for one list entry with
 * direct layout calls rather than a normal layout pass. The context-only constructor adds children
 * in a fixed order: four containers each holding a SceneListImageview, then the title container at
 * index imageCount, then the footer row at imageCount+1. bindItem and layoutNoItem find children
 * by those indices. bindItem positions slots from a template's scaled rectangles, while
 * layoutNoItem uses one full-width image with text below it. Each sets the fields that onMeasure
 * reads to size the frame, so one of them must run before the measured size means anything.
 */
package com.belrevex.us.widget.scenelist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.model.SceneListTemplate;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;

/**
 * 场景列表：图片容器组
 */
public class SceneListItemView extends FrameLayout {

    private String logTag = "SceneListItemView";

    // 图片容器的个数
    private int imageCount;
    // 无模板时图片容器的高度
    private int imageHeight;
    // 每个图片容器需要排版的元素
    private LinearLayout imageContainer;
    private FrameLayout.LayoutParams layoutParams;
    private SceneListImageview imageView;
    private SceneListTextLinear footerContainer;
    private LinearLayout footerLayout;
    private SceneListTextView titleView;
    private TextView footerText;
    /**
     * Template last passed to bindItem; onMeasure reads its height.
     */
    private SceneListTemplate.Item item;

    /**
     * Chooses onMeasure's branch: template-based height when true, imageHeight plus textHeight
     * when false.
     */
    private boolean hasItem = false;
    /**
     * Height of the text area below the image in no-template mode, set by layoutNoItem.
     */
    private int textHeight;
    /**
     * Footer text height passed to bindItem; 0 selects the shorter 75dp padding instead of 100dp
     * plus this value.
     */
    int extraHeight = 0;

    /**
     * Textbox with id "footer"; onMeasure subtracts its height from the item height.
     */
    SceneListTemplate.Image footerImage = null;
    /**
     * Textbox with id "author"; bindItem places both the title container and the footer row over
     * its rectangle.
     */
    SceneListTemplate.Image authorImage = null;

    private boolean isHaveText = false;

    public SceneListItemView(Context context) {
        this(context, null, 0);
        // Assigned after the chained constructor returns, and before the loop that creates that
        // many slots.
        imageCount = 4;

        for (int i = 0; i < imageCount; i++) {
            LinearLayout imageContainer = new LinearLayout(context);
            SceneListImageview imageView = new SceneListImageview(context);
            imageContainer.addView(imageView);
            addView(imageContainer);
        }

        // Title container is added fifth, right after the four slots, which gives it index
        // imageCount.
        footerContainer = new SceneListTextLinear(context);

        titleView = new SceneListTextView(context);
        titleView.setId(R.id.scene_list_item_header);
        titleView.setTextSize(10);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(layoutParams);
        footerContainer.setGravity(Gravity.CENTER);
        footerContainer.addView(titleView);
        addView(footerContainer);

        footerLayout = new LinearLayout(context);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerText = new TextView(context);
        footerLayout.setId(R.id.scene_list_item_footer);

        footerText.setSingleLine();
        footerLayout.addView(footerText);
        // Footer row is added last, at index imageCount + 1.
        addView(footerLayout);

    }

    public int getCount() {
        return imageCount;
    }

    /**
     * This constructor adds no children, so the index-based casts in bindItem and layoutNoItem
     * only work on instances made by the context-only constructor.
     */
    public SceneListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size the superclass computes is replaced below; the width is always the screen
        // width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 设置容器高度（高度由图片容器高度和每个图片容器的图片高度所决定，宽度固定为屏幕宽度）

        if (hasItem) {
            if (extraHeight == 0) {

                // Example: item height 600, footer height 100, scale 1.5 gives 750px, plus 75dp
                // for the text area.
                setMeasuredDimension(
                        MyApp.s_w,
                        (int) ((item.getHeight() - footerImage.getHeight()) * MyApp.scene_scale)
                                + DimensionUtil.dpToPx(75));
            } else {
                setMeasuredDimension(
                        MyApp.s_w,
                        (int) ((item.getHeight() - footerImage.getHeight()) * MyApp.scene_scale)
                                + extraHeight + DimensionUtil.dpToPx(100));
            }
        } else {
            // No-template mode: image height plus the text height set by layoutNoItem.
            setMeasuredDimension(MyApp.s_w, imageHeight + textHeight);
        }
        LogUtil2.logLong(logTag, "onMeasure:" + getMeasuredHeight() + "," + imageHeight + ","
                + textHeight);

    }

    // 子视图的位置在 bindItem / layoutNoItem 中设置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public void bindItem(SceneListTemplate.Item item, int footerheight) {
        
        LogUtil2.logLong(logTag,"text高度："+footerheight);
        
        hasItem = true;

        this.item = item;
        this.extraHeight = footerheight;

        // Textboxes with other ids are ignored, and a later duplicate id overwrites an earlier
        // one. The fields are not cleared first, so an item with no "footer" or "author" box keeps
        // the one from an earlier bind.
        for (int i = 0; i < item.getTextbox().size(); i++) {
            if (item.getTextbox().get(i).getId().equals("footer")) {
                footerImage = item.getTextbox().get(i);
            } else if (item.getTextbox().get(i).getId().equals("author")) {
                authorImage = item.getTextbox().get(i);
            }
        }

        for (int i = 0; i < imageCount; i++) {
            imageContainer = (LinearLayout) getChildAt(i);

            imageView = (SceneListImageview) imageContainer.getChildAt(0);

            // 图片数目可能不足
            if (i < item.getRect().size()) {
                // The slot's scaled size is stored as tags on its container.
                imageContainer.setTag(R.id.scene_list_item_image_height, item.getRect().get(i)
                        .getHeight() * MyApp.scene_scale);
                imageContainer.setTag(R.id.scene_list_item_image_width, item.getRect().get(i)
                        .getWidth() * MyApp.scene_scale);

                // Template coordinates are multiplied by scene_scale; x 10, width 100 at scale 2
                // gives left 20 and right 220.
                imageContainer.layout((int) (item.getRect().get(i).getX() * MyApp.scene_scale),
                        (int) (item.getRect().get(i).getY() * MyApp.scene_scale),
                        (int) ((item.getRect().get(i).getX() + item.getRect().get(i).getWidth()) * MyApp.scene_scale),
                        (int) ((item.getRect().get(i).getY() + item.getRect().get(i).getHeight()) * MyApp.scene_scale));

                imageView.setTag(R.id.scene_list_item_image_filfle, item.getRect().get(i)
                        .getFilter());
                // Uses the container size just set by the layout call above, so these two steps
                // must stay in this order.
                imageView.layout(0, 0, imageContainer.getWidth(), imageContainer.getHeight());
            } else {
                // Slots beyond the template's rectangle count are collapsed to zero size.
                imageContainer.layout(0, 0, 0, 0);
            }
            // The picture-id tag is reset to an empty string for every slot, used or not.
            imageView.setTag(R.id.scene_list_item_image_idpicture, "");

            LogUtil2.logLong(logTag, "onlayout:" + imageContainer.getWidth());
        }

        footerContainer = (SceneListTextLinear) getChildAt(imageCount);

        // The title container spans the author box horizontally, starting at the author box's top.
        int fleft = (int) (authorImage.getX() * MyApp.scene_scale);
        int ftop = (int) (authorImage.getY() * MyApp.scene_scale);
        int fright = (int) ((authorImage.getX() + authorImage.getWidth()) * MyApp.scene_scale);
        if (footerheight != 0) {
            // The title view is given the author box's width and a height of 8dp plus the footer
            // text height.
            footerContainer.getChildAt(0).setLayoutParams(
                    new LinearLayout.LayoutParams(fright - fleft, DimensionUtil.dpToPx(8) + footerheight));
            // Raw pixel values passed as measure specs carry mode UNSPECIFIED. The 100dp padding
            // here matches the padding onMeasure adds when extraHeight is non-zero.
            footerContainer.measure(fright - fleft, footerheight + DimensionUtil.dpToPx(100));
            footerContainer.layout(fleft, ftop, fright, ftop + footerheight
                    + DimensionUtil.dpToPx(100));
        } else {
            // Without footer text the container gets a fixed 75dp height, the same amount
            // onMeasure adds in that case.
            footerContainer.layout(fleft, ftop, fright, DimensionUtil.dpToPx(75) + ftop);
        }

        int aleft = (int) (authorImage.getX() * MyApp.scene_scale);
        int atop = (int) (authorImage.getY() * MyApp.scene_scale);
        int aright = (int) ((authorImage.getX() + authorImage.getWidth()) * MyApp.scene_scale);
        // The footer row takes the author box's full rectangle, so it starts at the same top as
        // the title container.
        footerLayout = (LinearLayout) getChildAt(imageCount + 1);
        footerLayout.measure(MyApp.s_w, (int) (authorImage.getHeight() * MyApp.scene_scale));
        footerLayout.layout(aleft, atop, aright,
                (int) ((authorImage.getY() + authorImage.getHeight()) * MyApp.scene_scale));

        LogUtil2.logLong(logTag, "onlayout");
    }

    /**
     * Lays out one full-width image of the given height, with the title text below it and inset
     * 20dp on each side.
     */
    public void layoutNoItem(int footerheight, int imageheight) {

        hasItem = false;

        // Example: footerheight 60 and 40dp = 120px gives a text area of 180px; with no footer
        // text it is 20dp.
        if (footerheight == 0) {
            this.textHeight = DimensionUtil.dpToPx(20);
        } else {
            this.textHeight = DimensionUtil.dpToPx(40) + footerheight;
        }
        
        this.imageHeight = imageheight;
        
        footerContainer = (SceneListTextLinear) getChildAt(imageCount);

        int fleft = DimensionUtil.dpToPx(20);
        int ftop = this.imageHeight;
        int fright = MyApp.s_w - DimensionUtil.dpToPx(20);

        if (textHeight != 0) {
            footerContainer.getChildAt(0).setLayoutParams(
                    new LinearLayout.LayoutParams(fright - fleft, DimensionUtil.dpToPx(8) + footerheight));
            ((SceneListTextView) footerContainer.getChildAt(0))
                    .setTextShowWidth(MyApp.s_w - DimensionUtil.dpToPx(40));
            footerContainer.measure(fright - fleft, this.textHeight);
            footerContainer.layout(fleft, ftop, fright, ftop + this.textHeight);
        } else {
            footerContainer.layout(fleft, ftop, fright, ftop + DimensionUtil.dpToPx(20));
        }

        // 容器
        imageContainer = (LinearLayout) getChildAt(0);
        imageView = (SceneListImageview) imageContainer.getChildAt(0);
        imageContainer.setTag(R.id.scene_list_item_image_height, this.imageHeight);
        imageContainer.setTag(R.id.scene_list_item_image_width, MyApp.s_w);
        imageContainer.layout(0, 0, MyApp.s_w, imageHeight);
        imageView.layout(0, 0, imageContainer.getWidth(), imageContainer.getHeight());
        // The filter tag is set only when us_filter is non-empty; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if(!TextUtils.isEmpty(MyApp.us_filter)){
            imageView.setTag(R.id.scene_list_item_image_filfle, Integer.parseInt(MyApp.us_filter));
        }
        LogUtil2.logLong(logTag, "onlayout:" + imageContainer.getWidth());
    }

    public void setIshavetext(boolean ishavetext) {
        this.isHaveText = ishavetext;
    }

}
