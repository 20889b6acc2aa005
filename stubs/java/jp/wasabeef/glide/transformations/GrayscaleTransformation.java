// Stand-in for glide-transformations' GrayscaleTransformation (the library is not on Maven Central):
// a Glide 3 transformation that draws the picture in grey.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class GrayscaleTransformation implements Transformation<Bitmap> {

  private BitmapPool bitmapPool;

  public GrayscaleTransformation(Context context) {
    bitmapPool = Glide.get(context).getBitmapPool();
  }

  @Override
  public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
    Bitmap source = resource.get();
    Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
    Bitmap bitmap = bitmapPool.get(source.getWidth(), source.getHeight(), config);
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
    }
    ColorMatrix saturation = new ColorMatrix();
    saturation.setSaturation(0f);
    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(saturation));
    new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
    return BitmapResource.obtain(bitmap, bitmapPool);
  }

  @Override public String getId() {
    return "GrayscaleTransformation()";
  }
}
