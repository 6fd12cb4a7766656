/*
 * Fades the reload button of a ModesSliderTexture from alpha begin to alpha end. On start, it is
 * made visible when showing, and rendering becomes continuous. End and cancel both snap alpha to
 * end, set the final visibility and return to render-when-dirty, so a cancelled fade still lands
 * in its final state.
 */
package com.motorola.camera.ui.widgets.gl.textures

import com.motorola.camera.ui.widgets.gl.Vector3F
import com.motorola.camera.ui.widgets.gl.animations.Animation
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback

class ModesSliderReloadAnimationListener(
        private val texture: ModesSliderTexture,
        private val show: Boolean,
        private val begin: Float,
        private val end: Float
) : BaseAnimationCallback() {

    override fun onAnimationStart() {
        texture.run {
            if (show) mReload.setVisibility(true)
            mReload.alpha = begin
            requestRenderContinuously()
        }
    }

    override fun onAnimationEnd(target: Animation?) {
        texture.run {
            mReload.alpha = end
            mReload.setVisibility(show)
            requestRenderWhenDirty()
        }
    }

    override fun onAnimationCancel(target: Animation?) {
        onAnimationEnd(target)
    }

    override fun onAnimationUpdate(delta: Vector3F?) {}
}
