package com.motorola.camera.shadows;

import com.motorola.camera.mcf.Mcf;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the camera engine libmcf-jni (not in the tree; the phone's image holds it): a Robolectric shadow of the
 * natives of com.motorola.camera.mcf.Mcf (package instrumented in robolectric.properties). Set-up and lifecycle calls
 * succeed; every other native keeps Robolectric's default (0, false or null) and the engine produces nothing.
 */
@Implements(className = "com.motorola.camera.mcf.Mcf", isInAndroidSdk = false)
public class ShadowMcf {
    @Implementation
    protected static boolean native_init(byte[] config, String path, String dataDir) {
        return true;
    }

    @Implementation
    protected static boolean native_load() {
        return true;
    }

    @Implementation
    protected static boolean native_start(Mcf.StartConfigHolder holder) {
        return true;
    }

    @Implementation
    protected static boolean native_resumeWithConfig(Mcf.StartConfigHolder holder) {
        return true;
    }

    @Implementation
    protected static boolean native_openPreview(int width, int height, int format, int chanType, boolean isLeader) {
        return true;
    }

    @Implementation
    protected static boolean native_openReprocess(String cameraId) {
        return true;
    }
}
