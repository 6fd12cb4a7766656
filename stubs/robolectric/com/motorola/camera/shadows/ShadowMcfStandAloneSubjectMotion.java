/*
 * initialize keeps no size, so analyzePlane needs no set-up first.
 */
package com.motorola.camera.shadows;

import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the subject motion detector libmcf-stand-alone-sm (not in the tree; the phone's image holds it): a
 * Robolectric shadow of the natives of com.motorola.camera.mcf.McfStandAloneSubjectMotion (package instrumented in
 * robolectric.properties). Set-up and tear-down succeed; the detector finds no motion in any frame (score 0).
 */
@Implements(className = "com.motorola.camera.mcf.McfStandAloneSubjectMotion", isInAndroidSdk = false)
public class ShadowMcfStandAloneSubjectMotion {
    @Implementation
    protected static void initialize(int width, int height, int rowStride) {}

    @Implementation
    protected static void deinitialize() {}

    @Implementation
    protected static float analyzePlane(ByteBuffer planeBuffer) {
        return 0f;
    }
}
