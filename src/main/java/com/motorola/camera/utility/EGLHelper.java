/*
 * Wraps an EGL display, context and config supplied by the caller, and owns one window surface
 * built on an Android Surface. createWindowSurface and destroy are synchronized on the instance,
 * so both never change the surface handle at once.
 */
package com.motorola.camera.utility;

import android.util.Log;
import android.view.Surface;

import com.motorola.camera.ui.widgets.gl.EglToolBox;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class EGLHelper {

    public EGLDisplay mEGLDisplay;
    public EGL10 mEGL10;
    /**
     * destroy resets this, so a second destroy does nothing.
     */
    public EGLSurface mEGLSurface = EGL10.EGL_NO_SURFACE;
    public EGLContext mEGLContext;
    public EGLConfig mEGLConfig;

    public EGLHelper(EGL10 egl10, EGLContext eglContext, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        mEGL10 = egl10;
        mEGLContext = eglContext;
        mEGLDisplay = eglDisplay;
        mEGLConfig = eglConfig;
    }

    public synchronized void createWindowSurface(Surface surface) {
        // Any missing EGL object or invalid surface only logs, leaving mEGLSurface as it was.
        if (mEGL10 == null || mEGLConfig == null || mEGLDisplay == EGL10.EGL_NO_DISPLAY || surface == null || !surface.isValid()) {
            Log.w("EGLHelper", String.format("Failed to create window surface,mEGL10:%s,mEGLConfig:%s,mEGLDisplay:%s,surface:%s",
                    mEGL10, mEGLConfig, mEGLDisplay, surface));
        } else {
            mEGLSurface = EglToolBox.createWindowSurface(mEGL10, mEGLDisplay, mEGLConfig, surface, false);
        }
    }

    /**
     * Destroys the window surface made by createWindowSurface, if any; the context and display
     * belong to the caller and are left alone.
     */
    public synchronized void destroy() {
        // Skips the call when no surface exists, for example when creation was refused.
        if (mEGL10 != null && mEGLSurface != EGL10.EGL_NO_SURFACE) {
            EglToolBox.destroySurface(mEGL10, mEGLDisplay, mEGLSurface);
        }
        mEGLSurface = EGL10.EGL_NO_SURFACE;
    }
}
