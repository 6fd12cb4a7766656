/*
 * native_init sets the real object's mInitialized field by reflection and ignores all of its
 * arguments.
 */
package com.motorola.camera.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the camera engine's cache serializer in libmcf-jni (not in the tree; the phone's image holds it): a
 * Robolectric shadow of the natives of com.motorola.camera.mcfcache.McfCacheSerializer (package instrumented in
 * robolectric.properties). Set-up succeeds (it marks the serializer initialised, as the engine does) and each model
 * is taken; no cache blob is written.
 */
@Implements(className = "com.motorola.camera.mcfcache.McfCacheSerializer", isInAndroidSdk = false)
public class ShadowMcfCacheSerializer {
    @RealObject private Object serializer;

    @Implementation
    protected void native_init(String platform, String cacheBlobPath, byte[] configJson, byte[] tuningMcfJson,
            String sFaceBeautyRegion) {
        ReflectionHelpers.setField(serializer, "mInitialized", true);
    }

    @Implementation
    protected boolean native_serialize_tflite_models(int fd, int offset, int size, String modelName,
            String modelHash) {
        return true;
    }
}
