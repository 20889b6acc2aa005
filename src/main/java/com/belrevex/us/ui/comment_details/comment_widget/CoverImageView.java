/*
 * An ImageView used as a cover that asks to be hidden through a HideListener. Unless it is marked
 * as shown from the detail screen, it consumes every touch event and calls onHide for each one. A
 * single tap, with its down and up events, can therefore call onHide more than once, and nothing
 * underneath receives the touch. In detail mode, touches go through normal ImageView handling, and
 * onHide runs from onClick only when this view is set as its own click listener.
 */
package com.belrevex.us.ui.comment_details.comment_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 自定义遮罩
 */
public class CoverImageView extends ImageView implements View.OnClickListener {
    private boolean fromDetail ;

    public CoverImageView(Context context) {
        super(context);
        this.fromDetail = false;
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setIsFromDt(boolean isFromDt){
        fromDetail = isFromDt;
    }

    public interface HideListener{
        void onHide();
    }

    private HideListener hideListener;

    public void setHideListener(HideListener listener){
        this.hideListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (this.hideListener != null){
            this.hideListener.onHide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.fromDetail){
            return super.onTouchEvent(event);
        } else {
            if (this.hideListener != null){
                this.hideListener.onHide();
            }
            return true;
        }
    }
}
