/*
 * Handles come from one counter shared by all engines, starting at 1, so each is non-zero; every
 * other call only checks that its handle is non-zero.
 */
package com.motorola.camera.shadows;

import android.graphics.Point;
import android.view.Surface;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

/**
 * Stand-in for the CameraX extension engine libcamerax_extension_jni (not in the tree; the phone's image holds it): a
 * Robolectric shadow of the natives of com.motorola.camera.camerax_extensions.ExtensionEngine (the ExtensionEngine*
 * classes instrumented in robolectric.properties; the engine is the service's binder, so this extends ShadowBinder).
 * Each algorithm pipe it opens gets its own non-zero handle and closes; a capture stream hands the camera the
 * extension's output surface itself, so frames reach the output unchanged, and processing them succeeds without
 * touching them.
 */
@Implements(className = "com.motorola.camera.camerax_extensions.ExtensionEngine", isInAndroidSdk = false)
public class ShadowExtensionEngine extends ShadowBinder {
    private static final AtomicLong lastHandle = new AtomicLong();

    @Implementation
    protected static long initializeNative(String config) {
        return lastHandle.incrementAndGet();
    }

    @Implementation
    protected static boolean processNative(long handle, String yuv, boolean flip, int exposure) {
        return handle != 0;
    }

    @Implementation
    protected static Surface configureCaptureStreamNative(long handle, Point resolution, int mode, Surface surface,
            int streamId, boolean isTorchOn, int ototRotation, boolean flip) {
        return handle != 0 ? surface : null;
    }

    @Implementation
    protected static boolean deinitializeNative(long handle) {
        return handle != 0;
    }
}
