/*
 * Detects the document type of an image by scaling it to the square size of the detection network
 * and passing it, with a live-capture flag, to the MagicClean native library. A null input, a null
 * bitmap or a null native result all yield an empty output object, so callers never receive null.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;

/**
 * Used for doc detection.
 *
 */
public class CameraCleanDocDetectionAndroidShim {
    static {
        System.loadLibrary("MagicClean");
    }

    /* Native function */
    private native DocDetectionUtils.CameraCleanDocDetectionOutput detectDocType(Bitmap iInputBitmap, boolean iIsLiveCaptureCase);

    public DocDetectionUtils.CameraCleanDocDetectionOutput DetectDocType(final DocDetectionUtils.CameraCleanDocDetectionInput iInputBitmap) {
        DocDetectionUtils.CameraCleanDocDetectionOutput returnValue = null;
        if (iInputBitmap != null &&
                (iInputBitmap.mInputBitmap) != null)
        {
            if (IsInputValid(iInputBitmap))
            {
                // An input already at the network's square size is used directly; any other is
                // scaled in one step without filtering, which also ignores its aspect ratio.
                Bitmap scaledInputBitmap = (iInputBitmap.mInputBitmap.getHeight() == DocDetectionUtils.kImageDimensionsForDocDetectionNN &&
                        iInputBitmap.mInputBitmap.getWidth() == DocDetectionUtils.kImageDimensionsForDocDetectionNN) ?
                        iInputBitmap.mInputBitmap :
                        Bitmap.createScaledBitmap(
                                iInputBitmap.mInputBitmap,
                                DocDetectionUtils.kImageDimensionsForDocDetectionNN,
                                DocDetectionUtils.kImageDimensionsForDocDetectionNN,
                                false);

                // The live-capture flag goes to native code unchanged.
                returnValue = detectDocType(scaledInputBitmap, iInputBitmap.mIsLiveCaptureCase);
            }
        }

        if(null == returnValue)
        {
            returnValue = new DocDetectionUtils.CameraCleanDocDetectionOutput();
        }

        return returnValue;
    }

    /**
     * Accepts every input, so the only checks are the null checks in DetectDocType.
     */
    public boolean IsInputValid(final DocDetectionUtils.CameraCleanDocDetectionInput iInputBitmap)
    {
        return true;
    }
}
