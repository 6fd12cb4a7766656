/*
 * Decides whether a guarded state machine transition may fire by comparing the stored guard value
 * m3A against the current FsmContext bundles, the trigger argument o, or global settings. The
 * classId picks which comparison runs. The one-argument constructors fix it at 3, 4 or 5, and
 * every other value comes through the two-argument constructor. Each branch casts m3A to its own
 * type, so a guard value that doesn't fit its classId fails with a cast error when canTransition
 * runs. Nothing is changed here, so the result depends only on the bundle and setting values at
 * call time.
 */
package com.motorola.camera.fsm.camera.states

import android.graphics.PointF
import android.os.Bundle
import com.motorola.camera.PermissionsManager
import com.motorola.camera.fsm.GuardedTransitionRunnable
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.Trigger.TriggerType
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.Main.PermissionType
import com.motorola.camera.fsm.camera.states.SingleShotStates.CaptureTransition
import com.motorola.camera.fsm.camera.states.SingleShotStates.CaptureType
import com.motorola.camera.fsm.camera.states.SingleShotStates.ReviewTransition
import com.motorola.camera.fsm.camera.states.runnables.guards.DragOrientationGuardRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.RoiLockGuardRunnable
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine.Lib3A
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import java.io.Serializable

open class Lib3AGuardRunnable : GuardedTransitionRunnable {

    /**
     * Guard for capture transitions, checked by the classId 3 branch.
     */
    constructor(captureTransition: SingleShotStates.CaptureTransition) : this(captureTransition, 3)

    /**
     * Guard for capture types, checked by the classId 4 branch.
     */
    constructor(captureType: SingleShotStates.CaptureType) : this(captureType, 4)

    /**
     * Guard for review transitions, checked by the classId 5 branch.
     */
    constructor(reviewTransition: SingleShotStates.ReviewTransition) : this(reviewTransition, 5)

    /**
     * Only way to reach classId 0 to 2 and 6 to 9. Any value without a branch falls to the
     * settings-key match.
     */
    constructor(serializable: Serializable?, classId: Int) {
        this.m3A = serializable
        this.classId = classId
    }

    /**
     * Guard value. It may be null only for the default branch, because the other branches cast it
     * to a non-null type.
     */
    @JvmField
    val m3A: Serializable?

    // Selects which guard condition canTransition evaluates against m3A
    @JvmField
    val classId: Int

