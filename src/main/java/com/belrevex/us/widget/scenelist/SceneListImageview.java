/*
 * Image view that crops its image and, on each scroll call, lays itself out taller than its parent
 * so the picture shifts by up to a fixed band as the list scrolls. The scroll values are worked
 * out on the first applyScroll call and cached, so by then the parent must be laid out and must be
 * a LinearLayout. In black-and-white mode a Glide bitmap drawable is not given to the ImageView;
 * its bitmap is kept and onDraw paints it through a zero-saturation filter instead.
 */
package com.belrevex.us.widget.scenelist;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.DimensionUtil;
import com.belrevex.us.util.LogUtil2;

/**
 * 用于排版场景的图片框
 */
public class SceneListImageview extends ImageView implements View.OnClickListener{

    // 滑动时图片框上下可偏移的高度
    private int baseHeight = 0;
    /**
     * Divisor for the scroll scale; 0 means not yet computed.
     */
    private float scrollRange = 0;
    /**
     * Parent height, read once on the first applyScroll and then cached.
     */
    private int parentHeight = 0;
    private Boolean blackAndWhite = false;
    /**
     * Bitmap taken from the last Glide drawable received in black-and-white mode; onDraw paints
     * grayscale only while this is non-null.
     */
    public Bitmap bitmap = null;
    private Canvas canvas = null;
    GlideBitmapDrawable glideDrawable = null;

    /**
     * Clicks are routed to this view's own onClick, which only logs.
     */
    public SceneListImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setClickable(true);
        setOnClickListener(this);
    }

    public SceneListImageview(Context context) {
        this(context, null);
    }

    /**
     * 图片框应用滑动区域高度
     * 
     * @param scrollY
     */
    public void applyScroll(int scrollY) {
        // Each cached value uses 0 as "unset", so a result that really is 0 is recomputed on every
        // call.
        if (baseHeight == 0) {
            baseHeight = (int) (DimensionUtil.dpToPx(30) * MyApp.scene_scale);
        }
        if (parentHeight == 0) {
            parentHeight = ((LinearLayout) getParent()).getHeight();
        }
        if (scrollRange == 0) {
            scrollRange = MyApp.s_h - MyApp.s_s + parentHeight;
        }

        // Worked example: parentHeight 300, scrollRange 1000, scrollY 200 gives scale 0.5.
        float scale = (parentHeight + scrollY) / scrollRange;

        LogUtil2.logLong("SceneListImageview", "scrolly:" + scrollY + ",scale:" + scale);

        // With baseHeight 90 and scale 0.5, top is -45 and bottom is 345, so the view overhangs
        // its parent by 45px at each end. At scale 1, top is 0 and all of the band is below.
        int top = -(int) ((1 - scale) * baseHeight);
        int left = 0;
        int right = getWidth();
        int bottom = parentHeight + (int) (scale * baseHeight);

        layout(left, top, right, bottom);
    }

    @Override
    public void onClick(View v) {
        LogUtil2.logLong("SceneListImageview", "SceneListImageview：onclick.");
    }

    /**
     * The flag is read in setImageDrawable, so it must be set before the image arrives; changing
     * it later does not convert an image already set.
     */
    public void setBlackAndWhite(boolean bw) {
        blackAndWhite = bw;
    }

    public void draw(Canvas arg0) {
        super.draw(arg0);
    }

    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setImageDrawable(Drawable drawable) {

        // Measures the view with no size limit.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // In black-and-white mode, a drawable that is not a GlideBitmapDrawable is neither stored
        // nor passed to the ImageView.
        if (blackAndWhite) {
            if (drawable instanceof GlideBitmapDrawable){
                glideDrawable = (GlideBitmapDrawable) drawable;
                this.bitmap = glideDrawable.getBitmap();
                invalidate();
            }
        } else {
            super.setImageDrawable(drawable);
        }

    }

    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }

    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @TargetApi(21)
    protected void onDraw(Canvas arg0) {
        if (blackAndWhite && bitmap != null) {
            ColorMatrix saturation = new ColorMatrix();
            saturation.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(saturation));
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());// 目标区域
            // The source rectangle is the bounds of whatever drawable the ImageView already holds,
            // or null for the whole bitmap. The bitmap is stretched over the full view, so
            // CENTER_CROP does not apply to this path.
            arg0.drawBitmap(bitmap, getDrawable() == null ? null : getDrawable().getBounds(),
                    rectF, paint);// 画出（在指定的区域内，画出经过缩放的bitmap代替之前的imageview）
        } else {
            super.onDraw(arg0);
        }

    }

}
