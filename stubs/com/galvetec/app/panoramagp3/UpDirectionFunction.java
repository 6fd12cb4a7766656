// Stand-in for the panorama engine's direction helper (com.galvetec.app.panoramagp3, vendor code not served
// here): for the sweep direction the engine decided (0 and 1 along the width, 2 and 3 along the height, as
// seen with the image's up side up), the size of the preview of the whole panorama.
package com.galvetec.app.panoramagp3;

import android.util.Size;

public class UpDirectionFunction {
    public final int direction;
    public final int mInputWidth;
    public final int mInputHeight;
    public final int mMaxWidth;
    public final int mMaxHeight;
    public final int mScale;
    public final int mOutputRotation;

    /**
     * maxWidth and maxHeight are the size of the output panorama; scale (at least 1) is the factor
     * the preview shrinks it by.
     */
    public UpDirectionFunction(int inputWidth, int inputHeight, int maxWidth, int maxHeight,
            int scale, int outputRotation, int direction) {
        mInputWidth = inputWidth;
        mInputHeight = inputHeight;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mScale = Math.max(1, scale);
        mOutputRotation = outputRotation;
        this.direction = direction;
    }

    /** The output size divided by the scale, rounded up, and at least 1x1. */
    public Size getPreviewSize() {
        int width = Math.max(1, (mMaxWidth + mScale - 1) / mScale);
        int height = Math.max(1, (mMaxHeight + mScale - 1) / mScale);
        return new Size(width, height);
    }
}
