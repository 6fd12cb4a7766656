/*
 * Drives the capture bar's shutter button from camera state-machine events. stateChanged matches
 * each entered, re-entered or exited state and picks a shutter UI action, which it mostly wraps in
 * a Runnable and posts with runOnUiThread; listener registration and other bookkeeping run on the
 * calling thread. init must run first, because it builds shutterUI, the CLI or regular variant
 * that most branches drive. Capture-related events are also forwarded to a lazily created
 * CaptureBarShutterTouchHandler. When the FSM is idle but cannot take the next capture, queue and
 * save listeners are registered, and they call back through updateShutterEnabledState, which
 * rechecks on the FSM handler and re-enables clicks.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import android.util.ArraySet
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageButton

import com.motorola.camera.AppFeatures
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraKpi
import com.motorola.camera.EventListener
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.JsonConfig
import com.motorola.camera.Notifier
import com.motorola.camera.R
import com.motorola.camera.Util
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger.TriggerType
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.isStarTrailCaptureCancel
import com.motorola.camera.fsm.camera.states.CameraInit
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.QcfaStates
import com.motorola.camera.fsm.camera.states.RoiStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates
import com.motorola.camera.fsm.camera.states.Zoom
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.PanoStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.mcfmanagers.SceneModeManager
import com.motorola.camera.saving.ImageCaptureManager
import com.motorola.camera.saving.MemoryListener
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.SettingSoundPlayer
import com.motorola.camera.ui.controls_2020.RotationAwareComponent
import com.motorola.camera.ui.widgets.gl.CinemagraphComponent
import com.motorola.camera.ui.widgets.gl.DrawOrder

import java.io.Serializable
import java.util.Arrays
import com.motorola.camera.ui.layoutmanager.isSplitMode
import com.motorola.camera.utility.isTimerCapture

/**
 * CaptureBarShutterComponent a ui component that sets the reponses for Capture Buttons
 */
