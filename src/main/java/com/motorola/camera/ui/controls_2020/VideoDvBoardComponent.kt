/*
 * Shows a fading board over the video preview while the device is in split-screen at orientation
 * 90 or 270, and turns touches on that board into zoom steps. stateChanged tracks camera FSM
 * transitions in a set of flags (idle, recording, timer, tutorial, allow-state). checkPosture
 * reads those flags after a rotation or configuration change. It decides whether to animate the
 * board, notify DV_POSTURE_CHANGE and dispatch DV_POSTURE_CHANGE or DV_EXIT triggers.
 * openDualPreview and restoreDualForVideo rewrite the dual-screen preview settings on the way into
 * and out of that posture.
 */
package com.motorola.camera.ui.controls_2020

import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import com.motorola.camera.fsm.camera.StateKeyCollectionBuilder

import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.DownUpDetector
import com.motorola.camera.ui.controls_2020.capturebar.shutter.CaptureBarShutterUI
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R


/** The component that manages the dv board in video mode */
class VideoDvBoardComponent(aParentView: View, eventListener: EventListener) : AbstractComponent(aParentView, eventListener) {

    companion object {
        private val TAG = VideoDvBoardComponent::class.simpleName

        /**
         * Returned by viewStubInflationStates; none of the board views or detectors exist until
         * inflateViewStub has run.
         */
        val INFLATION_STATES = arrayListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * Entering either state sets mFsmIdle and leaving either clears it.
         */
        private val IDLE_MODES = setOf(VideoStates.VIDEO_IDLE_KEY, PhotoStates.PHOTO_IDLE_KEY)
        /**
         * Read from resources once, when the companion is first initialised, and used in
         * milliseconds as the ViewPropertyAnimator duration.
         */
        @JvmField
        val FADE_ANIM_DURATION = CameraApp.sInstance.resources.getInteger(R.integer.fade_animation_duration).toLong()

        /**
         * Union of every state whose entry or exit stateChanged reacts to; a state missing here
         * would never reach stateChanged.
         */
        private val LISTENED_STATES = StateKeyCollectionBuilder().apply {
                add(INFLATION_STATES)
                add(IDLE_MODES)
                add(CameraModeSwitch.MODE_SETUP_KEY)
                add(CameraModeSwitch.MODE_SHOW_UI_KEY)
                add(CameraModeSwitch.MODE_HIDE_UI_KEY)
                add(VideoStates.VIDEO_CAPTURING_KEY)
                add(VideoStates.VIDEO_DV_TIMER_KEY)
                add(VideoStates.VIDEO_DV_TUTORIAL_KEY)
                add(VideoStates.VIDEO_STOP_CAPTURE_KEY)
                add(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
                add(ErrorState.ERROR_KEY)
                add(StateHelper.STATE_KEYS_APP_CLOSING)
            }.mKeys as Set<StateKey>
    }

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    /**
     * Main-looper handler that checkPosture uses to postpone trigger dispatch by
     * layout_anim_duration.
     */
    private val mHandler: Handler = Handler(eventListener.getUiContext().getMainLooper())

    /**
     * True from entering an idle state until leaving one; gates the ratio toggle and the dual
     * preview opening in dispatchDvChange.
     */
    private var mFsmIdle = false
    /**
     * Set on the first VIDEO_CAPTURING entry and cleared when VIDEO_STOP_CAPTURE is exited, so
     * analytics are written once per recording.
     */
    private var mRecording = false
    private var mTimerCounting = false
    private var mTutorialShowing = false
    /**
     * While false and the board is not shown, checkPosture only records the posture, with no fade
     * and no trigger.
     */
    private var mAllowState = false
    /**
     * True only inside the timer and tutorial states; allows a posture loss from a configuration
     * change to dispatch DV_EXIT.
     */
    private var mAllowUnfoldExit = false

    private var mBoardRootLayout: ConstraintLayout? = null
    private var mBoardTextLayout: LinearLayout? = null
    private var mBoardSwipeText: TextView? = null
    private var mExitButton: ImageButton? = null
    private var mBoardTouch: View? = null
    private var mDirectionButton: ImageButton? = null

    private var mFadeAnimation: ViewPropertyAnimator? = null
    private var mFadeAnimRunning = false
    /**
     * Last visibility requested through animateFade, read when MODE_SETUP is entered.
     */
    private var mIsBoardShow: Boolean = false
    private var mIsDvPosture = false
    /**
     * Captured from the first-time-use setting in openDualPreview; when still true on exit, that
     * setting is set back to true.
     */
    private var mEnterDualFirstUse = false
    private var mEnterWithDualChosen = false
    /**
     * Camera type captured at the first zoom step of a gesture and passed with every later step of
     * it.
     */
    private var mDownCameraType: CameraType? = null

    var mDownUpDetector: DownUpDetector? = null
    var mGestureDetector: GestureDetector? = null
    /**
     * Vertical scroll accumulated since the last zoom step or finger lift.
     */
    private var mScrollDistance: Float = 0f
    @JvmField
    var mZooming = false
    /**
     * Running total of zoom deltas for the current gesture; zero marks that no step has been sent
     * yet.
     */
    private var mZoomValue = 0f

    /**
     * Mode recorded when the posture was entered, -1 before that; sent as MODE in DV_EXIT, and a
     * value of 0 delays the exit dispatch.
     */
    private var mEnterDvMode = -1

    override fun inflateViewStub() {
        mParentView = mViewStub.inflate()
        mViewStub = null

        mBoardRootLayout = mParentView.findViewById(R.id.video_dv_board_layout)
        mBoardRootLayout?.let {
            // Starts fully transparent; only animateFade raises the alpha.
            it.alpha = 0f
            mBoardTouch = it.findViewById(R.id.video_dv_board_touch)
            mBoardTextLayout = it.findViewById(R.id.video_dv_text_layout)
            it.findViewById<TextView>(R.id.video_dv_board_tap_text)
            mBoardSwipeText = it.findViewById(R.id.video_dv_board_swipe_text)
            mExitButton = it.findViewById(R.id.video_dv_exit_button)
            mDirectionButton = it.findViewById(R.id.video_dv_direction)
        }

        mGestureDetector = GestureDetector(mEventHandler.getUiContext(),
                mGestureListener)
        // Long-press detection is off; mGestureListener only overrides onScroll.
        mGestureDetector?.setIsLongpressEnabled(false)
        mDownUpDetector = DownUpDetector(mDownUpListener)

        mBoardTouch?.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            // Bottom margin equal to the layout manager's bottom inset keeps the touch area clear
            // of that inset.
            layoutParams.bottomMargin = (mEventHandler.getLayoutManager() as LayoutManager).mInsets.bottom
            it.setOnTouchListener(
                VideoDvBoardTouchListener(this)
            )
        }

        // Fades out and notifies the posture as false, but mIsDvPosture itself is not cleared
        // here. Dual settings are restored if recording or if the entry mode was not 0; otherwise
        // the first-use flag is re-armed. DV_EXIT is then dispatched.
        mExitButton?.setOnClickListener {
            animateFade(false)
            Notifier.sNotifier.notify(Notifier.TYPE.DV_POSTURE_CHANGE, false)
            if (mIsDvPosture) {
                if (mRecording || mEnterDvMode != 0) {
                    restoreDualForVideo()
                } else if (mEnterDualFirstUse) {
                    SettingsManager.set(SettingsManager.FIRST_TIME_USE_EXTERNAL_DISPLAY_IN_VIDEO_MODE, true)
                    mEnterDualFirstUse = false

                }
                dispatchDvExit()
            }
        }

        mDirectionButton?.setOnClickListener {
            // The aspect-ratio toggle only runs while the FSM is idle.
            if (mFsmIdle) {
                DvRatioToggle.toggleRatioAndDispatch(mEventHandler)
            }
        }

        mBoardTextLayout?.apply {
            // Counter-rotates against the device orientation, e.g. orientation 90 gives a rotation
            // of 270.
            rotation = (360 - mOrientation).toFloat()
        }

        mDirectionButton?.apply {
            rotation = (360 - mOrientation).toFloat()
        }

        updateDirectionButton(false)
    }

