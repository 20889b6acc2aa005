/*
 * A clickable text span that carries its display text, a payload, an optional extra string and a
 * colour, and reports taps to a SpanClickListener. SpanBuilder joins the spans' texts into one
 * string and places each span over its own text.
 */
package com.belrevex.us.ui.comment_details.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belrevex.us.util.LogUtil2;

public class LinkSpan<T> extends ClickableSpan implements View.OnClickListener {
    /**
     * Opaque ARGB default, used by the constructors that take no colour.
     */
    int color = 0xff97996a;
    private String text;
    private SpanClickListener listener;
    private T data;
    private String extra;

    public String getText() {
        return text;
    }

    /**
     * This form leaves text null, so the span cannot go through SpanBuilder, which reads getText
     * for every span.
     */
    public LinkSpan(int color) {
        this.color = color;
    }

    public LinkSpan(String text) {
        this.text = text;
    }

    /**
     * 字符内的点击响应事件
     *
     * @param text
     * @param listener
     * @param data
     */
    public LinkSpan(String text, SpanClickListener listener, T data) {
        this.listener = listener;
        this.text = text;
        this.data = data;
    }

//增加参数的的构造函数
    public LinkSpan(String text, SpanClickListener listener, T data ,int color){
        this.listener =listener;
        this.text=text;
        this.data=data;
        this.color=color;
    }
    public LinkSpan(String text, SpanClickListener listener, T data, String extra){
        this.listener =listener;
        this.text=text;
        this.data=data;
        this.extra = extra;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // Links are drawn in the stored colour with no underline.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Without a listener, a tap does nothing; any exception the listener throws is logged and
        // not rethrown.
        if (listener != null) {
            try {
                LogUtil2.info(LinkSpan.class, "Warn tag " +"null");
                listener.onSpanClick(data, widget,extra);


            }catch (Exception e){
                LogUtil2.error(LinkSpan.class, "error :" + e.toString());
            }
        }
    }
}
