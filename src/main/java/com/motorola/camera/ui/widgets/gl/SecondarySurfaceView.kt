/*
 * A GLSurfaceView that draws a second copy of the camera preview. Its EGL context is shared with
 * the main SurfaceTextureRenderer's view, so it can sample that view's preview texture. When the
 * context is created, its factory registers secondaryRenderer with DualPreviewManager through a
 * weak reference, and it clears that reference again on destroy. The window surface factory asks
 * for a Display P3 surface when the current mode supports it. Each frame, the renderer takes
 * DualPreviewManager.stateLock and then the main renderer's mDrawLock. It fetches the preview
 * texture and scales it to fill this view.
 */
package com.motorola.camera.ui.widgets.gl

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import com.motorola.camera.CameraApp
import com.motorola.camera.cli.DualPreviewManager
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import java.lang.ref.WeakReference
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10
import com.motorola.camera.ui.layoutmanager.isSplitMode

class SecondarySurfaceView(context: Context, attrs: AttributeSet?) : GLSurfaceView(context, attrs) {
    /**
     * Must be assigned before the context factory's createContext runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var secondaryRenderer: SecondaryRenderer
    @JvmField
    var displayRotation = 0f
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Reads the share context from the main view when the context is created. The cast throws
     * ClassCastException if the shared renderer is not a SurfaceTextureRenderer.
     */
    inner class SecondaryContextFactory(val sharedContext: RendererSharedContext) : EGLContextFactory {
        override fun createContext(egl: EGL10, display: EGLDisplay, config: EGLConfig): EGLContext {
            val sharedEglContext = (sharedContext.renderer as SurfaceTextureRenderer).mSurfaceView.mEglContext
            val context = EglToolBox.createContext(egl, display, config, sharedEglContext, GlToolBox.sVersion)
            // The write happens under the DualPreviewManager class monitor, so code locking that
            // same monitor sees a consistent reference. Because the reference is weak, the manager
            // does not keep the renderer alive.
            synchronized(DualPreviewManager::class.java) { DualPreviewManager.secondaryListenerWeakReference = WeakReference(secondaryRenderer) }
            return context
        }

        override fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext) {
            // The registration is dropped before the context is destroyed.
            synchronized(DualPreviewManager::class.java) { DualPreviewManager.secondaryListenerWeakReference = null }

            val destroyed = egl.eglDestroyContext(display, context)
            // Throws on a recorded EGL error, so the warning below appears only when the call
            // returns false without one.
            EglToolBox.checkEglError(egl, "eglDestroyContext")
            if (!destroyed) {
                Log.w(TAG, "Failed to destroy OpenGL ES context")
            }
        }
    }

    /**
     * Keeps the last surface it created in mSurface. A RuntimeException from EglToolBox is logged
     * and leads to EGL_NO_SURFACE being returned, not thrown.
     */
    class WindowSurfaceFactory : EGLWindowSurfaceFactory {
        var mSurface: EGLSurface? = null
        override fun createWindowSurface(egl: EGL10, display: EGLDisplay, config: EGLConfig, nativeWindow: Any): EGLSurface {
            val renderP3Display = SettingsHelper.isCurrentModeSupportP3(SettingsHelper.getCurrentMode())
            var eglSurface: EGLSurface = EGL10.EGL_NO_SURFACE
            try {
                eglSurface = EglToolBox.createWindowSurface(egl, display, config, nativeWindow, renderP3Display)
                if (eglSurface == EGL10.EGL_NO_SURFACE) {
                    Log.w(TAG, "Failed to create OpenGL ES surface")
                }
            } catch (e: RuntimeException) {
                Log.w(TAG, String.format("Failed to create OpenGL ES surface,%s", e.message))
            }
            mSurface = eglSurface
            return eglSurface
        }

        override fun destroySurface(egl: EGL10, display: EGLDisplay, surface: EGLSurface) {
            egl.eglDestroySurface(display, surface)
            if (mSurface != null) {
                mSurface = EGL10.EGL_NO_SURFACE
            }
        }

    }


    /**
     * Draws through the shared context; all preview state is read from the main
     * SurfaceTextureRenderer's texture manager.
     */
    inner class SecondaryRenderer(val sharedContext: RendererSharedContext) : Renderer {
        /** The view this renderer draws for (Java callers can't name an inner class's outer). */
        val surfaceView: SecondarySurfaceView get() = this@SecondarySurfaceView
        val viewMatrix = FloatArray(16)
        val projectionMatrix = FloatArray(16)
        var size = Size(0, 0)
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {

        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            size = Size(width, height)
            // Builds a projection centred on the origin. For a 1080x2400 view, left is -540, right
            // 540, bottom 1200 and top -1200, so y runs opposite to the default GL orientation.
            // The camera sits at z=1, looks at the origin and has +y as up.
            val xMax: Float = -size.width / 2f
            val yMax: Float = -size.height / 2f
            val near = -1f
            val far = 1f
            GLES20.glViewport(0, 0, size.width, size.height)
            GlToolBox.checkGlError("glViewport")
            Matrix.orthoM(projectionMatrix, 0, xMax, -xMax, -yMax, yMax, near, far)
            Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1.0f, 0f, 0f, 0f, 0f, 1.0f, 0f)
        }


        override fun onDrawFrame(gl: GL10?) {
            // The lock order is stateLock, then mDrawLock. Any other code holding both locks must
            // take them in the same order, or the threads can deadlock.
            synchronized(DualPreviewManager.stateLock) {
                synchronized((sharedContext.renderer as SurfaceTextureRenderer).mDrawLock) { doDrawFrame() }
            }
        }

        fun doDrawFrame() {
            // No preview ready means nothing is cleared or drawn this frame.
            val previewCanvas = getCameraPreviewTexture() ?: return
            // Clear canvas before drawing.
            GlToolBox.clearColor(0f, 0f, 0f, 1f)
            GlToolBox.clear(GLES20.GL_COLOR_BUFFER_BIT)
            var viewWidth = (sharedContext.renderer as SurfaceTextureRenderer).mSurfaceView.textureManager.mViewPort[2].toFloat()
            val previewSize = SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue as Size
            val dualScreenMode = SettingsManager.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE).mValue as Int?
            var previewDisplayHeight =
                    if ((dualScreenMode == 2) == (previewSize.width >= previewSize.height)) {
                        viewWidth = if (isSplitMode()) {
                            previewCanvas.scaledWidth.toFloat()
                        } else {
                            viewWidth
                        }
                        size.width.toFloat()

                    } else {
                        // Converts the main width into a displayed preview height. For example,
                        // with a 1920x1080 preview and a viewport width of 1080, the ratio is
                        // 0.5625 and viewWidth becomes 1920. An 2400-high view then gives a scale
                        // of 1.25.
                        val sourceHeightDivideWidth = previewSize.height.toFloat() / previewSize.width.toFloat()
                        viewWidth = if (isSplitMode()) {
                            CameraApp.sInstance.mPreviewRect.width().toFloat()
                        } else {
                            viewWidth
                        }
                        viewWidth /= sourceHeightDivideWidth
                        size.height.toFloat()
                    }
            previewDisplayHeight /= viewWidth
            previewCanvas.setPreRotation(displayRotation, 0f, 0f, 1f)
            // Applying the same factor on both axes keeps the preview's aspect ratio.
            previewCanvas.setScale(previewDisplayHeight, previewDisplayHeight)
            previewCanvas.setPostTranslation(0f, 0f, 0f)
            previewCanvas.draw(viewMatrix, projectionMatrix)
        }

        fun isSplitMode(): Boolean {
            // Returns false when no CameraPreview component is registered.
            val preview = (sharedContext.renderer as SurfaceTextureRenderer).mSurfaceView.textureManager.getComponent(
                    DrawOrder.CAMERA_PREVIEW) as? CameraPreview
            return preview?.let { (preview.mRenderer as SurfaceTextureRenderer).layoutManager.isSplitMode() } ?: false
        }

        fun getCameraPreviewTexture(): CameraPreview.PreviewTexture? {
            val preview = (sharedContext.renderer as SurfaceTextureRenderer).mSurfaceView.textureManager.getComponent(
                    DrawOrder.CAMERA_PREVIEW) as? CameraPreview
            var previewTexture: CameraPreview.PreviewTexture? = null
            preview?.apply {
                // The flags and visibility are read under the preview's own monitor. The texture
                // is ready when the surface is ready and either blur is continuous, or the
                // mode-switch blur is hidden while the display texture is visible.
                synchronized(this) {
                    if ((mFlags.contains(CameraPreview.Flag.SURFACE_READY) &&
                                    (mContinuousBlur || !mModeSwitchBlurTex.isVisible && mCameraPreviewDisplayTex.isVisible))) {
                        // A new PreviewTexture with full opacity is built on each call, so changes
                        // made to it do not carry over to the next frame.
                        previewTexture = CameraPreview.PreviewTexture(this, mCameraPreviewDisplayTex).also { it.alpha = 1f }
                    }
                }
            }
            return previewTexture
        }

    }

    companion object {
        private const val TAG = "SecondarySurfaceView"
    }
}
