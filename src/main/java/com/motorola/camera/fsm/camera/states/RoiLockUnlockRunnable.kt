/*
 * Runs one of many small camera state-machine actions, chosen by an integer selector and driven by
 * one boolean flag. The actions write flags into FSM bundles, set or permanently lock settings,
 * mute notifications, play the record sound, or stop the camera's repeating request. Each
 * constructor fixes a selector and a flag, and run dispatches on the selector, mostly calling the
 * base run first. The stop-repeating branch registers this instance as abort and stop listener,
 * and both callbacks send STOP_REPEATING_COMPLETE through the inherited mFsmContext. onComplete
 * sends TONE_FINISHED, after a delay in some video modes.
 */
package com.motorola.camera.fsm.camera.states

import android.util.Size

import com.motorola.camera.CameraApp
import com.motorola.camera.CameraKpi
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.device.CameraService
import com.motorola.camera.device.callables.AbortCapturesListener
import com.motorola.camera.device.callables.AbortCapturesRequestCallable
import com.motorola.camera.device.callables.SetSystemPropertyCallable
import com.motorola.camera.device.callables.StopRepeatingListener
import com.motorola.camera.fsm.camera.CameraRunnable
import com.motorola.camera.fsm.camera.DnDHandler
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.runnables.RoiLockRunnable
import com.motorola.camera.limitfunctionality.FeatureLimiter
import com.motorola.camera.saving.SavingFileKeepAlive
import com.motorola.camera.settings.CustomKeyHelper
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.SettingSoundPlayer
import com.motorola.camera.ui.controls_2020.ControlPanelHelper

import com.motorola.camera.fsm.camera.isStarTrailCapture

/**
 * classId is a var, so an existing instance can be pointed at another branch of run after
 * construction; mLock stays fixed once built.
 */
