package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import android.graphics.PointF;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libMagicClean's capture-condition checks (Adobe's, not in the tree): a Robolectric shadow of the
 * natives of com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim (package instrumented in
 * robolectric.properties). The detectors find nothing: no glare, no dark shadow.
 */
@Implements(className = "com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim", isInAndroidSdk = false)
public class ShadowCameraCleanLiveEdgeDetectionAndroidShim {
    @Implementation
    protected boolean imageHasGlareAfterTorch(Bitmap torchOff, PointF[] cornersTorchOff, Bitmap torchOn,
            PointF[] cornersTorchOn) {
        return false;
    }

    @Implementation
    protected boolean imageHasDarkShadow(Bitmap image, PointF[] corners) {
        return false;
    }
}
