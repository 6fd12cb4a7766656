/*
 * Turns one captured wide-selfie preview frame into a mirrored progress bitmap and sends it as a
 * PANO_PROGRESS trigger. The constructor sizes a rotation buffer for one frame. It also works out
 * the stitched output size from orientation and stitching ratio, reusing the shared engine's
 * output buffer when its length matches. call rotates or copies the frame, stitches it into that
 * shared buffer, converts it to a bitmap and mirrors it.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Size;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.PanoramaMode.PanoStatusListener;
import com.motorola.camera.panorama.PanoCallable;
import com.motorola.camera.panorama.PanoCallableReturn;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.panorama.lenovo.WideSelfieImageData;
import com.motorola.camera.shared.OrientationEvent;

public final class WideSelfieProcessPreviewRunnable
        extends PanoCallable {
    public final WideSelfieImageData mWideSelfieImageData;
    public final int mWidth;
    public final int mHeight;
    public final int mPreviewWidth;
    public final int mPreviewHeight;

    public final PanoStatusListener mPanoListener;

    /**
     * Holds a single preview frame at 1.5 bytes per pixel, so 320x240 gives 115,200 bytes.
     */
    public final byte[] mRotateData;
    public final byte[] mOutputPreviewData;
    public final int[] ImageWH = new int[2];

    public WideSelfieProcessPreviewRunnable(WideSelfieImageData imageData,
            PanoStatusListener l, boolean isSelfieNightMode) {
        super(l);
        Size previewSize = isSelfieNightMode ? PanoHelper.getSelfiePreviewSize(true, null)
                : new Size(320, 240);
        mWidth = previewSize.getWidth();
        mHeight = previewSize.getHeight();
        mPanoListener = l;
        mWideSelfieImageData = imageData;

        mRotateData = new byte[mWidth * mHeight * 3 / 2];
        int OrientationDegree = OrientationEvent.mCurrentOrientation;
        float stitchingRatio = PanoHelper.getWideSelfieStitchingRatio(OrientationDegree,
                isSelfieNightMode);
        // At 90 or 270 degrees the output width is mWidth widened by the stitching ratio on both
        // sides; otherwise width and height swap. For example, 320x240 with a ratio of 0.5 gives
        // 640x240 at 90 degrees and 480x320 at 0 degrees.
        if (OrientationDegree == 90 || OrientationDegree == 270) {
            ImageWH[0] = (int) (mWidth * (1 + 2 * stitchingRatio));
            ImageWH[1] = mHeight;
            mPreviewWidth = mWidth;
            mPreviewHeight = mHeight;
        } else {
            ImageWH[0] = (int) (mHeight * (1 + 2 * stitchingRatio));
            ImageWH[1] = mWidth;
            mPreviewWidth = mHeight;
            mPreviewHeight = mWidth;
        }
        // Reuse the engine's preview buffer while its size still fits
        WideSelfieEngine engine = WideSelfieEngine.getInstance();
        // For example, 640x240 needs 230,400 bytes. Only a different length replaces the engine's
        // buffer, so later runnables write into whichever array the engine holds.
        int outputSize = ImageWH[0] * ImageWH[1] * 3 / 2;
        if (engine.mOutputPreviewData == null || engine.mOutputPreviewData.length != outputSize) {
            engine.mOutputPreviewData = new byte[outputSize];
        }
        mOutputPreviewData = engine.mOutputPreviewData;
    }

    @Override
    public PanoCallableReturn call() {
        int[] rcData = new int[3];
        // Frames at 270 degrees are copied unchanged. Other orientations are rotated by the engine
        // only while it is capturing; otherwise mRotateData is left as it was.
        if (mWideSelfieImageData.mOrientation != 270) {
            WideSelfieEngine rotateEngine = WideSelfieEngine.getInstance();
            if (rotateEngine.mIsCapturing) {
                rotateEngine.mLenovoPanoramaSelfie.pictureRotate(
                        (byte[]) mWideSelfieImageData.ImageData, mWidth, mHeight,
                        mWideSelfieImageData.mOrientation, mRotateData, rcData);
            }
        } else {
            System.arraycopy((byte[]) mWideSelfieImageData.ImageData, 0,
                    mRotateData, 0, mRotateData.length);
        }

        WideSelfieEngine stitchEngine = WideSelfieEngine.getInstance();
        if (stitchEngine.mIsCapturing) {
            stitchEngine.mLenovoPanoramaSelfie.yuvResizeAndStitch(mRotateData, mOutputPreviewData,
                    mPreviewWidth, mPreviewHeight, mPreviewWidth, mPreviewHeight,
                    7, mWideSelfieImageData.mRotationX, mWideSelfieImageData.mRotationY,
                    mWideSelfieImageData.mImageId, ImageWH);
        }

        Bitmap bitmap = Bitmap.createBitmap(ImageWH[0], ImageWH[0], Bitmap.Config.ARGB_8888);
        WideSelfieEngine.getInstance().mLenovoPanoramaSelfie.yuv2Bitmap(mOutputPreviewData, ImageWH, bitmap);

        Matrix mirrorMatrix = new Matrix();
        // A -1 horizontal scale mirrors the image left to right.
        mirrorMatrix.postScale(-1, 1);
        Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, ImageWH[0], ImageWH[1], mirrorMatrix, true);
        Bundle progress = new Bundle();
        progress.putParcelable("preview", mirroredBitmap);
        progress.putInt("maxWidth", ImageWH[0]);
        progress.putInt("maxHeight", ImageWH[1]);
        mPanoListener.mFsmContext.sendTrigger(new Trigger(Trigger.Event.PANO_PROGRESS,
                progress, false));

        // Only the unmirrored source is recycled, since the mirrored copy travels in the trigger.
        bitmap.recycle();
        return new PanoCallableReturn((Object) null);
    }

    @Override
    public String getTag() {
        return null;
    }
}
