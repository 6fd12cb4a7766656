// Stand-in for the Adobe MagicClean SDK (com.adobe.magic_clean, vendor code not served here): the input,
// output and verdicts of the document detection that CameraCleanDocDetectionAndroidShim runs natively.
package com.adobe.magic_clean;

import android.graphics.Bitmap;

public class DocDetectionUtils {
    public enum DetectedDocType {
        kDetectedDocTypeNone,
        kDetectedDocTypeDocument,
        kDetectedDocTypeNotDocument,
        kDetectedDocTypeFuzzy
    }

    public static class CameraCleanDocDetectionInput {
        public Bitmap mInputBitmap;
        public boolean mIsLiveCaptureCase;      // True when the frame comes from the live camera preview

        public CameraCleanDocDetectionInput(Bitmap inputBitmap) {
            mInputBitmap = inputBitmap;
            mIsLiveCaptureCase = false;
        }
    }

    public static class CameraCleanDocDetectionOutput {
        public DetectedDocType mDocType;

        public CameraCleanDocDetectionOutput() {
            mDocType = DetectedDocType.kDetectedDocTypeNone;
        }
    }

    // Document detection parameters
    public static int kImageDimensionsForDocDetectionNN = 224;                 // Width and Height of the input to the network, as for classification
}
