package com.motorola.camera.shadows;

import com.adobe.magic_clean.CameraCleanUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libMagicClean's smart eraser (Adobe's, not in the tree): a Robolectric shadow of the native of
 * com.adobe.magic_clean.SmartEraserAndroidShim (package instrumented in robolectric.properties). The background it
 * gives back is a copy of the input, unchanged.
 */
@Implements(className = "com.adobe.magic_clean.SmartEraserAndroidShim", isInAndroidSdk = false)
public class ShadowSmartEraserAndroidShim {
    @Implementation
    protected CameraCleanUtils.CameraResult initializeSmartEraser(CameraCleanUtils.EraserInput input,
            CameraCleanUtils.EraserOutput output) {
        output.mBackgroundBmp = input.mInputBmp.copy(input.mInputBmp.getConfig(), true);
        output.mErrorCode = CameraCleanUtils.CameraResult.kCameraResultSuccess;
        return output.mErrorCode;
    }
}
