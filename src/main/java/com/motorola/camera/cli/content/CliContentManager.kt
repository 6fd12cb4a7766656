/*
 * Decides what a second display shows, either an animation (content 1) or a dual preview (content
 * 4), and tells it by sending local broadcasts carrying an action code and a content code.
 * Face-detection results, the lux value kept in contentStatus and the dual-screen settings decide
 * whether content is shown or hidden. Camera state changes attach the detection listeners on idle
 * and detach them when the app closes or settings open. Every read or write of the shared Status
 * flags here locks contentStatus. Hiding is not immediate: timeoutRunnable is posted on the FSM
 * handler with a 2000 ms delay.
 */
package com.motorola.camera.cli.content

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.camera2.params.Face
import android.provider.Settings
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.motorola.camera.CameraApp
import com.motorola.camera.Controller
import com.motorola.camera.EnvInfoListenerDispatch
import com.motorola.camera.SettingChangeDispatcher
import com.motorola.camera.fsm.camera.modes.SharedNotifierListener
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.Notifier
import com.motorola.camera.cli.CliEventListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateChangeListener
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.SettingsStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.fsm.camera.subfsms.FaceDetectStateMachine
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.OrientationEvent

/**
 * Acts as the FSM state listener, the rotation listener and the CLI event listener for one
 * display. isCliDisplay picks which display's dual-screen settings the SettingsHelper checks read.
 */
