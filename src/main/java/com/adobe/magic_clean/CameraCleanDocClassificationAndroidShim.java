/*
 * Classifies a document image by scaling it to the square size the classification network expects
 * and passing it to the MagicClean native library. Large inputs are scaled in two steps, first to
 * an intermediate square and then to the final one. When the input is missing, too small, or the
 * native call returns null, an empty output object is returned instead, so callers never receive
 * null.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;

/**
 * Used for doc classification.
 *
 */
public class CameraCleanDocClassificationAndroidShim {
    static {
        System.loadLibrary("MagicClean");
    }

    public DocClassificationUtils.DocClassificationOutput GetDocClassification(final DocClassificationUtils.DocClassificationInput iInputBitmap) {
        long startTime = System.currentTimeMillis();
        DocClassificationUtils.DocClassificationOutput returnValue = null;
        // Both the wrapper and its bitmap must be non-null; otherwise no native call is made.
        if (iInputBitmap != null &&
                (iInputBitmap.mInputBitmap) != null)
        {
            if (IsInputValid(iInputBitmap))
            {
                // A bitmap already at the network's square size is passed through unscaled.
                Bitmap scaledInputBitmap = (iInputBitmap.mInputBitmap.getHeight() == DocClassificationUtils.kImageDimensionsForDocClassificationNN &&
                        iInputBitmap.mInputBitmap.getWidth() == DocClassificationUtils.kImageDimensionsForDocClassificationNN) ?
                        iInputBitmap.mInputBitmap :
                        null;

                // Downsample image if the size is greater than DocClassificationUtils.kHalfDownsampleImageDimensionsForDocClassificationNN
                Bitmap downsampledInputBitmap = null;

                // When both sides exceed the intermediate size, the bitmap is first scaled with
                // filtering to that square, so the final scale starts from a smaller image.
                if (scaledInputBitmap == null &&
                        iInputBitmap.mInputBitmap.getHeight() > DocClassificationUtils.kHalfDownsampleImageDimensionsForDocClassificationNN &&
                        iInputBitmap.mInputBitmap.getWidth() > DocClassificationUtils.kHalfDownsampleImageDimensionsForDocClassificationNN)
                {
                    downsampledInputBitmap = Bitmap.createScaledBitmap(iInputBitmap.mInputBitmap,
                            DocClassificationUtils.kHalfDownsampleImageDimensionsForDocClassificationNN,
                            DocClassificationUtils.kHalfDownsampleImageDimensionsForDocClassificationNN,
                            true);
                }

                // Scales either the intermediate copy or, for inputs not larger than the
                // intermediate size on both sides, the original straight to the network size.
                if (scaledInputBitmap == null)
                {
                    scaledInputBitmap = Bitmap.createScaledBitmap((downsampledInputBitmap == null) ?
                                    iInputBitmap.mInputBitmap :
                                    downsampledInputBitmap,
                            DocClassificationUtils.kImageDimensionsForDocClassificationNN,
                            DocClassificationUtils.kImageDimensionsForDocClassificationNN,
                            true);
                }
                returnValue = getDocClassification(scaledInputBitmap);
            }
        }

        // Covers null or invalid input and a null native result alike.
        if(null == returnValue)
        {
            returnValue = new DocClassificationUtils.DocClassificationOutput();
        }
        // Elapsed time is printed only when beta features are enabled, and includes the scaling
        // and the native call.
        if (iInputBitmap != null && iInputBitmap.mEnableBetaFeatures)
        {
            long endTime = System.currentTimeMillis();
            System.out.println("GetDocClassificationTime: " + (endTime - startTime));
        }
        return returnValue;
    }


    public boolean IsInputValid(final DocClassificationUtils.DocClassificationInput iInputBitmap)
    {
        // The bitmap must be non-null; its pixel count must reach the minimum the network accepts.
        return ((iInputBitmap.mInputBitmap.getHeight() * iInputBitmap.mInputBitmap.getWidth()) >= DocClassificationUtils.kMinInputImageSizeForDocClassificationNN);
    }

    /* Native function */
    private native DocClassificationUtils.DocClassificationOutput getDocClassification(Bitmap iInputBitmap);
}
