/*
 * A single transition guard that holds many unrelated checks and picks one by classId. Each check
 * works out a boolean from settings, the context's bundles or the transition data, and most of
 * them pass only when it equals mEnable. The secondary constructors fix classId and mEnable, and
 * the extra argument, if any, only picks the overload. The untyped canTransition answers id 19
 * itself and casts everything else to FsmContext for the typed overload. That overload sends ids
 * with no branch of their own, including 19, to the photo-booth check.
 */
package com.motorola.camera.fsm.camera.states

import android.os.Bundle
import android.util.Size
import com.motorola.camera.AppFeatures
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoSizeMatchPredicate
import com.motorola.camera.fsm.GuardedTransitionRunnable
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.CaptureIntent
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.MediaVolumesHolder
import com.motorola.camera.utility.ZoomHelper

// classId selects which transition check an instance performs
class IsTouchExpComUp(
        val classId: Int,
        val mEnable: Boolean
) : GuardedTransitionRunnable {

    /**
     * Sets id 5, which compares mEnable with whether the context is on the CLI display.
     */
    constructor(bEnable: Boolean) : this(5, bEnable)

    /**
     * Sets id 21. The Int value is ignored and only picks this overload.
     */
    constructor(bEnable: Boolean, i: Int) : this(21, bEnable)

    /**
     * Sets id 7 with mEnable false. The argument's value is ignored.
     */
    constructor(o: Any?) : this(7, false)

    /**
     * Sets id 10 with mEnable false, so the check passes only outside depth and single-bokeh
     * modes.
     */
    constructor(ia: NotDepthOrBokehMarker?) : this(10, false)

    /**
     * Sets id 20 with mEnable true.
     */
    constructor(ia: McfProcessHistoryMarker?) : this(20, true)

    /**
     * Sets id 6 with mEnable true. The Int value is ignored.
     */
    constructor(i: Int) : this(6, true)

    /**
     * Sets id 4 with mEnable true.
     */
    constructor() : this(4, true)

    /**
     * Typed form of the guard, reached from the override below. Calling it directly with id 19
     * falls to the else branch, not to the quick-draw tutorial check.
     */
    fun canTransition(context: FsmContext, data: Any?): Boolean =
            when (classId) {
                0 -> {
                    // Null data fails this check whatever mEnable is.
                    val bundle = data as Bundle?
                    bundle != null && bundle.getBoolean("ENABLE") == mEnable
                }
                1 -> {
                    mEnable == FeaturesUtil.SUPPORT_VIDEO_FOCUS_TRACKING_AUTO_MODE
                }
                2 -> {
                    // The inner value is true when scene adjustment is off, or when this display
                    // can't do scene detection and the use case isn't CAMERA_SWITCH.
                    mEnable == (!SettingsHelper.isCurrentSceneAdjustmentStatusEnabled() ||
                            (!SettingsHelper.isSceneDetectionSupportedByCurrentMode(context.isCliDisplay()) && !CameraModeSwitch.isUseCase(
                                    context,
                                    UseCase.CAMERA_SWITCH)))
                }
                3 -> {
                    // Passes when data is a Bundle whose HAL_PROCESSING flag equals mEnable. A
                    // missing key reads as false.
                    val bundle = data as Bundle?
                    bundle != null && mEnable == bundle.getBoolean("HAL_PROCESSING")
                }
                4 -> {
                    val isShutterPending = context.getBundle(BundleType.MODE)
                            .getBoolean("IS_HIGH_RES_AUTO_SWITCH", false)
                    if (isShutterPending) {
                        // Side effect: the notification fires whenever the flag is set, even when
                        // the result is false, so each evaluation may notify again.
                        Notifier.sNotifier.notify(Notifier.TYPE.SHUTTER_PENDING, null)
                    }
                    mEnable == isShutterPending
                }
                5 -> {
                    mEnable == context.isCliDisplay()
                }
                6 -> {
                    mEnable == SettingsHelper.isRTBokehInHal(context.isCliDisplay())
                }
                7 -> {
                    mEnable == (SettingsHelper.isDualLogicalCameraSupported() && SettingsHelper
                            .isDualLogicalCamera())
                }
                8 -> {
                    val modeBundle = context.getBundle(BundleType.MODE)
                    // If MODE is missing it reads as -1, which matches neither photo nor video, so
                    // zslNeed becomes false.
                    val mode = modeBundle.getInt("MODE", -1)

                    val isPhotoOrVideo =
                            (SettingsHelper.isPhotoMode() && mode == 1) || (SettingsHelper
                                    .isVideoMode() && mode == 0)

                    val is10bitVideoRunning = SettingsHelper.isVideoHDR10OrHDR10PlusSupported()
                            && SettingsManager.get(SettingsManager.VIDEO_HDR10).mValue as Boolean

                    val isNightModeRunning = SettingsHelper.isVideoNightVisionFHDSupported()
                            && (SettingsManager.get(SettingsManager.VIDEO_NIGHT_VISION).mValue as Int == 1)
                    val isVstabIhcRunning = SettingsHelper.isVstabIhcSupported()
                            && SettingsHelper.isVstabIhcOn()
                    val isPortraitVideoRunning = SettingsHelper.isPortraitVideoEnabled()
                            && mode == 1

                    val cameraType = modeBundle.getParcelable<CameraType>(
                            "ORIGIN_CAMERA_TYPE")
                    // Past this gate, every listed feature must be off and offline reprocessing
                    // unsupported. The current camera must also not be back wide, tele or macro,
                    // unless continuous knife switch is off.
                    val zslNeed = if (isPhotoOrVideo
                            && (!ZoomHelper.isContinuousKnifeSwitch()
                            || (!SettingsManager.isCurrentBackWideCamera()
                            && !SettingsManager.isCurrentBackTeleCamera()
                            && !SettingsManager.isCurrentBackMacroCamera()))
                            && !SettingsHelper.isOfflineReprocSupported(true)
                            && !is10bitVideoRunning
                            && !isNightModeRunning
                            && !isVstabIhcRunning
                            && !isPortraitVideoRunning) {
                        // This is true only without zoom blending. For MODE 1 on the back wide
                        // camera, the current camera must also support the BACK_MAIN video format
                        // loaded below.
                        val supportedSizeMatch = !SettingsHelper.isZoomBlendingSupported()
                                && (if (mode == 1 && SettingsManager.isCurrentBackWideCamera()) {
                            val setting = SettingsManager.get(SettingsManager.VIDEO_SIZE)
                            // The current VIDEO_SIZE value is passed to load as the fallback
                            // format.
                            val format = setting.mPersistBehavior.load(CameraType.BACK_MAIN, setting,
                                    setting.mValue as VideoFormat) as VideoFormat
                            setting.getSupportedValues(SettingsManager.getCurrentCameraType())
                                    .stream().anyMatch(VideoSizeMatchPredicate(0, format))
                        } else {
                            true
                        })
                        // By De Morgan, the second operand is true only when all of these hold:
                        // zoom-blending video is supported, neither the video size nor (when QCFA
                        // upscale is back-main only) the picture size limits zoom range, and the
                        // origin camera type is ZOOM_BLENDING or CLI_ZOOM_BLENDING.
                        supportedSizeMatch || !(!SettingsHelper.isZoomBlendingVideoSupported()
                                || SettingsHelper.isZoomRangeLimited(
                                if (context.isCliDisplay() && ZoomHelper.isCliZoomBlendingApplicableToVideoMode())
                                    SettingsHelper.getCliZoomBlendingVideoSize()
                                else
                                    SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue as VideoFormat)
                                || (SettingsHelper.isQcfaUpscaleOnlyInBackMain() && SettingsHelper
                                .isZoomRangeLimited(SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue as Size))
                                || (cameraType != CameraType.ZOOM_BLENDING && cameraType != CameraType.CLI_ZOOM_BLENDING))
                    } else {
                        false
                    }
                    mEnable == zslNeed
                }
                9 -> {
                    // Data that isn't a Bundle counts as a match. A Bundle must carry MODE equal
                    // to the current mode.
                    mEnable == ((data !is Bundle || (data as Bundle).getInt("MODE") == SettingsHelper.getCurrentMode()))
                }
                10 -> {
                    mEnable == (SettingsHelper.isDepthMode() || SettingsHelper.isSingleBokehMode())
                }
                11 -> {
                    val modeBundle = context.getBundle(BundleType.MODE)
                    // If SKIP is missing it reads as false.
                    mEnable == modeBundle.getBoolean("SKIP")
                }
                12 -> {
                    // This result never compares with mEnable directly. Instead, mEnable chooses
                    // which orientation passes.
                    if (data !is Bundle) {
                        false
                    } else {
                        val bundle: Bundle = data as Bundle
                        val orientation = bundle.getInt("ORIENTATION")
                        val orientationChanged =
                                (!bundle.getBoolean("ENABLE")) && (context.isCliDisplay()) && (FeaturesUtil.SUPPORT_SMALL_CLI) && ((mEnable && (orientation % 180 == 0)) || (!mEnable && (orientation %
                                        180 == 90)))
                        orientationChanged
                    }
                }
                13 -> {
                    val isVideoMode = SettingsHelper.isCurrentVideoFamilyMode()
                    // In a video-family mode with no media volumes the inner value is false.
                    // Outside video modes it is always true.
                    mEnable == (!isVideoMode || !MediaVolumesHolder.mediaVolumes
                            .isEmpty())
                }
                14 -> {
                    // This requires data to be a Bundle with a non-null SETTING, since the cast
                    // and !! throw otherwise.
                    val settingName = (data as Bundle).getString("SETTING")
                    val key = SettingsManager.getKey(settingName!!)
                    // Any setting other than ASPECT_RATIO passes regardless of mEnable.
                    key != SettingsManager.ASPECT_RATIO || (mEnable
                            == (SettingsHelper.isOfflineReprocSupportedByCurrentCamera(true) || (SettingsHelper
                            .isQcfaUpscaleOnlyInBackMain() && SettingsManager.isCurrentBackFacing() && !SettingsHelper
                            .isCurrentBackMacroMode())))
                }
                15 -> {
                    mEnable == !SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()
                }
                16 -> {
                    val isPortraitVideo =
                            (AppFeatures.LazyLoader.supports(AppFeatures.Feature.VIDEO_PORTRAIT_HD)
                                    && SettingsHelper.isPortraitVideoMode())

                    // HD portrait video passes whatever mEnable is.
                    if (isPortraitVideo) {
                        true
                    } else {
                        val videoFormat = SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue as VideoFormat
                        // The camera must be back, or CLI when CLI zoom blending applies to video.
                        // Zoom blending must be supported and macro not in use. Then either the
                        // video size limits zoom range or the current camera isn't the
                        // zoom-blending one.
                        mEnable == (((SettingsHelper.isCurrentBackCamera() || ZoomHelper.isCliZoomBlendingApplicableToVideoMode() && SettingsManager.isCurrentCliCamera())
                                && SettingsHelper
                                .isZoomBlendingSupported()
                                && !SettingsManager.isCurrentBackMacroCamera()) && (SettingsHelper
                                .isZoomRangeLimited(videoFormat) || !SettingsManager.isCurrentZoomBlendingCamera()))
                    }
                }
                17 -> {
                    val args = data as Bundle
                    val settingName = args.getString("SETTING")
                    // The whole result is negated. For any setting not named here, the inner value
                    // is true, so the guard fails.
                    !(if (settingName != SettingsManager.VIDEO_NIGHT_VISION.mName
                            && settingName != SettingsManager.TORCH.mName) {
                        if (settingName == SettingsManager.VIDEO_STABILIZATION.mName) {
                            (!SettingsManager.isCurrentBackFacing()
                                    || (if (SettingsHelper.isVstabIhcOn()) mEnable == SettingsManager.isCurrentBackWideCamera()
                            else (Integer.parseInt(
                                    args.getString("PREVIOUS_VALUE"))
                                    != 2)))
                        } else {
                            // A VSTAB_IHC_TYPE change makes the inner value false, so the guard
                            // passes.
                            settingName != SettingsManager.VSTAB_IHC_TYPE.mName
                        }
                    } else if (SettingsHelper.isVideoNightVisionOn()) {
                        // For night vision or torch with night vision on, this passes when mEnable
                        // differs from being on back main.
                        mEnable == SettingsManager.isCurrentBackMainCamera()
                    } else {
                        // After the outer negation, this passes when mEnable equals "the video
                        // size does not limit zoom range".
                        mEnable != !SettingsHelper.isZoomRangeLimited(
                                SettingsManager.get(SettingsManager.VIDEO_SIZE).mValue as VideoFormat)
                    })
                }
                18 -> {
                    val isMirrorMode =
                            (SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue as CaptureIntent)
                                    .isMirrorMode()
                    // The first-time-CLI flag must be true, and the CLI display state must equal
                    // mEnable.
                    !isMirrorMode && (mEnable == context.isCliDisplay() && SettingsManager
                            .get(SettingsManager.FIRST_TIME_USE_CLI).mValue as Boolean)
                }
                20 -> {
                    val modeHistoryState =
                            context.getBundle(BundleType.GALLERY).getString("HISTORY_STATE")
                    mEnable == (SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY.toString() == modeHistoryState)
                }
                21 -> {
                    mEnable == SettingsManager.get(SettingsManager.QCFA_REMOSAIC_FINISHED).mValue as Boolean
                }
                22 -> {
                    mEnable == SettingsHelper.isSlowMotionMode()
                }
                23 -> {
                    mEnable == SettingsHelper.isCAFSupported()
                }
                24 -> {
                    mEnable == (SettingsHelper.isProPhotoMode() && SettingsHelper.isManualFocusEnabled())
                }
                25 -> {
                    val bundle = context.getBundle(BundleType.ROI)
                    // If ROI_INNER is missing it reads as false.
                    mEnable == bundle.getBoolean("ROI_INNER", false)
                }
                26 -> {
                    // Only during CAMERA_INIT outside service mode. The second-time-CLI flag must
                    // be true and the CLI display state must equal mEnable.
                    !SettingsHelper.isServiceMode() && CameraModeSwitch.isUseCase(context,
                            UseCase.CAMERA_INIT) && (mEnable == context.isCliDisplay() && (SettingsManager
                            .get(SettingsManager.SECOND_TIME_USE_CLI).mValue as Boolean))
                }
                27 -> {
                    // Dual capture, codec video or mirror mode sets the blocking flag.
                    val blockedByOtherNeverShowPopupModes = (SettingsHelper.isDualCaptureMode()
                            || SettingsHelper.isCodecVideoMode()
                            || SettingsHelper.isMirrorMode())
                    mEnable == blockedByOtherNeverShowPopupModes
                }
                28 -> {
                    // Any nonzero TIMER counts as set, and a missing key reads as 0. data must be
                    // a Bundle.
                    mEnable == ((data as Bundle).getInt("TIMER", 0) != 0)
                }
                else -> {
                    // Every id without its own branch lands here, including 19 and any value
                    // outside 0 to 28.
                    mEnable == SettingsHelper.isPhotoBoothMode()
                }
            }

    /**
     * Id 19 is checked here without casting context, so any context works for it. For other ids, a
     * context that isn't an FsmContext makes the cast throw ClassCastException.
     */
    override fun canTransition(context: Any?, data: Any?): Boolean =
            when (classId) {
                19 -> {
                    mEnable == SettingsManager.get(SettingsManager.QUICK_DRAW_TUTORIAL).mValue as Boolean
                }
                else -> canTransition(context as FsmContext, data)
            }
}