class CliContentManager(
        context: Activity,
        @JvmField val controller: Controller,
        @JvmField val isCliDisplay: Boolean,
        val fsmContext: FsmContext
) : StateChangeListener(), OrientationEvent.OnRotationChangeListener, CliEventListener {

    companion object {
        private val tag = CliContentManager::class.simpleName
    }

    /**
     * Shared between the face-detection callback and the state and setting handlers. The visible
     * flags record what this class last broadcast, so the close methods can skip a second close of
     * the same content.
     */
    data class Status(
            var luxValue: Float = 0.0f,
            var faceDetected: Boolean = false,
            var isAnimationVisible: Boolean = false,
            var isPreviewVisible: Boolean = false
    )

    val context: Context = context

    /**
     * When false, showContent returns without broadcasting. Only a false-to-true change re-checks
     * animation and preview, so content held back meanwhile can appear. Going true-to-false closes
     * nothing.
     */
    var showContentAllowed = true
        set(newValue) {
            val oldValue = field
            field = newValue
            if (!oldValue && newValue) {
                if (SettingsHelper.isDualScreenAnimationEnabled(isCliDisplay)) {
                    changeAnimationContentStatus()
                }
                if (SettingsHelper.isDualScreenPreviewEnabled(isCliDisplay)) {
                    changeDualPreviewContentStatus()
                }
            }
        }

    /**
     * Set on entering and leaving the video capture states; updateAutoGestureCapture reads it.
     */
    var videoRecording: Boolean = false

    /**
     * When true, changeDualPreviewContentStatus shows the preview even with no face detected. The
     * setter re-checks only on a real change.
     */
    var alwaysShowPreview: Boolean = false
        set(newValue) {
            val oldValue = field
            field = newValue
            if (oldValue != newValue) {
                if (SettingsHelper.isDualScreenPreviewEnabled(isCliDisplay)) {
                    changeDualPreviewContentStatus()
                }
            }
        }

    /**
     * The new value is stored before the support check, so it is kept even when nothing is
     * applied. The window changes only when the value changes and system brightness is automatic;
     * a missing setting counts as manual. True restores the system level (OVERRIDE_NONE), false
     * turns the backlight off (OVERRIDE_OFF). The params must be assigned back to
     * window.attributes to take effect.
     */
    var changeBrightness: Boolean = true
        set(value) {
            val oldValue = field
            field = value
            if (!SettingsHelper.isDualScreenPreviewSupported(isCliDisplay)) {
                return
            }
            if (oldValue != value) {
                val window = (context as Activity).window
                val isAuto = try {
                    Settings.System.getInt(
                            CameraApp.sInstance.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                } catch (e: Settings.SettingNotFoundException) {
                    false
                }
                if (isAuto) {
                    val params = window.attributes
                    params.screenBrightness =
                            if (value) {
                                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                            } else {
                                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF
                            }
                    window.attributes = params
                }
            }
        }

    @JvmField val contentStatus = Status()

    /**
     * Posted by the hide paths. removeCallbacks always runs just before postDelayed, so at most
     * one is pending and each new hide decision restarts the 2000 ms.
     */
    val timeoutRunnable = TimeoutRunnable(this)

    val envListener = EnvInfoListenerDispatch(this, 2)

    /**
     * A null or empty array counts as no face. Content is rechecked when detection flips, or when
     * a face is seen while content is hidden, for example after a timeout. Example: faces null
     * while faceDetected is true gives faceChanged true. faceDetected is cleared and the animation
     * check then schedules the hide if it is visible. The nested locks in the called methods
     * re-enter the same monitor. Without SUPPORT_SMART_CLI the preview is never touched here.
     */
    val faceDetectionListener =
            object : FaceDetectStateMachine.FaceDetectionListener {
                override fun onFaceDetected(faces: Array<Face>?) {
                    synchronized(contentStatus) {
                        val detected = !faces.isNullOrEmpty()

                        val faceChanged = (detected != contentStatus.faceDetected)
                        val animationOff =
                                (detected && contentStatus.isAnimationVisible.not())
                        val previewOff = (detected && contentStatus.isPreviewVisible.not())
                        if (faceChanged || animationOff || previewOff) {
                            contentStatus.faceDetected = detected
                            if (faceChanged || animationOff) {
                                changeAnimationContentStatus()
                            }
                            if (!FeaturesUtil.SUPPORT_SMART_CLI) return

                            if (faceChanged || previewOff) {
                                changeDualPreviewContentStatus()
                            }
                        }
                    }
                }
            }

    val cliPresentationHolder = CliPresentationHolder(context, this)

    val animationSettingChangeListener = SettingChangeDispatcher(this, 1)

    val dualPreviewListener = SharedNotifierListener(this, 2)


    /**
     * Hysteresis on lux. With a face, a lux above 6.0 shows the animation. No face, or a lux under
     * 3.0, schedules the hide, but only if the animation is visible. Example: a face at lux 4.5
     * matches neither branch, so the current state stays. With the setting off, the animation
     * closes at once.
     */
    fun changeAnimationContentStatus() {
        val animationEnabled = SettingsHelper.isDualScreenAnimationEnabled(isCliDisplay)
        if (animationEnabled) {
            synchronized(contentStatus) {
                val faceDetected = contentStatus.faceDetected
                if (faceDetected && contentStatus.luxValue > 6.0f) {
                    showContent(1)
                } else if ((faceDetected.not() || contentStatus.luxValue < 3.0f) &&
                        contentStatus.isAnimationVisible) {
                    fsmContext.mHandler?.removeCallbacks(timeoutRunnable)
                    fsmContext.mHandler?.postDelayed(timeoutRunnable, 2000)
                }
            }
        } else {
            closeCameraCartoonContent()
        }
    }

    /**
     * Under SUPPORT_SMART_CLI the preview follows face detection unless alwaysShowPreview is set.
     * Without it, an enabled preview is always shown. Gesture capture is updated in every case
     * because it depends on whether the preview is enabled.
     */
    fun changeDualPreviewContentStatus() {
        if (SettingsHelper.isDualScreenPreviewEnabled(isCliDisplay)) {
            synchronized(contentStatus) {
                if (FeaturesUtil.SUPPORT_SMART_CLI && !contentStatus.faceDetected && !alwaysShowPreview) {
                    if (contentStatus.isPreviewVisible) {
                        fsmContext.mHandler?.removeCallbacks(timeoutRunnable)
                        fsmContext.mHandler?.postDelayed(timeoutRunnable, 2000)
                    }
                } else {
                    showContent(4)
                }
            }
        } else {
            closePreviewContent()
        }
        updateAutoGestureCapture()
    }

    /**
     * Sends action 3 (close) for content 1 only when the animation is marked visible, then clears
     * the flag, so repeated calls broadcast once.
     */
    fun closeCameraCartoonContent() {
        synchronized(contentStatus) {
            if (contentStatus.isAnimationVisible) {
                val intent =
                        Intent("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER").apply {
                            putExtra(
                                    "com.motorola.camera3.EXTRA_ACTION",
                                    3
                            )
                            putExtra(
                                    "com.motorola.camera3.EXTRA_CONTENT",
                                    1
                            )
                        }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                contentStatus.isAnimationVisible = false
            }
        }
    }

    /**
     * Same close pattern as the animation, for content 4.
     */
    fun closePreviewContent() {
        synchronized(contentStatus) {
            if (contentStatus.isPreviewVisible) {
                val intent =
                        Intent("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER").apply {
                            putExtra(
                                    "com.motorola.camera3.EXTRA_ACTION",
                                    3
                            )
                            putExtra(
                                    "com.motorola.camera3.EXTRA_CONTENT",
                                    4
                            )
                        }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                contentStatus.isPreviewVisible = false
            }
        }
    }

    /**
     * Closes through the view model and resets the flags without broadcasting. It also cancels any
     * pending hide. faceDetected is cleared so the next detection counts as a change.
     */
    fun finishContentActivity() {
        val viewModel = cliPresentationHolder.viewModel
        viewModel?.close(true)

        synchronized(contentStatus) {
            contentStatus.isAnimationVisible = false
            contentStatus.isPreviewVisible = false
            contentStatus.faceDetected = false
            fsmContext.mHandler?.removeCallbacks(timeoutRunnable)
        }
    }

    /**
     * Unregisters the setting and notifier listeners first so no callback reopens content during
     * teardown. Presentation state is only torn down if it was initialized, and isInitialized is
     * cleared so a second call skips it. Any exception from unregistering the receiver is
     * swallowed.
     */
    fun finishPresentationHolder() {
        SettingsManager.unregisterChangeListener(
                SettingsManager.DUAL_SCREEN_ANIMATION, animationSettingChangeListener)
        Notifier.removeListener(Notifier.TYPE.DUAL_PREVIEW_ENABLE, dualPreviewListener)
        finishContentActivity()
        if (cliPresentationHolder.isInitialized) {
            cliPresentationHolder.currentPresentation?.dismiss()
            cliPresentationHolder.presentationDeque.clear()
            cliPresentationHolder.isInitialized = false
            val viewModel = cliPresentationHolder.viewModel
            if (viewModel != null) {
                try {
                    LocalBroadcastManager.getInstance(cliPresentationHolder.context)
                            .unregisterReceiver(viewModel.actionReceiver)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * These keys decide which transitions reach stateChanged. A key dropped here stops its branch
     * from firing.
     */
    override fun getStatesToListenFor(): Collection<*> = HashSet<StateKey>().apply {
        addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        addAll(StateHelper.STATE_KEYS_APP_INIT)
        addAll(StateHelper.STATE_KEYS_IDLE)
        add(SettingsStates.SETTINGS_OPEN_KEY)
        add(SingleShotStates.SINGLE_SHOT_KEY)
        add(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
        add(VideoStates.VIDEO_CAPTURING_KEY)
        add(VideoStates.VIDEO_STOP_CAPTURE_KEY)
        add(VideoStates.CODEC_VIDEO_RECORDING_KEY)
        add(VideoStates.CODEC_VIDEO_STOP_KEY)
    }

    /**
     * Sends action 1 with the new rotation so the shown content can reorient.
     */
    override fun onRotationChanged(rotation: Int, extra: Int) {
        val intent = Intent("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER").apply {
            putExtra("com.motorola.camera3.EXTRA_ACTION", 1)
            putExtra("com.motorola.camera3.EXTRA_ORIENTATION", rotation)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Content 1 is the animation and 4 is the dual preview. Any other code is broadcast without
     * changing a flag. The flag is set after sending, so the close methods will act on it later.
     */
    fun showContent(content: Int) {
        if (!showContentAllowed) {
            return
        }
        val intent =
                Intent("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER").apply {
                    putExtra("com.motorola.camera3.EXTRA_ACTION", 2)
                    putExtra("com.motorola.camera3.EXTRA_CONTENT", content)
                }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        // content 1 is the animation, 4 the dual preview
        synchronized(contentStatus) {
            if (content == 1) {
                contentStatus.isAnimationVisible = true
            } else if (content == 4) {
                contentStatus.isPreviewVisible = true
            }
        }
    }

    /**
     * Only state entries are handled, and the first matching branch wins. On single shot,
     * listeners are detached only when the animation is enabled but not visible, so a visible
     * animation keeps its detection. On idle, listeners are reattached and the preview is
     * rechecked.
     */
    override fun stateChanged(event: ChangeEvent) {
        if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            updateListeners(event.mFsmContext as FsmContext, false)

            finishContentActivity()

        } else if (event.isEntering(SettingsStates.SETTINGS_OPEN_KEY)) {
            updateListeners(event.mFsmContext as FsmContext, false)
        } else if (event.isEntering(SingleShotStates.SINGLE_SHOT_KEY)) {
            val isAnimationVisible = synchronized(contentStatus) {
                contentStatus.isAnimationVisible }
            if (SettingsHelper.isDualScreenAnimationEnabled(isCliDisplay) && !isAnimationVisible) {
                updateListeners(event.mFsmContext as FsmContext, false)
            }
        } else if (event.isEntering(VideoStates.VIDEO_CAPTURING_KEY) ||
                    event.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)) {
            videoRecording = true
            updateVideoState(1)
            updateAutoGestureCapture()
        } else if (event.isEntering(VideoStates.VIDEO_STOP_CAPTURE_KEY) ||
                    event.isEntering(VideoStates.CODEC_VIDEO_STOP_KEY)) {
            videoRecording = false
            updateVideoState(0)
        } else if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            updateAutoGestureCapture()
            updateVideoState(0)
        } else if (event.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            updateListeners(event.mFsmContext as FsmContext, true)
            changeDualPreviewContentStatus()
        }
    }

    /**
     * Writes 0 or 2. With gesture capture on, it writes 0 while recording, or on the back camera
     * without dual preview; otherwise 2. With gesture capture off, it writes 0. Example: gesture
     * on, front camera, not recording gives 2.
     */
    fun updateAutoGestureCapture() {
        val gestureCapture = SettingsManager.get(SettingsManager.GESTURE_CAPTURE).mValue as Boolean
        val autoGesture =
                if (gestureCapture && (videoRecording ||
                                (SettingsManager.isCurrentBackFacing() &&
                                        !SettingsHelper.isDualScreenPreviewEnabled(isCliDisplay)))
                ) {
                    0
                } else if (gestureCapture) {
                    2
                } else {
                    0
                }

        SettingsManager.set(SettingsManager.MCF_AUTO_CAPTURE_GESTURE, autoGesture)
    }

    /**
     * Face detection is attached if either feature is enabled, and env info only if the animation
     * is. Detaching removes both. Any content whose feature is off, or all content when detaching,
     * is closed so nothing stays on screen without its listener.
     */
    fun updateListeners(context: FsmContext, isAdded: Boolean) {
        val faceDetectSM =
                context.getSubStateMachine(FsmContext.SubStateMachineType.FACE_DETECT)

        val envInfoSM =
                context.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)

        val animationEnabled = SettingsHelper.isDualScreenAnimationEnabled(isCliDisplay)
        val previewEnabled = FeaturesUtil.SUPPORT_SMART_CLI && SettingsHelper.isDualScreenPreviewEnabled(isCliDisplay)
        if (isAdded && (animationEnabled || previewEnabled)) {
            faceDetectSM.addStateListener(faceDetectionListener)
            if (animationEnabled) {
                envInfoSM.addStateListener(envListener)
            }
        } else {
            faceDetectSM.removeStateListener(faceDetectionListener)
            envInfoSM.removeStateListener(envListener)
        }

        if (!isAdded || !animationEnabled) {
            closeCameraCartoonContent()
        }

        if (!isAdded || !previewEnabled) {
            closePreviewContent()
        }
    }

    /**
     * Sends action 6 for the preview content. Callers pass 1 when recording starts and 0 when it
     * stops or the mode reloads.
     */
    fun updateVideoState(state: Int) {
        val intent =
                Intent("com.motorola.camera3.CLI_CONTENT_ACTION_RECEIVER").apply {
                    putExtra("com.motorola.camera3.EXTRA_ACTION", 6)
                    putExtra("com.motorola.camera3.EXTRA_CONTENT", 4)
                    putExtra("com.motorola.camera3.VIDEO_STATE", state)
                }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
