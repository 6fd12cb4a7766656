/*
 * Wraps the EGL10 calls used to set up on-screen rendering: creating a context, creating a window
 * surface, making it current and destroying the surface. Every call is followed by an EGL error
 * check that throws a RuntimeException naming the error. The error names come from
 * getEglErrorName. createContext can ask for a high context priority, and createWindowSurface can
 * ask for a Display P3 passthrough colorspace. If the surface request with that colorspace fails,
 * it is retried once with no attributes.
 */
package com.motorola.camera.ui.widgets.gl

import android.opengl.EGL14
import android.opengl.EGL14.EGL_BAD_ACCESS
import android.opengl.EGL14.EGL_BAD_ALLOC
import android.opengl.EGL14.EGL_BAD_ATTRIBUTE
import android.opengl.EGL14.EGL_BAD_CONFIG
import android.opengl.EGL14.EGL_BAD_CONTEXT
import android.opengl.EGL14.EGL_BAD_CURRENT_SURFACE
import android.opengl.EGL14.EGL_BAD_DISPLAY
import android.opengl.EGL14.EGL_BAD_MATCH
import android.opengl.EGL14.EGL_BAD_NATIVE_PIXMAP
import android.opengl.EGL14.EGL_BAD_NATIVE_WINDOW
import android.opengl.EGL14.EGL_BAD_PARAMETER
import android.opengl.EGL14.EGL_BAD_SURFACE
import android.opengl.EGL14.EGL_CONTEXT_LOST
import android.opengl.EGL14.EGL_NOT_INITIALIZED
import android.opengl.EGL14.EGL_SUCCESS
import android.util.Log
import com.motorola.camera.AppFeatures
import com.motorola.camera.Util
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

object EglToolBox {
    val TAG: String = EglToolBox::class.java.simpleName

    // EGL_IMG_context_priority
    private const val EGL_CONTEXT_PRIORITY_LEVEL_IMG = 0x3100
    private const val EGL_CONTEXT_PRIORITY_HIGH_IMG = 0x3101

    /**
     * Attribute key and value for the colorspace request. createWindowSurface sends them only when
     * the display lists the matching extension.
     */
    private const val EGL_GL_COLORSPACE = 0x309D
    private const val EGL_GL_COLORSPACE_DISPLAY_P3_PASSTHROUGH_EXT = 0x3490

    @JvmStatic
    fun checkEglError(egl: EGL10, prompt: String) {
        var error: Int
        while (egl.eglGetError().also { error = it } != EGL_SUCCESS) {
            throw RuntimeException("$prompt: ${getEglErrorName(error)}")
        }
    }

    @JvmStatic
    fun createContext(egl: EGL10, display: EGLDisplay, config: EGLConfig, shareContext: EGLContext, version: Int): EGLContext {
        // The high-priority attribute is added only when there is no share context and the
        // feature-flag-plus-MTK case does not apply. Any shared context always gets the plain
        // attribute list.
        val contextAttrs = if (((AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.UNSUPPORTED_EGL_CONTEXT_PRIORITY_HIGH) && Util.isHardwareMtk()) || shareContext !=
                    EGL10.EGL_NO_CONTEXT)
        ) {
            intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, version,
                    EGL14.EGL_NONE
            )
        }  else {
            intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,version,
                    EGL_CONTEXT_PRIORITY_LEVEL_IMG,
                    EGL_CONTEXT_PRIORITY_HIGH_IMG,
                    EGL14.EGL_NONE
            )
        }
        val eglContext = egl.eglCreateContext(display, config, shareContext, contextAttrs)
        checkEglError(egl, "eglCreateContext")
        return if (eglContext == null) EGL10.EGL_NO_CONTEXT else eglContext
    }

    @JvmStatic
    fun createWindowSurface(egl: EGL10, display: EGLDisplay, config: EGLConfig, nativeWindow: Any, renderDisplayP3: Boolean): EGLSurface {
        // The extension string is split on single spaces, so only exact whole names are matched.
        val extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS).split(" ")
        val attribute = if (extensions.contains("EGL_EXT_gl_colorspace_display_p3_passthrough") && renderDisplayP3) {
            intArrayOf(
                    EGL_GL_COLORSPACE,
                    EGL_GL_COLORSPACE_DISPLAY_P3_PASSTHROUGH_EXT,
                    EGL14.EGL_NONE
            )
        } else {
            intArrayOf(EGL14.EGL_NONE)
        }
        var eglSurface = egl.eglCreateWindowSurface(display, config, nativeWindow, attribute)
        // Reading the error here also resets it. A failure with the P3 attribute is therefore
        // logged and retried with an empty list, rather than thrown below.
        var error = egl.eglGetError()
        if (error != EGL_SUCCESS && attribute.size > 1) {
            Log.e(TAG, "eglCreateWindowSurface: ${getEglErrorName(error)}")
            eglSurface = egl.eglCreateWindowSurface(display, config, nativeWindow, intArrayOf(EGL14.EGL_NONE))
        }

        checkEglError(egl, "eglCreateWindowSurface")
        return if (eglSurface == null) EGL10.EGL_NO_SURFACE else eglSurface
    }

    @JvmStatic
    fun destroySurface(egl: EGL10, display: EGLDisplay, surface: EGLSurface): Boolean {
        val succeed = egl.eglDestroySurface(display, surface)
        checkEglError(egl, "eglDestroySurface")
        return succeed
    }

    @JvmStatic
    fun makeCurrent(egl: EGL10, display: EGLDisplay, surface: EGLSurface, context: EGLContext) {
        egl.eglMakeCurrent(display, surface, surface, context)
        checkEglError(egl, "eglMakeCurrent")
    }

    /**
     * Known codes map to their constant names. Any other code is printed as bare hex with no 0x
     * prefix, for example 0x3100 becomes "eglGetError(3100)".
     */
    fun getEglErrorName(error: Int) = when (error) {
        EGL_SUCCESS -> "EGL_SUCCESS"
        EGL_NOT_INITIALIZED -> "EGL_NOT_INITIALIZED"
        EGL_BAD_ACCESS -> "EGL_BAD_ACCESS"
        EGL_BAD_ALLOC -> "EGL_BAD_ALLOC"
        EGL_BAD_ATTRIBUTE -> "EGL_BAD_ATTRIBUTE"
        EGL_BAD_CONTEXT -> "EGL_BAD_CONTEXT"
        EGL_BAD_CONFIG -> "EGL_BAD_CONFIG"
        EGL_BAD_CURRENT_SURFACE -> "EGL_BAD_CURRENT_SURFACE"
        EGL_BAD_DISPLAY -> "EGL_BAD_DISPLAY"
        EGL_BAD_SURFACE -> "EGL_BAD_SURFACE"
        EGL_BAD_MATCH -> "EGL_BAD_MATCH"
        EGL_BAD_PARAMETER -> "EGL_BAD_PARAMETER"
        EGL_BAD_NATIVE_PIXMAP -> "EGL_BAD_NATIVE_PIXMAP"
        EGL_BAD_NATIVE_WINDOW -> "EGL_BAD_NATIVE_WINDOW"
        EGL_CONTEXT_LOST -> "EGL_CONTEXT_LOST"
        else -> String.format("eglGetError(%x)", error)
    }
}
