/*
 * Carries wide-selfie data in one of two shapes, marked by mVariantId. The frame constructor
 * stores the raw image bytes, the rotations, the frame id, the orientation and the face
 * rectangles. The size constructor reuses the same fields for display metrics, layout direction
 * and a scaled Size. Readers must cast ImageData and mFaceRects according to the variant: a byte
 * array and Rect array for 0, or a layout-direction value and Size for 1.
 */
package com.motorola.camera.panorama.lenovo;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Size;

import com.motorola.camera.CameraApp;
import com.motorola.camera.service.WatermarkEditorService;

import java.io.Serializable;

public final class WideSelfieImageData {
    // 0: captured frame data, 1: display/layout data built from a picture size
    public final int mVariantId;
    public final Serializable ImageData;
    public final Object mFaceRects;
    public final int mImageId;
    public final int mOrientation;
    public final float mRotationX;
    public final float mRotationY;

    public WideSelfieImageData(byte[] imageData, float rotationX, float rotationY, int imageId, int orientation,
            Rect[] faceRects) {
        mVariantId = 0;
        ImageData = imageData;
        this.mRotationX = rotationX;
        this.mRotationY = rotationY;
        this.mImageId = imageId;
        this.mOrientation = orientation;
        this.mFaceRects = faceRects;
    }

    /**
     * The field names do not match their contents here: mImageId holds the shorter screen side,
     * mOrientation the longer side, mRotationX their ratio and mRotationY the display density.
     */
    public WideSelfieImageData(Size size) {
        mVariantId = 1;
        Resources resources = CameraApp.sInstance.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        this.mRotationY = displayMetrics.density;
        this.mImageId = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        this.mOrientation = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        this.mRotationX = (((float) this.mImageId) * 1.0f) / ((float) this.mOrientation);
        this.ImageData = WatermarkEditorService.getLayoutDirection(
                CameraApp.sInstance.isRtlLayout());
        size = WatermarkEditorService.convertToPortraitSize(size);
        // Example: a 1080x2400 screen and a converted size of 3000x4000 give f = 2400/4000*3000 =
        // 1800 and f2 = 1080/3000*4000*0.55 = 792. The result is then a Size of 792*AREA_RATIO by
        // 990/AREA_RATIO, truncated to ints.
        float f = ((((float) this.mOrientation) * 1.0f) / ((float) size.getHeight())) * ((float) size.getWidth());
        float f2 = ((((float) this.mImageId) * 1.0f) / ((float) size.getWidth())) * ((float) size.getHeight())
                * 0.55f;
        size = new Size((int) (f2 * WatermarkEditorService.AREA_RATIO),
                (int) (f * 0.55f / WatermarkEditorService.AREA_RATIO));
        this.mFaceRects = size;
    }

    @Override
    public final String toString() {
        switch (mVariantId) {
            // Frame data prints its fields plus the byte length of ImageData, or null when the
            // bytes are absent; the size variant falls back to Object.toString.
            case 0: {
                StringBuilder append = new StringBuilder("mRotationX. = ").append(this.mRotationX)
                        .append(", mRotationY = ").append(this.mRotationY).append(", mImageId = ")
                        .append(this.mImageId).append(", mOrientation = ").append(this.mOrientation)
                        .append(", ImageData =");
                byte[] bArr = (byte[]) this.ImageData;
                return append.append(bArr == null ? null : Integer.valueOf(bArr.length)).toString();
            }
            default:
                return super.toString();
        }
    }
}
