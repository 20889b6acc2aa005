/*
 * Starts flip transitions on a view with Flip3DAnimation. Flip-ins turn from ±90 degrees to flat,
 * and flip-outs turn from flat to ±90. Each public method picks only the angle range and whether
 * depth grows or shrinks, then hands off to startFlip. startFlip sets the pivot to the display
 * center, applies a 400 ms accelerating timing with fill-after, and attaches the optional end
 * listener.
 */
package com.belrevex.us.ui.main.scenelist;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class FlipAnimations {

    private static final int DURATION_MS      = 400;
    /**
     * Passed as the depth of Flip3DAnimation, the distance the view moves along the camera's
     * z-axis over one flip.
     */
    private static final float CAMERA_DISTANCE = 800f;

    /**
     * Called from onAnimationEnd, so it fires once the last frame of the flip has been applied.
     */
    public interface OnFlipEndListener {
        void onFlipEnd();
    }

    public static void flipInFromLeft(final View view, WindowManager windowManager) {
        // Flip-ins pass reverse false, so the view comes forward from depth as it turns flat;
        // flip-outs pass true, so it moves away while turning edge-on.
        startFlip(-90f, 0f, false, view, windowManager, null);
    }

    public static void flipOutToRight(final View view, WindowManager windowManager,
            OnFlipEndListener listener) {
        startFlip(0f, 90f, true, view, windowManager, listener);
    }

    public static void flipInFromRight(final View view, WindowManager windowManager) {
        flipInFromRight(view, windowManager, null);
    }

    public static void flipInFromRight(final View view, WindowManager windowManager,
            OnFlipEndListener listener) {
        startFlip(90f, 0f, false, view, windowManager, listener);
    }

    public static void flipOutToLeft(final View view, WindowManager windowManager) {
        flipOutToLeft(view, windowManager, null);
    }

    public static void flipOutToLeft(final View view, WindowManager windowManager,
            OnFlipEndListener listener) {
        startFlip(0f, -90f, true, view, windowManager, listener);
    }

    private static void startFlip(float fromDegrees, float toDegrees, boolean reverse,
            final View view, WindowManager windowManager, final OnFlipEndListener listener) {
        // Find the center of the container
        final Display display = windowManager.getDefaultDisplay();
        // The pivot is the center of the whole display, not of the view, so a view that does not
        // fill the screen turns around a point away from its own center.
        final float centerX = display.getWidth() / 2.0f;
        final float centerY = display.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The listener, if any, is notified when the animation ends
        final Flip3DAnimation rotation = new Flip3DAnimation(fromDegrees, toDegrees,
                centerX, centerY, CAMERA_DISTANCE, reverse);
        rotation.reset();
        rotation.setDuration(DURATION_MS);
        // Keeps the last frame applied, so after a flip-out the view stays edge-on at 90 degrees
        // instead of snapping back to flat.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // Without a listener no AnimationListener is set, and the end of the flip goes unreported.
        if (listener != null) {
            rotation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onFlipEnd();
                }
            });
        }
        // Clearing first cancels any flip still running on the view before the new one starts.
        view.clearAnimation();
        view.startAnimation(rotation);
    }

}
