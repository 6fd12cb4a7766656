/*
 * createGL gives null, where Android's helper returns the EGL context's GL.
 */
package com.motorola.camera.shadows;

import javax.microedition.khronos.opengles.GL;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GL driver's GL binding, on GLSurfaceView's EGL helper: the GL interface a context hands out is a
 * native binding, and Robolectric loads the GL types on both sides of its sandbox, so the plain EGL stand-in
 * (com.google.android.gles_jni) has none to give. The renderer gets no GL object; the app draws through GLES20's
 * static calls, which Robolectric's GLES20 shadow takes.
 */
@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowGLSurfaceViewEglHelper {
    @Implementation
    protected GL createGL() {
        return null;
    }
}
