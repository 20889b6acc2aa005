/*
 * Applies a GPUImage vignette filter to bitmaps that pass through Glide's transformation pipeline.
 * Every constructor chains down to the six-argument one, which builds a single filter and
 * configures it once. transform reuses that filter for each bitmap: it renders a new output bitmap
 * and recycles the source. getId builds a key from the same four parameters, so two instances with
 * equal settings report equal ids.
 */
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.Glide;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class VignetteFilterTransformation implements Transformation<Bitmap> {

  private Context context;
  private BitmapPool bitmapPool;

  private PointF center;
  private float[] color;
  private float start;
  private float end;

  private GPUImageVignetteFilter filter;

  public VignetteFilterTransformation(Context context) {
    this(context, Glide.get(context).getBitmapPool());
  }

  public VignetteFilterTransformation(Context context, BitmapPool pool) {
    this(context, pool, new PointF(0.5f, 0.5f), new float[] { 0.0f, 0.0f, 0.0f }, 0.0f, 0.75f);
  }

  public VignetteFilterTransformation(Context context, PointF center, float[] color, float start,
      float end) {
    this(context, Glide.get(context).getBitmapPool(), center, color, start, end);
  }

  public VignetteFilterTransformation(Context context, BitmapPool pool, PointF center, float[] color,
      float start, float end) {
    // The filter is configured only here. The fields below are kept so that getId can describe the
    // configuration.
    this.filter = new GPUImageVignetteFilter();

    this.context = context;
    this.bitmapPool = pool;
    this.center = center;
    this.color = color;
    this.start = start;
    this.end = end;

    filter.setVignetteCenter(center);
    filter.setVignetteColor(color);
    filter.setVignetteStart(start);
    filter.setVignetteEnd(end);
  }

  @Override public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
    Bitmap source = resource.get();

    // A new GPUImage is created on every call, but it shares the one preconfigured filter.
    // outWidth and outHeight are not used.
    GPUImage gpuImage = new GPUImage(context);
    gpuImage.setImage(source);
    gpuImage.setFilter(filter);
    Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
    // Recycling the input means the caller must not touch the source bitmap after transform
    // returns. Only the filtered copy survives, wrapped with bitmapPool.
    source.recycle();

    return BitmapResource.obtain(bitmap, bitmapPool);
  }

  @Override public String getId() {
    // Every parameter that shapes the output appears in the id. With the defaults it ends in
    // ",color=[0.0, 0.0, 0.0],start=0.0,end=0.75)".
    return "VignetteFilterTransformation(center=" + center.toString() + ",color=" + Arrays.toString(
        color) + ",start=" + start + ",end=" + end + ")";
  }
}
