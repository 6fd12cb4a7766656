/*
 * Draws the review image through an image matrix that updateImageMatrix rebuilds from scratch
 * whenever the angle, rotate progress, zoom, drawable or view size changes. Rotation state is
 * split between mLastRotate and mRotateProgress, which setRotateProgress folds together at 90
 * degrees. Zoom is kept in mUserScale together with the last pinch focus. Touch events go to a
 * ScaleGestureDetector and a GestureDetector before the base view.
 */
package com.motorola.camera.editor.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Review image of the document editor. The image is fitted into the view at the angle
 * mLastRotate plus the progress of a running rotate animation (mRotateDirection gives its sense);
 * it can be zoomed with two fingers, and a double tap returns to the fitted size.
 */
public class ScaleImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4.0f;
    private static final float ROTATE_STEP = 90.0f;

    public boolean mIsRotateAnimation;
    public boolean mIsAfterReview;
    public float mLastRotate;
    public int mRotateDirection = 1;

    private float mRotateProgress;
    private float mUserScale = 1.0f;
    private float mFocusX;
    private float mFocusY;
    private final Matrix mMatrix = new Matrix();
    private final RectF mBounds = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Multiplies the current zoom by the pinch factor and clamps it to 1
                        // through 4. For example, 3.0 × 1.5 = 4.5 is held at 4.0, and 1.0 × 0.8
                        // stays at 1.0.
                        mUserScale = Math.max(1.0f,
                                Math.min(MAX_SCALE, mUserScale * detector.getScaleFactor()));
                        // The focus is stored, so any later rebuild zooms about the last pinch
                        // point.
                        mFocusX = detector.getFocusX();
                        mFocusY = detector.getFocusY();
                        updateImageMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Resets only the zoom; the pinch focus is left as it is, and it goes
                        // unused until the scale rises above 1 again.
                        mUserScale = 1.0f;
                        updateImageMatrix();
                        return true;
                    }
                });
    }

    /** Angle of the image once no animation runs; a rotate animation starts from it. */
    public void setLastRotate(float rotate) {
        mLastRotate = rotate;
        // Setting the angle cancels any partial animation progress.
        mRotateProgress = 0.0f;
        updateImageMatrix();
    }

    /**
     * Progress of the rotate animation in degrees, 0 to 90. At 90 the animation is over and the
     * reached angle becomes mLastRotate.
     */
    public void setRotateProgress(float degrees) {
        if (degrees >= ROTATE_STEP) {
            // Adds or subtracts 90 and wraps into the range 0 to 360. For example, 270 with
            // direction 1 gives (270 + 90 + 360) % 360 = 0, and 0 with direction -1 gives 270.
            // Progress past 90 is not carried over.
            mLastRotate = (mLastRotate + mRotateDirection * ROTATE_STEP + 360.0f) % 360.0f;
            mRotateProgress = 0.0f;
            mIsRotateAnimation = false;
        } else {
            mRotateProgress = degrees;
        }
        updateImageMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image always starts unzoomed.
        mUserScale = 1.0f;
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; the bitwise OR keeps the second call from being skipped
        // when the first already reports the event handled.
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        // Called from the super constructor too, before this class's fields are set.
        if (mMatrix == null) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a drawable, a laid-out view or positive intrinsic sizes, the previous matrix
        // stays in place.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // During an animation the angle moves from mLastRotate toward mLastRotate plus or minus
        // 90, as set by mRotateDirection.
        float angle = mLastRotate + mRotateDirection * mRotateProgress;
        mMatrix.reset();
        // Rotate around the image centre, then fit the rotated bounds into the view.
        mMatrix.postTranslate(-drawable.getIntrinsicWidth() / 2.0f,
                -drawable.getIntrinsicHeight() / 2.0f);
        mMatrix.postRotate(angle);
        mBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mBounds.offset(-drawable.getIntrinsicWidth() / 2.0f, -drawable.getIntrinsicHeight() / 2.0f);
        Matrix rotation = new Matrix();
        rotation.setRotate(angle);
        rotation.mapRect(mBounds);
        // The rotated bounds decide the fit. A 400×300 image at 90 degrees spans 300×400, so in a
        // 1080×1920 view fit = min(1080/300, 1920/400) = min(3.6, 4.8) = 3.6.
        float fit = Math.min(viewWidth / mBounds.width(), viewHeight / mBounds.height());
        mMatrix.postScale(fit, fit);
        mMatrix.postTranslate(viewWidth / 2.0f, viewHeight / 2.0f);
        // User zoom is applied last, in view coordinates about the pinch focus, so it scales the
        // image that is already fitted.
        if (mUserScale > 1.0f) {
            mMatrix.postScale(mUserScale, mUserScale, mFocusX, mFocusY);
        }
        setImageMatrix(mMatrix);
        invalidate();
    }
}
