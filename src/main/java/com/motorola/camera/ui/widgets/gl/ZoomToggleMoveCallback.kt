/*
 * Animation callback that moves the zoom toggle texture along y and keeps the slider bar placed
 * with it on every frame. At start it switches the renderer to continuous drawing, and at end or
 * cancel it records the final layout position and goes back to drawing only when dirty. Unless
 * positionOnly is set, it also blocks input on the toggle during the move, fades the toggle in by
 * distance, and resets the texture state when done.
 */
package com.motorola.camera.ui.widgets.gl

import com.motorola.camera.ui.widgets.gl.animations.Animation
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation
import kotlin.math.abs

/**
 * start and end are the first and last animated values, and center ± height is the band in which
 * the toggle's alpha stays 0.
 */
class ZoomToggleMoveCallback(private val component: BaseZoomComponent, private val positionOnly: Boolean, val start: Float, val end: Float, val center: Float, val height: Float, val glComponent: iGlComponent, val endPosition: Vector3F): GeneralAnimation.GeneralAnimationCallback()
{
	override fun onAnimationEnd(animation: Animation?) {
		// The end position is stored before the dirty render is requested, so the next frame draws
		// the toggle at its final place.
		component.updateLayoutEndPosition(endPosition)
		(component.mRenderer as SurfaceTextureRenderer).requestRenderWhenDirty(glComponent)
		// A position-only move never changed the texture state at start, so there is nothing to
		// reset.
		if (!positionOnly) {
			component.resetTextureState()
		}
	}

	/**
	 * A cancel restores layout and texture state just like a normal finish.
	 */
	override fun onAnimationCancel(animation: Animation?) = onAnimationEnd(animation)

	override fun onAnimationStart() {
		(component.mRenderer as SurfaceTextureRenderer).requestRenderContinuously(glComponent)
		if (positionOnly) return
		// The toggle takes no clicks, drags or long presses while moving; resetTextureState
		// restores it when done.
		component.mToggleTexture.mClickable = false
		component.mToggleTexture.setDraggable(false)
		component.mToggleTexture.setLongClickable(false)
		component.mToggleTexture.setVisibility(component.visibleToggleTexture())
	}

	override fun applyValue(animation: Animation?, value: Float) {
		// Only y moves; x and z are 0 in translation slot 3.
		val position = Vector3F(0f, value, 0f)
		component.mToggleTexture.setTranslation(3, position)
		// The slider bar's translation is applied again from the component on every frame, in the
		// same slot as the toggle's.
		component.mZoomSliderBar.setTranslation(3, component.getZoomSliderPosition())
		if (positionOnly) {
			return
		}

		// The toggle fades in only once it has moved past the band of the given height around the center.
		val alpha = if (start > end) {
			when {
				// Alpha rises from 0 at the band edge to 1 at end; e.g. center 100, height 10, end
				// 50: value 70 gives 20/40 = 0.5.
				value <= center - height -> abs((value - center + height) / (end - center + height))
				value >= center + height -> abs((value - center - height) / (end - center + height))
				else -> 0f
			}
		} else {
			when {
				// Same ramp for upward motion, with the far band edge as the zero point.
				value <= center - height -> abs((value - center + height) / (end - center - height))
				// For example, with center 100, height 10 and end 150, the divisor is 150 − 110 =
				// 40, so value 130 gives 20/40 = 0.5.
				value >= center + height -> abs((value - center - height) / (end - center - height))
				else -> 0f
			}
		}
		// Alpha is set on every frame, including 0 inside the band.
		component.mToggleTexture.setAlpha(alpha)
	}
}