class RoiLockUnlockRunnable(
        /**
         * Selects which behaviour [run] performs.
         */
        @JvmField var classId: Int,
        /**
         * Flag indicating if we are locking or unlocking.
         */
        @JvmField val mLock: Boolean) : CameraRunnable(), AbortCapturesListener, StopRepeatingListener {

    /**
     * The secondary constructors fix the selector: no arguments gives 4 with false, an Int marker
     * gives 10 with true, an Any? marker gives 12 with false, a Boolean alone gives 11, and a
     * Boolean plus an Int gives 22.
     */
    constructor() : this(4, false)

    // The argument only distinguishes this constructor from the others.
    constructor(marker: Int) : this(10, true)

    // The argument only distinguishes this constructor from the others.
    constructor(marker: Any?) : this(12, false)

    /**
     * Constructor.
     * @param lock True to lock, false to unlock.
     */
    constructor(lock: Boolean) : this(11, lock)

    /**
     * Constructor.
     * @param lock True to lock, false to unlock.
     * @param marker only distinguishes this constructor from the others
     */
    constructor(lock: Boolean, marker: Int) : this(22, lock)

    /**
     * Every branch returns explicitly. Branch 9 never calls the base run. Branch 14 calls it only
     * after its own work, and the rest call it first. Selectors 4 and 12 have identical bodies, as
     * do 9 and 24 apart from the base call.
     */
    override fun run(states: StateKey, context: FsmContext, `object`: Any?) {
        when (classId) {
            0 -> {
                // Lock or unlock the ROI.
                super.run(states, context, `object`)
                // The base run is applied to this instance, and then a fresh RoiLockRunnable with
                // selector 5 and the same flag does the work.
                RoiLockRunnable(5, mLock).run(states, context, `object`)
                return
            }
            1 -> {
                super.run(states, context, `object`)
                val mode: Int
                // Locking always gives mode 2. Unlocking gives 1 when auto tracking mode is
                // supported, otherwise 0. For example, unlock on a device without that support
                // stores 0.
                mode = if (mLock) 2 else if (FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE) 1 else 0
                SettingsManager.set(SettingsManager.AUTO_FOCUS_TRACKING_MODE, mode)
                return
            }
            2 -> {
                super.run(states, context, `object`)
                context.getBundle(FsmContext.BundleType.MODE).putBoolean("SKIP", mLock)
                return
            }
            3 -> {
                super.run(states, context, `object`)
                val firstUseBundle = context.getBundle(FsmContext.BundleType.FIRST_USE)
                // Locking only marks the back key. Unlocking wipes the whole FIRST_USE bundle,
                // unless keep_tutorial_up is set, in which case the bundle is left untouched.
                if (mLock) {
                    firstUseBundle.putBoolean("BACK_KEY", true)
                } else if (!firstUseBundle.getBoolean("keep_tutorial_up")) {
                    context.clearBundle(FsmContext.BundleType.FIRST_USE)
                }
                return
            }
            4 -> {
                super.run(states, context, `object`)
                context.modeSetup.mBundle.putBoolean("PANO_CAPTURE_SUCCESS", mLock)
                return
            }
            5 -> {
                super.run(states, context, `object`)
                SettingsManager.set(SettingsManager.QCFA_REMOSAIC_FINISHED, mLock)
                return
            }
            6 -> {
                super.run(states, context, `object`)
                SettingsManager.set(SettingsManager.ROI_LOCK, mLock)
                return
            }
            7 -> {
                super.run(states, context, `object`)
                if (Util.KPI) {
                    CameraApp.sInstance.cameraKpi.startKpiRecord(CameraKpi.KPI.FRAME_COLLECTED)
                }
                // On MTK hardware a star trail capture falls through to the immediate trigger
                // below. Any other capture either stops the repeating request or queues an
                // abort-captures callable. Both receive this as listener, so completion arrives
                // through onStopRepeating or onAbortCaptures.
                if (Util.isHardwareMtk()) {
                    if (!context.isStarTrailCapture()) {
                        // The repeating request is stopped only when locking in long exposure
                        // mode; every other non-star-trail case aborts captures instead.
                        if (mLock && SettingsHelper.isArcLongExposureMode()) {
                            CameraService.stopRepeatingRequest(SettingsManager.getCurrentCameraId(),
                                    this, null, context.mHandler)
                        } else {
                            CameraService.LazyLoader.INSTANCE.addCallable(AbortCapturesRequestCallable(
                                    SettingsManager.getCurrentCameraId(), this, null, context.mHandler))
                        }
                        return
                    }
                } else if (!SettingsHelper.isArcLongExposureMode()
                        || !context.isStarTrailCapture() && mLock
                        && !context.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("CLOSED", false)) {
                    // Because && binds tighter than ||, the stop runs when not in long exposure
                    // mode, or when the capture is not star trail, is locking and the single-shot
                    // CLOSED flag is false. For example, long exposure with lock and CLOSED true
                    // skips the stop and reaches the direct trigger.
                    CameraService.stopRepeatingRequest(SettingsManager.getCurrentCameraId(),
                            this, null, context.mHandler)
                    return
                }
                // When no request was issued, the completion trigger is sent at once, so the FSM
                // advances the same way as after a listener callback.
                mFsmContext!!.sendTrigger(Trigger(Trigger.Event.STOP_REPEATING_COMPLETE))
                return
            }
            8 -> {
                super.run(states, context, `object`)
                // Control panel settings change lock state only outside every video mode; in video
                // modes this branch does nothing beyond the base run.
                if (!SettingsHelper.isAnyVideoMode()) {
                    for (settingKey in ControlPanelHelper.getAllSettings(context.isCliDisplay())) {
                        // Two settings are skipped. MOTION_PHOTOS is skipped only when unlocking
                        // while that feature is limited, so it stays locked. TORCH is skipped in
                        // codec video mode for both lock and unlock.
                        if (!mLock && settingKey.mName == SettingsManager.MOTION_PHOTOS.mName
                                && FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.MOTION_PHOTOS)
                                || SettingsHelper.isCodecVideoMode() && settingKey.mName == SettingsManager.TORCH.mName) {
                            continue
                        }
                        val updateType = SettingsManager.get(settingKey).mUpdateType
                        // Only settings whose update type is PARAM or PARAM_AND_RESTART are locked
                        // or unlocked; all other update types are left alone.
                        if (updateType != Setting.UpdateType.PARAM
                                && updateType != Setting.UpdateType.PARAM_AND_RESTART) {
                            continue
                        }
                        SettingsManager.get(settingKey)?.setLocked(mLock)
                    }
                }
                return
            }
            9 -> {
                DnDHandler.muteNotifications(mLock)
                return
            }
            10 -> {
                super.run(states, context, `object`)
                // Branch 7 reads this CLOSED flag, on non-MTK hardware, when deciding whether to
                // stop the repeating request.
                context.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("CLOSED", mLock)
                return
            }
            11 -> {
                super.run(states, context, `object`)
                context.getBundle(FsmContext.BundleType.SINGLE_SHOT).putBoolean("CANCELLED", mLock)
                return
            }
            12 -> {
                super.run(states, context, `object`)
                context.modeSetup.mBundle.putBoolean("PANO_CAPTURE_SUCCESS", mLock)
                return
            }
            13 -> {
                super.run(states, context, `object`)
                SettingsManager.set(SettingsManager.AF_LOCK, mLock)
                return
            }
            14 -> {
                val session = context.mVideoSessionData
                val recording = context.getBundle(FsmContext.BundleType.VIDEO).getBoolean("VIDEO_RECORDING", false)
                // The current capture record is registered as a saving job when a session exists
                // and the call is either unlocking or made while VIDEO_RECORDING is set. Locking
                // while not recording registers nothing. A null record is skipped.
                if (null != session && (!mLock || recording)) {
                    val record = session.currentCaptureVideoData.mCaptureRecord
                    record?.let { SavingFileKeepAlive.addSavingJob(it.mSeqId.mSeqId) }
                }
                super.run(states, context, `object`)
                return
            }
            15 -> {
                super.run(states, context, `object`)
                val frontCamera = SettingsHelper.isCurrentFrontCamera()
                val faceBeautyVideoSupported = SettingsHelper.isFaceBeautyVideoSupported()
                val videoMode = SettingsHelper.isVideoMode() || SettingsHelper.isFaceBeautyVideoMode()
                val cliDisplay = context.isCliDisplay()
                // Face beauty is pinned only for the front camera or the CLI display, with face
                // beauty video supported, in a video or face beauty video mode. Locking pins the
                // current value; unlocking releases it.
                if ((frontCamera || cliDisplay) && faceBeautyVideoSupported && videoMode) {
                    if (mLock) {
                        SettingsManager.setPermanentLocked(SettingsManager.FACE_BEAUTY,
                                SettingsManager.get(SettingsManager.FACE_BEAUTY).mValue as Int, true)
                    } else {
                        SettingsManager.setPermanentUnlocked(SettingsManager.FACE_BEAUTY)
                    }
                }
                return
            }
            16 -> {
                super.run(states, context, `object`)
                // Dual screen mode is locked only when the current video size disables the
                // external display. Unlocking keeps the current value through setPermanentLocked
                // with false rather than calling setPermanentUnlocked.
                if (SettingsHelper.isDualScreenSupported(context.isCliDisplay())
                        && SettingsHelper.isExternalDisplaySupport()
                        && VideoHelper.isDisableExternalDisplayVideoSize(
                                SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue as VideoFormat?)) {
                    if (mLock) {
                        SettingsManager.setPermanentLocked(SettingsManager.DUAL_SCREEN_MODE, true)
                    } else {
                        SettingsManager.setPermanentLocked(SettingsManager.DUAL_SCREEN_MODE,
                                SettingsManager.get(SettingsManager.DUAL_SCREEN_MODE).mValue as Int?, false)
                    }
                }
                return
            }
            17 -> {
                super.run(states, context, `object`)
                // Gesture capture follows the same pattern: locking uses the flag-only overload,
                // and unlocking passes the current value with false.
                if (SettingsHelper.isGestureVideoAllowedModes()) {
                    if (mLock) {
                        SettingsManager.setPermanentLocked(SettingsManager.GESTURE_CAPTURE, true)
                    } else {
                        SettingsManager.setPermanentLocked(SettingsManager.GESTURE_CAPTURE,
                                SettingsManager.get(SettingsManager.GESTURE_CAPTURE).mValue as Boolean, false)
                    }
                }
                return
            }
            18 -> {
                super.run(states, context, `object`)
                if (SettingsHelper.isVideoNightVisionFHDSupported()) {
                    val torchSetting = SettingsManager.get(SettingsManager.TORCH)
                    // The torch is kept permanently locked only when locking with night vision on
                    // and allowed. Comparing against the current lock state skips redundant calls.
                    // For example, unlocking while the torch is locked gives false against true,
                    // so the lock is released.
                    val enableTorchPerm = mLock && SettingsHelper.isVideoNightVisionOnAndAllowedSupported()
                    if (enableTorchPerm != torchSetting.mLocked) {
                        SettingsManager.setPermanentLocked(SettingsManager.TORCH, enableTorchPerm)
                    }
                }
                return
            }
            19 -> {
                super.run(states, context, `object`)
                if (SettingsHelper.isVideoMode() && SettingsHelper.isVideoHDR10OrHDR10PlusSupported()) {
                    // HDR10 lock simply mirrors the flag, but only in video mode on devices that
                    // support HDR10 or HDR10+.
                    SettingsManager.setPermanentLocked(SettingsManager.VIDEO_HDR10, mLock)
                }
                return
            }
            20 -> {
                super.run(states, context, `object`)
                if (SettingsHelper.isVideoMode() && SettingsHelper.isVideoNightVisionFHDSupported()) {
                    if (mLock) {
                        // Locking pins the current night vision value; unlocking releases the
                        // setting entirely.
                        SettingsManager.setPermanentLocked(SettingsManager
                                .VIDEO_NIGHT_VISION,
                                SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).mValue as Int, true)
                    } else {
                        SettingsManager.setPermanentUnlocked(SettingsManager.VIDEO_NIGHT_VISION)
                    }
                }
                return
            }
            21 -> {
                super.run(states, context, `object`)
                // The stabilization value is read once and reused. Video stabilization keeps its
                // value in both directions, while photos-app stabilization is fully unlocked on
                // release.
                val videoStabilization = SettingsManager.get(SettingsManager.VIDEO_STABILIZATION).mValue as Int
                if (mLock) {
                    SettingsManager.setPermanentLocked(SettingsManager.VIDEO_STABILIZATION,
                            videoStabilization, true)
                    SettingsManager.setPermanentLocked(SettingsManager.PHOTOS_APP_STABILIZATION,
                            SettingsManager.get(SettingsManager.PHOTOS_APP_STABILIZATION).mValue as Int, true)
                } else {
                    SettingsManager.setPermanentLocked(SettingsManager.VIDEO_STABILIZATION,
                            videoStabilization, false)
                    SettingsManager.setPermanentUnlocked(SettingsManager.PHOTOS_APP_STABILIZATION)
                }
                return
            }
            22 -> {
                super.run(states, context, `object`)
                // Plays the video record sound, passing this instance to the player.
                SettingSoundPlayer.play(this, SettingSoundPlayer.Sound.VIDEO_RECORD)
                return
            }
            23 -> {
                super.run(states, context, `object`)
                // Marks the VIDEO bundle as cancelled or not according to the flag, alongside the
                // single-shot CANCELLED flag written by branch 11.
                context.getBundle(FsmContext.BundleType.VIDEO).putBoolean("CANCELLED", mLock)
                return
            }
            24 -> {
                super.run(states, context, `object`)
                DnDHandler.muteNotifications(mLock)
                return
            }
            25 -> {
                super.run(states, context, `object`)
                // Slow motion mode selects the slow-motion variants of aspect ratio, resolution
                // and frame rate. All three are pinned at their current values together, or
                // released together.
                val slowmoMode = SettingsHelper.isSlowMotionMode()
                val aspectRatio = if (slowmoMode) SettingsManager.VIDEO_SLOW_MO_ASPECT_RATIO
                else SettingsManager.VIDEO_ASPECT_RATIO
                val size = if (slowmoMode) SettingsManager.VIDEO_SLOW_MO_RESOLUTION
                else SettingsManager.VIDEO_RESOLUTION
                val frameRate = if (slowmoMode) SettingsManager.VIDEO_SLOW_MO_FRAME_RATE
                else SettingsManager.VIDEO_FRAME_RATE
                val aspectRatioSetting = SettingsManager.get(aspectRatio)
                if (mLock) {
                    SettingsManager.setPermanentLocked(aspectRatio,
                            aspectRatioSetting.mValue as PreviewSize.AspectRatio, true)
                    SettingsManager.setPermanentLocked(size,
                            SettingsManager.get(size).mValue as Size, true)
                    SettingsManager.setPermanentLocked(frameRate,
                            SettingsManager.get(frameRate).mValue as Int, true)
                } else {
                    SettingsManager.setPermanentLocked(aspectRatio,
                            aspectRatioSetting.mValue as PreviewSize.AspectRatio, false)
                    SettingsManager.setPermanentLocked(size,
                            SettingsManager.get(size).mValue as Size, false)
                    SettingsManager.setPermanentLocked(frameRate,
                            SettingsManager.get(frameRate).mValue as Int, false)
                }
                return
            }
            else -> {
                super.run(states, context, `object`)
                // Selectors not listed above reach this branch. It acts only when the current
                // camera's metadata enables early popup.
                if (SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.POPUP_EARLY_ENABLE_KEY)) {
                    val isSubCam =
                            if (mLock) {
                                if (CameraModeSwitch.getUseCase(context) == UseCase.CAMERA_SWITCH) {
                                    if (SettingsHelper.isCurrentBackCamera()) "1" else "2"
                                } else {
                                    return
                                }
                            } else "0"
                    CameraService.LazyLoader.INSTANCE.addCallable(SetSystemPropertyCallable(isSubCam))
                }
                return
            }
        }
    }

    /**
     * Abort and stop-repeating completion both lead to the same trigger, so the FSM need not know
     * which request branch 7 issued.
     */
    override fun onAbortCaptures() {
        mFsmContext!!.sendTrigger(Trigger(Trigger.Event.STOP_REPEATING_COMPLETE))
    }

    override fun onStopRepeating() {
        mFsmContext!!.sendTrigger(Trigger(Trigger.Event.STOP_REPEATING_COMPLETE))
    }

    fun onComplete() {
        // When locking in dual capture or codec video mode, TONE_FINISHED is posted on the FSM
        // handler after 381 milliseconds; in every other case it is sent immediately.
        if (mLock && (SettingsHelper.isDualCaptureVideoMode() ||
                SettingsHelper.isCodecVideoMode())) {
            mFsmContext!!.mHandler.postDelayed({ mFsmContext!!.sendTrigger(Trigger(Trigger.Event.TONE_FINISHED)) }, 381)
        } else {
            mFsmContext!!.sendTrigger(Trigger(Trigger.Event.TONE_FINISHED))
        }
    }

}
