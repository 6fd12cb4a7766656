package com.motorola.camera.shadows;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the filter-thumbnail engine meishe-nv-effects-thumbnails (not in the tree): a Robolectric shadow of the
 * natives of com.motorola.camera.meishe.MeisheEffects (package instrumented in robolectric.properties). Set-up
 * succeeds, each thumbnail bitmap handed in is kept as it is, and processing leaves them unchanged.
 */
@Implements(className = "com.motorola.camera.meishe.MeisheEffects", isInAndroidSdk = false)
public class ShadowMeisheEffects {
    @Implementation
    protected static boolean native_init() {
        return true;
    }

    @Implementation
    protected static boolean native_add_meishe_effect_thumbnail(Bitmap bitmap, String name) {
        return bitmap != null;
    }

    @Implementation
    protected static boolean native_process_thumbnails(int width, int height, int yPixelStride, int yRowStride,
            ByteBuffer yPlane, int uPixelStride, int uRowStride, ByteBuffer uPlane, int vPixelStride, int vRowStride,
            ByteBuffer vPlane, int fullsizeRotation, int fullsizeMirror) {
        return true;
    }
}
