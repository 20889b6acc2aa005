/*
 * An ImageView that detects double taps and reports them through ClickCallback. It acts as its own
 * OnTouchListener, so onTouch runs only after the view is passed to setOnTouchListener. onTouch
 * counts ACTION_DOWN events. The first down records its time and Y, and posts a 300 ms reset of
 * the count on the handler. The second down is compared with the first, and the detection state is
 * cleared either way.
 */
package my_widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CoverImageView extends ImageView implements View.OnTouchListener {

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private int clickCount = 0;
    /**
     * Times are milliseconds truncated to int. Subtracting two truncated values still gives the
     * right short gap, because int subtraction wraps the same way the truncation does.
     */
    private int firstClickTime = 0, secondClickTime = 0;
    private float firstClickY = 0, secondClickY = 0;

    private int doubleClickCount = 0;

    ClickCallback listener;

    public void setMonClickCallBack(ClickCallback listener) {
        this.listener = listener;
    }

    public interface ClickCallback {
        void onDoubleClick();
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the view. The reset
     * Runnable therefore runs on that same thread, the one delivering touch events, so clickCount
     * needs no locking.
     */
    Handler handler = new Handler();


    // A double tap is two downs within 300 ms whose Y positions differ by less than 50 px.
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        Log.e("---------", "-----------0----count===" + clickCount + "--secClick - firClick---" + secondClickTime + "=====firClick=====" + firstClickTime + "=========" + (secondClickTime - firstClickTime) + "========" + (secondClickY - firstClickY));
        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (clickCount == 1) {
                firstClickTime = (int) System.currentTimeMillis();
                firstClickY = arg1.getY();
                // Dropping pending callbacks first ensures that only the newest first tap's reset
                // timer is live.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCount = 0;
                    }
                }, 300);
            } else if (clickCount == 2) {
                secondClickTime = (int) System.currentTimeMillis();
                secondClickY = arg1.getY();
                // Example: a first down at t=1000, y=200 and a second at t=1250, y=230 give 250 <
                // 300 and 30 < 50, so this is a double tap. A second down at y=300 gives 100,
                // which fails, and the state is reset. If the reset timer has already fired, a
                // late down counts as a new first tap instead.
                if (secondClickTime - firstClickTime < 300 && Math.abs(secondClickY - firstClickY) < 50) {
                    doubleClickCount++;
                    Log.e("---------", "-----------0---------");
                    if (listener != null) {
                        listener.onDoubleClick();
                    }
                    clickCount = 0;
                    firstClickTime = 0;
                    secondClickTime = 0;
                    // Returning true consumes the second down, so the view's own touch handling
                    // does not see it.
                    return true;
                } else {
                    clickCount = 0;
                    firstClickTime = 0;
                    secondClickTime = 0;
                    return false;
                }
            }
        } else if (MotionEvent.ACTION_MOVE == arg1.getAction()) {//忽略滑动
            return false;
        }
        return false;
    }
}
