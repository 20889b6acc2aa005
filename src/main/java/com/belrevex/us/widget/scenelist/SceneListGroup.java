/*
 * Draws one template item of the scene list: an image slot per template rectangle, then a centered
 * text block, then a footer line, placed at template coordinates scaled by MyApp.scene_scale.
 * Every vertical position is shifted up by the first text box's height, so that box takes no
 * space. onLayout finds children by index, so the order they are added in (images, text block,
 * footer) must stay fixed, and the item needs at least two text boxes.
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
import com.belrevex.us.util.HLLog;
import com.belrevex.us.util.DimensionUtil;

/**
 * 现场列表中一组图和文字的组合
 */
public class SceneListGroup extends FrameLayout {

  private SceneListImageview itemImage;
  private LinearLayout itemLayout;
  private SceneListTextLinear textContainer;
  private LinearLayout footerLayout;
  private TextView footerText;
  /**
   * Set only by the item constructor, and both measure and layout need it.
   */
  private SceneListTemplate.Item item;
  private int count;
  private String TAG = "SceneListGroup";
  private FrameLayout.LayoutParams itemLayoutParams;
  private int scaledHeight;
  /**
   * Selects a 100 dp or 75 dp text block height in both measure and layout.
   */
  private boolean hasText = true;

  public SceneListGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public int getCount() {
    return count;
  }

  public SceneListGroup(Context context, SceneListTemplate.Item item) {
    this(context, null, 0);
    this.item = item;
    // One slot per rectangle; this count is also the child index of the text block.
    count = item.getRect().size();
    for (int i = 0; i < count; i++) {
      LinearLayout layout = new LinearLayout(context);

      itemLayoutParams =
          new LayoutParams(MyApp.s_w, (int) (item.getRect().get(i).getHeight() * MyApp.scene_scale));
      layout.setLayoutParams(itemLayoutParams);
      // The scaled slot size is stored as Float tags on the slot, and the rectangle's filter and
      // animation numbers as Integer tags on its image, so they travel with the views.
      layout.setTag(R.id.scene_list_item_image_height, Float.valueOf(item.getRect().get(i)
          .getHeight()
          * MyApp.scene_scale));
      layout.setTag(R.id.scene_list_item_image_width, Float.valueOf(item.getRect().get(i)
          .getWidth()
          * MyApp.scene_scale));
      SceneListImageview imageView = new SceneListImageview(context);
      imageView.setTag(R.id.scene_list_item_image_filfle, Integer.valueOf(item.getRect().get(i)
          .getFilter()));
      imageView.setTag(R.id.scene_list_item_image_anima, Integer.valueOf(item.getRect().get(i)
          .getAnimation()));
      layout.addView(imageView);
      addView(layout);
    }
    SceneListTextView textView = new SceneListTextView(context);
    textContainer=new SceneListTextLinear(context);
    textView.setId(R.id.scene_list_item_header);
    textView.setLines(3);
    textView.setEllipsize(TextUtils.TruncateAt.END);
    textView.setGravity(Gravity.CENTER);
    textView.setTextSize(10f);
    textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    textContainer.setPadding(DimensionUtil.dpToPx(20), 0, DimensionUtil.dpToPx(20), 0);
    textContainer.setGravity(Gravity.CENTER);
    textContainer.addView(textView);
    addView(textContainer);

    footerLayout=new LinearLayout(context);
    footerLayout.setId(R.id.scene_list_item_footer);
    footerText=new TextView(context);
    footerText.setSingleLine();
    footerText.setPadding(DimensionUtil.dpToPx(20),0,DimensionUtil.dpToPx(20),0);
    footerLayout.addView(footerText);
    addView(footerLayout);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    HLLog.e(TAG, "onMeasure:"+MyApp.s_w);
    if (hasText) {
      // Width is MyApp.s_w; height is the item height less the first text box, scaled, plus the
      // text block. Example: item 1000, first box 200, scale 1.5 gives 1200 px plus 100 dp.
      setMeasuredDimension(MyApp.s_w, (int) (((item.getHeight() - item.getTextbox().get(0).getHeight()) * MyApp.scene_scale))+DimensionUtil.dpToPx(100));
    } else {
      setMeasuredDimension(MyApp.s_w, (int) (((item.getHeight() - item.getTextbox().get(0).getHeight()) * MyApp.scene_scale))+DimensionUtil.dpToPx(75));
    }

  }
  /**
   * Only stored; it takes effect at the next measure and layout pass.
   */
  public void setIshavetext(boolean is){
    hasText=is;
  }
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    scaledHeight=(int)(item.getHeight()*MyApp.scene_scale);
    for (int i = 0; i < count; i++) {
      itemLayout= (LinearLayout) getChildAt(i);
      // Example at scale 1 with a first text box 200 high: a rectangle at x 0, y 250, size 750 by
      // 500 is laid out at 0, 50, 750, 550.
      itemLayout.layout((int)(item.getRect().get(i).getX()*MyApp.scene_scale),
          (int)((item.getRect().get(i).getY()-item.getTextbox().get(0).getHeight())*MyApp.scene_scale),
          (int)((item.getRect().get(i).getX()+item.getRect().get(i).getWidth())*MyApp.scene_scale),
          (int)((item.getRect().get(i).getY()+item.getRect().get(i).getHeight()-item.getTextbox().get(0).getHeight())*MyApp.scene_scale));
      itemImage= (SceneListImageview) itemLayout.getChildAt(0);
      // The image fills the slot bounds just set.
      itemImage.layout(0, 0, itemLayout.getWidth(), itemLayout.getHeight());
      HLLog.e(TAG, "onlayout:" + itemLayout.getWidth());
    }

    textContainer= (SceneListTextLinear) getChildAt(count);
    // The text block starts at the bottom edge of the second text box, just below the footer, and
    // spans from 0 to MyApp.s_w.
    int needHeighetop=(int)((item.getTextbox().get(1).getY()+item.getTextbox().get(1).getHeight()-item.getTextbox().get(0).getHeight())*MyApp.scene_scale);
    if (hasText) {
      textContainer.layout(0, needHeighetop,MyApp.s_w, needHeighetop+DimensionUtil.dpToPx(100));
    } else {
      textContainer.layout(0, needHeighetop,MyApp.s_w, needHeighetop+DimensionUtil.dpToPx(75));
    }

    footerLayout= (LinearLayout) getChildAt(count+1);
    // The footer takes the second text box's scaled and shifted rectangle.
    footerLayout.layout((int)(item.getTextbox().get(1).getX()*MyApp.scene_scale),
        (int)((item.getTextbox().get(1).getY()-item.getTextbox().get(0).getHeight())*MyApp.scene_scale),
        (int)((item.getTextbox().get(1).getX()+item.getTextbox().get(1).getWidth())*MyApp.scene_scale),
        (int)((item.getTextbox().get(1).getY()+item.getTextbox().get(1).getHeight()-item.getTextbox().get(0).getHeight())*MyApp.scene_scale));
    HLLog.e(TAG, "onlayout");
  }
}
