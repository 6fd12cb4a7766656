/*
 * Animation callback that acts only for classId 1; with any other id every callback does nothing.
 * For the modes slider, rendering becomes continuous at the start, each value lays the slider out
 * at that height, and the end lays it out at target and returns rendering to on-demand.
 */
package com.motorola.camera.ui.widgets.gl.textures

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer
import com.motorola.camera.ui.widgets.gl.animations.Animation
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation

/**
 * Moves a texture to a new vertical position; each animated value is the current y. The classId
 * selects what owner is: 1 the modes slider moving to a new carousel height.
 */
class ToggleTextureListener(
        private val owner: Any,
        private val target: Float,
        private val classId: Int
) : GeneralAnimation.GeneralAnimationCallback() {

    override fun applyValue(animation: Animation?, value: Float) {
        when (classId) {
            // The whole slider layout follows the animated height, as setSize does without
            // animation.
            1 -> (owner as ModesSliderTexture).run {
                // Animating from 200 to 300, a value of 250 midway lays the slider out 250 high.
                updateLayout(mViewSize, value)
                (mRenderer as SurfaceTextureRenderer).mRenderRequest = true
            }
        }
    }

    override fun onAnimationStart() {
        when (classId) {
            1 -> (owner as ModesSliderTexture).requestRenderContinuously()
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        when (classId) {
            // A cancel also ends here, so the slider always settles at the requested height.
            1 -> (owner as ModesSliderTexture).run {
                updateLayout(mViewSize, target)
                // In the mode menu the border is hidden once the move has ended.
                if (mIsModeMenu) {
                    mBorder.setVisibility(false)
                }
                requestRenderWhenDirty()
            }
        }
    }
}
