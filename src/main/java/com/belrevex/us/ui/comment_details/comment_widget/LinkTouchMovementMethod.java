/*
 * Handles touches on a TextView's spannable text so that a ClickableSpan fires only when the press
 * lasts under 300 ms. The pressed view shows a pressed background while held. DOWN and UP events
 * are mapped to a character offset and the spans at that offset are looked up. Other actions go to
 * Touch.onTouchEvent. getInstance returns one shared object, so the timing and pressed-view fields
 * are shared by every view using it.
 */
package com.belrevex.us.ui.comment_details.comment_widget;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belrevex.us.R;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    
    static LinkTouchMovementMethod instance;
    
    long downTime =0;
    long upTime = 0;
    private TextView pressedWidget;
    private Drawable normalBackground;
    @Override
    public boolean onTouchEvent(TextView widget,
                                Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        boolean result;
        
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            if(action== MotionEvent.ACTION_DOWN){
                downTime = System.currentTimeMillis();
            }
            if(action== MotionEvent.ACTION_UP){
                upTime = System.currentTimeMillis();
            }

            // Converts view coordinates to layout coordinates: subtract the total padding, add the
            // scroll. A touch at x=50 with 20 px left padding and no scroll gives x=30, which then
            // gives a line and a character offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            
            x += widget.getScrollX();
            y += widget.getScrollY();
            
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            
            // Zero-length range at the offset: only spans covering that character are returned.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    upTime = System.currentTimeMillis();
                    // 按下到抬起小于300毫秒才视为点击
                    if((upTime-downTime)<300) {
                        // Only the first span found at the offset is clicked.
                        link[0].onClick(widget);
                    }
                    // Both times are cleared after any UP on a span, so the next tap is timed from
                    // its own DOWN.
                    downTime =0;
                    upTime = 0;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // On press the span's text is selected; with the transparent highlight set in
                    // CommentAdapter, this selection is not visible.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                result = true;
                // Marks the touch as consumed by a span, on both DOWN and UP.
                if (widget instanceof CommentTextView) {
                    ((CommentTextView) widget).clickConsumed = true;
                }
                // The original background is saved on DOWN and restored on UP only if the same
                // widget was pressed.
                if (action == MotionEvent.ACTION_DOWN) {
                    pressedWidget = widget;
                    normalBackground = widget.getBackground();
                    widget.setBackgroundResource(R.drawable.commenttextviewpre);
                } else if (pressedWidget == widget) {
                    widget.setBackground(normalBackground);
                    pressedWidget = null;
                    normalBackground = null;
                }
            } else {
                // Off a span, the selection is cleared and LinkMovementMethod still sees the
                // event, but false is returned.
                Selection.removeSelection(buffer);
                result = false;
                super.onTouchEvent(widget,buffer,event);
            }
        } else {
            result = Touch.onTouchEvent(widget, buffer, event);
        }
        
        return result;
    }
    
    public static LinkTouchMovementMethod getInstance() {
        // Created on the first call and returned unchanged afterwards.
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }
}
