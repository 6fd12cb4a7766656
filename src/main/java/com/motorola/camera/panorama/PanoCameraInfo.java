/*
 * Camera and display geometry handed to PanoInitCallable; the image format starts as
 * YVU420_SEMIPLANAR and is used for both engine input and output.
 */
package com.motorola.camera.panorama;

import android.util.Size;

public final class PanoCameraInfo
{
    public Size mPreviewSize;
    public float mViewAngleH;
    public float mViewAngleV;
    public int mCameraOrientation;
    public int mDeviceOrientation;
    public int mDisplayRotation;
    public String mImageFormat;

    public PanoCameraInfo() {
        mImageFormat = "YVU420_SEMIPLANAR";
    }
}