    /**
     * The context must be an FsmContext. The argument o is read only by classId 6, 7 and the
     * default branch.
     */
    override fun canTransition(context: Any?, o: Any?): Boolean {
        val fsmContext = context as FsmContext
        when (classId) {
            // The expected review transition is EXIT when the session's SHOULD_EXIT is set, IDLE
            // for REPROC or MCF captures, and UNLOCK_FOCUS otherwise. SHOULD_EXIT wins, so an MCF
            // capture with SHOULD_EXIT expects EXIT.
            5 -> {
                val bundle = fsmContext.getBundle(BundleType.SINGLE_SHOT)
                val captureType = bundle.getSerializable("CAPTURE_TYPE") as CaptureType?
                val shouldExit: Boolean = fsmContext.getBundle(BundleType.SESSION).getBoolean("SHOULD_EXIT", false)
                var transition = ReviewTransition.UNLOCK_FOCUS
                if (shouldExit) {
                    transition = ReviewTransition.EXIT
                } else if (CaptureType.REPROC == captureType || CaptureType.MCF == captureType) {
                    transition = ReviewTransition.IDLE
                }
                return m3A as ReviewTransition == transition
            }
            // REVIEW_REQUIRED wins over the capture type. With no CAPTURE_TYPE and no review, the
            // expected transition is UNLOCK_FOCUS.
            3 -> {
                val bundle = fsmContext.getBundle(BundleType.SINGLE_SHOT)
                val captureType = bundle.getSerializable("CAPTURE_TYPE") as CaptureType?
                val reviewRequired: Boolean = bundle.getBoolean("REVIEW_REQUIRED", false)
                var transition = CaptureTransition.UNLOCK_FOCUS
                if (reviewRequired) {
                    transition = CaptureTransition.REVIEW
                } else if (CaptureType.REPROC == captureType || CaptureType.MCF == captureType) {
                    transition = CaptureTransition.IDLE
                }
                return m3A as CaptureTransition == transition
            }
            // MCF is expected only when the current mode supports it and it is neither a QCFA
            // four-streams shot nor doc or slide service mode. Otherwise NORMAL is expected.
            4 -> {
                var expectedType = CaptureType.NORMAL
                if (SettingsHelper.isMcfSupportedByCurrentMode() && !SingleShotStates.isQcfaFourStreamsShot(
                        fsmContext
                    ) && !SettingsHelper.isDocServiceMode() && !SettingsHelper.isSlideServiceMode()
                ) {
                    expectedType = CaptureType.MCF
                }
                return m3A as CaptureType == expectedType
            }
            // o must be a Bundle. A missing CAPTURE_TRIGGER reads as null and never equals a
            // non-null guard.
            6 -> {
                return m3A as TriggerType == (o as Bundle).getSerializable("CAPTURE_TRIGGER") as TriggerType?
            }
            // REQUIRED passes while critical permissions are missing, and GRANTED passes while
            // none are missing. Any other PermissionType returns false. The flag is read under the
            // manager's monitor.
            1 -> {
                val permissionType = m3A as PermissionType
                if (permissionType == PermissionType.REQUIRED) {
                    val manager = PermissionsManager.getInstance()
                    val missingCriticalPermissions = synchronized(manager) { manager.mMissingCriticalPermissions }
                    if (missingCriticalPermissions) {
                        return true
                    }
                }
                if (permissionType == PermissionType.GRANTED) {
                    val manager = PermissionsManager.getInstance()
                    val missingCriticalPermissions = synchronized(manager) { manager.mMissingCriticalPermissions }
                    if (!missingCriticalPermissions) {
                        return true
                    }
                }
                return false
            }
            0 -> {
                // The first three Lib3A values map to the 3A library types 0, 1 and 2
                when ((m3A as Lib3A).ordinal) {
                    0 -> if (SettingsHelper.get3ALibType() == 0) {
                        return true
                    }
                    1 -> if (SettingsHelper.get3ALibType() == 1) {
                        return true
                    }
                    2 -> if (SettingsHelper.get3ALibType() == 2) {
                        return true
                    }
                    // Ordinal 3 ignores the lib type and asks isMtkIsp6S3ALib instead. Ordinals
                    // above 3 return false.
                    3 -> return SettingsHelper.isMtkIsp6S3ALib()
                }
                return false
            }
            // Service and video service modes always reject, as does an o that isn't a Bundle.
            // Missing ORIENTATION or DIRECTION read as 0, so a missing direction never matches.
            7 -> {
                if (SettingsHelper.isServiceMode()
                    || SettingsHelper.isVideoServiceMode()
                    || o !is Bundle
                ) {
                    return false
                }
                val orientation = o.getInt("ORIENTATION")
                val direction = o.getInt("DIRECTION")
                val ori = m3A as DragOrientationGuardRunnable.ORI
                // Matches the drag direction expected for each device orientation
                return when (ori.ordinal) {
                    // Each ordinal accepts exactly one direction for each of the orientations 0,
                    // 90, 180 and 270. For example, orientation 90 with direction 4 passes only
                    // for ordinal 0. Other orientation values never pass.
                    0 -> if (orientation == 0 && direction == 1 || orientation == 180 && direction == 2 || orientation == 90 && direction == 4 || orientation == 270 && direction == 3) true else false
                    1 -> if (orientation == 0 && direction == 2 || orientation == 180 && direction == 1 || orientation == 90 && direction == 3 || orientation == 270 && direction == 4) true else false
                    2 -> if (orientation == 0 && direction == 3 || orientation == 180 && direction == 4 || orientation == 90 && direction == 1 || orientation == 270 && direction == 2) true else false
                    3 -> if (orientation == 0 && direction == 4 || orientation == 180 && direction == 3 || orientation == 90 && direction == 2 || orientation == 270 && direction == 1) true else false
                    else -> false
                }
            }
            // A change is a non-null LOCATION that differs from ROI_TARGET_LOCATION, or a width,
            // height or weight that differs from its target. Missing ints read as 0.
            2 -> {
                val bundle = fsmContext.getBundle(BundleType.ROI)
                val enable = bundle.getBoolean("ENABLE", false)
                val targetLocation = bundle.getParcelable<PointF>("ROI_TARGET_LOCATION")
                val location = bundle.getParcelable<PointF>("LOCATION")
                val changed = (location != null && location != targetLocation) ||
                        bundle.getInt("ROI_TARGET_WIDTH", 0) != bundle.getInt("ROI_WIDTH", 0) ||
                        bundle.getInt("ROI_TARGET_HIGHT", 0) != bundle.getInt("ROI_HIGHT", 0) ||
                        bundle.getInt("ROI_TARGET_WEIGHT", 0) != bundle.getInt("ROI_WEIGHT", 0)
                val guards = m3A as RoiSetGuards
                // NEW_SET_REQUIRED passes only when something changed. DRAG_ENABLE passes when
                // enabled and unchanged, and DRAG_DISABLE passes when disabled and unchanged. Any
                // other guard value returns false.
                if ((RoiSetGuards.NEW_SET_REQUIRED != guards || !changed) && ((RoiSetGuards.DRAG_ENABLE != guards || !enable || changed) && (RoiSetGuards.DRAG_DISABLE != guards || enable || changed))) {
                    return false
                }
                return true
            }
            // Passes when CameraModeSwitch's current use case is in the guard array. An empty
            // array never passes.
            8 -> {
                return (m3A as Array<UseCase>).asList().contains(CameraModeSwitch.getUseCase(fsmContext))
            }
            // ROI-disabled modes reject. Ordinal 0 passes while ROI is locked, 1 while ROI is
            // unlocked, 2 when AF is locked and ROI unlocked, and 3 when both are unlocked. Other
            // ordinals return false.
            9 -> {
                if (SettingsHelper.isDisableRoiMode(fsmContext.isCliDisplay)) {
                    return false
                }
                val roiLocked = SettingsManager.get(SettingsManager.ROI_LOCK).mValue as Boolean
                val afLocked = SettingsManager.get(SettingsManager.AF_LOCK).mValue as Boolean
                when ((m3A as RoiLockGuardRunnable.Type).ordinal) {
                    0 -> return roiLocked
                    1 -> if (!roiLocked) {
                        return true
                    }
                    2 -> if (afLocked && !roiLocked) {
                        return true
                    }
                    3 -> if (!afLocked && !roiLocked) {
                        return true
                    }
                }
                return false
            }
            else -> {
                // A null o, or a missing SETTING, gives a null key. A null guard key never passes,
                // so two nulls don't match.
                val key = if (o != null) (o as Bundle).getString("SETTING")?.let { SettingsManager.getKey(it) } else null
                val guardKey = m3A as SettingsManager.Key<*>?
                return guardKey != null && guardKey == key
            }
        }
    }
}
