/*
 * Draws and drives an OpenGL zoom control made of three textures: a toggle button, a slider bar
 * (straight or arc), and a text label for the current lens segment. loadTextures builds these
 * textures, the ZoomModel and the AnimationTracker, and most other members need it to have run
 * first; many of them check isTexInitialized, and the lateinit fields throw if read before it.
 * Touches reach the slider first and then the toggle through onUiEvent. Drags go through
 * handleDrag and handleDragEnd, which send ZOOM_DRAG triggers or call the zoom sub state machine
 * directly, and taps go through handleJump, which sends either a ZOOM_JUMP or a SAME_FACING_SWITCH
 * trigger. The state machine then calls back into enteringZoomState and exitingZoomState, which
 * show or fade the slider and refresh the ratio through setZoomRatio and the abstract
 * updateZoomSlider, with mSegment, mCurrentRatio, mJumping and mPendingCameraType carrying state
 * between these steps.
 */
package com.motorola.camera.ui.widgets.gl

import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.os.SystemClock
import android.util.ArraySet
import android.view.MotionEvent
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.JsonConfig
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.modes.PhotoMode
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.HistoryState
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.CustomKeyHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarStateHelper
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera.ui.widgets.gl.animations.Animation
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation
import com.motorola.camera.ui.widgets.gl.animations.RotateAnimation
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture
import com.motorola.camera.ui.widgets.gl.textures.IZoomSliderBar
import com.motorola.camera.ui.widgets.gl.textures.ModesSliderTexture
import com.motorola.camera.ui.widgets.gl.textures.ShortcutsTexture
import com.motorola.camera.ui.widgets.gl.textures.TextTexture
import com.motorola.camera.ui.widgets.gl.textures.Texture
import com.motorola.camera.ui.widgets.gl.textures.ToggleTexture
import com.motorola.camera.ui.widgets.gl.textures.ZoomArcSliderBar
import com.motorola.camera.ui.widgets.gl.textures.ZoomSliderBar
import com.motorola.camera.ui.widgets.gl.textures.ZoomToggleTexture
import com.motorola.camera.ui.widgets.gl.textures.ZoomToggleTexture as ZoomButtonTexture
import com.motorola.camera.ui.widgets.gl.textures.IZoomSliderBar as ZoomBarTexture
import com.motorola.camera.utility.PortraitLensUtil
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera.utility.ZoomSegment
import com.motorola.camera3.R

import com.motorola.camera.ui.layoutmanager.isSplitMode
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Subclasses provide the bundles for camera switch and drag triggers, the current camera type,
 * whether the segment label is used, texture setup when shown, and how a ratio is drawn on the
 * slider.
 */
