/*
 * Rotates a view around its vertical axis while moving it along the camera's z-axis, which gives a
 * card flip with depth. The constructor fixes the angle range, pivot, depth and direction.
 * initialize creates the Camera, and on each frame applyTransformation works out the angle and z
 * offset and writes them into that frame's matrix.
 */
package com.belrevex.us.ui.main.scenelist;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3DAnimation extends Animation {

    private final float centerX;
    private final float centerY;
    private final float depth;
    private final float fromDegrees;
    private final float toDegrees;
    private final boolean reverse;

    /**
     * Created in initialize, which the animation framework calls before any frame is applied;
     * applyTransformation uses it without a null check.
     */
    private Camera camera;

    public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation outTransformation) {
        // Angle around the y-axis of the rotation at the given time
        final float startDegrees = fromDegrees;
        // The angle moves linearly with interpolatedTime; for a turn from -90 to 0 at time 0.5
        // this gives -45 degrees.
        final float degrees = startDegrees + ((toDegrees - startDegrees) * interpolatedTime);

        final float centerXz = centerX;
        final float centerYz = centerY;
        final Camera camera = this.camera;

        final Matrix matrix = outTransformation.getMatrix();

        // save and restore stop translate and rotate from piling up across frames, since the same
        // Camera is reused for every frame.
        camera.save();
        // Without reverse the view starts depth units away and ends at 0; with reverse it starts
        // at 0 and moves away. For depth 800 at time 0.25 this gives 600 forward and 200 reversed.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the camera matrix and back after it centers the
        // rotation and perspective on (centerX, centerY) instead of the view's top-left corner.
        matrix.preTranslate(-centerXz, -centerYz);
        matrix.postTranslate(centerXz, centerYz);
    }
}
