package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import com.adobe.magic_clean.DocDetectionUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libMagicClean's document detection (Adobe's, not in the tree): a Robolectric shadow of the native of
 * com.adobe.magic_clean.CameraCleanDocDetectionAndroidShim (package instrumented in robolectric.properties). It finds
 * nothing: the SDK's empty output, document type none.
 */
@Implements(className = "com.adobe.magic_clean.CameraCleanDocDetectionAndroidShim", isInAndroidSdk = false)
public class ShadowCameraCleanDocDetectionAndroidShim {
    @Implementation
    protected DocDetectionUtils.CameraCleanDocDetectionOutput detectDocType(Bitmap image, boolean isLiveCapture) {
        return new DocDetectionUtils.CameraCleanDocDetectionOutput();
    }
}
