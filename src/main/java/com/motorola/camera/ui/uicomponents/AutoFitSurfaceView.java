package com.motorola.camera.ui.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView with fixed aspect ratio.
 */
public class AutoFitSurfaceView extends SurfaceView {

    public int mRatioWidth = 0;
    public int mRatioHeight = 0;

    public AutoFitSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Sets the width:height ratio the view is measured to and lays it out again; only the ratio
     * matters, so 1920x1080 and 16x9 give the same size.
     */
    public final void setAspectRatio(final int width, final int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero in either ratio value disables the fixed ratio and also avoids dividing by zero.
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Fits within the spec using integer division. For example, a 4:3 ratio with 1080x1920
            // gives 1080 < 2560, so the result is 1080x810.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }
}
