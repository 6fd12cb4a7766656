package com.motorola.camera.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libpostproc-transfer-data (not in the tree; the phone's image holds it), the native holder of the frames
 * a capture hands to post-processing: a Robolectric shadow of the natives of com.motorola.camera.shared.PostProcTransferData
 * (that class instrumented in robolectric.properties). Creating and destroying the holder succeed; it holds nothing.
 */
@Implements(className = "com.motorola.camera.shared.PostProcTransferData", isInAndroidSdk = false)
public class ShadowPostProcTransferData {
    @Implementation
    protected void native_construct() {}

    @Implementation
    protected void native_destroy() {}
}
