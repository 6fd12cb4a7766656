package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the GL driver's EGL binding (host piece, test classpath only, ahead of android-all). EGL10 is a javax.*
 * class, which Robolectric loads outside its sandbox, so no shadow reaches the native binding it creates. No GPU: one
 * display, one RGBA8888 config with depth and stencil, contexts and surfaces are plain handles, every call succeeds
 * and nothing is drawn.
 */
public class EGLImpl implements EGL10 {
    private static long sNextHandle = 1;
    private EGLContext mCurrentContext = EGL_NO_CONTEXT;
    private EGLDisplay mCurrentDisplay = EGL_NO_DISPLAY;
    private EGLSurface mCurrentSurface = EGL_NO_SURFACE;

    private static synchronized long nextHandle() {
        return sNextHandle++;
    }

    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        if (value != null && value.length > 0) value[0] = 3;
        return true;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        if (value != null && value.length > 0) value[0] = 1;
        return true;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    /**
     * The attribute list is ignored: one config always comes back, where EGL returns only the
     * configs that match it.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] numConfig) {
        if (configs != null && size > 0) configs[0] = new EGLConfigImpl(1);
        if (numConfig != null && numConfig.length > 0) numConfig[0] = 1;
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        int v;
        switch (attribute) {
            case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE: case EGL_STENCIL_SIZE:
                v = 8;
                break;
            case EGL_DEPTH_SIZE:
                v = 16;
                break;
            case EGL_BUFFER_SIZE:
                v = 32;
                break;
            case EGL_RENDERABLE_TYPE:
                v = 0x4 | 0x40; // ES2 | ES3
                break;
            default:
                v = 0;
        }
        if (value != null && value.length > 0) value[0] = v;
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] numConfig) {
        return eglChooseConfig(display, null, configs, size, numConfig);
    }

    /**
     * Always EGL_SUCCESS, since no call here fails or records an error, unlike EGL.
     */
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    /**
     * One current display, surface and context per EGLImpl object, shared by every thread, where
     * EGL keeps the current context per thread.
     */
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        mCurrentDisplay = display;
        mCurrentSurface = draw;
        mCurrentContext = context;
        return true;
    }

    /**
     * Only EGL_VERSION gets a value; the vendor, extension and client API strings come back empty,
     * where EGL gives the driver's.
     */
    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_VERSION ? "1.4" : "";
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribs) {
        return new EGLContextImpl(nextHandle());
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribs) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribs) {
        return new EGLSurfaceImpl(nextHandle());
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplayImpl(1);
    }

    public synchronized EGLContext eglGetCurrentContext() {
        return mCurrentContext;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return mCurrentDisplay;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readDraw) {
        return mCurrentSurface;
    }
}
