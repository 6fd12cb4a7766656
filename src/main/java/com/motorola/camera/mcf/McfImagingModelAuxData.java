package com.motorola.camera.mcf;

import androidx.annotation.Keep;

import java.util.Arrays;

/**
 * Mcf Imaging Model information data class
 */
@Keep
public final class McfImagingModelAuxData
{
    private final int mWidth;
    private final int mHeight;
    private final float[] mLensIntrinsicCalibration;
    private final float[] mLensDistortion;

    /**
     * The arrays are stored as given, not copied, so later changes by the caller show through the
     * getters. Null is accepted and printed as "null" by toString.
     */
    public McfImagingModelAuxData(float[] imn_intrinCal, float[] imn_disto,
                                  int image_width, int image_height )
    {
        mLensIntrinsicCalibration = imn_intrinCal; // camera matrix
        mLensDistortion = imn_disto;    // distortion coefficients
        mWidth = image_width;      // image width
        mHeight = image_height;     // image height
    }

    /**
     * Get image height
     *
     * @return the image height
     */
    public int getHeight()
    {
        return mHeight;
    }

    /**
     * Get camera distortion information
     *
     * @return the camera distortion information
     */
    public float[] getLensDistortion()
    {
        // This returns the stored array itself, so a caller writing into it changes this object
        // too.
        return mLensDistortion;
    }

    /**
     * Get camera IntrinsicCalibration matrix
     *
     * @return the camera IntrinsicCalibration matrix
     */
    public float[] getLensIntrinsicCalibration()
    {
        return mLensIntrinsicCalibration;
    }

    /**
     * Get image width
     *
     * @return the image width
     */
    public int getWidth()
    {
        return mWidth;
    }

    /**
     * To string
     *
     * @return the string corresponding to the MCF
     */
    @Override
    public String toString()
    {
        // Arrays.toString handles null arrays, so this never throws, even when built with null
        // calibration or distortion.
        return "McfImagingModelAuxData{ " +
                "LensIntrinsicCalibration: " +
                Arrays.toString(mLensIntrinsicCalibration) +
                ", LensDistortion: " +
                Arrays.toString(mLensDistortion) +
                ", Width: " +
                mWidth +
                ", Height: " +
                mHeight +
                " }";
    }
}
