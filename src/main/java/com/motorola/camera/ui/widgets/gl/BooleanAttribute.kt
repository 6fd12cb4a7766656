/*
 * One class plays four roles, chosen by the constructor, which stores the role in classId and the
 * object it was built from in owner: zoom-component touch handling, a named Bundle flag, an
 * FSM-context holder, and a reprocessing-status snapshot. The two public flags mean something
 * different in each role. Each method casts owner to the type its role expects, so it may only be
 * called on an instance built with that owner. Touch-down opens the zoom slider, touch-up closes
 * it after a drag of type 0, and toggleSingleTap posts a segment jump to the FSM handler.
 */
package com.motorola.camera.ui.widgets.gl

import android.os.Bundle
import com.motorola.camera.AppFeatures
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera.utility.ZoomSegment

// For classId 3 the two flags hold whether all reprocs completed and whether any failed.
class BooleanAttribute
{
	@JvmField var mIsDragging: Boolean = false
	@JvmField var mLongPressed: Boolean = false
	@JvmField val owner: Any
	// Set once by the constructor and read only by toString, to pick the reprocessing summary for
	// role 3.
	private var classId: Int

	constructor(record: BaseZoomComponent) {
		classId = 0
		owner = record
	}

	// The name becomes the Bundle key in record, and mLongPressed starts true, so record writes on
	// every call until the flag changes.
	constructor(name: String) {
		classId = 1
		owner = name
		mIsDragging = false
		mLongPressed = true
	}

	constructor(context: FsmContext) {
		classId = 2
		mIsDragging = false
		mLongPressed = false
		owner = context
	}

	// Scans every request holder. A holder with none of the five failure or cancel progress types
	// adds its reproc requests' completion. Every holder adds its failure count and its
	// create-request completion. Example: two clean holders whose reprocs are complete, plus one
	// incomplete create request, gives completed false and failed false.
	constructor(record: McfCaptureRequestRunnable, request: McfCaptureRequestRunnable.McfJobHolder, isAlgoSupported: Boolean) {
		classId = 3
		owner = record
		var completed = true
		var failed = false
		// Locks on the map itself, so the scan does not overlap other code that locks the same
		// map.
		synchronized(request.mMcfRequestHolderMap) {
			for(entry in request.mMcfRequestHolderMap) {
				val req = entry.value as McfCaptureRequestRunnable.McfRequestHolder
				if (!req.mProgressTypeArray.contains(Mcf.ProgressType.ALGORITHM_FAILURE)
						&& !req.mProgressTypeArray.contains(Mcf.ProgressType.FRAME_COLLECTION_FAILURE)
						&& !req.mProgressTypeArray.contains(Mcf.ProgressType.STATE_MACHINE_FAILURE)
						&& !req.mProgressTypeArray.contains(Mcf.ProgressType.CANCELLED)
						&& !req.mProgressTypeArray.contains(Mcf.ProgressType.SWJPEG_REPROC_FAILURE)) {
					if (!req.mReprocRequest.isEmpty()) {
						for (req in req.mReprocRequest as List<McfCaptureRequestRunnable.BracketingCaptureRequestRunnable>) {
							completed = completed && req.mIsComplete
						}
					} else if (!isAlgoSupported) {
						// A clean holder with no reprocs, when the algorithm is unsupported, ends
						// the scan at once: completion is reported false, and only the failures
						// counted from earlier holders are kept.
						mIsDragging = false
						mLongPressed = failed
						return
					}
				}
				// Counted for every holder, including those skipped above because of a failure
				// type.
				failed = failed || (req.mNumFailures > 0)
				for (shot in req.mCreateRequestList as List<McfCaptureRequestRunnable.CreateRequestsRunnable>) {
					completed = completed && shot.mIsComplete
				}
			}
		}
		mIsDragging = completed
		mLongPressed = failed
	}

	// Writes under the owner name when mLongPressed is set or the value differs from mIsDragging,
	// and null counts as false. Example: mLongPressed false, mIsDragging true and complete null
	// give enabled false, which differs, so false is written.
	fun record(status: Bundle, complete: Boolean?) {
		val enabled = complete ?: false
		if (mLongPressed || mIsDragging != enabled) {
			status.putBoolean(owner as String, enabled)
		}
	}