class CaptureBarShutterComponent(view: View?, parent: EventListener) : RotationAwareComponent(
        view, parent) {

    /**
     * Assigned once in init, as either the CLI or the regular variant; reading it before init
     * throws UninitializedPropertyAccessException, so every posted task assumes init has already
     * run.
     */
    lateinit var shutterUI: CaptureBarShutterUI
        private set
    /**
     * Built on first use with the default synchronized lazy, so the FSM-thread forwarding in
     * stateChanged and any UI-thread callers share one handler instance and its tap-counting
     * fields.
     */
    val shutterTouchHandler by lazy {
        CaptureBarShutterTouchHandler(this)
    }

    /**
     * Only cancelMotionCaptureAnimation reads it, and it checks ::motionProgress.isInitialized
     * first, so an unassigned field is simply skipped.
     */
    private lateinit var motionProgress: ImageButton
    /**
     * Created on the first idle entry that needs it and then reused, so later registrations keep
     * the FsmContext passed at creation; it is cleared only by unregisterCaptureListeners(true).
     */
    private var imageQueueListener: ImageQueueListener? = null
    /**
     * Same lifecycle as imageQueueListener: made on demand when idle, registered with
     * SaveImageService, and dropped only on app closing.
     */
    private var imageSaveListener: ImageSaveListener? = null
    private lateinit var cinemagraphAdapter: GlComponentAdapter
    /**
     * Inflating the stub on first access replaces the ViewStub in the layout, and lazy guarantees
     * inflate() runs at most once; the view!! throws if the component was built with a null view.
     */
    private val motionViewStub by lazy {
        view!!.requireViewById<ViewStub>(R.id.motion_progress_view)
                .inflate() as ViewGroup
    }
    /**
     * Read from resources once; LazyThreadSafetyMode.NONE does no locking, so the first access
     * should not race across threads.
     */
    val superSlowMotionMaxDuration by lazy(LazyThreadSafetyMode.NONE) {
        CameraApp.sInstance.resources.getInteger(R.integer.super_slowmo_max_duration_in_s)
    }
    var superSlowMotionToken: Any? = null
    /**
     * Refreshed on configuration change and on entering MODE_WAIT_UI_COMPONENT_KEY; read later
     * when entering wait-loading and video-recording states to decide whether to reposition the
     * shutter.
     */
    var isSplitMode = false

    // The rotation last passed to rotate(); RotationAwareComponent keeps it as mOrientation.
    private val mCurrentRotation: Int
        get() = mOrientation
    /**
     * Set true on entering any idle state key and false on leaving one; updateShutterEnabledState
     * reads it on the FSM handler thread to skip re-enabling clicks while a capture is in
     * progress.
     */
    var isFsmIdle = true

    /**
     * Passed to ImageCaptureManager.canSaveSingleShot on idle entry; when it fires, clicks are
     * re-enabled on the UI thread.
     */
    private val memoryListener = MemoryListener {
        runOnUiThread { shutterUI.enableClicks(true) }
    }

    /**
     * Added to the MCF sub-state machine once app init is exited and removed on app closing;
     * stateChanged also calls onCaptureEstimate directly with fixed estimates for some shot types,
     * so both paths reach startCaptureProgress on the UI thread.
     */
    val mcfStateListener = object : McfStateMachine.McfStateAdapter() {
        override fun onCaptureEstimate(estimate: Long) {
            runOnUiThread { shutterUI.startCaptureProgress(estimate) }
        }
    }

    /**
     * Added to NV_FRAME_COLLECTED_FINISHED after the first camera-init wait-loading exit; the
     * notifier arguments are ignored and the shutter switches to its in-progress animation.
     */
    private val mShutterProcessingListener = Notifier.Listener { _, _ ->
        runOnUiThread { shutterUI.animateCaptureInProgress() }
    }

    /**
     * Added to SHUTTER_PENDING alongside the processing listener and removed with it on app
     * closing; any pending notification blocks clicks until a later state re-enables them.
     */
    private val mShutterPendingListener = Notifier.Listener { _, _ ->
        runOnUiThread { shutterUI.enableClicks(false) }
    }

    /**
     * Returns the shared companion set built once at class load; the same instance is handed out
     * each time.
     */
    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * Delegates to the UI object, so this must not be called before init has assigned shutterUI.
     */
    override fun getRotatedViews(): List<View> {
        return shutterUI.getRotatedViews()
    }

    /**
     * The cinemagraph adapter lambda reads shutterUI only when it is invoked, so creating it
     * before shutterUI is assigned is fine; when cinemagraph is unsupported the adapter stays
     * unassigned.
     */
    override fun init() {
        if (SettingsHelper.isCinemagraphSupported()) {
            cinemagraphAdapter = GlComponentAdapter { glComponent ->
                val cinemagraphComponent = glComponent as CinemagraphComponent
                cinemagraphComponent.setButton(shutterUI.shutterCurrentMode)
            }
        }

        // The CLI variant also needs the layout manager; the choice is fixed for the component's
        // lifetime.
        shutterUI = if (mEventHandler.isCliDisplay) {
            CaptureBarShutterUICli(mParentView, mEventHandler.layoutManager)
        } else {
            CaptureBarShutterUI(mParentView)
        }

        // initial setup
        shutterUI.setShutterState(getShutterState())
        shutterUI.reset()
    }

    override fun onConfigurationChanged(reset: Boolean) {
        isSplitMode = mEventHandler.layoutManager.isSplitMode()
    }

    /**
     * The superclass stores the rotation in mOrientation, which mCurrentRotation later reads; the
     * horizontal translation itself is posted to the UI thread.
     */
    override fun rotate(rotation: Int) {
        super.rotate(rotation, false)
        runOnUiThread { shutterUI.translateHorizontalShutter(rotation) }
    }

    /**
     * Clicks stay disabled after becoming visible until an idle entry, MODE_SHOW_UI_KEY or a
     * similar state turns them back on.
     */
    override fun show() {
        super.show()
        shutterUI.enableClicks(false)
    }

    /**
     * Only the first condition in the when that holds runs, so reordering branches changes
     * behaviour. Most branches leave a Runnable in uiTask that is posted once at the end; some
     * post directly or do work on the calling thread. A bare return skips both the final post and
     * the touch-handler forwarding.
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)

        var uiTask: Runnable? = null
        when {
            event.isExiting(CameraInit.INIT_GET_CHARACTERISTICS_KEY) -> {
                uiTask = Runnable {
                    cancelMotionCaptureAnimation()
                }
            }

            event.isEntering(CameraModeSwitch.MODE_SETUP_KEY) -> uiTask = Runnable {
                shutterUI.enableClicks(false)
            }

            // Registering here ties capture-time estimates from the MCF sub-state machine to the
            // shutter progress for the app's lifetime; app closing removes the listener.
            StateHelper.isExitingAppInit(event) -> {
                val mcfSm = (event.context as FsmContext).getSubStateMachine(SubStateMachineType.MCF) as McfStateMachine
                mcfSm.addStateListener(mcfStateListener)
            }

            event.isEntering(CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY) -> {
                isSplitMode = mEventHandler.layoutManager.isSplitMode()
            }

            event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                // Shutter state and reset are applied here when the camera is first initialising
                // and after a mode switch, which faded the shutter out on MODE_CHANGE.
                if (CameraModeSwitch.isUseCaseAny(event.context as FsmContext, UseCase.CAMERA_INIT,
                        UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                    runOnUiThread {
                        shutterUI.setShutterState(getShutterState())
                        shutterUI.reset()
                    }
                }
                // In split mode, non-panorama modes get the shutter translated for the last
                // rotation and animated back in, because the mode switch faded it out.
                if (isSplitMode && !SettingsHelper.isPanoramaMode()) {
                    runOnUiThread {
                        shutterUI.translateHorizontalShutter(mCurrentRotation)
                        shutterUI.animateIn(false)
                    }
                }
                // Long press is allowed only for the listed mode numbers and pro photo; the value
                // is computed on the FSM thread and applied later on the UI thread.
                val currentMode = SettingsHelper.getCurrentMode()
                val longClickEnabled = currentMode == 0
                        || SettingsHelper.isProPhotoMode(currentMode)
                        || currentMode == 35
                        || SettingsHelper.isCurrentMode(19)
                uiTask = Runnable { shutterUI.enableLongClick(longClickEnabled) }
            }

            event.isEntering(PanoStates.PANO_IDLE_KEY) || event.isReentering(PanoStates.PANO_IDLE_KEY)
                -> uiTask = Runnable { shutterUI.enableClicks(true) }

            event.isExiting(PanoShotStates.PANO_SHOT_KEY) || event.isExiting(WideSelfieShotStates.SELFIEWIDE_SHOT_KEY)
                -> uiTask = ShutterUiActionRunnable(this, 0)

            // Runs only on the exit that ends camera init, so the two Notifier listeners are added
            // once per init and paired with the removals in the app-closing branch.
            event.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
                    && CameraModeSwitch.isUseCase(event.context as FsmContext, UseCase.CAMERA_INIT) -> {
                runOnUiThread { shutterUI.enableClicks(true) }
                Notifier.addListener(Notifier.TYPE.NV_FRAME_COLLECTED_FINISHED, mShutterProcessingListener)
                Notifier.addListener(Notifier.TYPE.SHUTTER_PENDING, mShutterPendingListener)
            }

            // On frame collection, the shutter notification, click sound and KPI end are issued
            // immediately on the calling thread, while the in-progress animation is posted.
            event.isEntering(SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY)
                    || SingleShotStates.isUltraResWithSwHwSensorCapture(event) -> {
                Notifier.sNotifier.postNotify(Notifier.TYPE.SHUTTER, null)
                SettingSoundPlayer.play(null, SettingSoundPlayer.Sound.SHUTTER_CLICK)
                CameraApp.sInstance.cameraKpi.endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_UI_O)
                uiTask = Runnable { shutterUI.animateCaptureInProgress() }
            }

            event.isExiting(SingleShotStates.SS_MCF_CAPTURE_KEY) -> {
                if (SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                    uiTask = Runnable { shutterUI.reset() }
                }
            }

            event.isExiting(SingleShotStates.SINGLE_SHOT_KEY) -> {
                // Codec video and dual capture leave the shutter untouched on single-shot exit.
                if (!SettingsHelper.isCodecVideoMode() && !SettingsHelper.isDualCaptureMode()) {
                    val fsmContext = event.context as FsmContext
                    // slow capture whose processing time is not known in advance
                    val indeterminateSlowCapture = if (SingleShotStates.isSlowCaptureExperience(fsmContext)) {
                        val bundle = fsmContext.getBundle(BundleType.SINGLE_SHOT)
                        !(!bundle.isEmpty && bundle.getBoolean("DETERMINATE_FG_PROCESSING_TIME", false))
                    } else {
                        false
                    }
                    runOnUiThread {
                        if (indeterminateSlowCapture) {
                            shutterUI.animateCaptureInProgress()
                        } else {
                            shutterUI.reset()
                        }
                    }
                    // Fast-capture UI modes stop here, skipping the shutter notification and sound
                    // below.
                    if (SettingsHelper.isFastCaptureUIModes(event.context as FsmContext)) {
                        return
                    }
                    val bundle = (event.context as FsmContext).getBundle(BundleType.SINGLE_SHOT)
                    // Because && binds tighter than ||, the QCFA term also requires SHUTTER_PLAYED
                    // to be false and the auto night-vision term also requires the
                    // AUTO_NV_SLOW_CAPTURE_UI feature; the first group (cancel, long press,
                    // prelock exit, service mode) vetoes all of them.
                    if (!bundle.getBoolean("CANCELLED") && !bundle.getBoolean("LONG_PRESS")
                            && !bundle.getBoolean("PRELOCK_FOCUS_EXIT")
                            && !SettingsHelper.isServiceMode()
                            && (SingleShotStates.isSlowCaptureExperience(event.context as FsmContext)
                                    || SettingsHelper.isProPhotoMode()
                                    || SettingsHelper.isNonMcfShotInQcfaMode(bundle)
                                    && !bundle.getBoolean("SHUTTER_PLAYED")
                                    || SettingsHelper.isAutoNVMode()
                                    && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_SLOW_CAPTURE_UI))) {
                        Notifier.sNotifier.postNotify(Notifier.TYPE.SHUTTER, null)
                        SettingSoundPlayer.play(null, SettingSoundPlayer.Sound.SHUTTER_CLICK)
                        CameraApp.sInstance.cameraKpi.endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_UI_O)
                    }
                }
            }

            // The same event is re-checked inside the posted task, so only the continuous-capture
            // key, not the single-capture key, starts the in-progress animation.
            event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY)
                    || event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)
                -> uiTask = Runnable {
                shutterUI.enableLongClick(false)
                if (event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY)) {
                    shutterUI.animateCaptureInProgress()
                }
            }

            // Re-entering the single-capture state resets the shutter if the star-trail capture
            // was cancelled; otherwise it keeps animating.
            event.isReentering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY) -> {
                uiTask = if ((event.context as FsmContext).isStarTrailCaptureCancel()) {
                    Runnable { shutterUI.reset() }
                } else {
                    Runnable { shutterUI.animateCaptureInProgress() }
                }
            }

            event.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY) -> {
                if (!SettingsHelper.isCodecVideoMode()) {
                    val bundle = (event.context as FsmContext).getBundle(BundleType.SINGLE_SHOT)
                    // A missing TIMER defaults to 0 and a missing TIMER_CANCEL_UI defaults to
                    // showing the cancel UI.
                    val timer = bundle.getInt("TIMER", 0)
                    val showCancelUi = bundle.getBoolean("TIMER_CANCEL_UI", true)
                    runOnUiThread { shutterUI.startTimerOnShutter(timer, showCancelUi) }
                }
                // A voice-assistant mode switch can arrive with a stale shutter look, so the state
                // is reapplied for the current mode.
                if (CameraModeSwitch.isVoiceAssistantSwitch(event.context as FsmContext)) {
                    runOnUiThread { shutterUI.setShutterState(getShutterState()) }
                }
                uiTask = Runnable { shutterUI.enableLongClick(false) }
            }

            event.isExiting(SingleShotStates.SS_CAPTURE_TIMER_KEY) -> {
                if (!SettingsHelper.isCodecVideoMode()) {
                    uiTask = Runnable {
                        shutterUI.enableLongClick(true)
                        shutterUI.setShutterState(getShutterState())
                    }
                }
            }

            // Codec video returns before any UI work, so the touch handler is not told about this
            // memory wait either.
            event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY) -> {
                if (SettingsHelper.isCodecVideoMode()) {
                    return
                }
                if (SingleShotStates.isSlowCaptureExperience(event.context as FsmContext)) {
                    uiTask = Runnable { shutterUI.animateCaptureInProgress() }
                } else if (SettingsHelper.isAutoNVMode()) {
                    uiTask = Runnable {
                        if (!isTimerCapture(event)) {
                            shutterUI.animateCaptureInProgress()
                        }
                    }
                } else if (SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                    uiTask = Runnable { shutterUI.animateCaptureInProgress() }
                } else {
                    // For MCF-capable modes that are not QCFA, document or slide service shots,
                    // the touch handler is notified only if the shutter throttle lets this press
                    // through, capture is allowed and no timer is running; in other cases it is
                    // notified without these checks.
                    val context = event.context as FsmContext
                    val mcfSupportedByCurrentMode = SettingsHelper.isMcfSupportedByCurrentMode()
                    val qcfaShot = (SettingsHelper.isQcfaFourStreams() || SettingsHelper.isQcfaSingleSessionMcfSupported())
                            && context.getBundle(BundleType.SINGLE_SHOT).getBoolean("QCFA_SHOT", false)
                    var notifyTouchHandler = true
                    if (mcfSupportedByCurrentMode && !qcfaShot
                            && !SettingsHelper.isDocServiceMode()
                            && !SettingsHelper.isSlideServiceMode()) {
                        val mcfSm = (event.context as FsmContext).getSubStateMachine(SubStateMachineType.MCF) as McfStateMachine
                        var shutterAllowed = false
                        if (SettingsHelper.isMfnrBurstEnabled(SceneModeManager.isFlashExpected())
                                && SettingsHelper.isMfnrEnabledForCurrentMode()) {
                            // A blocked throttle rejects the press outright, without updating the
                            // last-shutter time.
                            val blocked = mcfSm.mShutterThrottle.let { throttle ->
                                synchronized(throttle) { throttle.mShutterBlocked }
                            }
                            if (!blocked) {
                                val throttled = mcfSm.mShutterThrottle.let { throttle ->
                                    synchronized(throttle) {
                                        // The throttle window is measured from the last accepted
                                        // press; for example, if mDuration is 500 and 300 ms have
                                        // passed, the press is throttled and the start time is
                                        // left unchanged.
                                        System.currentTimeMillis() - throttle.mStartLastShutterTime < throttle.mDuration
                                    }
                                }
                                if (!throttled) {
                                    mcfSm.mShutterThrottle.let { throttle ->
                                        synchronized(throttle) {
                                            // Only an accepted press restarts the throttle window,
                                            // so rejected presses never extend it.
                                            throttle.mStartLastShutterTime = System.currentTimeMillis()
                                        }
                                    }
                                    shutterAllowed = true
                                }
                            }
                        } else {
                            shutterAllowed = true
                        }
                        // Short-circuiting means ImageCaptureManager's class lock is taken only
                        // when the throttle already allowed the shutter.
                        notifyTouchHandler = shutterAllowed
                                && synchronized(ImageCaptureManager::class.java) {
                                    ImageCaptureManager.LazyLoader.INSTANCE.mIsCanCapture
                                }
                                && !isTimerCapture(event)
                    }
                    if (notifyTouchHandler) {
                        shutterTouchHandler.stateChanged(event)
                    }
                }
            }

            event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY) -> {
                if (CameraModeSwitch.isVoiceAssistantSwitch(event.context as FsmContext)) {
                    uiTask = Runnable { shutterUI.setShutterState(getShutterState()) }
                }
            }

            event.isEntering(SingleShotStates.SS_MCF_CAPTURE_KEY) -> {
                if (SettingsHelper.isSwHwQcfaShot(event.context as FsmContext)) {
                    // Single-session remosaic shots use the first configured estimate, and night
                    // vision uses the fast-capture time; both go through the listener so they
                    // reach startCaptureProgress on the UI thread.
                    mcfStateListener.onCaptureEstimate(JsonConfig.mDeviceConfigHolder.mSingleSessionRemosaicEstimate[0])
                } else if (SettingsHelper.isFastCaptureUIForNightVisionMode()) {
                    mcfStateListener.onCaptureEstimate(SettingsHelper.getFastCaptureTimeForNVMode())
                }
            }

            event.isEntering(QcfaStates.SS_CLOSE_CAPTURE_SESSION_KEY) -> {
                if (SettingsHelper.isQcfaSession(1)
                        && SingleShotStates.isSlowCaptureExperience(event.context as FsmContext)) {
                    runOnUiThread { shutterUI.animateCaptureInProgress() }
                    // The spinner is posted first and the fixed non-single-session estimate
                    // follows, so both UI calls queue on the UI thread in that order.
                    mcfStateListener.onCaptureEstimate(JsonConfig.mDeviceConfigHolder.mNonSingleSessionRemosaicEstimate)
                }
            }

            event.isEntering(SingleShotStates.SS_CAPTURE_CANCEL_KEY) -> {
                if (SettingsHelper.shouldShowLongExposureProcess()) {
                    uiTask = Runnable { shutterUI.reset() }
                }
            }

            event.isEntering(SingleShotStates.SS_LP_CREATE_FINAL_REQUEST_KEY) -> uiTask = Runnable {
                shutterUI.enableClicks(false)
            }

            event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_STOP_KEY) -> uiTask = Runnable {
                shutterUI.reset()
            }

            event.isEntering(SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY) -> {
                // Uses the same indeterminate test as the single-shot exit branch: an empty bundle
                // or a false flag means the remaining processing time is unknown.
                val fsmContext = event.context as FsmContext
                var indeterminateSlowCapture = false
                if (SingleShotStates.isSlowCaptureExperience(fsmContext)) {
                    val bundle = fsmContext.getBundle(BundleType.SINGLE_SHOT)
                    if (!(!bundle.isEmpty && bundle.getBoolean("DETERMINATE_FG_PROCESSING_TIME", false))) {
                        indeterminateSlowCapture = true
                    }
                }
                if (indeterminateSlowCapture && !SettingsHelper.isCodecVideoMode()) {
                    uiTask = Runnable { shutterUI.animateCaptureInProgress() }
                }
            }

            event.isEntering(SingleShotStates.SS_SAVING_COLLAGE_KEY) -> uiTask = Runnable {
                shutterUI.enableClicks(false)
            }

            event.isEntering(CameraModeSwitch.MODE_CLOSE_CAPTURE_SESSION_KEY) -> {
                val modeBundle = (event.context as FsmContext).getBundle(BundleType.MODE)
                // Clicks stay enabled only when a same-facing switch comes from a high-resolution
                // auto switch; any other session close disables them.
                if (!(CameraModeSwitch.isUseCase(event.context as FsmContext, UseCase.SAME_FACING_SWITCH)
                                && modeBundle.getBoolean("IS_HIGH_RES_AUTO_SWITCH", false))) {
                    uiTask = Runnable {
                        shutterUI.enableClicks(false)
                    }
                }
            }

            // States listed in ANIMATE_HIDE_STATES slide the shutter out, while those in
            // HIDE_STATES fade it; several of both come back through SHOW_ON_EXIT_STATES.
            event.isEntering(ANIMATE_HIDE_STATES) -> uiTask = Runnable {
                shutterUI.animateOutShutter()
            }

            event.isEntering(HIDE_STATES) -> uiTask = Runnable {
                shutterUI.fadeOut()
            }

            event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                val galleryBundle = (event.context as FsmContext).getBundle(BundleType.GALLERY)
                // A null gallery bundle, or one without the custom-animation flag, leaves the
                // shutter as it is while the gallery opens.
                if (galleryBundle != null
                        && galleryBundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                    uiTask = Runnable { shutterUI.fadeOut() }
                }
            }

            event.isExiting(GalleryStates.GALLERY_OPEN_KEY) -> {
                // Only a cancelled gallery open re-enables clicks and refreshes the mode content
                // description.
                if ((event.context as FsmContext).getBundle(BundleType.GALLERY).getBoolean("OPEN_GALLERY_CANCEL")) {
                    uiTask = Runnable {
                        shutterUI.enableClicks(true)
                        shutterUI.setCurrentModeContentDescription()
                    }
                }
            }

            event.isExiting(SHOW_ON_EXIT_STATES) -> {
                // Leaving a review-result state animates in with true, unless the session bundle
                // asks to exit; a null session bundle counts as not exiting.
                if (!event.isExiting(SingleShotStates.SS_REVIEW_RESULT_KEY)
                        && !event.isExiting(VideoStates.VIDEO_REVIEW_RESULT_KEY)) {
                    uiTask = Runnable { shutterUI.animateIn(false) }
                } else {
                    val sessionBundle = (event.context as FsmContext).getBundle(BundleType.SESSION)
                    if (sessionBundle == null || !sessionBundle.getBoolean("SHOULD_EXIT")) {
                        uiTask = Runnable { shutterUI.animateIn(true) }
                    }
                }
            }

            event.isEntering(StateHelper.STATE_KEYS_IDLE) -> {
                // Capture is blocked if settings forbid it or a single shot cannot be saved; in
                // the second case memoryListener may later re-enable clicks.
                val captureBlocked = !(SettingsHelper.isCaptureAllowed()
                        && ImageCaptureManager.canSaveSingleShot(memoryListener))
                val fsmContext = event.context as FsmContext
                val canDoNextCapture = ImageCaptureManager.canDoNextCapture(fsmContext, true)
                // When capture is allowed but the next capture is not yet possible, queue and save
                // listeners are (re)registered so queue, timeout or save events can recheck
                // through updateShutterEnabledState; otherwise they are removed but kept for
                // reuse.
                if (!captureBlocked && !canDoNextCapture) {
                    val queueListener = imageQueueListener
                            ?: ImageQueueListener(fsmContext, this).also { imageQueueListener = it }
                    val saveListener = imageSaveListener
                            ?: ImageSaveListener(fsmContext, this).also { imageSaveListener = it }
                    Notifier.addListener(Notifier.TYPE.CAPTURE_QUEUE, queueListener)
                    Notifier.addListener(Notifier.TYPE.SHUTTER_BLOCKED_TIMEOUT, queueListener)
                    SaveImageService.addSaveListener(saveListener)
                } else {
                    unregisterCaptureListeners(false)
                }
                // Set before the task is posted, so callbacks on the FSM handler already see idle.
                isFsmIdle = true
                uiTask = Runnable { shutterUI.enableClicks(canDoNextCapture && !captureBlocked) }
            }

            event.isExiting(StateHelper.STATE_KEYS_IDLE) -> {
                isFsmIdle = false
            }

            event.isEntering(MultiShotStates.MS_CAPTURE_KEY) -> {
                val bundle = (event.context as FsmContext).getBundle(BundleType.MULTI_SHOT)
                // The typed getSerializable overload exists only from API 33; older builds use the
                // untyped call, and a null bundle gives a null trigger.
                val trigger: Serializable? = if (bundle != null) {
                    if (Util.isAtLeastBuildVersion(33)) {
                        bundle.getSerializable("CAPTURE_TRIGGER", TriggerType::class.java)
                    } else {
                        bundle.getSerializable("CAPTURE_TRIGGER")
                    }
                } else {
                    null
                }
                // The safe cast turns a missing or foreign trigger into null, so clicks stay
                // enabled unless the shutter button itself started the multi-shot.
                val fromShutterButton = (trigger as? TriggerType) == TriggerType.SHUTTER_BTN
                val enableClicks = !fromShutterButton
                uiTask = Runnable { shutterUI.enableClicks(enableClicks) }
            }

            event.isExiting(MultiShotStates.MS_CAPTURE_KEY) -> uiTask = Runnable {
                shutterUI.enableClicks(true)
            }

            event.isExiting(MultiShotStates.MS_UNLOCK_FOCUS_KEY) -> uiTask = Runnable {
                shutterUI.enableClicks(true)
            }

            // Split mode skips the horizontal translation; the state-change runnable runs
            // synchronously inside the same UI task, after the translation.
            event.isEntering(VIDEO_RECORDING_STATES) -> uiTask = Runnable {
                if (!isSplitMode) {
                    shutterUI.translateHorizontalShutter(mCurrentRotation)
                }
                ShutterStateChangeRunnable(this, event, 4).run()
            }

            event.isEntering(VideoStates.VIDEO_CAPTURING_KEY) -> uiTask = Runnable {
                shutterUI.enableClicks(false)
                shutterUI.enableLongClick(false)
            }

            event.isEntering(VIDEO_STOP_STATES) -> uiTask = Runnable {
                shutterUI.animateIn(false)
                ShutterStateChangeRunnable(this, event, 6).run()
            }

            // After a video stop in a mode that is neither video nor slow motion, the shutter look
            // is recomputed for that mode.
            event.isExiting(VIDEO_STOP_STATES)
                    && !SettingsHelper.isVideoMode()
                    && !SettingsHelper.isSlowMotionMode() -> uiTask = Runnable {
                shutterUI.setShutterState(getShutterState())
            }

            event.isEntering(PANORAMA_CAPTURE_STATES) -> uiTask = Runnable {
                shutterUI.enableClicks(false)
                shutterUI.animateCaptureInProgress()
            }

            event.isEntering(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY) -> {
                // Registration is paired with removal on exiting this state, so the adapter only
                // sees the component during capture.
                registerCinemagraphAdapter(true)
                uiTask = Runnable { shutterUI.animateCaptureInProgress() }
            }

            event.isExiting(CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY) -> {
                registerCinemagraphAdapter(false)
                uiTask = Runnable { shutterUI.reset() }
            }

            event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY) -> uiTask = Runnable {
                shutterUI.enableClicks(true)
            }

            event.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY) -> uiTask = Runnable {
                shutterUI.fadeOut()
            }

            // App closing resets the UI and undoes every registration made earlier: capture
            // listeners (dropping the cached instances), the MCF state listener and both Notifier
            // listeners.
            event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                runOnUiThread { shutterUI.reset() }
                unregisterCaptureListeners(true)
                val mcfSm = (event.context as FsmContext).getSubStateMachine(SubStateMachineType.MCF) as McfStateMachine
                mcfSm.removeStateListener(mcfStateListener)
                Notifier.removeListener(Notifier.TYPE.NV_FRAME_COLLECTED_FINISHED, mShutterProcessingListener)
                Notifier.removeListener(Notifier.TYPE.SHUTTER_PENDING, mShutterPendingListener)
            }

            // Parsed as (mode change for a mode, mono or camera-and-mode switch) or (camera open
            // without granted permissions); the mode bundle is read now, but its flag is checked
            // inside the posted task.
            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                    && CameraModeSwitch.isUseCaseAny(event.context as FsmContext,
                            UseCase.MODE_SWITCH, UseCase.MONO_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)
                    || event.isEntering(CameraModeSwitch.MODE_OPEN_CAMERA_KEY)
                    && !(event.context as FsmContext).getBundle(BundleType.PERMISSIONS)
                            .getBoolean("PERMISSIONS_GRANTED") -> {
                val modeBundle = (event.context as FsmContext).getBundle(BundleType.MODE)
                uiTask = Runnable {
                    shutterUI.enableClicks(false)
                    if (!modeBundle.getBoolean("IS_HIGH_RES_AUTO_SWITCH", false)) {
                        shutterUI.fadeOut()
                    }
                }
            }

            event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                    && CameraModeSwitch.isUseCase(event.context as FsmContext, UseCase.CAMERA_SWITCH)
                -> uiTask = Runnable { shutterUI.enableClicks(false) }

            event.isEntering(SingleShotStates.SS_CAPTURE_KEY) -> {
                if (SettingsHelper.isCodecVideoMode()) {
                    return
                }
                // The exposure setting is held in nanoseconds, so dividing by 1,000,000 gives
                // milliseconds, e.g. 2,000,000,000 becomes 2000; the cast throws if the value is
                // not a Long.
                if (SettingsHelper.shouldShowLongExposureProcess()) {
                    // exposure time is kept in nanoseconds
                    val exposureMs = SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue as Long / 1000000L
                    uiTask = Runnable { shutterUI.startLongExposureProgress(exposureMs) }
                } else if (SettingsHelper.isSingleSessionRemosaicMode() || SettingsHelper.isQcfaFourStreams()) {
                    val qcfaShot = (event.context as FsmContext).getBundle(BundleType.SINGLE_SHOT)
                            .getBoolean("QCFA_SHOT")
                    val slowMfnrCapture = SingleShotStates.isSlowCaptureExperience(event.context as FsmContext)
                            && SettingsHelper.isMfnrEnabledForCurrentMode()
                            && !SettingsHelper.isMcfSupportedByCurrentMode()
                            && SettingsHelper.isSingleSessionRemosaicMode()
                    // A slow MFNR capture shows the in-progress animation; a plain QCFA shot only
                    // disables clicks.
                    if (qcfaShot || slowMfnrCapture) {
                        uiTask = Runnable {
                            if (slowMfnrCapture) {
                                shutterUI.animateCaptureInProgress()
                            } else {
                                shutterUI.enableClicks(false)
                            }
                        }
                    }
                }
            }

            event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
                    || event.isEntering(RoiStates.ROI_SINGLE_TAP_KEY)
                    || event.isEntering(Zoom.ZOOM_EXIT_KEY) -> {
                // Clearing the tap-counting fields makes the next press start a fresh count after
                // an ROI tap or zoom exit.
                val touchHandler = shutterTouchHandler
                touchHandler.downCount = 0
                touchHandler.firstDownTime = 0L
                touchHandler.downDuration = 0L
            }
        }

        // Posted after the when, so the UI work from most branches runs on the UI thread after
        // this method returns.
        uiTask?.let {
            runOnUiThread(it)
        }

        // Forwarding happens on the calling thread after the UI task is queued; the memory-wait
        // state is not in this list because its branch decides on forwarding itself.
        if (event.isEntering(SingleShotStates.SS_CAPTURE_KEY)
                || event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY)
                || event.isEntering(SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY)
                || event.isEntering(SingleShotStates.SS_MCF_CAPTURE_KEY)
                || event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            shutterTouchHandler.stateChanged(event)
        }

    }

    /**
     * Without a cinemagraph GL component nothing happens; the lateinit adapter is read only when a
     * component exists, so init must have assigned it.
     */
    fun registerCinemagraphAdapter(register: Boolean) {
        (findGlComponent(DrawOrder.CINEMAGRAPH) as CinemagraphComponent?)?.let {
            if (register) {
                it.mAdapters.add(cinemagraphAdapter)
            } else {
                it.mAdapters.remove(cinemagraphAdapter)
            }
        }
    }

    /**
     * With false the cached listener objects are kept, so the next idle entry re-registers the
     * same instances; with true they are dropped and rebuilt with a fresh context later.
     */
    fun unregisterCaptureListeners(releaseInstances: Boolean) {
        imageQueueListener?.let {
            Notifier.removeListener(Notifier.TYPE.CAPTURE_QUEUE, it)
            Notifier.removeListener(Notifier.TYPE.SHUTTER_BLOCKED_TIMEOUT, it)
        }
        imageSaveListener?.let {
            SaveImageService.removeSaveListener(it)
        }

        if (releaseInstances) {
            imageQueueListener = null
            imageSaveListener = null
        }
    }

    /**
     * Without motion-capture support, or before motionProgress is assigned, this does nothing.
     */
    fun cancelMotionCaptureAnimation() {
        if (FeaturesUtil.SUPPORT_MOTION_CAPTURE) {
            if (::motionProgress.isInitialized) {
                motionProgress.visibility = View.GONE
            }
        }
    }

    companion object {
        const val TAG = "CaptureBarShutterComponent"

        /**
         * States that fade the shutter out; all three also appear in SHOW_ON_EXIT_STATES, so
         * leaving them animates the shutter back in.
         */
        val HIDE_STATES: Set<StateKey> = kotlin.run {
            val hideUIStates = ArraySet<StateKey>()
            hideUIStates.addAll(Arrays.asList(
                    SpotColorState.SPOT_COLOR_DRAGGING_KEY))
            hideUIStates.addAll(Arrays
                    .asList<StateKey>(CameraModeSwitch.MODE_SLIDER_EDIT))
            hideUIStates.addAll(Arrays
                    .asList<StateKey>(VideoStates.VIDEO_TIMER_KEY))
            hideUIStates
        }

        /**
         * States that slide the shutter out; the smart-camera actions key is also in
         * SHOW_ON_EXIT_STATES.
         */
        val ANIMATE_HIDE_STATES: MutableSet<StateKey> = kotlin.run {
            val animateHideStates = ArraySet<StateKey>()
            animateHideStates.add(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            animateHideStates.add(SingleShotStates.SS_REVIEW_KEY)
            animateHideStates.add(SingleShotStates.SS_WAIT_FOR_DOC_KEY)
            animateHideStates.add(VideoStates.VIDEO_REVIEW_KEY)
            animateHideStates.add(PanoShotStates.PS_SAVING_KEY)
            animateHideStates.add(ErrorState.ERROR_KEY)
            animateHideStates
        }

        /**
         * Exiting any of these animates the shutter in; the two review-result keys take the
         * animateIn(true) path unless the session should exit.
         */
        val SHOW_ON_EXIT_STATES: MutableSet<StateKey> = kotlin.run {
            ArraySet<StateKey>().apply {
                addAll(Arrays.asList(
                        SpotColorState.SPOT_COLOR_DRAGGING_KEY,
                        CameraModeSwitch.MODE_SLIDER_EDIT,
                        SingleShotStates.SS_REVIEW_RESULT_KEY,
                        VideoStates.VIDEO_REVIEW_RESULT_KEY,
                        VideoStates.VIDEO_TIMER_KEY,
                        SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY
                ))
            }
        }


        /**
         * Entering any of these translates the shutter and applies the recording shutter state.
         */
        val VIDEO_RECORDING_STATES: Set<StateKey> = kotlin.run {
            ArraySet<StateKey>().apply {
                add(VideoStates.VIDEO_PREPARE_CAPTURE_KEY)
                add(VideoStates.CODEC_VIDEO_RECORDING_KEY)
                add(VideoStates.CODEC_VIDEO_PAUSED_KEY)
            }
        }

        val VIDEO_STOP_STATES: Set<StateKey> = kotlin.run {
            ArraySet<StateKey>().apply {
                add(VideoStates.VIDEO_STOP_CAPTURE_KEY)
                add(VideoStates.CODEC_VIDEO_STOP_KEY)
            }
        }

        val PANORAMA_CAPTURE_STATES: Set<StateKey> = kotlin.run {
            ArraySet<StateKey>().apply {
                add(PanoShotStates.PS_CAPTURE_KEY)
                add(WideSelfieShotStates.WS_CAPTURE_KEY)
            }
        }

        /**
         * Built once as a HashSet from the grouped sets plus single keys and returned by
         * getStatesToListenFor; a key that appears twice, such as ERROR_KEY in ANIMATE_HIDE_STATES
         * and the list, is kept only once.
         */
        val LISTENED_STATES: Set<StateKey> = kotlin.run {
            HashSet<StateKey>().apply {
                addAll(StateHelper.STATE_KEYS_APP_INIT)
                addAll(StateHelper.STATE_KEYS_MODE_INIT)
                addAll(StateHelper.STATE_KEYS_IDLE)
                addAll(StateHelper.STATE_KEYS_FIRST_USE)
                addAll(StateHelper.STATE_KEYS_APP_CLOSING)
                add(CameraInit.INIT_GET_CHARACTERISTICS_KEY)
                add(VideoStates.VIDEO_CAPTURING_KEY)
                addAll(HIDE_STATES)
                addAll(ANIMATE_HIDE_STATES)
                addAll(SHOW_ON_EXIT_STATES)
                addAll(VIDEO_RECORDING_STATES)
                addAll(VIDEO_STOP_STATES)
                addAll(PANORAMA_CAPTURE_STATES)
                addAll(Arrays.asList(
                        CameraModeSwitch.MODE_SHOW_UI_KEY,
                        CameraModeSwitch.MODE_HIDE_UI_KEY,
                        CameraModeSwitch.MODE_CHANGE_KEY,
                        CameraModeSwitch.MODE_CLOSE_CAPTURE_SESSION_KEY,
                        CameraModeSwitch.MODE_OPEN_CAMERA_KEY,
                        CameraModeSwitch.MODE_SETUP_KEY,
                        CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                        CameraModeSwitch.MODE_WAIT_UI_COMPONENT_KEY,
                        GalleryStates.GALLERY_OPEN_KEY,
                        MultiShotStates.MS_CAPTURE_KEY,
                        MultiShotStates.MS_UNLOCK_FOCUS_KEY,
                        RoiStates.ROI_SINGLE_TAP_KEY,
                        QcfaStates.SS_CLOSE_CAPTURE_SESSION_KEY,
                        SingleShotStates.SINGLE_SHOT_KEY,
                        SingleShotStates.SS_CAPTURE_CANCEL_KEY,
                        SingleShotStates.SS_CAPTURE_TIMER_KEY,
                        SingleShotStates.SS_LP_CONTINUOUS_CAPTURE_KEY,
                        SingleShotStates.SS_LP_CONTINUOUS_SINGLE_CAPTURE_KEY,
                        SingleShotStates.SS_LP_CREATE_FINAL_REQUEST_KEY,
                        SingleShotStates.SS_LP_CONTINUOUS_STOP_KEY,
                        SingleShotStates.SS_CAPTURE_FRAME_COLLECTED_KEY,
                        SingleShotStates.SS_CAPTURE_KEY,
                        SingleShotStates.SS_MCF_CAPTURE_KEY,
                        SingleShotStates.SS_WAIT_FOR_MCF_PROCESS_KEY,
                        SingleShotStates.SS_WAIT_FOR_MEMORY_KEY,
                        SingleShotStates.SS_SAVING_COLLAGE_KEY,
                        VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
                        Zoom.ZOOM_EXIT_KEY,
                        Main.CLOSE_KEY,
                        ErrorState.ERROR_KEY,
                        CinemagraphModeStates.CINEMAGRAPH_CAPTURING_KEY,
                        PanoShotStates.PANO_SHOT_KEY,
                        WideSelfieShotStates.SELFIEWIDE_SHOT_KEY))
            }
        }

        /**
         * Static entry for the save and queue listeners, which hold the component and a weak
         * FSM context.
         */
        @JvmStatic
        fun updateShutterEnabledState(context: FsmContext?, component: CaptureBarShutterComponent) {
            // Delegates to the private instance method, which does its work on the FSM handler.
            component.updateShutterEnabledState(context)
        }

        @JvmStatic
        fun getShutterState(mode: Int = SettingsHelper.getCurrentMode()): ShutterButton.ShutterState {
            return when (mode) {
                1, 3, 13, 34, 36, 38, 44 -> ShutterButton.ShutterState.VIDEO_IDLE
                19 -> ShutterButton.ShutterState.CINEMAGRAPH
                else -> ShutterButton.ShutterState.PHOTO
            }
        }
    }

    /**
     * A null context or handler makes this a no-op. Otherwise the check runs on the FSM handler,
     * ignores calls made while not idle, posts the click state to the UI thread, and drops the
     * listeners once capture is possible again.
     */
    private fun updateShutterEnabledState(context: FsmContext?) {
        context?.mHandler?.let { handler ->
            handler.post {
                if (isFsmIdle) {
                    val canDoNextCapture = ImageCaptureManager.canDoNextCapture(context, true)
                    runOnUiThread { shutterUI.enableClicks(canDoNextCapture) }
                    if (canDoNextCapture) {
                        unregisterCaptureListeners(false)
                    }
                }
            }
        }
    }
}
