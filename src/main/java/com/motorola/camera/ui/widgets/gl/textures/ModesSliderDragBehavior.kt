/*
 * Turns drags on the modes slider into slider movement. A drag counts as a move only once its
 * running total passes four density units. At that point the edit and reload buttons hide, and
 * each later step shifts the slider and cancels its touch. On release, a moved drag passes its
 * total and a direction to animateDrag.
 */
package com.motorola.camera.ui.widgets.gl.textures

import com.motorola.camera.ui.widgets.gl.DragBehavior
import com.motorola.camera.ui.widgets.gl.Vector3F

class ModesSliderDragBehavior(private val texture: ModesSliderTexture) : DragBehavior() {

    var max = 0f
    var dragDistance = 0f
    var move = false

    override fun onDragStart() {
        dragDistance = 0f
        max = (texture.mDensity * 100)
        move = false
    }

    override fun onDragApplyValue(distance: Float) {
        val location: Vector3F = texture.mSlider.getTranslation(4)
        location.x += distance
        dragDistance += distance
        val diff = dragDistance
        if (!move && (Math.abs(diff) > texture.mDensity * 4)) {
            move = true
            texture.run {
                mEdit.setVisibility(false)
                mReload.setVisibility(false)
            }
        } else if (move) {
            // The step that crosses the threshold only hides the buttons, so slider motion starts
            // from the following step.
            texture.run { onSliderMoving(distance, location); mSlider.cancelTouch() }
        }
    }

    override fun onDragEnd(velocity: Float) {
        if (!move)
            return
        // A short drag with a fast fling is reduced to a unit direction.
        val direction = if ((Math.abs(dragDistance) > max || Math.abs(velocity) < 1.0f)) {
            velocity
        } else {
            if (velocity > 0) 1f else -1f
        }
        texture.animateDrag(dragDistance, direction)
    }
}
