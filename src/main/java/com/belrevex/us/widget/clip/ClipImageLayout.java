package com.belrevex.us.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrevex.util.image_util.PhotoViewAttacher;

/**
 * A picture that can be zoomed and moved under a fixed clip frame; clip() returns the part of the
 * picture inside the frame. The frame is a centred square, 20 dp in from the sides.
 */
public class ClipImageLayout extends RelativeLayout {

    private final ImageView imageView;
    private final PhotoViewAttacher attacher;
    private final Rect frame = new Rect();

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        attacher = new PhotoViewAttacher(imageView);
        attacher.setMaxScale(4.0f);
        addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Frame height for a frame of this width: a square here.
     */
    protected int frameHeight(int frameWidth) {
        return frameWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = (int) (20 * getResources().getDisplayMetrics().density);
        int frameWidth = w - 2 * side;
        int frameHeight = Math.min(frameHeight(frameWidth), h);
        int top = (h - frameHeight) / 2;
        frame.set(side, top, side + frameWidth, top + frameHeight);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        attacher.update();
    }

    /**
     * The picture as shown inside the frame, at screen size.
     */
    public Bitmap clip() {
        Bitmap shown = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(shown));
        return Bitmap.createBitmap(shown, frame.left, frame.top, frame.width(), frame.height());
    }

    /**
     * Dims everything outside the frame and draws its border.
     */
    private class FrameView extends View {
        private final Paint dim = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
            dim.setColor(0xaa000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            canvas.drawRect(0, 0, w, frame.top, dim);
            canvas.drawRect(0, frame.bottom, w, h, dim);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, dim);
            canvas.drawRect(frame.right, frame.top, w, frame.bottom, dim);
            canvas.drawRect(frame, border);
        }
    }
}