@Suppress("TooManyFunctions")
abstract class BaseZoomComponent(
    renderer: iRenderer,
    textureManager: TextureManager
) : iGlComponent(renderer, textureManager), ZoomStateMachine.ZoomListener, Notifier.Listener {
    /**
     * Assigned in loadTextures. Animation id 1 is the slider fade (ZOOM_FADE_ANIMATOR) and id 2 is
     * the rotation from onRotate; animateUpdateLayout uses ids chosen by its callers.
     */
    lateinit var mAnimationTracker: AnimationTracker
    /**
     * checkShowZoom and visibleToggleTexture ask this helper whether the other views are collapsed
     * before the zoom textures may show.
     */
    @JvmField
    val mToggleBarStateHelper = ToggleBarStateHelper().apply {
        // The zoom bar/toggle is not allowed to be visible by default.
        setAllowVisibleState(false)
    }

    /**
     * Surface density read in loadTextures; every dp offset in the position methods is multiplied
     * by it, so positions are wrong if they are computed before it is set.
     */
    @JvmField
    var mDensity = 0f
    /**
     * Built in loadTextures for the current camera; it maps segments to camera types and lists the
     * active segments used by the toggle and enableZoomTexture.
     */
    lateinit var mZoomModel: ZoomModel

    /**
     * Indexed by ZoomSegment.ordinal and read as the zoom X of each segment by handleJump,
     * sendJumpEvent and the slider shortcut callback, so it must hold an entry for every ordinal
     * those paths use.
     */
    lateinit var mZoomSegments: FloatArray
    lateinit var mToggleTexture: ZoomToggleTexture
    lateinit var mZoomSliderBar: Texture
    lateinit var mSegmentLabelTexture: TextTexture
    /**
     * Only touched when handleFrameTexture() returns true, and then dereferenced with !!, so a
     * subclass that returns true must set it first.
     */
    @JvmField
    var mFrameTexture: FrameTexture? = null
    /**
     * Last UI ratio times 100 passed to setZoomRatio, so 2.5x is stored as 250; getZoomValueX and
     * the recording change count compare against it.
     */
    @JvmField
    var mCurrentRatio = 0
    /**
     * Segment picked most recently by handleJump or the slider shortcut; the toggle click steps
     * forward from it.
     */
    @JvmField
    var mSegment = ZoomSegment.W
    /**
     * Copied from the ZOOM bundle's "TYPE" on entering the zoom state: 1 shows the slider, 2 fades
     * a visible slider out, and exitingZoomState resets it to 0.
     */
    @JvmField
    var mDragType = 0
    /**
     * Each drag step subtracts its distance from this value; handleDragEnd puts it back to 0.
     */
    @JvmField
    var mScrollOffset = 0f
    /**
     * Set by toggle click and long click and cleared when textures unload.
     */
    @JvmField
    var mJumpAfterRecording = false
    /**
     * Set by sendJumpEvent. While true, enteringZoomState returns before touching the slider and
     * zoomingHapticFeedback stays silent; exitingZoomState clears it only when no camera switch is
     * pending.
     */
    @JvmField
    var mJumping = false
    /**
     * Recording changes label formatting, toggle position, haptics, and whether the toggle takes
     * touches.
     */
    @JvmField
    var mVideoRecording = false
    /**
     * True from the first handleDrag until handleDragEnd; the first step of a drag sees it false
     * and marks the start of a zoom.
     */
    @JvmField
    var mDragging = false
    @JvmField
    var mIsToggleReadyToBeEnabled = false
    /**
     * Target camera of a smooth jump that zooms the current camera to 1x instead of switching;
     * while non-null, exitingZoomState leaves mJumping set.
     */
    @JvmField
    var mPendingCameraType: CameraType? = null

    /**
     * Set to true each time the zoom state is entered.
     */
    @JvmField
    var mReadyShowToast = false

    /**
     * Must be non-null for the continuous knife switch path; handleZoomWhileSwitching dereferences
     * it with !!.
     */
    @JvmField
    var mFsmContext: FsmContext? = null

    /**
     * Written by mScaleListener and read by updateKnifeSwitchStateWhileEnteringIdle to tell if a
     * pinch is still running.
     */
    var mScaling = false

    /**
     * Counts zoom changes made while recording: one per entering of the zoom state, plus one per
     * jump whose floor(realZoomX * 100) differs from mCurrentRatio.
     */
    @JvmField
    var mRecordingZoomChanges = 0

    /**
     * Kept in step with orientation by onRotate and loadTextures; handleFovSwitch is called only
     * when the landscape flag actually changes.
     */
    @JvmField
    var mAutoFovSwitch: AutoFovSwitchViewModel? = null

    /**
     * When true, isDvPostureState may report DV posture, which turns the toggle and slider by 180
     * degrees and moves them.
     */
    @JvmField
    var mIsDvPosture = false

    /**
     * Ratio seen by the previous checkHapticFeedback call; a haptic ratio lying between it and the
     * new value counts as crossed.
     */
    var mPreValue = 0
    /**
     * Armed by any call without a crossing and cleared by a crossing, so two crossings in a row
     * give one pulse.
     */
    @JvmField
    var mEnableHaptic = false
    /**
     * Ratios (times 100) that trigger haptics, rebuilt on each entering of the zoom state for the
     * arc UI.
     */
    var mHapticRatios: ArrayList<Int>? = null
    /**
     * Uptime of the last drag sample; 0 after a drag ends, which makes the first step's speed come
     * out near zero.
     */
    @JvmField
    var mLastSampleTime = 0L

    /**
     * Pairs hiding the zoom textures with checkShowZoom for one Notifier type;
     * ComponentVisibilityControl decides which action runs for which notification, and the three
     * fields below follow the same pattern for other types.
     */
    @JvmField
    val mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        { setZoomVisibility(false) },
        { checkShowZoom() },
        Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )
    @JvmField
    val mHideToggleListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        { setZoomVisibility(false) },
        { checkShowZoom() },
        Notifier.TYPE.SHOW_MODE_COMPONENT
    )
    @JvmField
    val mHideToggleProSliderListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        { setZoomVisibility(false) },
        { checkShowZoom() },
        Notifier.TYPE.SHOW_PRO_MODE_SLIDER
    )
    @JvmField
    val mShowFaceBeautyComponent = ComponentVisibilityControl.createControlVisibilityByNotifier(
        { setZoomVisibility(false) },
        { checkShowZoom() },
        Notifier.TYPE.FACE_BEAUTY_SLIDER_TRIGGERED
    )

    /**
     * The payload is cast to Boolean, so a notification with any other payload throws here.
     */
    @JvmField
    val mScaleListener = Notifier.Listener { _, scaling ->
        mScaling = scaling as Boolean
    }

    /**
     * onRotate runs again only when the posture flag changes, so that the 180 degree DV flip is
     * applied or removed at once.
     */
    @JvmField
    val mDvPostureChangeListener = Notifier.Listener { _, isDvPosture ->
        if (mIsDvPosture != isDvPosture) {
            mIsDvPosture = isDvPosture as Boolean
            onRotate(mOrientation)
        }
    }

    /**
     * These patterns are read from string resources when the class is first loaded, which requires
     * CameraApp.sInstance to exist by then.
     */
    companion object {
        @JvmField
        val RATIO_DEC_PATTERN: String = CameraApp.sInstance.getString(R.string.zoom_pattern_decimal)
        @JvmField
        val RATIO_LABEL_PATTERN: String =
            CameraApp.sInstance.getString(R.string.zoom_pattern_mask)
        @JvmField
        val RATIO_LABEL_PATTERN_TWO_DECIMAL: String =
            CameraApp.sInstance.getString(R.string.zoom_pattern_mask_two_decimal)
        @JvmField
        val RATIO_INT_PATTERN: String =
            CameraApp.sInstance.getString(R.string.zoom_pattern_integer_mask)
        @JvmField
        val RATIO_PATTERN_NO_X: String =
            CameraApp.sInstance.getString(R.string.zoom_pattern_no_X)

        private const val SEGMENT_LABEL_TEXT_SIZE = 12f
        private const val SEGMENT_LABEL_TEXT_WRAP_WIDTH = 120f
        /**
         * In dp; getButtonPosition multiplies it by mDensity.
         */
        private const val ZOOM_TOP_MARGIN_FROM_TOP = 34
        /**
         * Tracker id of the slider fade; the rotation animation uses id 2.
         */
        private const val ZOOM_FADE_ANIMATOR = 1
        private const val ZOOM_FADE_OUT_ALPHA = 0f
        private const val ZOOM_FADE_IN_ALPHA = 1.0f

        private const val ANIMATION_DURATION = 300L

        @JvmField
        val ZOOM_SLIDER_BG = ToggleTexture.TOGGLE_SIZE + 36.0f

        /**
         * The zoom setting stores the reciprocal of zoom X, so 1 / value gives zoom X (a stored
         * 0.5 is 2x). Back ultra-wide, tele and mapped main cameras then turn that per-camera zoom
         * into the UI scale, and the result is truncated times 100. The camera type is
         * dereferenced with !!, so null throws.
         */
        @JvmStatic
        fun getZoomSettingRatio(currentCameraType: CameraType?): Int {
            var zoomRatio = 1 / SettingsManager.getZoomValue(currentCameraType!!)
            // Mapping is skipped entirely in traditional pro zoom, continuous knife switch,
            // portrait lens mode and the sample build, so there the raw camera zoom is shown.
            if (!ZoomHelper.isTraditionProModeZoom(currentCameraType)
                && !ZoomHelper.isContinuousKnifeSwitch()
                && !SettingsHelper.isPortraitLensMode()
                && !Util.isSampleApk()
            ) {
                if (SettingsManager.isBackWideCameraType(currentCameraType)) {
                    zoomRatio = ZoomHelper.getManualUwMappingUIZoomX(zoomRatio)
                } else if (currentCameraType == CameraType.BACK_TELE) {
                    val zoomBlendingSegments = JsonConfig.mDeviceConfigHolder
                        .mZoomBlendingSegments
                    val zoomT = zoomBlendingSegments[ZoomSegment.T.ordinal]
                    val maxZoomByCamera =
                        ZoomHelper.getMaxSupportedZoomByCamera(currentCameraType)
                    val zoomW = zoomBlendingSegments[ZoomSegment.W.ordinal]
                    val maxZoomXByBlendingCamera =
                        ZoomHelper.getMaxSupportedZoomXByBlendingCamera(currentCameraType)
                    // A linear map from the tele camera's range [zoomW, maxZoomByCamera] onto the
                    // UI range [zoomT, maxZoomXByBlendingCamera], capped at the top. With zoomT 3,
                    // zoomW 1, camera max 10 and UI max 30, a zoom of 1 gives 30 - 27*9/9 = 3 and
                    // a zoom of 10 gives 30.
                    zoomRatio = min(
                        maxZoomXByBlendingCamera - (maxZoomXByBlendingCamera - zoomT) *
                                (maxZoomByCamera - zoomRatio) /
                                (maxZoomByCamera - zoomW),
                        maxZoomXByBlendingCamera
                    )
                } else {
                    // no tele segment camera
                    if (ZoomHelper.shouldDoBackMainZoomMapping(currentCameraType)) {
                        zoomRatio = ZoomHelper.getManualWideMappingUIZoomX(zoomRatio)
                    }
                }
            }
            // Truncates rather than rounds: 2.499x becomes 249.
            return (zoomRatio * 100).toInt()
        }

        /**
         * Chooses the physical camera for a segment. Depth knife switch and portrait lens modes
         * have their own tables; otherwise UW picks the front or back wide camera, T and T_E tele,
         * M macro, and every other segment the main camera. A front camera with knife switch
         * allowed but not in the listed front or CLI types gets null.
         */
        @JvmStatic
        fun getPhysicalType(segment: ZoomSegment, currentCameraType: CameraType?): CameraType? =
            if (SettingsHelper.isBackDepthKnifeSwitchCase()) {
                if (segment == ZoomSegment.W) CameraType.LOGICAL_DEPTH
                else CameraType.LOGICAL_DEPTH3X
            } else if (SettingsHelper.isPortraitLensMode()) {
                val focalSegment = PortraitLensUtil.mapZoomSegmentToFocalSegment(segment)
                PortraitLensUtil.getCameraType(focalSegment)
            } else {
                when (segment) {
                    ZoomSegment.UW -> {
                        if (SettingsHelper.isFrontCameraType(currentCameraType)) {
                            if (SettingsHelper.isFrontKnifeSwitchAllowed(currentCameraType)) {
                                if (
                                    currentCameraType == CameraType.FRONT_WIDE ||
                                    currentCameraType == CameraType.FRONT_MAIN
                                )
                                    CameraType.FRONT_WIDE
                                else if (
                                    currentCameraType == CameraType.CLI_WIDE ||
                                    currentCameraType == CameraType.CLI_MAIN ||
                                    currentCameraType == CameraType.CLI_ZOOM_BLENDING
                                ) {
                                    CameraType.CLI_WIDE
                                } else null
                            } else {
                                CameraType.FRONT_MAIN
                            }
                        } else {
                            CameraType.BACK_WIDE
                        }
                    }
                    ZoomSegment.T, ZoomSegment.T_E -> CameraType.BACK_TELE
                    ZoomSegment.M -> CameraType.BACK_MACRO
                    else -> {
                        if (SettingsHelper.isFrontCameraType(currentCameraType)) {
                            CameraType.FRONT_MAIN
                        } else {
                            CameraType.BACK_MAIN
                        }
                    }
                }
            }

        /**
         * Scales numZoomRatios by the ratio of (log2 of max zoom + 1) to (log2 of the blending
         * area + 1), rounded up. For max 8x and blending area 2: (3+1)/(1+1) = 2, so 10 ratios
         * become 20.
         */
        @JvmStatic
        fun calZoomSliderSegment(
            blendingArea: Float,
            maxZoomX: Float,
            numZoomRatios: Int
        ): Int {
            val maxZoomLog = ln(maxZoomX.toDouble()) / ln(2.0) + 1
            val blendingLog = ln(blendingArea.toDouble()) / ln(2.0) + 1
            val logRatio = maxZoomLog / blendingLog
            return ceil(numZoomRatios * logRatio).toInt()
        }

        /**
         * Broadcasts the slider state as "IS_SELECTED" to ZOOM_SLIDER_TRIGGERED listeners.
         */
        @JvmStatic
        fun triggerZoomVisibility(isSelected: Boolean) {
            val bundle = Bundle().apply {
                putBoolean("IS_SELECTED", isSelected)
            }
            Notifier.sNotifier.postNotify(
                Notifier.TYPE.ZOOM_SLIDER_TRIGGERED, bundle
            )
        }
    }

    /**
     * Supplies the bundle for the SAME_FACING_SWITCH trigger built in sendBackSwitchEvent.
     */
    abstract fun getBackSwitchBundle(
        currentCameraType: CameraType?,
        switchCamera: Boolean,
        type: CameraType?,
        zoomX: Float
    ): Bundle

    /**
     * When true, camera switches show the segment label and surface changes reposition it.
     */
    abstract fun showLabelMode(): Boolean

    /**
     * The orientation is stored before the initialization check so that loadTextures, which calls
     * onRotate(mOrientation), can apply it later. In DV posture the toggle and slider turn 180
     * degrees further than the label; for example rotation 90 becomes 270.
     */
    final override fun onRotate(rotation: Int) {
        mOrientation = rotation

        if (!isTexInitialized()) {
            return
        }

        val cameraOrientation = if (isDvPostureState()) {
            (rotation + 180) % 360
        } else {
            rotation
        }
        mToggleTexture.mDisplayOrientation = cameraOrientation
        (mZoomSliderBar as IZoomSliderBar).setDisplayOrientation(cameraOrientation)
        mSegmentLabelTexture.setDisplayOrientation(rotation)

        // The new angle takes the shorter way round. From 270 to 0 the delta is -270, which
        // becomes 90, so the animation goes 270 to 360; from 0 to 270 the delta 270 is over 180,
        // so it goes 0 to -90.
        val preRotate = mToggleTexture.mWideToggle.getRotation(2).mRot
        var deltaOrientation = cameraOrientation.toFloat() - preRotate
        if (deltaOrientation < 0.0f) deltaOrientation += 360.0f
        val newRotate = if (deltaOrientation > 180.0f) {
            preRotate + deltaOrientation - 360.0f
        } else {
            preRotate + deltaOrientation
        }
        // The callback only asks for a redraw on each frame; the angle itself is left to
        // RotateAnimation on the textures passed to startAnimation.
        val toggleAnimation = RotateAnimation(
            object : GeneralAnimation.GeneralAnimationCallback() {
                override fun applyValue(animation: Animation?, value: Float) {
                    (mRenderer as SurfaceTextureRenderer).mRenderRequest = true
                }
            },
            ANIMATION_DURATION, preRotate, newRotate, 2, 0
        )
        toggleAnimation.startAnimation(
            arrayOf<Texture>(
                mToggleTexture,
                (mZoomSliderBar as IZoomSliderBar).getTexture(), mSegmentLabelTexture
            ), cameraOrientation
        )
        // Registered under id 2 so that hideZoomTextures can cancel a rotation still running.
        mAnimationTracker.addAnimation(toggleAnimation, 2)

        // Only rotations of 90 and 270 count as landscape, so other angles report portrait to the
        // FOV switch.
        mAutoFovSwitch?.let {
            it.mOrientation = rotation
            val isLandscape = rotation == 90 || rotation == 270
            if (isLandscape != it.mLandscape) {
                it.mLandscape = isLandscape
                it.handleFovSwitch()
            }
        }
    }

    /**
     * Supplies the ZOOM_DRAG payload, or the bundle for handleZoomWhileSwitching; it may be null,
     * and then handleZoomWhileSwitching does nothing.
     */
    abstract fun getDragBundle(): Bundle?

    abstract fun getCameraType(): CameraType?

    open fun handleJump(type: CameraType?, segment: ZoomSegment, doSwitch: Boolean) {
        handleJump(segment, -1f, doSwitch, type)
    }

    /**
     * Selects a segment, saves its physical camera and label, then either zooms within the current
     * camera (ZOOM_JUMP) or, when the segment belongs to another camera, switches
     * (SAME_FACING_SWITCH). A smooth jump may instead zoom the current camera to 1x and leave the
     * switch pending. Positive zoomX values are given in UI zoom and turned into the target
     * camera's own zoom.
     */
    fun handleJump(zoomSegment: ZoomSegment, zoomX: Float, doSwitch: Boolean, currentCameraType: CameraType?) {
        mSegment = zoomSegment
        val pendingCameraType = mZoomModel.getCameraTypeBySegment(mSegment)
        // Restoring the arc slider means the user picked a zoom on the same camera, so the slider
        // must not be closed.
        val needRestoreSlider = ZoomHelper.isArcZoomUI()
                && pendingCameraType == currentCameraType && zoomX > 0
        // For a non-continuous knife switch that is not a real switch, a synthetic ACTION_UP ends
        // any touch still held by the slider or toggle before the slider is hidden.
        if (SettingsHelper.isBackKnifeSwitchCase() && !ZoomHelper.isContinuousKnifeSwitch()
            && !doSwitch && !needRestoreSlider
        ) {
            val time = SystemClock.uptimeMillis()
            val upEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)
            onUiEvent(upEvent)
            upEvent.recycle()
            (mZoomSliderBar as IZoomSliderBar).setVisibility(false)
            triggerZoomVisibility(false)
        }

        // With the slider hidden, the toggle stops taking taps and drags during the jump;
        // enableZoomToggle turns them back on.
        if (!isZoomBarVisible()) {
            mToggleTexture.apply {
                mClickable = false
                setLongClickable(false)
                setDraggable(false)
            }
        }

        // Throws if getPhysicalType returns null for this segment and camera.
        val physicalType = getPhysicalType(mSegment, currentCameraType)!!
        if (SettingsHelper.isFrontCameraType(currentCameraType))
            SettingsManager.set(SettingsManager.FRONT_PHYSICAL_TYPE, physicalType)
        else
            SettingsManager.set(SettingsManager.BACK_PHYSICAL_TYPE, physicalType)

        if (SettingsHelper.isPortraitLensMode()) {
            val focalSegment = PortraitLensUtil.mapZoomSegmentToFocalSegment(mSegment)
            SettingsManager.set(
                SettingsManager.PORTRAIT_LENS_FOCAL_SEGMENT,
                focalSegment.ordinal
            )
        }

        updateLabel(mSegment)
        // Cleared here and set again below only on the smooth jump path.
        mPendingCameraType = null
        val zoomBlendingSegments = JsonConfig.mDeviceConfigHolder.mZoomBlendingSegments
        var realZoomX = zoomX
        // Same camera: realZoomX becomes a zoom on the current camera. In a non-continuous case, a
        // UI zoom of 5x on tele with a tele segment of 3x gives 5 / 3 = 1.67.
        if (currentCameraType == pendingCameraType) {
            realZoomX = if (ZoomHelper.isContinuousKnifeSwitch()) {
                if (zoomX > 0f) {
                    zoomX
                } else {
                    mZoomSegments[mSegment.ordinal]
                }
            } else {
                if (zoomX > 0f) {
                    if (pendingCameraType == CameraType.BACK_TELE) {
                        zoomX / zoomBlendingSegments[ZoomSegment.T.ordinal]
                    } else if (ZoomHelper.shouldDoBackMainZoomMapping(pendingCameraType)) {
                        ZoomHelper.getUIZoomXMappingManualWide(zoomX)
                    } else {
                        zoomX
                    }
                } else if ((mSegment == ZoomSegment.W_2X) && ZoomHelper.shouldDoBackMainZoomMapping(pendingCameraType)) {
                    ZoomHelper.getUIZoomXMappingManualWide(mZoomSegments[mSegment.ordinal])
                } else if (SettingsManager.isZoomBlendingCameraType(currentCameraType)
                    || SettingsHelper.isSelfieFovSwitchMode()
                    || SettingsHelper.isPortraitLensMode()
                    || mSegment == ZoomSegment.W_2X
                    || (SettingsManager.isBackMainCameraType(currentCameraType) &&
                            ZoomModel.mVirtualTeleEnabled)) {
                    mZoomSegments[mSegment.ordinal]
                } else {
                    // Otherwise jump to the camera's lowest real zoom, or for macro with wide to
                    // the macro zoom. For T_E the zoom is relative to tele: a T_E zoom of 10 with
                    // a tele segment of 5 gives 2.
                    var minZoomX = ZoomHelper.getMinRealZoomX(currentCameraType, false)
                    if (SettingsHelper.isCurrentMacroCameraWithWide(currentCameraType)) {
                        if (mSegment == ZoomSegment.M) {
                            minZoomX = SettingsHelper.getZoomForMacroCameraWithWide()
                        }
                    } else {
                        if (mSegment == ZoomSegment.T_E) {
                            val zoomT = zoomBlendingSegments[ZoomSegment.T.ordinal]
                            minZoomX = mZoomSegments[mSegment.ordinal] / zoomT
                        }
                    }
                    minZoomX
                }
            }
            sendJumpEvent(realZoomX, currentCameraType)
        } else {
            // The setting holds a reciprocal, so a stored 0.5 means the current camera sits at 2x.
            val zoom = SettingsManager.get(SettingsManager.ZOOM)
            val curZoomX = 1f / (zoom.mValue as Float)
            // When moving from main or tele to a wider camera while zoomed in past 1x, the current
            // camera first zooms to 1x and the target is kept in mPendingCameraType instead of
            // switching at once.
            if (SettingsHelper.isSmoothZoomJumpSupported()
                && !ZoomHelper.isContinuousKnifeSwitch()
                && doSwitch
                && curZoomX > 1f
                && !SettingsHelper.isPortraitLensMode()
                && (
                        (currentCameraType == CameraType.BACK_MAIN
                                && (pendingCameraType == CameraType.BACK_WIDE ||
                                pendingCameraType == CameraType.BACK_MACRO))
                                || (currentCameraType == CameraType.BACK_TELE
                                && (pendingCameraType == CameraType.BACK_WIDE ||
                                pendingCameraType == CameraType.BACK_MAIN ||
                                pendingCameraType == CameraType.BACK_MACRO))
                        )
            ) {
                // By pass switch camera to jump visually
                mPendingCameraType = pendingCameraType
                realZoomX = 1f
                sendJumpEvent(realZoomX, currentCameraType)
            } else {
                // The given UI zoom is divided by the target segment's base zoom, so 6x toward
                // tele with a 3x tele segment asks the tele camera for 2x.
                if (!ZoomHelper.isContinuousKnifeSwitch() && zoomX > 0.0f) {
                    if (pendingCameraType == CameraType.BACK_TELE) {
                        realZoomX = zoomX / zoomBlendingSegments[ZoomSegment.T.ordinal]
                    } else if (pendingCameraType == CameraType.BACK_WIDE) {
                        realZoomX = zoomX / zoomBlendingSegments[ZoomSegment.UW.ordinal]
                    } else if (ZoomHelper.shouldDoBackMainZoomMapping(pendingCameraType)) {
                        realZoomX = ZoomHelper.getUIZoomXMappingManualWide(zoomX)
                    }
                }
                // The target camera goes in the first argument and the current camera in the
                // third.
                sendBackSwitchEvent(pendingCameraType, doSwitch, currentCameraType, realZoomX)
            }
        }

        // This is to show the right bokeh level for depth when jumping to different focal segments
        if (SettingsHelper.isPortraitLensMode()) {
            val focalSegment = PortraitLensUtil.mapZoomSegmentToFocalSegment(mSegment)
            // Focal segment ordinals 0 to 3 each have their own saved bokeh level key.
            val bokehKey = when (focalSegment.ordinal) {
                0 -> SettingsManager.PORTRAIT_LENS_FV_BOKEH_LEVEL
                1 -> SettingsManager.PORTRAIT_LENS_WIDE_BOKEH_LEVEL
                2 -> SettingsManager.PORTRAIT_LENS_ST_BOKEH_LEVEL
                3 -> SettingsManager.PORTRAIT_LENS_CU_BOKEH_LEVEL
                else -> null
            }
            var bokehLevel: Int? = SettingsManager.get(bokehKey!!).mValue as Int?
            if (bokehLevel == null || bokehLevel == -1)
                bokehLevel = (PortraitLensUtil.focalSegmentsMap[focalSegment] as PortraitLensUtil.PortraitLensConfig?)?.blurLevel
            bokehLevel?.let {
                // The level is written to the single bokeh key when SINGLE_BOKEH is 1 and to the
                // real time bokeh key otherwise.
                val currentKey =
                    if ((SettingsManager.get(SettingsManager.SINGLE_BOKEH).mValue as Int) == 1) {
                        SettingsManager.SINGLE_BOKEH_LEVEL
                    } else {
                        SettingsManager.RTBOKEH_LEVEL
                    }
                SettingsManager.set(currentKey, it)
            }
        }
    }

    /**
     * Subclasses may override this; setZoomVisibility(false) calls it, and the default always
     * broadcasts that the slider closed.
     */
    open fun hideZoomTextures() {
        hideZoomTextures(true)
    }

    /**
     * Drops all pending handler work (delayed fades, label auto hide) and any running rotation,
     * then, if the slider or toggle is showing, hides all three textures and snaps them to the
     * resting orientation and position so the next show starts from there. needActionUp false
     * skips the ZOOM_SLIDER_TRIGGERED broadcast.
     */
    fun hideZoomTextures(needActionUp: Boolean) {
        mHandler.removeCallbacksAndMessages(null)
        if (mAnimationTracker.hasAnimation(2)) {
            mAnimationTracker.cancelAnimation(2)
        }
        if (!(mZoomSliderBar.isVisible() || mToggleTexture.isVisible())) return
        (mZoomSliderBar as IZoomSliderBar).setVisibility(false)
        mSegmentLabelTexture.setVisibility(false)
        mToggleTexture.setVisibility(false)
        var curOrientation = mOrientation
        if (isDvPostureState()) {
            curOrientation = (curOrientation + 180) % 360
        }
        mToggleTexture.setPreRotation(curOrientation.toFloat(), 0f, 0f, 1f)
        mToggleTexture.setTranslation(3, getButtonPosition())
        mToggleTexture.setPostRotation(
            if (isDvPostureState()) 180f else 0f,
            0f, 1f
        )
        mZoomSliderBar.setTranslation(3, getZoomSliderPosition())
        (mZoomSliderBar as IZoomSliderBar).setPreRotation(curOrientation.toFloat(), 0f, 0f, 1f)
        mSegmentLabelTexture.setPreRotation(
            mOrientation.toFloat(),
            0f, 0f, 1f
        )
        if (handleFrameTexture()) {
            (mFrameTexture as Texture).setVisibility(false)
        }
        if (needActionUp) {
            triggerZoomVisibility(false)
        }
    }

    /**
     * Subclasses may use this to decide whether the toggle can show.
     */
    open fun visibleToggleTexture() = mToggleBarStateHelper.isOtherViewCollapseState()

    // Subclasses return true when they own a frame texture.
    open fun handleFrameTexture() = false

    /**
     * Arc UI, back camera, visible slider and positive values only. A haptic ratio counts as
     * crossed when it lies between mPreValue and value: with ratios [100, 200], going from 190 to
     * 205 crosses 200. A pulse plays only if armed and isDraw is true.
     */
    fun checkHapticFeedback(value: Int, currentCameraType: CameraType?, isDraw: Boolean) {
        if (!ZoomHelper.isArcZoomUI()) {
            return
        }
        if (SettingsHelper.isBackCameraType(currentCameraType) && mZoomSliderBar.isVisible() && value > 0.0) {
            var isMatched = false
            if (!mHapticRatios.isNullOrEmpty()) {
                for (item in mHapticRatios!!) {
                    if ((value >= item && mPreValue < item) ||
                        (value <= item && mPreValue > item)
                    ) {
                        isMatched = true
                        break
                    }
                }
            }
            if (isMatched) {
                if (mEnableHaptic && isDraw) {
                    zoomingHapticFeedback()
                }
                mEnableHaptic = false
            } else {
                mEnableHaptic = true
            }
            mPreValue = value
        }
    }

    /**
     * False for desktop mode on zoom blending cameras, arc long exposure without the tele raw PT
     * metadata, an already visible slider, or a model with no active zoom entities.
     */
    fun enableZoomTexture(currentCameraType: CameraType?): Boolean {
        var enableZoomTexture = true
        // hide zoom slider bar for desktop mode on zoom blending cameras
        if (CameraApp.sInstance.mDesktopMode && SettingsManager.isZoomBlendingCameraType(currentCameraType)) {
            return false
        }
        if (SettingsHelper.isArcLongExposureMode() && !SettingsHelper.isMetaDataTrue(
                SettingsManager.getBackTeleCamera(),
                CustomKeyHelper.MOT_RAW_PT_SUPPORT
            )) return false

        if (mZoomSliderBar.isVisible()) {
            enableZoomTexture = false
        } else if (mZoomModel.getActiveZoomEntityMap().size <= 0) {
            enableZoomTexture = false
        }
        return enableZoomTexture
    }

    /**
     * Turns tap, drag and long press on the toggle on or off together.
     */
    fun enableZoomToggle(enable: Boolean) {
        mToggleTexture.apply {
            mClickable = enable
            setDraggable(enable)
            setLongClickable(enable)
        }
    }

    /**
     * Called by setZoomVisibility(true) to lay out and show the textures.
     */
    abstract fun setupZoomTextures()

    /**
     * With delay 0 the fade and the broadcast run at once; otherwise they run after the delay.
     * Pending handler work is removed first, so only the newest fade request stands, and a pending
     * label auto hide is dropped as well. When showing while high res knife switch is active, high
     * res auto switch is turned off instead and no fade runs.
     */
    fun animateZoomSlider(delayTime: Long, needActionUp : Boolean) {
        if (needActionUp && SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
            PhotoMode.highResAutoSwitchForKnifeSwitchCase(false, mRenderer, null)
            return
        }

        if (mSegmentLabelTexture.isVisible()) {
            showSegmentLabel(show = false, mustAutoHide = false)
        }

        mHandler.apply {
            removeCallbacksAndMessages(null)
            if (delayTime > 0L) {
                postDelayed({
                    animateZoomSlider(needActionUp)
                    triggerZoomVisibility(needActionUp)
                }, delayTime)
            } else {
                animateZoomSlider(needActionUp)
                triggerZoomVisibility(needActionUp)
            }
        }
    }

    /**
     * Fades slider (and frame) alpha from its current value to 1 or 0 over 200 ms, cancelling any
     * fade in progress so two fades never fight. A fade-in makes the slider visible on its first
     * nonzero frame; a fade-out hides it only on the frame whose value is exactly 0.
     */
    fun animateZoomSlider(needActionUp: Boolean) {
        if (mAnimationTracker.hasAnimation(ZOOM_FADE_ANIMATOR)) {
            mAnimationTracker.cancelAnimation(ZOOM_FADE_ANIMATOR)
        }
        val zoomAnimation = GeneralAnimation(
            object : GeneralAnimation.GeneralAnimationCallback() {
                override fun applyValue(animation: Animation?, value: Float) {
                    mZoomSliderBar.setAlpha(value)

                    if (handleFrameTexture()) mFrameTexture!!.setAlpha(value)

                    if (!needActionUp && value == ZOOM_FADE_OUT_ALPHA)
                        (mZoomSliderBar as IZoomSliderBar).setVisibility(false)
                    else if (needActionUp && value != 0f)
                        (mZoomSliderBar as IZoomSliderBar).setVisibility(true)
                }
            },
            200L,
            mZoomSliderBar.alpha,
            if (needActionUp) ZOOM_FADE_IN_ALPHA else ZOOM_FADE_OUT_ALPHA,
            1, 0
        )
        zoomAnimation.mInterpolator = DecelerateInterpolator()
        val sliderTexture = (mZoomSliderBar as IZoomSliderBar).getTexture()
        zoomAnimation.startAnimation(mOrientation, sliderTexture)
        mAnimationTracker.addAnimation(zoomAnimation, ZOOM_FADE_ANIMATOR)
    }

    /**
     * Moves the toggle along y from its current translation to getButtonPosition over duration,
     * replacing any animation with the same id. The final frame, or an early exit when
     * skipIfInPlace finds it already there, calls updateLayoutEndPosition so that slider and frame
     * move with it.
     */
    fun animateUpdateLayout(component: iGlComponent, animationId: Int, duration: Long, skipIfInPlace: Boolean) {
        mAnimationTracker.cancelAnimation(animationId)
        val startY = mToggleTexture.getTranslation(3).y
        val buttonPosition = getButtonPosition()
        val endY = buttonPosition.y
        if (skipIfInPlace && startY == endY) {
            updateLayoutEndPosition(buttonPosition)
            return
        }
        val layoutAnimation = GeneralAnimation(
            object : GeneralAnimation.GeneralAnimationCallback() {
                override fun applyValue(animation: Animation?, value: Float) {
                    // The end position is applied only on a frame whose value equals endY exactly.
                    if (value == endY) {
                        updateLayoutEndPosition(buttonPosition)
                    } else {
                        mToggleTexture.setTranslation(3, Vector3F(0f, value, 0f))
                    }
                }
            },
            duration, startY, endY, 2, 0
        )
        layoutAnimation.mInterpolator = AccelerateDecelerateInterpolator()
        layoutAnimation.startAnimation(mOrientation, mToggleTexture)
        mAnimationTracker.addAnimation(layoutAnimation, animationId)
    }

    /**
     * Used for the recording layout change, 400 ms, only for the arc UI outside desktop mode.
     */
    fun animateUpdateLayoutForRecording(component: iGlComponent, animationId: Int) {
        if (isTexInitialized() && ZoomHelper.isArcZoomUI() && !CameraApp.sInstance.mDesktopMode) {
            animateUpdateLayout(component, animationId, 400L, true)
        }
    }

    /**
     * Marks a jump in progress, works out the zoom to display, updates the slider unless the arc
     * slider is open during a smooth jump, and dispatches ZOOM_JUMP with the camera, realZoomX,
     * recording flag and smooth jump flag.
     */
    fun sendJumpEvent(realZoomX: Float, currentCameraType: CameraType?) {
        val bundle = Bundle()
        mJumping = true
        SettingsManager.set(SettingsManager.ZOOM_UI_ANALYTICS, realZoomX.toInt())

        // In knife switch or pro number zoom, realZoomX is per camera and is turned into UI zoom:
        // on tele with a tele segment of 3, realZoomX 2 shows 6x (ratio 600); back wide always
        // shows the blending minimum.
        val uiZoomX = if (SettingsHelper.isBackKnifeSwitchCase() && !ZoomHelper.isContinuousKnifeSwitch()
            || ZoomHelper.isProModeNumberZoom(currentCameraType)) {
            when {
                SettingsManager.isBackWideCameraType(currentCameraType)
                    -> ZoomHelper.getManualBlendingMinUIZoomX()
                currentCameraType === CameraType.BACK_TELE
                    -> mZoomSegments[ZoomSegment.T.ordinal] * realZoomX
                ZoomHelper.shouldDoBackMainZoomMapping(currentCameraType)
                    -> ZoomHelper.getManualWideMappingUIZoomX(realZoomX)
                else -> realZoomX
            }
        } else {
            realZoomX
        }

        if (mVideoRecording) {
            // realZoomX 1.5 gives 150; a change is counted only if that differs from the ratio
            // shown now.
            if (floor((realZoomX * 100).toDouble()) != mCurrentRatio.toDouble()) {
                mRecordingZoomChanges++
            }
        }

        val smoothZoomJump : Boolean = SettingsHelper.isSmoothZoomJumpSupported()
                || mVideoRecording || SettingsHelper.isSelfieFovSwitchMode()
        // While the arc slider is visible during a smooth jump, the ratio is not set here.
        if (!(ZoomHelper.isArcZoomUI() && smoothZoomJump && mZoomSliderBar.isVisible())) {
            setZoomRatio((uiZoomX * 100).toInt(), currentCameraType, false)
        }
        bundle.putParcelable("CAMERA_TYPE", currentCameraType)
        bundle.putFloat("ZOOM_JUMP_X", realZoomX)
        bundle.putBoolean("VIDEO_RECORDING", mVideoRecording)
        bundle.putBoolean("SMOOTH_ZOOM_JUMP", smoothZoomJump)
        val trigger = Trigger(Trigger.Event.ZOOM_JUMP, bundle, false)
        (mRenderer as SurfaceTextureRenderer).dispatchEvent(trigger)
        // Shows the label for macro with wide when label mode is on, and in portrait lens mode
        // always.
        if (showLabelMode() && SettingsHelper.isMacroCameraWithWideSupported()
            && currentCameraType == CameraType.BACK_MACRO
            || SettingsHelper.isPortraitLensMode()
        ) {
            showSegmentLabel(show = true, mustAutoHide = true)
        }
    }

    /**
     * Continuous knife switch path: START_ZOOM marks the first step of a drag, the zoom sub state
     * machine is driven directly instead of through a ZOOM_DRAG trigger, and the slider is then
     * set from the stored zoom. A null bundle does nothing.
     */
    fun handleZoomWhileSwitching(doSwitch: Boolean, bundle: Bundle?) {
        bundle?.let {
            if (doSwitch) {
                it.putBoolean("START_ZOOM", true)
            }
            val newCameraType = it.getParcelable<CameraType>("CAMERA_TYPE")
            val stateMachine = mFsmContext!!.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM)
            (stateMachine as ZoomStateMachine).zoom(mFsmContext, newCameraType, it)
            setZoomRatio(getZoomSettingRatio(newCameraType), newCameraType, true)
        }
    }

    /**
     * Drag speed is distance per millisecond since the last sample, and speeds between 0.7 and 2.0
     * double the step: 10 units in 8 ms is 1.25, so the step becomes 20. Any fade running is
     * cancelled so the slider stays visible while dragging.
     */
    @Synchronized
    private fun handleDrag(distance: Float) {
        if (SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
            return
        }
        if (mAnimationTracker.hasAnimation(ZOOM_FADE_ANIMATOR)) {
            mAnimationTracker.cancelAnimation(ZOOM_FADE_ANIMATOR)
        }
        val startZoom = !mDragging
        mDragging = true
        var scrollDistance = distance
        val now = SystemClock.uptimeMillis()
        if (now != mLastSampleTime) {
            val speed = scrollDistance / (now - mLastSampleTime)
            mLastSampleTime = now
            // Double the step for medium drag speeds
            if (abs(speed) > 0.7f && abs(speed) < 2.0f) {
                scrollDistance *= 2.0f
            }
        }
        mScrollOffset -= scrollDistance
        val dragBundle = getDragBundle()
        // The continuous knife switch case needs mFsmContext, and without it the normal ZOOM_DRAG
        // trigger is sent.
        if (ZoomHelper.isContinuousKnifeSwitchState() && mFsmContext != null) {
            handleZoomWhileSwitching(startZoom, dragBundle)
        } else {
            val trigger = Trigger(Trigger.Event.ZOOM_DRAG, dragBundle, false)
            (mRenderer as SurfaceTextureRenderer).dispatchEvent(trigger)
        }
    }

    /**
     * Resets the drag state and sends ENABLE false for the current camera so the zoom logic ends
     * the drag; a knife switch state of 3 goes back to 1.
     */
    @Synchronized
    private fun handleDragEnd() {
        if (SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase()) {
            return
        }
        mDragging = false
        mScrollOffset = 0f
        mLastSampleTime = 0L
        val bundle = Bundle()
        bundle.putParcelable("CAMERA_TYPE", getCameraType())
        bundle.putBoolean("VIDEO_RECORDING", mVideoRecording)
        bundle.putBoolean("ENABLE", false)
        if (ZoomHelper.isContinuousKnifeSwitchState() && mFsmContext != null) {
            handleZoomWhileSwitching(false, bundle)
        } else {
            val trigger = Trigger(Trigger.Event.ZOOM_DRAG, bundle, false)
            (mRenderer as SurfaceTextureRenderer).dispatchEvent(trigger)
        }
        if (ZoomHelper.isKnifeSwitchState(3)) {
            ZoomHelper.sKnifeSwitchState = 1
        }
    }

    /**
     * The toggle reacts when not recording, when knife switch is allowed while recording, or on a
     * back camera.
     */
    fun shouldHandleZoomToggleTouch(currentCameraType: CameraType?): Boolean {
        return !mVideoRecording
                || SettingsHelper.isKnifeSwitchAllowedWhileRecording(
                    (mRenderer as SurfaceTextureRenderer).isCliDisplay()
                )
                || !SettingsHelper.isFrontCameraType(currentCameraType)
    }

    /**
     * Does nothing before textures load. Otherwise it stores the ratio, records it for analytics,
     * redraws the slider through updateZoomSlider and asks for a frame.
     */
    fun setZoomRatio(ratio: Int, currentCameraType: CameraType?, isDraw: Boolean) {
        if (!isTexInitialized()) {
            return
        }
        mCurrentRatio = ratio
        // record latest ui zoom value
        SettingsManager.set(SettingsManager.ZOOM_UI_ANALYTICS, ratio)
        updateZoomSlider(ratio, currentCameraType, isDraw)
        (mRenderer as SurfaceTextureRenderer).mRenderRequest = true
    }

    /**
     * Draws the given ratio (times 100) on the slider; the third argument comes from
     * setZoomRatio's isDraw.
     */
    abstract fun updateZoomSlider(
        value: Int,
        currentCameraType: CameraType?,
        animate: Boolean
    )

    /**
     * In portrait lens mode the label appears as a toast and hide requests do nothing. Otherwise
     * the label texture is shown or hidden with alpha 1 or 0, and the auto hide runs through
     * mHandler 2000 ms later, so any removeCallbacksAndMessages call in between cancels it.
     */
    fun showSegmentLabel(show: Boolean, mustAutoHide: Boolean) {
        if (SettingsHelper.isPortraitLensMode()) {
            if (show) {
                Notifier.sNotifier.postNotify(
                    Notifier.TYPE.SHOW_TOAST,
                    ToastUIComponent.ToastFeatureBuilder(mSegmentLabelTexture.mValue)
                        .apply {
                            mToastStyle = 6
                        }
                )
            }
        } else {
            mSegmentLabelTexture.setVisibility(show)
            mSegmentLabelTexture.setAlpha(if (show) 1f else 0f)
            if (mustAutoHide) {
                mHandler.postDelayed({ mSegmentLabelTexture.setVisibility(false) }, 2000L)
            }
        }
    }

    /**
     * Without the arc UI the slider sits at the toggle's position. With the arc, y is the modes
     * slider top minus the arc's height over half the surface width: for a 300 dp radius and a 180
     * dp half width, sqrt(300² - 180²) = 240 dp. In DV posture it sits below center by a shortcut
     * item plus 32 dp.
     */
    fun getZoomSliderPosition(): Vector3F {
        return if (ZoomHelper.isArcZoomUI()) {
            val renderer = mRenderer as SurfaceTextureRenderer
            val previewSurfaceWidth = renderer.mSurfaceView.mSurfaceSize.x
            val zoomArcBarRadius = ZoomHelper.getArcBarGaugeSize(
                mDensity, previewSurfaceWidth
            ) / 2
            val layoutManager = renderer.getLayoutManager()

            var yPos: Float
            if (isDvPostureState()) {
                val totalITexNum = ShortcutsTexture.ShortcutItemTexture.ITEM_SIZE + 16 + 16
                yPos = -mViewSize.height / 2f - totalITexNum * mDensity
            } else {
                val zoomBarWidth = renderer.mSurfaceView.mSurfaceSize.x.toFloat()
                val xDistance = zoomBarWidth / (2 * mDensity)
                yPos = ModesSliderTexture.getTopYPosition(
                    layoutManager,
                    mDensity,
                    mViewSize.height.toFloat(),
                    renderer.isCliDisplay()
                ) - sqrt(zoomArcBarRadius.toDouble().pow(2.0) -
                        xDistance.toDouble().pow(2.0)).toFloat() * mDensity
                // Pro photo or a 22:9 layout, when not in split mode, moves the arc down 68 dp.
                if ((SettingsHelper.isProPhotoMode() || (layoutManager as LayoutManager).isLayout22_9())
                    && !layoutManager.isSplitMode()
                ) {
                    yPos += 68f * mDensity
                }
            }
            Vector3F(0f, yPos, 0f)
        } else {
            getButtonPosition()
        }
    }

    /**
     * Places the toggle 34 dp from the modes slider top, or in DV posture from the top inset; pro
     * photo adds 68 dp.
     */
    open fun getButtonPosition(): Vector3F {
        val rendererTemp = mRenderer
        val renderer = rendererTemp as SurfaceTextureRenderer
        val layoutManager = renderer.getLayoutManager()
        val viewHeight = mViewSize.height.toFloat()
        val isCliDisplay = renderer.isCliDisplay()
        val toggleBarFromTop = ZOOM_TOP_MARGIN_FROM_TOP * mDensity
        var yPos = if (isDvPostureState()) {
            (layoutManager as LayoutManager).mInsets.top -
                    viewHeight / 2f + toggleBarFromTop
        } else {
            ModesSliderTexture.getTopYPosition(
                layoutManager,
                mDensity,
                viewHeight, isCliDisplay
            ) + toggleBarFromTop
        }
        if (SettingsHelper.isProPhotoMode()) {
            yPos += 68f * mDensity
        }
        // Move the toggle up while recording with the arc zoom UI.
        if (mVideoRecording && !isDvPostureState()
            && ZoomHelper.isArcZoomUI()
            && !CameraApp.sInstance.mDesktopMode
        ) {
            // Recording with the arc UI, outside DV posture and desktop mode, moves the toggle 72
            // dp up.
            yPos -= 72f * mDensity
        }
        return Vector3F(0f, yPos, 0f)
    }

    /**
     * These size getters give an empty PointF before textures load, so callers never touch unset
     * textures.
     */
    fun getZoomBarLayoutSize(): PointF {
        return if (isTexInitialized()) (mZoomSliderBar as IZoomSliderBar).getLayoutSize() else PointF()
    }

    fun getZoomButtonLayoutSize(): PointF {
        return if (isTexInitialized()) mToggleTexture.getLayoutSize() else PointF()
    }

    fun getSegmentLabelLayoutSize(): PointF {
        return if (isTexInitialized() && ::mSegmentLabelTexture.isInitialized) {
            mSegmentLabelTexture.getLayoutSize()
        } else {
            PointF()
        }
    }

    /**
     * Puts the label below the toggle's center by half the toggle height plus 76 dp; at density 2
     * that is 152 px.
     */
    fun getLabelPosition(): Vector3F {
        val rendererTemp = mRenderer
        val renderer = rendererTemp as SurfaceTextureRenderer

        val layoutManager = renderer.getLayoutManager()

        val buttonPosition = getButtonPosition()
        val labelTextTopOffset = 64f
        val labelTextMarginBottom = 12f

        var labelYOffset = buttonPosition.y + mToggleTexture.getLayoutSize().y / 2f +
                (labelTextTopOffset + labelTextMarginBottom) * mDensity

        // This offsets the label position based on the control bar position if we are in split mode.
        if (SettingsHelper.isProPhotoMode() && layoutManager.isSplitMode()) {
            // In pro split mode the label is moved by half the gap between the toggle bar and
            // control bar guide lines.
            labelYOffset += (layoutManager.getToggleBarGuideLine() - layoutManager.getControlBarGuideline()) / 2f
        }

        return Vector3F(0f, labelYOffset, 0f)
    }

    /**
     * Rounds down to tenths, but any value from 101 to 109 is shown as 1.1, so only exactly 100
     * shows as 1: 105 gives 1.1, 250 gives 2.5 and 300 gives the integer 3. Below 100 in knife
     * switch recording (with mCurrentRatio also below 100), 65 shows two decimals and 60 one.
     */
    fun getZoomValueX(zoomValue: Int): String {
        val backKnifeSwitchCase = SettingsHelper.isBackKnifeSwitchCase()
        if (backKnifeSwitchCase && mVideoRecording && mCurrentRatio < 100 && zoomValue < 100) {
            return String.format(
                if (zoomValue % 10 != 0) RATIO_LABEL_PATTERN_TWO_DECIMAL else RATIO_LABEL_PATTERN,
                zoomValue / 100f
            )
        }
        var tenths = zoomValue / 10
        if (tenths == 10 && zoomValue != 100) {
            tenths++
        }
        if (tenths % 10 == 0) {
            return String.format(RATIO_INT_PATTERN, tenths / 10)
        }
        return String.format(RATIO_LABEL_PATTERN, tenths / 10f)
    }

    /**
     * Maps the screen point into the toggle's local space and claims the event only if it lands
     * inside the visible toggle; the CLI display never intercepts.
     */
    fun interceptUiEvent(event: MotionEvent): Boolean {
        var intercepted = false
        if (mViewSize != null && !(mRenderer as SurfaceTextureRenderer).isCliDisplay()) {
            if (::mToggleTexture.isInitialized && mToggleTexture.isVisible()) {
                val points = floatArrayOf(event.x, event.y)
                mToggleTexture.getEventTransformationMatrix().mapPoints(points)
                if (mToggleTexture.isVisible() && mToggleTexture.getRect().contains(points[0], points[1])) {
                    intercepted = true
                }
            }
        }
        return intercepted
    }

    /**
     * Only a ZoomComponent instance can be in DV posture.
     */
    fun isDvPostureState(): Boolean {
        return this is ZoomComponent && mIsDvPosture && SettingsHelper.isDvPostureAllowed()
    }

    /**
     * Order matters: density comes first because every position uses it, and the tracker exists
     * before onRotate adds to it. The model is built after the slider but before the toggle, which
     * takes it. onRotate then applies the stored orientation, the pending camera is cleared and
     * the knife switch state is reset.
     */
    @Synchronized
    override fun loadTextures(): Boolean {
        mDensity = (mRenderer as SurfaceTextureRenderer).getSurfaceDensity()

        mAnimationTracker = AnimationTracker()

        mZoomSliderBar = if (ZoomHelper.isArcZoomUI()) {
            ZoomArcSliderBar(mTextureManager, this, mRenderer, mZoomSliderTouchListener)
        } else {
            ZoomSliderBar(mTextureManager, this, mRenderer, mZoomSliderTouchListener)
        }

        (mZoomSliderBar as IZoomSliderBar).loadTexture()
        (mZoomSliderBar as IZoomSliderBar).setVisibility(false)
        mZoomSliderBar.setDraggable(false)
        (mZoomSliderBar as IZoomSliderBar).setPreRotation(
            mOrientation.toFloat(), 0f, 0f, 1f
        )
        mZoomSliderBar.setTranslation(3, getZoomSliderPosition())
        (mZoomSliderBar as IZoomSliderBar).setZoomShortcutCb {
            // A slider shortcut selects its segment and switches to that segment's camera (passed
            // as both target and current type) at the segment's zoom, mapped for T_E.
            val zoomCb = {
                mSegment = it

                val cameraType = mZoomModel.getCameraTypeBySegment(mSegment)

                var zoomX =  mZoomSegments[mSegment.ordinal]
                if (mSegment == ZoomSegment.T_E) {
                    zoomX = ZoomHelper.getUIZoomXMappingManualWide(zoomX)
                }
                sendBackSwitchEvent(cameraType, false, cameraType, zoomX)
            }
            // W and W_2X first get a synthetic ACTION_UP so that any touch still held on the
            // slider or toggle ends before the switch.
            if (it == ZoomSegment.W || it == ZoomSegment.W_2X) {
                val time = SystemClock.uptimeMillis()
                val upEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0)
                onUiEvent(upEvent)
                upEvent.recycle()
                zoomCb.invoke()
            } else {
                zoomCb.invoke()
            }
        }

        mZoomModel = ZoomModel((mRenderer as SurfaceTextureRenderer).isCliDisplay())
        mZoomModel.setupZoomModel(SettingsManager.getCurrentCameraType())

        mToggleTexture = ZoomToggleTexture(
            mRenderer, this, mZoomToggleTouchListener, mZoomModel
        )
        mToggleTexture.loadTexture()
        mToggleTexture.setDraggable(true)
        mToggleTexture.setLongClickable(true)
        mToggleTexture.setPreRotation(mOrientation.toFloat(), 0f, 0f, 1f)
        mToggleTexture.setTranslation(3, getButtonPosition())
        mToggleTexture.setVisibility(false)

        // segmentLabelTexture
        mSegmentLabelTexture = TextTexture(
            mRenderer, "", SEGMENT_LABEL_TEXT_SIZE, Color.WHITE,
            1, null
        )
        mSegmentLabelTexture.setWordWrapWidth((SEGMENT_LABEL_TEXT_WRAP_WIDTH * mDensity).toInt())
        mSegmentLabelTexture.loadTexture()
        mSegmentLabelTexture.setVisibility(false)
        mSegmentLabelTexture.setTranslation(4, getLabelPosition())

        onRotate(mOrientation)
        mAutoFovSwitch?.let {
            it.mOrientation = mOrientation
            val isLandscape = mOrientation == 90 || mOrientation == 270
            if (isLandscape != it.mLandscape) {
                it.mLandscape = isLandscape
                it.handleFovSwitch()
            }
        }
        mPendingCameraType = null
        // reset the knife switch state
        ZoomHelper.sKnifeSwitchState = 1
        return true
    }

    /**
     * No-op by default for subclasses to override.
     */
    open fun resetTextureState() {}

    /**
     * Pending callbacks and animations are cleared before the textures unload so none of them runs
     * on an unloaded texture; the jump and posture flags are reset for the next load.
     */
    @Synchronized
    override fun unloadTextures() {
        if (!isTexInitialized()) {
            return
        }

        mHandler.run {
            removeCallbacksAndMessages(null)
        }
        mAnimationTracker.clearAnimations()

        (mZoomSliderBar as IZoomSliderBar).unloadTexture()
        mToggleTexture.unloadTexture()
        if (::mSegmentLabelTexture.isInitialized) {
            mSegmentLabelTexture.unloadTexture()
        }

        mJumpAfterRecording = false
        mJumping = false
        mIsDvPosture = false
    }

    /**
     * Steps animations and prepares toggle and slider; returns whether either one is visible.
     */
    override fun onPreDraw(modelMat: FloatArray, viewMat: FloatArray, projMat: FloatArray): Boolean {
        mAnimationTracker.animationUpdate(modelMat)
        mToggleTexture.onPreDraw(modelMat, projMat)
        (mZoomSliderBar as IZoomSliderBar).onPreDraw(modelMat, projMat)
        return mZoomSliderBar.isVisible() || mToggleTexture.isVisible()
    }

    /**
     * Slider, then toggle, then label, so later ones draw over earlier ones.
     */
    @Synchronized
    override fun onDraw(modelMat: FloatArray, mvp: FloatArray, settingsMvp: FloatArray) {
        mZoomSliderBar.draw(modelMat, settingsMvp)
        mToggleTexture.draw(modelMat, settingsMvp)
        if (::mSegmentLabelTexture.isInitialized) {
            mSegmentLabelTexture.draw(modelMat, settingsMvp)
        }
    }

    /**
     * Only the slider draws into the FBO pass.
     */
    final override fun onDrawFbo(modelMat: FloatArray, mvp: FloatArray, viewMat: FloatArray) {
        mZoomSliderBar.drawFbo(modelMat, viewMat)
    }

    /**
     * An event the slider consumes never reaches the toggle because of the short circuit.
     */
    override fun onUiEvent(event: MotionEvent): Boolean {
        // The slider gets the event before the toggle.
        return (mZoomSliderBar as IZoomSliderBar).onUiEvent(event) || mToggleTexture.onUiEvent(event)
    }

    /**
     * Using the class hash as the animation id lets each subclass replace only its own layout
     * animation.
     */
    override fun onSurfaceChanged(surfaceSize: PreviewSize, outputSize: PreviewSize) {
        if (showLabelMode()) {
            mSegmentLabelTexture.setPostTranslation(getLabelPosition())
        }
        val duration = (mRenderer as SurfaceTextureRenderer).getUiContext().resources.getInteger(
            R.integer.layout_anim_duration
        ).toLong()
        animateUpdateLayout(this, this::class.java.hashCode(), duration, true)
    }

    /**
     * handleJump passes the target camera first and the current camera third. A continuous knife
     * switch that is not a real switch and has no zoom sets the knife switch state to 2.
     */
    fun sendBackSwitchEvent(currentCameraType: CameraType?, switchCameraType: Boolean, type: CameraType?, zoomX: Float) {
        if (ZoomHelper.isContinuousKnifeSwitch() && !switchCameraType && zoomX <= 0) {
            ZoomHelper.sKnifeSwitchState = 2
        }

        val bundle = getBackSwitchBundle(currentCameraType, switchCameraType, type, zoomX)
        val trigger = Trigger(Trigger.Event.SAME_FACING_SWITCH, bundle, false)
        (mRenderer as SurfaceTextureRenderer).dispatchEvent(trigger)
        if (showLabelMode()) {
            showSegmentLabel(show = true, mustAutoHide = true)
        }
    }

    /**
     * Reads the drag type from the ZOOM bundle. During a jump it returns right away so the jump
     * does not open the slider. Otherwise it cancels fades and pending work, shows the slider for
     * type 1 or fades it for type 2, counts a recording change, resyncs the ratio from the setting
     * and, for the arc UI, rebuilds the haptic ratios.
     */
    fun enteringZoomState(event: ChangeEvent) {
        val fsmContext = event.mFsmContext as FsmContext
        val bundle = fsmContext.getBundle(FsmContext.BundleType.ZOOM)
        mDragType = bundle?.getInt("TYPE") ?: 0

        mReadyShowToast = true
        if (mJumping) return

        if (mSegmentLabelTexture.isVisible() && !showLabelMode()) {
            mSegmentLabelTexture.setVisibility(false)
        }

        //Animator handling
        mHandler.removeCallbacksAndMessages(null)

        mAnimationTracker.apply {
            cancelAnimation(ZOOM_FADE_ANIMATOR)
        }

        val currentCameraType = getCameraType()
        // Type 1 shows the slider at full alpha and hides the toggle by alpha 0, keeping it
        // visible.
        if (mDragType == 1) {
            if (!mZoomSliderBar.isVisible()) {
                mToggleTexture.setAlpha(0.0f)
                (mZoomSliderBar as IZoomSliderBar).setAlpha(1.0f)
                mZoomSliderBar.setDraggable(true)
                if (handleFrameTexture()) mFrameTexture!!.setAlpha(1.0f)
                showSegmentLabel(show = false, mustAutoHide = false)
                (mZoomSliderBar as IZoomSliderBar).setVisibility(true)
                if (handleFrameTexture()) mFrameTexture!!.setVisibility(true)
            }
            triggerZoomVisibility(true)
        } else if (mDragType == 2 && mZoomSliderBar.isVisible()) {
            animateZoomSlider(0L, false)
        }

        if (mVideoRecording) {
            mRecordingZoomChanges++
        }

        setZoomRatio(getZoomSettingRatio(currentCameraType), currentCameraType, true)
        if (ZoomHelper.isArcZoomUI()) {
            mPreValue = mCurrentRatio
            val curSegmentList = (mZoomSliderBar as IZoomSliderBar).getSegmentRatios()

            // Keeps segment ratios up to 1000 and, above that, adds every 500 from 1500 up to the
            // maximum. Max 2000 adds 1500 and 2000; max 1700 adds only 1500; max 1200 adds 1200
            // because the first step is capped at the maximum.
            mHapticRatios = arrayListOf<Int>().apply {
                if (curSegmentList.isNullOrEmpty()) {
                    return@apply
                }
                curSegmentList.filterTo(this) {
                    it <= 1000
                }
                val maxRatio = (curSegmentList[curSegmentList.size - 1])
                if (maxRatio > 1000) {
                    var ratio = 1500
                    do {
                        add(if (ratio <= maxRatio) ratio else maxRatio)
                        ratio += 500
                    } while (ratio <= maxRatio)
                }
            }
        }
    }

    /**
     * Shows the textures only when other views are collapsed, and reports the slider state unless
     * a fade is still running.
     */
    fun checkShowZoom() {
        if (mToggleBarStateHelper.isOtherViewCollapseState()) {
            setZoomVisibility(true)
            if (!mAnimationTracker.hasAnimation(ZOOM_FADE_ANIMATOR) && isTexInitialized()) {
                triggerZoomVisibility(mZoomSliderBar.isVisible())
            }
        }
    }

    /**
     * Does nothing before textures load or on the CLI display.
     */
    fun setZoomVisibility(show: Boolean) {
        if (isTexInitialized()) {
            val renderer = mRenderer as SurfaceTextureRenderer
            if (!renderer.isCliDisplay()) {
                if (show) {
                    setupZoomTextures()
                } else {
                    hideZoomTextures()
                }
                renderer.mRenderRequest = true
            }
        }
    }

    /**
     * With state 2 and a drag or pinch still running, the knife switch state becomes 3, which
     * handleDragEnd later returns to 1; in all other cases it becomes 1. Only state 2 refreshes
     * the ratio from the setting.
     */
    fun updateKnifeSwitchStateWhileEnteringIdle() {
        val okToReInitZoom = ZoomHelper.isKnifeSwitchState(2)
        val newState = if (!mDragging && !mScaling || !okToReInitZoom) 1
        else 3
        ZoomHelper.sKnifeSwitchState = newState
        if (okToReInitZoom) {
            val currentCameraType = getCameraType()
            setZoomRatio(getZoomSettingRatio(currentCameraType), currentCameraType, true)
        }
    }

    /**
     * The light style is chosen when not in dual capture and the toggle y is less than half the
     * view height minus the preview bottom.
     */
    fun updateToggleTextureBgStyle() {
        val previewRect = CameraApp.sInstance.mPreviewRect
        ZoomHelper.sIsLight = !SettingsHelper.isDualCaptureMode() && mViewSize != null && previewRect != null
                && (getButtonPosition().y) < (mViewSize.height / 2 - previewRect.bottom)
    }

    /**
     * Applies the final toggle position and DV flip, and moves slider and frame to match.
     */
    fun updateLayoutEndPosition(endPosition: Vector3F) {
        mToggleTexture.setTranslation(3, endPosition)
        mToggleTexture.setPostRotation(if (isDvPostureState()) 180f else 0f, 0f, 1f)
        mZoomSliderBar.setTranslation(3, getZoomSliderPosition())
        (mZoomSliderBar as IZoomSliderBar).updatePostTranslation()
        if (handleFrameTexture()) mFrameTexture!!.setTranslation(
            2, endPosition
        )
    }

    /**
     * True only with a valid blending config and either a zoom blending back camera or knife
     * switching that is allowed now (not recording, or allowed while recording).
     */
    fun isSegmentSlider(): Boolean {
        val currentCameraType = getCameraType()
        val hasZoomBlending = SettingsManager.hasBackZoomBlendingCamera()
            && SettingsManager.isZoomBlendingCameraType(currentCameraType)
        val hasZoomKnifeSwitching = SettingsHelper.isBackKnifeSwitchCase()
            && (!mVideoRecording || SettingsHelper.isKnifeSwitchAllowedWhileRecording(
                (mRenderer as SurfaceTextureRenderer).isCliDisplay()
            ))
        val enableSegmentSlider = hasZoomBlending || hasZoomKnifeSwitching
        return ZoomHelper.hasValidBlendingConfig() && enableSegmentSlider
    }

    /**
     * The label texture and the slider's lens text get the same string; segments without their own
     * string show the standard label.
     */
    fun updateLabel(zoomSegment: ZoomSegment) {
        val labelText = when (zoomSegment) {
            ZoomSegment.UW -> R.string.label_ultra_wide
            ZoomSegment.T -> R.string.label_telephoto
            ZoomSegment.M -> R.string.label_macro
            ZoomSegment.PO -> R.string.label_portrait_lens_original
            ZoomSegment.PW -> R.string.label_portrait_lens_wide
            ZoomSegment.PS -> R.string.label_portrait_lens_standard
            ZoomSegment.PC -> R.string.label_portrait_lens_close_up
            else -> R.string.label_standard_mode
        }
        mSegmentLabelTexture.let {
            it.setText(CameraApp.sInstance.getString(labelText))
        }
        (mZoomSliderBar as IZoomSliderBar).setLensText(CameraApp.sInstance.getString(labelText))
    }

    /**
     * An ArraySet drops any key that appears in more than one group.
     */
    final override fun getStatesToListenFor(): MutableCollection<Any> {
        val states: MutableCollection<Any> = ArraySet()
        states.addAll(StateHelper.STATE_KEYS_IDLE)
        states.addAll(StateHelper.STATE_KEYS_FIRST_USE)
        states.addAll(
            listOf(
                CameraModeSwitch.MODE_CHANGE_KEY,
                CameraModeSwitch.MODE_SETUP_KEY,
                CameraModeSwitch.MODE_SET_REPEATING_KEY,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                CameraModeSwitch.MODE_HIDE_UI_KEY,
                CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY,
                ErrorState.ERROR_KEY,
                GalleryStates.GALLERY_OPEN_KEY,
                HistoryState.HISTORY_KEY,
                PanoShotStates.PS_CAPTURE_KEY,
                SingleShotStates.SINGLE_SHOT_KEY,
                SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY,
                SingleShotStates.SS_CAPTURE_KEY,
                SingleShotStates.SS_CAPTURE_TIMER_KEY,
                SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY,
                SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY,
                SingleShotStates.SS_MCF_CAPTURE_KEY,
                SingleShotStates.SS_WAIT_FOR_MEMORY_KEY,
                SingleShotStates.SS_REVIEW_KEY,
                SingleShotStates.SS_WAIT_FOR_DOC_KEY,
                SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY,
                SpotColorState.SPOT_COLOR_DRAGGING_KEY,
                MultiShotStates.MULTI_SHOT_KEY,
                MultiShotStates.MS_LOCK_FOCUS_KEY,
                VideoStates.VIDEO_CAPTURING_KEY,
                VideoStates.VIDEO_CONFIGURE_CAPTURE_REQUEST_KEY,
                VideoStates.VIDEO_DV_TUTORIAL_KEY,
                VideoStates.VIDEO_DV_TIMER_KEY,
                VideoStates.VIDEO_PREPARE_CAPTURE_KEY,
                VideoStates.VIDEO_PAUSED_KEY,
                VideoStates.VIDEO_REVIEW_KEY,
                VideoStates.VIDEO_RESUMING_KEY,
                VideoStates.VIDEO_SNAPSHOT_KEY,
                VideoStates.VIDEO_STOP_CAPTURE_KEY,
                VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
                VideoStates.VIDEO_TIMER_KEY,
                VideoStates.CODEC_VIDEO_PREPARE_KEY,
                VideoStates.CODEC_VIDEO_PAUSED_KEY,
                VideoStates.CODEC_VIDEO_RESUME_KEY,
                VideoStates.CODEC_VIDEO_RECORDING_KEY,
                VideoStates.CODEC_VIDEO_STOP_KEY,
                Zoom.ZOOM_KEY
            )
        )
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        return states
    }

    /**
     * Adds or removes this component as a listener of the zoom sub state machine.
     */
    open fun registerSubFsmListeners(fsmContext: FsmContext, listenerEnabled: Boolean) {
        (fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM) as ZoomStateMachine)
            .let {
                if (listenerEnabled) {
                    it.addStateListener(this)
                } else {
                    it.removeStateListener(this)
                }
            }
    }

    /**
     * Pro photo and the sample build use the current camera's segment; otherwise the first active
     * segment from T_E, T, W_2X, W, UW in that order, falling back to the limit setting. 10x gives
     * 1000.
     */
    fun getMaxUiRatio(): Int {
        val zoomX = when {
            SettingsHelper.isProPhotoMode() || Util.isSampleApk() ->
                mZoomModel.getZoomMaxX(
                    mZoomModel.getSegmentByCameraType(
                        mZoomModel.mCurrentCameraType
                    )
                )
            mZoomModel.getActiveUnLimitedZoomEntityMap().containsKey(ZoomSegment.T_E) ->
                mZoomModel.getZoomMaxX(ZoomSegment.T_E)
            mZoomModel.getActiveUnLimitedZoomEntityMap().containsKey(ZoomSegment.T) ->
                mZoomModel.getZoomMaxX(ZoomSegment.T)
            mZoomModel.getActiveUnLimitedZoomEntityMap().containsKey(ZoomSegment.W_2X) ->
                mZoomModel.getZoomMaxX(ZoomSegment.W_2X)
            mZoomModel.getActiveUnLimitedZoomEntityMap().containsKey(ZoomSegment.W) ->
                mZoomModel.getZoomMaxX(ZoomSegment.W)
            mZoomModel.getActiveUnLimitedZoomEntityMap().containsKey(ZoomSegment.UW) ->
                mZoomModel.getZoomMaxX(ZoomSegment.UW)
            else -> SettingsManager.get(SettingsManager.ZOOM_LIMIT_MAX).mValue as Float
        }
        return (zoomX * 100).toInt()
    }

    /**
     * Hides a dragged slider after its delay and resets the drag type.
     */
    open fun exitingZoomState() {
        if (mDragType == 1 && mZoomSliderBar.isVisible()) {
            animateZoomSlider(
                (mZoomSliderBar as IZoomSliderBar).getHideDelay(), false
            )
        }
        // A pending smooth jump camera keeps mJumping set so the coming switch still counts as
        // part of the jump.
        if (mPendingCameraType == null) {
            mJumping = false
        }
        mDragType = 0
    }

    /**
     * No haptic while recording or during a jump.
     */
    fun zoomingHapticFeedback() {
        if (!mVideoRecording && !mJumping) {
            val renderer = mRenderer as SurfaceTextureRenderer
            renderer.playHaptic(6)
        }
    }

    /**
     * False before textures load.
     */
    fun isZoomBarVisible() = if (isTexInitialized())
        mZoomSliderBar.isVisible() else false

    fun isZoomButtonVisible() = if (isTexInitialized())
        mToggleTexture.isVisible() else false

    /**
     * A tap moves to the next active segment in enum order and wraps: with UW, W and T active and
     * T selected, (2 + 1) % 3 picks UW. An inactive mSegment gives index -1, so the first active
     * segment is picked. A long press fades the slider in at once.
     */
    val mZoomToggleTouchListener = object : ZoomButtonTexture.TouchListener {
        override fun onClick(texture: Texture) {
            val currentCameraType = getCameraType()
            if (!shouldHandleZoomToggleTouch(currentCameraType)) return
            mJumpAfterRecording = true

            // Jump to the next active segment
            val activeSegments = mZoomModel.getActiveZoomEntityMap().keys
            val segments = ZoomSegment.values().filter { activeSegments.contains(it) }
            if (segments.isEmpty()) return
            val nextSegment = segments[(segments.indexOf(mSegment) + 1) % segments.size]
            handleJump(currentCameraType, nextSegment, true)
        }

        override fun onLongClick(texture: Texture) {
            if (!shouldHandleZoomToggleTouch(getCameraType())) return
            mJumpAfterRecording = true
            animateZoomSlider(0L, true)
        }

        override fun onScroll(distance: Float) {
            handleDrag(distance)
        }

        override fun onScrollEnd() {
            handleDragEnd()
        }
    }

    /**
     * Taps and long presses on the slider do nothing; only drags act.
     */
    val mZoomSliderTouchListener = object : ZoomBarTexture.TouchListener {

        override fun onClick(texture: Texture?) {
        }

        override fun onLongClick(texture: Texture?) {
        }

        override fun onScroll(distance: Float) {
            handleDrag(distance)
        }

        override fun onScrollEnd() {
            handleDragEnd()
        }
    }
}
