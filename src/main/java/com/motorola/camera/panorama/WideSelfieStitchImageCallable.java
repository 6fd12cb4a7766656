/*
 * Processes one wide-selfie frame: it passes any face rectangles to the shared WideSelfieEngine,
 * rotates the frame into a buffer sized from the wide-selfie picture size, and records the full
 * image size on frame 1. It can also dump the rotated frame as a JPEG, then feeds the frame to
 * stitching under the engine's lock. Afterwards it checks the stitcher status and the
 * processed-frame count, and sends CAPTURE_STOP or REVIEW_COMPLETE through the capture listener's
 * FSM context. Native calls guarded by the engine's mIsCapturing flag are skipped when capture is
 * not active.
 */
package com.motorola.camera.panorama;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.Notifier;
import com.motorola.camera.PermissionCallback;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.PanoramaMode;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.panorama.lenovo.WideSelfieImageData;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public final class WideSelfieStitchImageCallable extends PanoCallable {
    /**
     * Supplies the FSM context, which is used both to choose the picture size (CLI display or not)
     * and to send capture triggers.
     */
    public final PermissionCallback mWideSelfieCaptureListener;
    public final WideSelfieImageData mWideSelfieImageData;

    public WideSelfieStitchImageCallable(WideSelfieImageData wideSelfieImageData,
            PanoramaMode.PanoStatusListener panoStatusListener, PermissionCallback wideSelfiecaptureListener) {
        super(panoStatusListener);
        this.mWideSelfieImageData = wideSelfieImageData;
        this.mWideSelfieCaptureListener = wideSelfiecaptureListener;
    }

    @Override
    public final PanoCallableReturn call() {
        // Face rectangles are forwarded only when the array is non-empty and the engine is
        // capturing, with the array length passed as the count.
        Rect[] faceRects = (Rect[]) this.mWideSelfieImageData.mFaceRects;
        if (faceRects != null && faceRects.length > 0) {
            WideSelfieEngine engine = WideSelfieEngine.getInstance();
            if (engine.mIsCapturing) {
                engine.mLenovoPanoramaSelfie.setFaceRect(this.mWideSelfieImageData.mImageId, faceRects.length,
                        faceRects);
            }
        }
        int orientation = this.mWideSelfieImageData.mOrientation;
        // Three-slot output array that pictureRotate fills alongside the rotated frame.
        int[] imageInfos = new int[3];
        Size wideSelfiePictureSize = PanoHelper
                .getWideSelfiePictureSize(this.mWideSelfieCaptureListener.mFsmContext.isCliDisplay());
        // Sized at 1.5 bytes per pixel, so a 1920x1080 picture size gives 1920*1080*3/2 =
        // 3,110,400 bytes.
        byte[] rotatedImage = new byte[(((wideSelfiePictureSize.getWidth() * wideSelfiePictureSize.getHeight()) * 3)
                / 2)];
        // Orientations 0, 90 and 180 are rotated by the native engine, but only while capturing;
        // otherwise rotatedImage keeps its zero-filled contents.
        if (orientation == 0 || orientation == 180 || orientation == 90) {
            WideSelfieEngine engine = WideSelfieEngine.getInstance();
            byte[] imageData = (byte[]) this.mWideSelfieImageData.ImageData;
            if (engine.mIsCapturing) {
                engine.mLenovoPanoramaSelfie.pictureRotate(imageData, wideSelfiePictureSize.getWidth(),
                        wideSelfiePictureSize.getHeight(), orientation, rotatedImage, imageInfos);
            }
        } else {
            // Any other orientation, such as 270, copies the frame bytes unrotated into the start
            // of the buffer.
            System.arraycopy(this.mWideSelfieImageData.ImageData, 0, rotatedImage, 0,
                    ((byte[]) this.mWideSelfieImageData.ImageData).length);
        }
        // Only frame 1 sets the full image size, with width and height swapped for 0 and 180, so a
        // 1920x1080 picture size at orientation 0 is recorded as 1080x1920.
        if (this.mWideSelfieImageData.mImageId == 1) {
            if (orientation == 0 || orientation == 180) {
                WideSelfieEngine.getInstance().setFullImageSize(wideSelfiePictureSize.getHeight(),
                        wideSelfiePictureSize.getWidth());
            } else if (orientation == 90 || orientation == 270) {
                WideSelfieEngine.getInstance().setFullImageSize(wideSelfiePictureSize.getWidth(),
                        wideSelfiePictureSize.getHeight());
            }
        }
        // Stays 0 unless the stitching block below runs, so the completion check at the end cannot
        // fire when capture has stopped.
        int[] resultNum = new int[1];
        if (((Boolean) SettingsManager.get(SettingsManager.PANO_SELFIE_DUMP_INPUT_IMAGE).mValue).booleanValue()) {
            int width = WideSelfieEngine.getInstance().mImageWH[0];
            int height = WideSelfieEngine.getInstance().mImageWH[1];
            // mImageWH remains 0x0 until setFullImageSize runs during a capture, and in that case
            // the dump is skipped.
            if (!(width == 0 || height == 0)) {
                File dir = StorageUtils.getDumpDirectoryForFeature("PanoSelfie");
                if (dir == null) {
                    Log.e("PanoHelper", "dumpPanoSelfieInputImage: directory is null");
                } else {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        WideSelfieEngine.getInstance().mLenovoPanoramaSelfie.yuv2Bitmap(rotatedImage,
                                WideSelfieEngine.getInstance().mImageWH, bitmap);
                        OutputStream fileOutputStream = null;
                        String name = new StringBuilder()
                                .append(PanoHelper.DATE_FORMAT.format(new Date(System.currentTimeMillis())))
                                .append(".jpg").toString();
                        File file = new File(dir, name);
                        try {
                            fileOutputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.flush();
                        } catch (FileNotFoundException e) {
                            Log.e("PanoHelper", "File not found " + e);
                        } catch (IOException e2) {
                            Log.e("PanoHelper", "IOException when read file " + e2);
                        } finally {
                            // The bitmap is recycled and the stream closed even when opening or
                            // writing the file fails.
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            Util.closeSilently(fileOutputStream);
                        }
                    } else {
                        Log.e("PanoHelper", "Failed to create bitmap");
                    }
                }
            }
        }
        WideSelfieEngine engine = WideSelfieEngine.getInstance();
        int imageId = this.mWideSelfieImageData.mImageId;
        int mirror = ((Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue).booleanValue() ? 1 : 0;
        // Holds the same monitor that saveJpeg uses around abnormalFinish, so the counter
        // increment and stitching of a frame do not interleave with that call.
        synchronized (engine) {
            if (engine.mIsCapturing) {
                resultNum[0] = ++engine.mProcessedNum;
                engine.mLenovoPanoramaSelfie.imageStitchingYUV(rotatedImage, imageId, 1, mirror);
            }
        }
        // Stitching status 3 shows the unable-to-capture toast and stops the capture through the
        // state machine.
        switch (WideSelfieEngine.getInstance().mLenovoPanoramaSelfie.getImageStitchingStatus()) {
            case 3:
                ToastUIComponent.ToastFeatureBuilder builder = new ToastUIComponent.ToastFeatureBuilder(
                        R.string.dailog_group_selfie_unable_to_capture);
                builder.mToastStyle = 4;
                ToastUIComponent.ToastFeature feature = builder.build();
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, feature);
                this.mWideSelfieCaptureListener.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_STOP));
                break;
        }
        // Once the processed-frame counter reaches 3, review completion is triggered; the counter
        // is the engine-wide value after this frame's increment.
        if (resultNum[0] >= 3) {
            this.mWideSelfieCaptureListener.mFsmContext.sendTrigger(new Trigger(Trigger.Event.REVIEW_COMPLETE));
        }
        return new PanoCallableReturn((Object) null);
    }

    @Override
    public final String getTag() {
        return null;
    }
}
