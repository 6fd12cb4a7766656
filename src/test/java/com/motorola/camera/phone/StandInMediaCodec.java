/*
 * Replaces the native call behind MediaCodec.createPersistentInputSurface, so that the call
 * returns a usable surface.
 */
package com.motorola.camera.phone;

import android.media.MediaCodec;
import android.view.Surface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stand-in phone's codec service, recorder-surface part: Robolectric's MediaCodec gives no persistent input surface
 * (its native returns null). This one hands out a MediaCodec.PersistentSurface, a plain Surface that the recorder takes
 * as its input and the camera as a session output; nothing is encoded from it.
 */
@Implements(value = MediaCodec.class, isInAndroidSdk = false)
public class StandInMediaCodec extends ShadowMediaCodec {
    @Implementation
    protected static Surface native_createPersistentInputSurface() throws ClassNotFoundException {
        // PersistentSurface has no public constructor, so the class is loaded by name, narrowed to
        // Surface, and its no-argument constructor called reflectively.
        return ReflectionHelpers.callConstructor(Class.forName("android.media.MediaCodec$PersistentSurface")
                .asSubclass(Surface.class));
    }
}
