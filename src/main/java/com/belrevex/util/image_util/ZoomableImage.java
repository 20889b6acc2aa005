package com.belrevex.util.image_util;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * An image view that can be zoomed between min, mid and max scales. It reports tap and
 * matrix-change events through PhotoViewAttacher listeners.
 */
public interface ZoomableImage {

	boolean isZoomable();

	void setZoomable(boolean zoomable);

	RectF getDisplayRect();

	float getMinScale();

	float getMidScale();

	float getMaxScale();

	float getScale();

	ImageView.ScaleType getScaleType();

	void setAllowParentInterceptOnEdge(boolean allowParentIntercept);

	void setMinScale(float minScale);

	void setMidScale(float midScale);

	void setMaxScale(float maxScale);

	void setOnLongClickListener(View.OnLongClickListener listener);

	void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener);

	void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

	void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);

	void setScaleType(ImageView.ScaleType scaleType);

	void zoomTo(float scale, float focalX, float focalY);
}
