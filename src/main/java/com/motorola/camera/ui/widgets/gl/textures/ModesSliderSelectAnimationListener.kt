/*
 * Callback for the animation that moves the modes slider onto a selected cell while resizing its
 * border. On start, the cell is marked selected and rendering becomes continuous. Each update
 * scales the border width by how far the slider has travelled. End fixes the final translation and
 * border size and restores clicking and dirty rendering, while cancel fixes only translation and
 * clickability.
 */
package com.motorola.camera.ui.widgets.gl.textures

import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer
import com.motorola.camera.ui.widgets.gl.Vector3F
import com.motorola.camera.ui.widgets.gl.animations.Animation
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell
import kotlin.math.abs

class ModesSliderSelectAnimationListener(
        private val texture: ModesSliderTexture,
        private val cell: TableCell,
        private val borderDiff: Float,
        private val end: Vector3F,
        private val begin: Vector3F,
        private val beginWidth: Float
) : BaseAnimationCallback() {

    override fun onAnimationStart() {
        texture.run {
            mSlider.updateSelected()
            cell.isSelected = true
            mSlider.setDirty()
            requestRenderContinuously()
        }
    }

    override fun onAnimationEnd(target: Animation?) {
        texture.run {
            requestRenderWhenDirty()
            setClickable(true)
            updateBorderSize(cell)
            cell.isSelected = true
            mSlider.setPostTranslation(end)
            mSlider.setDirty()
            (mRenderer as SurfaceTextureRenderer).mRenderRequest = true
            moveTalkback()
        }
    }

    override fun onAnimationCancel(target: Animation?) {
        texture.run {
            mSlider.setPostTranslation(end)
            setClickable(true)
            moveTalkback()
        }
    }

    override fun onAnimationUpdate(delta: Vector3F?) {
        // Border width changes under 0.01 are skipped entirely.
        if (Math.abs(borderDiff) > .01) {
            val xDiff = abs(end.x - begin.x)
            // When the slider barely moves, the width jumps straight to its final value instead of
            // dividing by a near-zero distance.
            if (xDiff < .1f) {
                texture.mBorder.setSize(beginWidth + borderDiff, texture.mBorderH.toFloat())
            } else {
                // Example: begin.x 0, end.x 200, delta.x 50, beginWidth 100, borderDiff 40 gives
                // xFract 50 and width 100 + 40 * 0.25 = 110.
                val xFract = abs(begin.x - delta!!.x)
                texture.mBorder.setSize(beginWidth + borderDiff * (xFract / xDiff), texture.mBorderH.toFloat())
            }
        }
    }
}