    override fun rotate(orientation: Int) {
        // An unchanged orientation skips the posture check entirely.
        if (orientation == mOrientation) {
            return
        }
        mOrientation = orientation
        for (view in listOf(mBoardTextLayout, mDirectionButton)) {
            view?.apply {
                updateLandscapeViewRotation(this)
            }
        }
        // false: rotation never dispatches DV_EXIT and never delays DV_POSTURE_CHANGE.
        checkPosture(false)
    }

    override fun onConfigurationChanged(hasChanged: Boolean) {
        if (hasChanged) {
            // Only a real configuration change re-checks the posture, on the UI thread and with
            // the config-change rules.
            runOnUiThread {
                checkPosture(true)
            }
        }
    }

    override fun stateChanged(change: ChangeEvent) {
        super.stateChanged(change)

        // With DV disabled no flag is ever updated, so checkPosture also returns early.
        if (!SettingsHelper.isVideoDvEnabled()) {
            return
        }

        // The branches form one else-if chain, so an event matching an earlier branch never
        // reaches a later one; the order of checks matters.
        if (change.isEntering(IDLE_MODES)) {
            mFsmIdle = true
            if (change.isEntering(VideoStates.VIDEO_IDLE_KEY)) {
                // Registered on each video-idle entry and unregistered only when app closing is
                // exited.
                SettingsManager.registerChangeListener(SettingsManager.VIDEO_ASPECT_RATIO, mDirectionSettingListener)
                runOnUiThread {
                    updateDirectionButton(false)
                }
            }
        } else if (change.isExiting(IDLE_MODES)) {
            mFsmIdle = false
        } else if (change.isEntering(VideoStates.VIDEO_DV_TIMER_KEY)) {
            mAllowUnfoldExit = true
            mTimerCounting = true
            runOnUiThread {
                updateDirectionButton(false)
            }
        } else if (change.isExiting(VideoStates.VIDEO_DV_TIMER_KEY)) {
            mAllowUnfoldExit = false
            mTimerCounting = false
        } else if (change.isEntering(VideoStates.VIDEO_DV_TUTORIAL_KEY)) {
            mAllowUnfoldExit = true
            mTutorialShowing = true
            runOnUiThread {
                mBoardRootLayout?.isClickable = false
            }
        } else if (change.isExiting(VideoStates.VIDEO_DV_TUTORIAL_KEY)) {
            mTutorialShowing = false
            runOnUiThread {
                mBoardRootLayout?.isClickable = true
            }
        } else if (change.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)) {
            runOnUiThread {
                mExitButton?.isClickable = false
                updateDirectionButton(true)
            }
        } else if (change.isEntering(VideoStates.VIDEO_CAPTURING_KEY)) {
            // Guarded so a repeated VIDEO_CAPTURING entry during one recording neither rewrites
            // the analytics nor changes mRecording.
            if (!mRecording) {
                mRecording = true
                (change.mFsmContext as FsmContext).mVideoSessionData?.mMetadata?.putBoolean(
                        "ANALYTICS_VIDEO_DV_POSTURE", mIsDvPosture)
                if (mIsDvPosture) {
                    (change.mFsmContext as FsmContext).mVideoSessionData?.mMetadata?.let {
                        // Alignment is 1 for HD_WIDESCREEN or DV_RECTANGLE22V9 and 2 for any other
                        // ratio, including null.
                        val aspectRatio = SettingsManager.get(SettingsManager.VIDEO_ASPECT_RATIO).mValue as PreviewSize.AspectRatio?
                        it.putInt("ANALYTICS_VIDEO_DV_ALIGNMENT",
                                if (aspectRatio == PreviewSize.AspectRatio.HD_WIDESCREEN
                                        || aspectRatio == PreviewSize.AspectRatio.DV_RECTANGLE22V9) 1 else 2)
                    }
                }
            }
            // Re-enables the exit button that VIDEO_WAIT_FOR_MEMORY made unclickable.
            runOnUiThread {
                mExitButton?.isClickable = true
            }
        } else if (change.isExiting(VideoStates.VIDEO_STOP_CAPTURE_KEY)) {
            if (mRecording) {
                mRecording = false
                // checkPosture skips restoreDualForVideo while recording, so if the posture was
                // left during the recording the restore happens here instead.
                if (!mIsDvPosture) {
                    restoreDualForVideo()
                }
            }
        } else if (change.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Leaving the loading state lets posture changes take effect and drops a posture that
            // is no longer allowed, fading the board and notifying.
            mAllowState = true
            mAllowUnfoldExit = false
            runOnUiThread {
                if (mIsDvPosture && !SettingsHelper.isDvPostureAllowed()) {
                    mIsDvPosture = false
                    animateFade(false)
                    Notifier.sNotifier.notify(Notifier.TYPE.DV_POSTURE_CHANGE, mIsDvPosture)
                }
                mExitButton?.isClickable = true
            }
        } else if (change.isEntering(ErrorState.ERROR_KEY)) {
            runOnUiThread {
                animateFade(false)
            }
        } else if (change.isEntering(CameraModeSwitch.MODE_SETUP_KEY)) {
            val bundle = (change.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.MODE)
            if (bundle != null) {
                // Reopens the dual preview only when SRC_MODE is 0, the board is showing and DV is
                // allowed, supported and enabled for the current display.
                if (bundle.getInt("SRC_MODE") == 0 && mIsBoardShow
                        && SettingsHelper.isVideoDvAllowedSupportedEnabled(mEventHandler.isCliDisplay())) {
                    openDualPreview()
                }
            }
        } else if (change.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            runOnUiThread {
                // Set on the UI thread, like the checkPosture calls from onConfigurationChanged.
                mAllowState = false
            }
        } else if (change.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
            runOnUiThread {
                mAllowState = true
            }
        } else if (change.isExiting(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // On leaving the closing states the board is hidden without animation and the
            // aspect-ratio listener is removed.
            mAllowState = false
            mIsBoardShow = false
            runOnUiThread {
                mBoardRootLayout?.let {
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.INVISIBLE
                    }
                }
            }
            SettingsManager.unregisterChangeListener(SettingsManager.VIDEO_ASPECT_RATIO,
                    mDirectionSettingListener)
        }
    }

    private val mGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float,
                              distanceY: Float): Boolean {
            // distanceY is positive when the finger moves up, so upward travel builds positive
            // distance.
            mScrollDistance += distanceY
            val wasZooming = SettingsHelper.isZoomSupported(SettingsManager.getCurrentCameraType(),
                    mEventHandler.isCliDisplay()) && mScrollDistance >= 2 * mEventHandler.getZoomStep()

            // Every two zoom steps of travel emits one step and resets the distance. With zoomStep
            // 0.1 and upward travel of 0.25, scrollZoom(-0.2) is sent if zoom is supported.
            // Downward travel reaching -0.2 sends +0.2 without a zoom-support check.
            if (wasZooming || mScrollDistance <= -2 * mEventHandler.getZoomStep()) {
                mZooming = true
                mScrollDistance = 0f
                if (wasZooming) {
                    scrollZoom(-2 * mEventHandler.getZoomStep())
                } else {
                    scrollZoom(2 * mEventHandler.getZoomStep())
                }
            }
            // Consumed regardless, so every scroll on the board is handled here.
            return true
        }
    }

    private val mDownUpListener = object : DownUpDetector.DownUpListener {
        override fun onUp(e: MotionEvent?) {
            // The end event is sent only if this gesture actually stepped and the handler still
            // reports zooming.
            if (mZooming && mEventHandler.isZooming()) {
                ZoomHelper.sendZoomScaleEndEvent(mEventHandler)
            }

            // Resetting all three makes the next gesture start from zero and re-capture the camera
            // type.
            mZooming = false
            mScrollDistance = 0f
            mZoomValue = 0f
        }
    }

    /**
     * Sends the scroll as a pinch would: one SCALE gesture whose VALUE is the travel summed since
     * the finger went down (negative zooms in).
     */
    private fun scrollZoom(delta: Float) {
        // A zero total marks the first step; a gesture whose steps cancel back to zero also
        // re-captures the type.
        if (mZoomValue == 0f) {
            mDownCameraType = SettingsManager.getCurrentCameraType()
        }
        mZoomValue += delta
        ZoomHelper.sendZoomScaleEvent(mZoomValue, mOrientation, mRecording, mDownCameraType,
                SettingsManager.getCurrentCameraType(), mEventHandler)
    }

    private fun dispatchDvChange() {
        // The dual preview is opened only when idle in video mode, but the trigger below is always
        // dispatched.
        if (mFsmIdle && SettingsHelper.isVideoMode()) {
            openDualPreview()
        }

        // DV_POSTURE_CHANGE carries the current mode, LEFT direction, MODE 1 and the current
        // camera type.
        val bundle = Bundle()
        bundle.putInt("SRC_MODE", SettingsHelper.getCurrentMode())
        bundle.putSerializable("MODE_DIRECTION",
                Trigger.DragDirection.LEFT)
        bundle.putInt("MODE", 1)
        bundle.putParcelable("ORIGIN_CAMERA_TYPE", SettingsManager.getCurrentCameraType())

        val trigger = Trigger(Trigger.Event.DV_POSTURE_CHANGE, bundle, false)
        mEventHandler.dispatchEvent(trigger)
    }

    private fun dispatchDvExit() {
        val bundle = Bundle()
        bundle.putInt("SRC_MODE", SettingsHelper.getCurrentMode())
        bundle.putSerializable("MODE_DIRECTION",
                Trigger.DragDirection.RIGHT)
        // Mirrors dispatchDvChange with RIGHT direction and the mode saved on entry instead of a
        // fixed value.
        bundle.putInt("MODE", mEnterDvMode)
        bundle.putParcelable("ORIGIN_CAMERA_TYPE", SettingsManager.getCurrentCameraType())

        val trigger = Trigger(Trigger.Event.DV_EXIT, bundle, false)
        mEventHandler.dispatchEvent(trigger)
    }

    private fun animateFade(visible: Boolean) {
        // Recorded before animating, so mIsBoardShow reflects the request even while the fade is
        // still running.
        mIsBoardShow = visible

        mFadeAnimation?.let {
            // Cancels an in-flight fade so the new one starts from the current alpha.
            if (mFadeAnimRunning) {
                it.cancel()
                mFadeAnimRunning = false
            }
        }

        mFadeAnimation = null
        mBoardRootLayout?.animate()?.let {
            it.duration = FADE_ANIM_DURATION
            if (visible) {
                mBoardSwipeText?.let {swipeText ->
                    val supportsZoom = SettingsHelper.isZoomSupported(SettingsManager.getCurrentCameraType(),
                            mEventHandler.isCliDisplay())
                    // Swipe-to-zoom text is shown only when the current camera supports zoom.
                    if (supportsZoom && swipeText.visibility == View.GONE) {
                        swipeText.visibility = View.VISIBLE
                    } else if (!supportsZoom && swipeText.visibility == View.VISIBLE) {
                        swipeText.visibility = View.GONE
                    }
                }
                it.alpha(1f)
                it.withStartAction {
                    mFadeAnimRunning = true
                    // Visibility turns on when the delayed fade actually starts, not when it is
                    // requested.
                    mBoardRootLayout?.visibility = View.VISIBLE
                }
                it.withEndAction {
                    mFadeAnimRunning = false
                }
                // Delays the show by the shutter animation duration.
                it.startDelay = CaptureBarShutterUI.ANIM_DURATION
            } else {
                it.alpha(0f)
                it.withStartAction {
                    mFadeAnimRunning = true
                }
                it.withEndAction {
                    mFadeAnimRunning = false
                    // The board becomes INVISIBLE only after the fade-out completes.
                    mBoardRootLayout?.visibility = View.INVISIBLE
                }
            }
            it.start()
            mFadeAnimation = it
        }
    }

    private fun checkPosture(fromConfigChanged: Boolean) {
        // Without DV enabled and posture allowed, the posture flag is never updated.
        if (!SettingsHelper.isVideoDvEnabled() || !SettingsHelper.isDvPostureAllowed()) {
            return
        }

        // E.g. split-screen at orientation 270 gives true; at orientation 0, or outside
        // split-screen, it gives false.
        val dvPoseture = mEventHandler.isSplitScreen() &&
                (mOrientation == 90 || mOrientation == 270)

        // Gains of posture while state changes are disallowed, or in photo mode while not idle,
        // are stored silently. A later check with the same result then sees no change and never
        // fades the board in.
        if (!mIsDvPosture && (!mAllowState || (SettingsHelper.isPhotoMode()
                        && !mFsmIdle))) {
            mIsDvPosture = dvPoseture
            return
        }
        if (mIsDvPosture != dvPoseture) {
            mIsDvPosture = dvPoseture
            animateFade(dvPoseture)
            Notifier.sNotifier.notify(Notifier.TYPE.DV_POSTURE_CHANGE, dvPoseture)

            if (dvPoseture) {
                // Saved for dispatchDvExit and for the exit button's restore decision.
                mEnterDvMode = SettingsHelper.getCurrentMode()
                // In photo mode after a configuration change, the trigger waits
                // layout_anim_duration.
                if (SettingsHelper.isPhotoMode() && fromConfigChanged) {
                    mHandler.postDelayed({
                        dispatchDvChange()
                    }, mEventHandler.getUiContext().resources.getInteger(
                            R.integer.layout_anim_duration).toLong())
                } else {
                    dispatchDvChange()
                }
            } else {
                // DV_EXIT on posture loss is sent only during the timer or tutorial and only from
                // a configuration change; it is delayed when the entry mode was 0.
                if (mAllowUnfoldExit && fromConfigChanged) {
                    if (mEnterDvMode == 0) {
                        mHandler.postDelayed({
                            dispatchDvExit()
                        }, mEventHandler.getUiContext().resources.getInteger(
                                R.integer.layout_anim_duration).toLong())
                    } else {
                        dispatchDvExit()
                    }
                }
                // Dual settings are restored in video mode when not recording, and either after a
                // config change or with no timer or tutorial running.
                if (SettingsHelper.isVideoMode() && !mRecording && (fromConfigChanged
                                || (!mTimerCounting && !mTutorialShowing))) {
                    restoreDualForVideo()
                }
            }
        }
    }

    private fun openDualPreview() {
        val videoSize = SettingsManager.get(SettingsManager.VIDEO_SIZE).value as VideoFormat?

        if (!VideoHelper.isDisableExternalDisplayVideoSize(videoSize)) {
            val dualPreviewModeSetting = SettingsManager.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE)
            val dualPreviewAnimSetting = SettingsManager.get(SettingsManager.DUAL_SCREEN_ANIMATION)
            mEnterDualFirstUse = SettingsManager.get(
                    SettingsManager.FIRST_TIME_USE_EXTERNAL_DISPLAY_IN_VIDEO_MODE).value as Boolean
            // On first use this stays false. Otherwise it is true when the animation setting is
            // on, or else when the preview mode value is 0.
            mEnterWithDualChosen = !mEnterDualFirstUse
            if (mEnterWithDualChosen) {
                mEnterWithDualChosen = dualPreviewAnimSetting.value as Boolean
                if (!mEnterWithDualChosen) {
                    val dualPreviewModeValue = dualPreviewModeSetting.value as Int?
                    mEnterWithDualChosen = dualPreviewModeValue != null && dualPreviewModeValue == 0
                }
            }
            val dualPreviewModeValue = dualPreviewModeSetting.value as Int?
            if (dualPreviewModeValue != null && dualPreviewModeValue == 0) {
                // Loads the persisted preview mode for the current camera type and falls back to
                // the default when it is null or 0.
                var mode = dualPreviewModeSetting.mPersistBehavior.load(SettingsManager.getCurrentCameraType(), dualPreviewModeSetting, dualPreviewModeSetting.mValue) as Int?
                if (mode != null && mode == 0) {
                    mode = dualPreviewModeSetting.mDefaultValue as Int?
                }
                val dualCameraType = 1
                val dualScreenEnabledSetting = SettingsManager.get(SettingsManager.DUAL_SCREEN_MODE)
                val dualCameraTypeSetting = SettingsManager.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE)
                val dualAnim = SettingsManager.get(SettingsManager.DUAL_SCREEN_ANIMATION)
                // Writes DUAL_SCREEN_MODE 1, the resolved preview mode and animation off, then
                // posts one DUAL_PREVIEW_ENABLE.
                dualScreenEnabledSetting.setValueFromPersist(dualCameraType, false)
                dualCameraTypeSetting.setValueFromPersist(mode, false)
                dualAnim.setValueFromPersist(false, false)
                Notifier.sNotifier.postNotify(Notifier.TYPE.DUAL_PREVIEW_ENABLE, null)
            }
            if (mEnterDualFirstUse) {
                // Cleared after the dual settings have been written, so later entries are no
                // longer treated as first use.
                SettingsManager.set(SettingsManager.FIRST_TIME_USE_EXTERNAL_DISPLAY_IN_VIDEO_MODE, false)
            }
        }
    }

    /**
     * Refreshes the direction button whenever VIDEO_ASPECT_RATIO changes.
     */
    private val mDirectionSettingListener = SettingChangeListener<Any?> { updateDirectionButton(false) }

    private fun restoreDualForVideo() {
        // Re-arms the first-use setting if this entry consumed it in openDualPreview.
        if (mEnterDualFirstUse) {
            SettingsManager.set(SettingsManager.FIRST_TIME_USE_EXTERNAL_DISPLAY_IN_VIDEO_MODE, true)
            mEnterDualFirstUse = false
        }

        val dualPreviewModeSetting = SettingsManager.get(SettingsManager.DUAL_SCREEN_PREVIEW_MODE)
        val dualPreviewAnimSetting = SettingsManager.get(SettingsManager.DUAL_SCREEN_ANIMATION)

        // Snapshots taken before setupDualScreenMode, so a change it makes can be detected
        // afterwards.
        val dualPreviewMode = dualPreviewModeSetting.value as Int?
        val dualPreviewAnim = dualPreviewAnimSetting.value as Boolean?

        var triggerUpdate = (mEnterWithDualChosen
                && (dualPreviewMode == null || dualPreviewMode != 0))

        SettingsManager.setupDualScreenMode(SettingsHelper.getCurrentMode(), mEventHandler.isCliDisplay(), false,
                triggerUpdate)
        // E.g. a preview mode of 0 before and 2 afterwards posts DUAL_PREVIEW_ENABLE; unchanged
        // values post nothing.
        triggerUpdate = ((dualPreviewMode != dualPreviewModeSetting.value) || (dualPreviewAnim != dualPreviewAnimSetting.value))

        if (triggerUpdate) {
            Notifier.sNotifier.postNotify(Notifier.TYPE.DUAL_PREVIEW_ENABLE, null)
        }
    }

    fun updateDirectionButton(hide: Boolean) {
        mDirectionButton?.let {
            // Hidden while the timer counts or when the caller asks; DV_SQUARE also hides it. The
            // icon points to landscape for 9:16 and 9:22 ratios and to portrait otherwise.
            if (!hide && !mTimerCounting) {
                val aspectRatio = SettingsManager.get(SettingsManager.VIDEO_ASPECT_RATIO).value as PreviewSize.AspectRatio
                it.visibility = if (PreviewSize.AspectRatio.DV_SQUARE != aspectRatio)
                        View.VISIBLE  else View.INVISIBLE
                when (aspectRatio) {
                    PreviewSize.AspectRatio.DV_RECTANGLE9V16, PreviewSize.AspectRatio.DV_RECTANGLE9V22 -> {
                        it.setImageResource(R.drawable.video_dv_direction_to_landscape)
                    }
                    else -> {
                        it.setImageResource(R.drawable.video_dv_direction_to_portrait)
                    }
                }

            } else {
                it.visibility = View.INVISIBLE
            }
        }
    }
}
