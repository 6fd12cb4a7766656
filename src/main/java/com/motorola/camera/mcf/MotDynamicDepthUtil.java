package com.motorola.camera.mcf;

import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class MotDynamicDepthUtil {
    private static final String TAG = MotDynamicDepthUtil.class.getSimpleName();

    private static final String DYNAMIC_DEPTH_LIBRARY_NAME = "gg-dynamic_depth";

    static {
        try {
            System.loadLibrary(DYNAMIC_DEPTH_LIBRARY_NAME);
        } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
            Log.w(TAG, "Could not load " + DYNAMIC_DEPTH_LIBRARY_NAME + ".so : " + e);
            throw e;
        }
    }

    /**
     * Encode a depth photo with depth, confidence maps data and the lens intrinsic calibration
     * and distortion of the auxiliary data.
     * @param jpeg: jpeg image buffer
     * @param depthMap: depth map buffer
     * @param confidenceMap: confidence map buffer
     * @param mcfAuxData: MCF auxiliary data for size, lens intrinsic calibration and distortion.
     * @return encoded depth photo buffer.
     */
    public static byte[] encodeDepthPhoto(byte[] jpeg,
                                          byte[] depthMap,
                                          byte[] confidenceMap,
                                          McfImagingModelAuxData mcfAuxData) {
        // The width, height, intrinsic calibration and distortion all come from the aux data, so
        // mcfAuxData must not be null. The maps must match that width and height.
        return native_encodeDepthPhoto(jpeg, mcfAuxData.getWidth(), mcfAuxData.getHeight(),
                depthMap, confidenceMap, mcfAuxData.getLensIntrinsicCalibration(), mcfAuxData.getLensDistortion());
    }

    private static native byte[] native_encodeDepthPhoto(byte[] jpeg,
                                                         int width,
                                                         int height,
                                                         byte[] depthMap,
                                                         byte [] confidenceMap,
                                                         float[] lensIntrinsicCalibration,
                                                         float[] lensDistortion);
}
