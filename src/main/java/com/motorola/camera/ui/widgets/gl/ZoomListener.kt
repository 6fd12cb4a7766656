/*
 * Notifier listener whose behaviour is chosen by classId. Id 0 reads an ENABLE flag from a Bundle.
 * During a continuous knife-switch state with an FSM context, it passes switch handling to the
 * component and says whether scaling has just turned on. Any other id stores the posture flag and
 * re-places the toggle texture and zoom slider, flipped 180 degrees in DV posture.
 */
package com.motorola.camera.ui.widgets.gl

import android.os.Bundle
import com.motorola.camera.Notifier
import com.motorola.camera.ui.widgets.gl.textures.IZoomSliderBar
import com.motorola.camera.ui.widgets.gl.textures.Texture
import com.motorola.camera.utility.ZoomHelper

class ZoomListener(private val component: BaseZoomComponent, val classId: Int): Notifier.Listener
{
	override fun onUpdate(type: Notifier.TYPE, o: Any?) {
		when (classId) {
			0 -> {
				val args = o as Bundle
				val enabled = args.getBoolean("ENABLE",
						false)
				// True only when mScaling goes from false to true, for example previous false and
				// ENABLE true.
				val setupTask = !component.mScaling && enabled
				component.mScaling = enabled
				val isContinuousKnifeSwitch: Boolean = ZoomHelper.isContinuousKnifeSwitchState()
				if (o != null && isContinuousKnifeSwitch && component.mFsmContext != null) {
					component.handleZoomWhileSwitching(setupTask, args)
				}
			}
			else -> {
				component.mIsDvPosture = o as Boolean
				val toggleTexture: Texture?
				val zoomSliderBar: Texture?
				if (component.mViewSize == null) return
				val dPosture = if (component.isDvPostureState()) 180f else 0f
				var postion = component.mOrientation
				if (component.isDvPostureState()) {
					// Example: orientation 270 in DV posture gives (270 + 180) % 360 = 90.
					postion = (postion + 180) % 360
				}
				toggleTexture = component.mToggleTexture
				if (toggleTexture != null) {
					toggleTexture.setPostRotation(dPosture, 0f, 1f)
					toggleTexture.setTranslation(
							3, component.getButtonPosition())
					toggleTexture.setPreRotation(postion.toFloat(), 0f, 0f, 1f)
				}
				zoomSliderBar = component.mZoomSliderBar
				if (zoomSliderBar != null) {
					zoomSliderBar.setPostRotation(dPosture, 0f, 1f)
					zoomSliderBar.setTranslation(
							3, component.getZoomSliderPosition())
					(zoomSliderBar as IZoomSliderBar).setPreRotation(postion.toFloat(), 0f, 0f, 1f)
				}
			}
		}
	}
}
