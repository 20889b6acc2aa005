package com.belrevex.us.widget.photozoomview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrevex.util.image_util.PhotoViewAttacher;

/**
 * An ImageView that becomes zoomable once enable() is called (pinch, double tap and drag, by a
 * PhotoViewAttacher). getInfo() gives a snapshot of where the view and its picture are.
 */
public class PhotoZoomView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoZoomView(Context context) {
        super(context);
    }

    public PhotoZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns zooming on, starting from the picture fitted into the view.
     */
    public void enable() {
        if (attacher == null) {
            attacher = new PhotoViewAttacher(this);
        }
        attacher.setZoomable(true);
    }

    /**
     * Back to the unzoomed picture.
     */
    public void resetZoom() {
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    public InternalViewInfo getInfo() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF rect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        RectF localRect = new RectF(0, 0, getWidth(), getHeight());
        RectF widgetRect = new RectF(0, 0, getWidth(), getHeight());
        RectF imgRect = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            imgRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getImageMatrix().mapRect(imgRect);
        }
        float scale = attacher != null ? attacher.getScale() : 1f;
        ImageView.ScaleType scaleType = attacher != null ? attacher.getScaleType() : getScaleType();
        return new InternalViewInfo(rect, localRect, imgRect, widgetRect, scale, scaleType);
    }
}
