/*
 * Drives rotation animations for three kinds of owner, chosen by classId: 0 is a
 * BaseZoomComponent, 1 a DualCapturePreviewTexture, and any other value a RoiTexture. On start it
 * asks the SurfaceTextureRenderer to render continuously, so every step of the turn is drawn. On
 * end it sets the final pre-rotation on the owner's textures and returns the renderer to rendering
 * only when dirty. The owner must match classId, because each branch casts it and a mismatch
 * throws ClassCastException.
 */
package com.motorola.camera.ui.widgets.gl

import com.motorola.camera.ui.widgets.gl.animations.Animation
import com.motorola.camera.ui.widgets.gl.animations.BaseAnimationCallback
import com.motorola.camera.ui.widgets.gl.textures.DualCapturePreviewTexture
import com.motorola.camera.ui.widgets.gl.textures.IZoomSliderBar
import com.motorola.camera.ui.widgets.gl.textures.RoiTexture

class RotationEndCallback(val owner: Any, val end: Float, val classId: Int): BaseAnimationCallback()
{
	/**
	 * Ids 0 and 1 settle every texture at the end angle; other ids cover RoiTexture.
	 */
	override fun onAnimationEnd(animation: Animation?) {
		when (classId) {
			0 -> {
				val instance = owner as BaseZoomComponent
				// The axis (0, 0, 1) is the z axis, so the textures turn in the screen plane.
				instance.mToggleTexture.setPreRotation(end, 0f, 0f, 1f)
				(instance.mZoomSliderBar as IZoomSliderBar).setPreRotation(end, 0f, 0f, 1f)
				instance.mSegmentLabelTexture.setPreRotation(end, 0f, 0f, 1f)
				(instance.mRenderer as SurfaceTextureRenderer).requestRenderWhenDirty(instance)
			}
			1 -> {
				val instance = owner as DualCapturePreviewTexture
				instance.mRectangleTexture.setPreRotation(end, 0f, 0f, 1f)
				instance.mToggleTexture.setPreRotation(end, 0f, 0f, 1f)
				(instance.mRenderer as SurfaceTextureRenderer).requestRenderWhenDirty(instance.mGlComponent)
			}
			else -> {
				// Example: a turn from 0 towards 90 that is cancelled leaves the ROI at
				// mDisplayOrientation, say 0, rather than at the unreached 90.
				val instance = owner as RoiTexture
				// A cancelled ROI rotation snaps back to the display orientation instead of the
				// unreached end angle.
				val preRotation = if (animation?.mCanceled == true) instance.mDisplayOrientation.toFloat() else end
				(instance.mRenderer as SurfaceTextureRenderer).requestRenderWhenDirty(instance.mGlComponent)
				instance.mRoiTex.setPreRotation(preRotation, 0f, 0f, 1f)
			}
		}
	}

	override fun onAnimationCancel(animation: Animation?) {
		// Ids other than 0 do nothing on cancel; for RoiTexture the cancel is read from mCanceled
		// when onAnimationEnd runs.
		when (classId) {
			0 -> {
				// For the zoom component a cancel still lands textures on the end angle, so no
				// half-turned label is left.
				onAnimationEnd(animation)
			}
			else -> {}
		}
	}

	override fun onAnimationStart() {
		when (classId) {
			0 -> {
				val instance = owner as BaseZoomComponent
				(instance.mRenderer as SurfaceTextureRenderer).requestRenderContinuously(instance)
			}
			1 -> {
				val instance = owner as DualCapturePreviewTexture
				(instance.mRenderer as SurfaceTextureRenderer).requestRenderContinuously(instance.mGlComponent)
			}
			else -> {
				val instance = owner as RoiTexture
				// Shown and fully opaque from the first frame, so the ROI is seen throughout the
				// turn.
				instance.setVisibility(true)
				instance.setAlpha(1f)
				(instance.mRenderer as SurfaceTextureRenderer).requestRenderContinuously(instance.mGlComponent)
			}
		}
	}
}
