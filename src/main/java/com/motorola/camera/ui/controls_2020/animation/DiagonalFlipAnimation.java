/*
 * Animates a view flipping about a tilted axis. A Camera rotation about X is wrapped in a rotation
 * by -mRotate and then +mRotate, which turns the flip axis by mRotate degrees. initialize must run
 * before applyTransformation, because it creates the Camera and the pivot size that
 * applyTransformation reads.
 */
package com.motorola.camera.ui.controls_2020.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.SizeF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class DiagonalFlipAnimation extends Animation {
    public static final float SQRT = (float) Math.sqrt(2.0);
    public Camera mCamera;
    public final float mFromDegree;
    public final float mRotate;
    public SizeF mSizeF;
    public final float mToDegree;
    /**
     * Only checked against zero in applyTransformation; it is separate from the duration kept by
     * Animation itself.
     */
    public final long mDuration;

    public DiagonalFlipAnimation(float degreeFrom, float degreeTo, float rotate, long duration) {
        mFromDegree = degreeFrom;
        mToDegree = degreeTo;
        mRotate = rotate;
        mDuration = duration;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        // Pivot offset used when mRotate is not positive; a 200x100 view gives about 141.4 by
        // 70.7.
        mSizeF = new SizeF((float) width / SQRT, (float) height / SQRT);
        mCamera = new Camera();
        mCamera.setLocation(0, 0, (float) width);
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float time = interpolatedTime;
        // With zero duration the view goes straight to the end angle.
        if (mDuration == 0) {
            time = 1.0f;
        }
        // Linear blend; from 0 to 180 at time 0.5 gives 90.
        float degree = ((mToDegree - mFromDegree) * time) + mFromDegree;
        Matrix matrix = transformation.getMatrix();
        // save and restore keep each frame's rotateX from adding onto the previous one on the
        // reused Camera.
        mCamera.save();
        mCamera.rotateX(degree);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        float halfDegree;
        if (mRotate > 0.0f) {
            halfDegree = mRotate;
        } else {
            // When mRotate is zero or negative, the rotations pivot on (w/√2, h/√2) instead of the
            // origin.
            matrix.preTranslate(-mSizeF.getWidth(), -mSizeF.getHeight());
            matrix.postTranslate(mSizeF.getWidth(), mSizeF.getHeight());
            halfDegree = mRotate;
        }
        matrix.preRotate(-halfDegree);
        matrix.postRotate(halfDegree);
    }
}
