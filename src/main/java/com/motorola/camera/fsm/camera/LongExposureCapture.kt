@file:JvmName("LongExposureCapture")

package com.motorola.camera.fsm.camera

import com.motorola.camera.fsm.camera.states.SingleShotStates

/**
 * The long exposure state of the current shot, read from the single shot bundle: the capture
 * type guard stores CAPTURE_TYPE and, in arc long exposure mode, CAPTURE_STAR_TRAIL; closing a
 * star trail capture sets CLOSED.
 */

/** True when the current shot was chosen as a long exposure capture. */
fun FsmContext.isLongExposureCapture(): Boolean =
    getBundle(FsmContext.BundleType.SINGLE_SHOT).getSerializable("CAPTURE_TYPE") == SingleShotStates.CaptureType.LONG_EXP

/** True when the current long exposure shot is a star trail capture (long exposure type 3). */
fun FsmContext.isStarTrailCapture(): Boolean =
    getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("CAPTURE_STAR_TRAIL", false)

/** True when a star trail capture has been closed by the user before its end. */
fun FsmContext.isStarTrailCaptureCancel(): Boolean =
    isStarTrailCapture() && getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("CLOSED", false)
