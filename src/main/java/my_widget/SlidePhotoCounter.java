package my_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 大图浏览的页码："当前/总数"，例如 3/12。
 */
public class SlidePhotoCounter extends TextView {

    public SlidePhotoCounter(Context context) {
        super(context);
    }

    public SlidePhotoCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidePhotoCounter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCount(String current, String total) {
        setText(current + "/" + total);
    }
}