	// Overload for untyped values; the argument must be a Boolean or null.
	fun record(status: Bundle, complete: Any?) {
		record(status, complete as Boolean?)
	}

	// Opens the slider with no delay only when toggle touch applies, no drag or long press is
	// active, the slider is hidden, zoom is supported on this display, and neither long-exposure
	// nor motion-capture mode is on. Returns whether the touch was consumed.
	fun onTouchDown(newCameraType: CameraType): Boolean {
		if ((owner as BaseZoomComponent).shouldHandleZoomToggleTouch(newCameraType)
				&& !mLongPressed && !mIsDragging
				&& !(owner as BaseZoomComponent).mZoomSliderBar.isVisible
				&& SettingsHelper.isZoomSupported(newCameraType, ((owner as BaseZoomComponent).mRenderer as SurfaceTextureRenderer).isCliDisplay)
				&& !SettingsHelper.isArcLongExposureMode() && !SettingsHelper.isMotionCaptureOn()) {
			(owner as BaseZoomComponent).animateZoomSlider(0L, true)
			Notifier.sNotifier.postNotify(Notifier.TYPE.ZOOM_TOGGLE_TOUCH_DOWN, newCameraType)
			return true
		}
		return false
	}

	fun onTouchUp() {
		// Only a visible slider with no drag or long press is closed. The touch-up notification is
		// posted 400 ms later, after the 200 ms close animation.
		if (!mLongPressed && !mIsDragging && (owner as BaseZoomComponent).mZoomSliderBar.isVisible) {
			if ((owner as BaseZoomComponent).mDragType == 0) {
				(owner as BaseZoomComponent).animateZoomSlider(200L, false)
				// Read now, so the delayed notification carries the camera type at touch-up.
				val cameraType = (owner as BaseZoomComponent).getCameraType()
				Notifier.sNotifier.mHandler.postDelayed(
						Runnable { Notifier.sNotifier.notify(Notifier.TYPE.ZOOM_TOGGLE_TOUCH_UP, cameraType) }, 400L)
			}
		}
	}

	override fun toString(): String {
		return when (classId) {
			3 -> {
				// Example output: ReprocStatus{allReprocsComplete=true, anyFailed=false}. Other
				// roles use the default form.
				val format = StringBuilder("ReprocStatus{")
				.append("allReprocsComplete=")
				.append(mIsDragging)
				.append(", anyFailed=")
				.append(mLongPressed)
				.append('}')
				format.toString()
			}
			else -> super.toString()
		}
	}

	// If mFsmContext or its handler is null, nothing is posted.
	fun toggleSingleTap(newSegment: ZoomSegment, targetRatio: Float, newCameraType: CameraType) {
		(owner as BaseZoomComponent).mFsmContext?.mHandler?.post(Runnable {
			// Checked inside the runnable, at the time it runs rather than when it was posted.
			if ((owner as BaseZoomComponent)?.mIsToggleReadyToBeEnabled != true) return@Runnable
			if ((owner as BaseZoomComponent).shouldHandleZoomToggleTouch(newCameraType)) {
				if (ZoomHelper.isArcZoomUI()) {
					(owner as BaseZoomComponent).zoomingHapticFeedback()
				}
				// A jump to a different segment in selfie FOV-switch mode, with the feature value
				// above zero, sets mForbidAutoSwitch on the auto switcher.
				if ((owner as BaseZoomComponent).mAutoFovSwitch != null
						&& (AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.AUTO_FOV_SWITCH, 0f) as Float) > 0f
						&& SettingsHelper.isSelfieFovSwitchMode()
						&& (owner as BaseZoomComponent).mSegment !== newSegment) {
					(owner as BaseZoomComponent).mAutoFovSwitch?.mForbidAutoSwitch = true
				}
				(owner as BaseZoomComponent)?.handleJump(newCameraType, newSegment, true)
				(owner as BaseZoomComponent)?.mToggleTexture?.onZoomChanged(newSegment, targetRatio, true)
			}
		})
	}
}
