package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import com.adobe.magic_clean.DocClassificationUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libMagicClean's document classification (Adobe's, not in the tree): a Robolectric shadow of the native
 * of com.adobe.magic_clean.CameraCleanDocClassificationAndroidShim (package instrumented in robolectric.properties).
 * It finds nothing: the SDK's empty output (class "other", every prediction 0).
 */
@Implements(className = "com.adobe.magic_clean.CameraCleanDocClassificationAndroidShim", isInAndroidSdk = false)
public class ShadowCameraCleanDocClassificationAndroidShim {
    @Implementation
    protected DocClassificationUtils.DocClassificationOutput getDocClassification(Bitmap image) {
        return new DocClassificationUtils.DocClassificationOutput();
    }
}
