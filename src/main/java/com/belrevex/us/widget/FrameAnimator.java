package com.belrevex.us.widget;

import android.widget.ImageView;

/**
 * Plays a frame animation on an ImageView from the moment it is made: frame i shows resIds[i]
 * for durations[i] ms (the last duration repeats for frames without one). It stops after the last
 * frame, or when the view is detached.
 */
public class FrameAnimator {

    private final ImageView imageView;
    private final int[] resIds;
    private final int[] durations;
    private int index;

    public FrameAnimator(ImageView imageView, int[] resIds, int[] durations) {
        this.imageView = imageView;
        this.resIds = resIds;
        this.durations = durations;
        showFrame();
    }

    private void showFrame() {
        if (index >= resIds.length) {
            return;
        }
        imageView.setImageResource(resIds[index]);
        int duration = durations[Math.min(index, durations.length - 1)];
        index++;
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageView.getWindowToken() != null) {
                    showFrame();
                }
            }
        }, duration);
    }
}
