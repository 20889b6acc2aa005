package com.belrevex.us.widget.clip;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clip layout with a wide rectangular frame (16:9) instead of a square.
 */
public class RectClipImageLayout extends ClipImageLayout {

    public RectClipImageLayout(Context context) {
        super(context);
    }

    public RectClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int frameHeight(int frameWidth) {
        return frameWidth * 9 / 16;
    }
}
