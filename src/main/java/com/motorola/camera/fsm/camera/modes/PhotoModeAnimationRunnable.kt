/*
 * Applies one float, mTargetScale, to one of three targets chosen by mType, casting mContext to
 * the matching class. Type 0 writes the value into the PhotoMode FSM session bundle, and type 1
 * fades the gallery thumbnail's parent view to that alpha. Any other type scales the control bar's
 * setting-name label on both axes. If mContext does not match mType, the cast throws
 * ClassCastException when the runnable runs.
 */
package com.motorola.camera.fsm.camera.modes

import android.view.View
import android.view.ViewPropertyAnimator
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.ui.controls_2020.capturebar.photo.GalleryThumbnailUI
import com.motorola.camera.ui.controls_2020.controlbar.ControlBarComponent
import com.motorola.camera3.R

// mType selects the target: 0 = PhotoMode, 1 = GalleryThumbnailUI, otherwise ControlBarComponent
class PhotoModeAnimationRunnable constructor(private val mContext: Any, private val mTargetScale: Float, private val mType: Int) : Runnable {
    override fun run() {
        when (mType) {
            0 -> {
                (mContext as PhotoMode).mFsmContext?.getBundle(FsmContext.BundleType.SESSION)?.let {
                    // Stored under this key only when the FSM context and its session bundle are
                    // both non-null; otherwise nothing is written.
                    it.putFloat("QCFA_ANALOG_GAIN", mTargetScale)
                }
            }
            1 -> {
                (mContext as GalleryThumbnailUI).parentView.animate().alpha(mTargetScale).start()
            }
            else -> {
                val labelView: View? = (mContext as ControlBarComponent).settingValuesSettingName
                // A null label makes this branch do nothing, with no animation and no error.
                if (labelView != null) {
                    val animator: ViewPropertyAnimator = labelView.animate()
                    animator.scaleY(mTargetScale)
                    animator.scaleX(mTargetScale)
                    // The duration is read from the label's own resources, so it follows the
                    // rotation animation duration resource.
                    animator.duration = labelView.resources.getInteger(R.integer.rotation_animation_duration).toLong()
                    animator.start()
                }
            }
        }
    }
}
