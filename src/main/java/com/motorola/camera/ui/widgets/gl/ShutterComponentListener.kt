/*
 * Switches a faded texture's visibility and render mode around a fade animation. At the start the
 * owner's renderer renders continuously, so every alpha step is drawn. At the end it goes back to
 * rendering only when dirty. Showing happens before the fade and hiding only after it, so the
 * texture stays visible for the whole fade.
 */
package com.motorola.camera.ui.widgets.gl

import com.motorola.camera.ui.widgets.gl.animations.Animation
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback
import com.motorola.camera.ui.widgets.gl.textures.ModesSliderTexture

/**
 * Fade listener that shows the faded texture before a fade-in and hides it after a fade-out. The
 * classId selects what owner is: 0 a ShutterComponent (its multi-shot counter), 1 a
 * ModesSliderTexture (its edit button).
 */
class ShutterComponentListener(
        private val owner: Any,
        private val show: Boolean,
        private val classId: Int
) : BaseAnimationCallback() {

    override fun onAnimationStart() {
        when (classId) {
            0 -> (owner as ShutterComponent).run {
                if (show) mCounterText.setVisibility(true)
                (mRenderer as SurfaceTextureRenderer).requestRenderContinuously(this)
            }
            else -> (owner as ModesSliderTexture).run {
                if (show) mEdit.setVisibility(true)
                requestRenderContinuously()
            }
        }
    }

    // A cancelled fade also ends here, with the texture at its end alpha.
    override fun onAnimationEnd(animation: Animation?) {
        when (classId) {
            0 -> (owner as ShutterComponent).run {
                if (!show) mCounterText.setVisibility(false)
                (mRenderer as SurfaceTextureRenderer).requestRenderWhenDirty(this)
            }
            else -> (owner as ModesSliderTexture).run {
                // Unlike the ShutterComponent branch, this sets the edit button's visibility on
                // both fade directions, so a finished fade-in also leaves it visible.
                mEdit.setVisibility(show)
                requestRenderWhenDirty()
            }
        }
    }
}
