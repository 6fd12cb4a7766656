/*
 * Thin Java layer over the native lenovo_panorama library for panorama selfie stitching: each
 * public method forwards to a matching native method, and only saveOutputJpeg and
 * yuvResizeAndStitch add logic of their own. The library loads once in the static initializer; a
 * load failure is only logged, so the class still loads and native calls then throw
 * UnsatisfiedLinkError when first used. Stitching state is held natively, read through
 * getImageStitchingStatus and cleared by resetStitchingStatus.
 */
package com.lenovo.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.Keep;

/**
 * Keep stops the shrinker from removing or renaming this class, which matters because the native
 * methods are bound by class and method name.
 */
@Keep
public class LenovoPanoramaSelfie {

    private static final String TAG = "LenovoPanoramaSelfie";

    private final native void nativeAbnormalFinish(int direction);

    private final native void nativeFinishWithTwoPictures(int index1, int index2);

    private final native int nativeGetImageStitchingStatus();

    private static final native String nativeGetVersion();

    private final native void nativeImageStitchingYUV(byte[] data, int width, int height, int direction);

    private final native int nativePictureRotate(byte[] data, int width, int height, int orientation, byte[] orientationData, int[] stitching);

    private final native void nativePreviewStitch(byte[] dataA, byte[] dataB, int width, int height, int dy[], float previewCompensation, float scaleW, int needExtendImage);

    private final native void nativeResetStitchingStatus();

    private final native void nativeSaveOutputJpeg(int direction);

    private final native void nativeYUV2Bitmap(byte[] data, int[] dstBitmap, Bitmap bitmap);

    private final native int nativeSetFaceRect(int width, int height, Rect[] faceAnalysisRect);

    private final native void nativeSetFullImageSize(int width, int height);

    private final native void nativeYUVResize(byte[] data, byte[] dstData, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int option);

    static {
        try {
            System.loadLibrary("lenovo_panorama");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "can't loadLibrary \r\n" + e.getMessage());
        }
    }

    public void abnormalFinish(int direction) {
        nativeAbnormalFinish(direction);
    }

    public void finishWithTwoPictures(int index1, int index2) {
        nativeFinishWithTwoPictures(index1, index2);
    }

    /**
     * 获取当前的拼接状态
     */
    public int getImageStitchingStatus() {
        return nativeGetImageStitchingStatus();
    }

    /**
     * 获取版本名称
     */
    public static String getVersion() {
        return nativeGetVersion();
    }

    public void imageStitchingYUV(byte[] data, int width, int height, int direction) {
        nativeImageStitchingYUV(data, width, height, direction);
    }

    public void pictureRotate(byte[] data, int width, int height, int orientation, byte[] orientationData, int[] alignImageWidth) {
        // The int returned by the native call is dropped, so callers get no result from this
        // method.
        nativePictureRotate(data, width, height, orientation, orientationData, alignImageWidth);
    }

    /**
     * 用于重置拼接状态
     */
    public void resetStitchingStatus() {
        nativeResetStitchingStatus();
    }

    /**
     * 负值时不保存
     */
    public void saveOutputJpeg(int saveStep) {
        // For example, saveOutputJpeg(-1) does nothing, while 0 or more is passed on as the native
        // direction argument.
        if (saveStep >= 0) {
            nativeSaveOutputJpeg(saveStep);
        }
    }

    public int setFaceRect(int width, int height, Rect[] faceAnalysisRect) {
        return nativeSetFaceRect(width, height, faceAnalysisRect);
    }

    public void setFullImageSize(int width, int height) {
        nativeSetFullImageSize(width, height);
    }

    public void yuv2Bitmap(byte[] data, int[] dstBitmap, Bitmap bitmap) {
        nativeYUV2Bitmap(data, dstBitmap, bitmap);
    }

    /**
     * 宽度不同时先缩放到目标尺寸再拼接
     */
    public void yuvResizeAndStitch(byte[] dataA, byte[] dataB, int width, int height, int align_src_yuva, int align_src_yuvb, int faceCount, float align_dst_xy, float displayRatio, int needExtendImage, int[] previewCompensation) {
        // Only the width is compared, so a frame with a matching width but a different height
        // skips the resize.
        if (width != align_src_yuva) {
            // Holds a 4:2:0 YUV frame at the target size: width times height luma bytes plus half
            // as much chroma, e.g. 640 x 480 gives 460800 bytes. A new array is allocated on each
            // call that resizes.
            byte[] dstData = new byte[((align_src_yuva * align_src_yuvb) * 3) / 2];
            nativeYUVResize(dataA, dstData, width, height, align_src_yuva, align_src_yuvb, faceCount);
            // Arguments map by position, not by name: faceCount above fills the resize option, the
            // int[] previewCompensation fills the native dy slot, align_dst_xy the native
            // compensation float, and displayRatio scaleW.
            nativePreviewStitch(dstData, dataB, align_src_yuva, align_src_yuvb, previewCompensation, align_dst_xy, displayRatio, needExtendImage);
            return;
        }
        nativePreviewStitch(dataA, dataB, align_src_yuva, align_src_yuvb, previewCompensation, align_dst_xy, displayRatio, needExtendImage);
    }
}
