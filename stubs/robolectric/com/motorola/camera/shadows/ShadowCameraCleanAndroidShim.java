package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import android.graphics.PointF;
import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.CameraCleanUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the scanner's cleaning engine libMagicClean (Adobe's, not in the tree): a Robolectric shadow of the
 * natives of com.adobe.magic_clean.CameraCleanAndroidShim (package instrumented in robolectric.properties). Edge
 * detection finds nothing: both quads it reports (the SDK's two, page and facing page) are the SDK's own "none"
 * quad, the whole image. Cleaning hands back the input cut to the bounding box of the corners (0 to 1 of the
 * image's width and height), a filter thumbnail hands back its input, and the final size is that box's size.
 * Model preloading succeeds (it does nothing). No real image processing.
 */
@Implements(className = "com.adobe.magic_clean.CameraCleanAndroidShim", isInAndroidSdk = false)
public class ShadowCameraCleanAndroidShim {
    @Implementation
    protected CameraCleanUtils.CameraResult getCorners(CameraCleanUtils.EdgeDetectionInput input,
            CameraCleanUtils.EdgeDetectionOutput output) {
        output.mCCornersInfoVec = new CCornersInfo[] {new CCornersInfo(), new CCornersInfo()};
        return CameraCleanUtils.CameraResult.kCameraResultSuccess;
    }

    @Implementation
    protected CameraCleanUtils.CameraResult cropAndClean(CameraCleanUtils.ImageCleaningInput input,
            CameraCleanUtils.ImageCleaningOutput output) {
        output.mBitmap = crop(input.mInputImage, input.mCorners);
        return CameraCleanUtils.CameraResult.kCameraResultSuccess;
    }

    @Implementation
    protected CameraCleanUtils.CameraResult getFilterThumbnailImage(CameraCleanUtils.FilterThumbnailInput input,
            CameraCleanUtils.FilterThumbnailOutput output) {
        Bitmap source = input.mAutoCleanImage != null ? input.mAutoCleanImage : input.mOriginalImage;
        output.mOutputImage = source.copy(source.getConfig(), true);
        return CameraCleanUtils.CameraResult.kCameraResultSuccess;
    }

    @Implementation
    protected int[] getFinalWidthAndHeight(PointF[] corners, int width, int height) {
        int[] box = box(corners, width, height);
        return new int[] {box[2], box[3]};
    }

    @Implementation
    protected void preLoadMCModel(CameraCleanUtils.ModelType type, boolean enabled) {
    }

    /** A new bitmap: the part of image inside the bounding box of corners. */
    static Bitmap crop(Bitmap image, PointF[] corners) {
        int[] box = box(corners, image.getWidth(), image.getHeight());
        Bitmap cropped = Bitmap.createBitmap(image, box[0], box[1], box[2], box[3]);
        return cropped != image ? cropped : image.copy(image.getConfig(), true);
    }

    /** Left, top, width and height (at least 1) in pixels of the bounding box of corners given in 0..1. */
    private static int[] box(PointF[] corners, int width, int height) {
        float left = 1, top = 1, right = 0, bottom = 0;
        for (PointF p : corners) {
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        int x = Math.min(width - 1, Math.max(0, Math.round(left * width)));
        int y = Math.min(height - 1, Math.max(0, Math.round(top * height)));
        int w = Math.max(1, Math.min(width, Math.round(right * width)) - x);
        int h = Math.max(1, Math.min(height, Math.round(bottom * height)) - y);
        return new int[] {x, y, w, h};
    }
}
