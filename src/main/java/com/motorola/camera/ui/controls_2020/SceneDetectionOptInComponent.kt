/*
 * Shows and hides a tappable pill that suggests a detected camera scene, driven by AI scene
 * callbacks from the MCF sub state machine, camera state transitions and visibility notifications
 * from other controls. State changes set isEnabled, MCF callbacks set currentScene and visibility
 * notifications set isOtherComponentVisible. Each then calls animateIfVisibilityChanged, which
 * combines them with the per-scene opt-in setting to show the pill, hide it or show a macro toast
 * instead. Listeners are added when the mode loading state is entered during camera init and
 * removed on app closing. Tapping the pill stores the scene in SceneDetectionManager and
 * dispatches a scene update, and entering the scene action state runs a queued ActionScene.
 */
package com.motorola.camera.ui.controls_2020

import android.os.Bundle
import android.util.ArraySet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.motorola.camera.AppFeatures
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.detector.ScanningEngine
import com.motorola.camera.detector.results.tidbit.Tidbit
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.PanoShotStates
import com.motorola.camera.fsm.camera.states.SceneDetectionStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcf.McfCallbackAIScene
import com.motorola.camera.scenedetection.SceneDetectionManager
import com.motorola.camera.scenedetection.factory.SceneFactory
import com.motorola.camera.scenedetection.scene.ActionScene
import com.motorola.camera.scenedetection.scene.Scene
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R
import java.lang.ref.WeakReference

/**
 * UI component that manages the scene detection opt-in pill:
 * - Scenes reported by MCF are shown in the pill while scene detection is enabled and no other
 *   listened component (control panel, zoom slider, scan bar) is visible.
 * - Closing the pill turns off the opt-in setting for the current scene.
 * - Tapping the pill queues the scene and triggers a scene update.
 * - The pill is disabled in disable states, cleared on mode change and removed when the app closes.
 * - Macro scenes show a "move farther" toast instead when no back macro camera is available.
 */
class SceneDetectionOptInComponent(parentView: View?, eventListener: EventListener) :
        AbstractComponent(parentView, eventListener) {
    companion object {
        /**
         * Exposed as a plain static field; viewStubInflationStates returns it and stateChanged
         * tests it, so stub inflation and listener registration key off the same state.
         */
        @JvmField
        val INFLATION_STATES = mutableListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * States that switch the pill off without clearing the detected scene; entering one sets
         * isEnabled false, so the same scene can reappear once an enable state is entered.
         */
        private val DISABLE_STATES: Set<StateKey> =
                ArraySet<StateKey>().apply {
                    addAll(StateHelper.STATE_KEYS_FIRST_USE)
                    addAll(listOf(SingleShotStates.SS_CAPTURE_TIMER_KEY))
                    addAll(listOf(MultiShotStates.MULTI_SHOT_KEY))
                    addAll(listOf(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY))
                    addAll(listOf(PanoShotStates.PS_CAPTURE_KEY))
                    addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
                }

        /**
         * Entering one of these re-reads the AI scene detection setting into isEnabled; this is
         * the only place isEnabled can become true.
         */
        private val ENABLE_STATES: Set<StateKey> =
                ArraySet<StateKey>().apply {
                    addAll(listOf(PhotoStates.PHOTO_IDLE_KEY))
                    addAll(listOf(CameraModeSwitch.MODE_HIDE_UI_KEY))
                }

        /**
         * Unlike the disable states, entering these also resets opt-in settings and clears
         * currentScene.
         */
        private val CLEAN_STATES: Set<StateKey> =
                ArraySet<StateKey>().apply {
                    addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
                }

        /**
         * Returned by getStatesToListenFor; it holds every state that stateChanged tests, so a
         * state added to a branch there belongs here too.
         */
        private val LISTENED_STATES: Set<StateKey> = ArraySet<StateKey>().apply {
            addAll(ENABLE_STATES)
            addAll(DISABLE_STATES)
            addAll(CLEAN_STATES)
            addAll(INFLATION_STATES)
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(SceneDetectionStates.SCENE_ACTION_KEY))
            addAll(listOf(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))
        }

        /**
         * Notifier types tracked by MultiVisibilitySubject; its listener reports a single show
         * flag that is stored in isOtherComponentVisible.
         */
        private val LISTENED_VISIBILITY_NOTIFIERS = listOf(
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED,
                Notifier.TYPE.ZOOM_SLIDER_TRIGGERED,
                Notifier.TYPE.SCAN_BAR_TRIGGERED
        )

        /**
         * With true, posts a toast with the move-farther message and a duration of 4000; with
         * false, dismisses by the same string id, so show and dismiss must use the same resource.
         */
        fun showMacroToast(show: Boolean) {
            if (show) {
                Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, ToastUIComponent.ToastFeatureBuilder(
                        R.string.toast_move_farther_msg).duration(
                        4000).build())
            } else {
                Notifier.sNotifier.notify(Notifier.TYPE.DISMISS_TOAST, R.string.toast_move_farther_msg)
            }
        }
    }

    /**
     * Same view id as optInOpen, looked up directly at inflation; rotate scales this reference.
     */
    private var optInPill: ConstraintLayout? = null
    @JvmField var currentScene: Scene? = null
    private var isEnabled = false // follows the AI scene detection setting while in an enabled state
    /**
     * Set by the visibility listener; while true the pill stays hidden even for an active scene.
     */
    @JvmField
    var isOtherComponentVisible = false

    /**
     * These lazies have no synchronization, so first access must come from one thread; if read
     * before mParentView is set they resolve to null, and lazy caches that null.
     */
    private val optInClose by lazy(LazyThreadSafetyMode.NONE) { mParentView?.findViewById<ImageButton>(R.id.scene_detection_opt_in_close) }
    val optInText by lazy(LazyThreadSafetyMode.NONE) { mParentView?.findViewById<TextView>(R.id.scene_detection_opt_in_text) }
    val optInIcon by lazy(LazyThreadSafetyMode.NONE) { mParentView?.findViewById<ImageView>(R.id.scene_detection_opt_in_icon) }
    val optInOpen by lazy(LazyThreadSafetyMode.NONE) { mParentView?.findViewById<ConstraintLayout>(R.id.scene_detection_opt_in) }

    /**
     * Kept as a field because multiVisibilitySubject holds it only through a WeakReference; a
     * listener with no strong reference could be collected and stop receiving updates.
     */
    private val otherComponentsVisibilityListener = MultiVisibilitySubject.OnVisibilityChangeListener { show: Boolean ->
        isOtherComponentVisible = show
        animateIfVisibilityChanged()
    }

    private val multiVisibilitySubject by lazy(LazyThreadSafetyMode.NONE) {
        MultiVisibilitySubject(LISTENED_VISIBILITY_NOTIFIERS, WeakReference(otherComponentsVisibilityListener))
    }

    /**
     * Receives MCF callbacks only while registerSubFsmListeners has added this adapter.
     */
    private val mcfStateAdapter = object : McfStateMachine.McfStateAdapter() {
        override fun onAIScene(aiScene: McfCallbackAIScene) {
            val mcfSceneType = Scene.Type.valueOf(aiScene.mScene)
            // Types rejected by hidePill are dropped before any UI work, so currentScene keeps its
            // previous value.
            if (hidePill(mcfSceneType)) {
                return
            }

            // The scene is built on the callback thread; only the assignment and the visibility
            // check are posted to the UI thread.
            val scene = SceneFactory.getFactory().getScene(mcfSceneType, eventListener.isCliDisplay())
            runOnUiThread(Runnable {
                // show the pill for the newly detected scene if it is allowed
                currentScene = scene
                animateIfVisibilityChanged()
            })
        }

        // The deduced mode value is not read; the callback re-runs hidePill on the current scene's
        // type, whose inputs such as auto night vision support may have changed, and hides a
        // visible pill.
        override fun onDeducedSceneMode(sceneMode: Mcf.SceneMode) {
            currentScene?.sceneType?.let { mcfSceneType ->
                if (hidePill(mcfSceneType)) {
                    // delete badge if no longer correct
                    if (mParentView?.visibility == View.VISIBLE) {
                        runOnUiThread(Runnable { animateHide() })
                    }
                }
            }
        }
    }

    override fun inflateViewStub() {
        // A ViewStub inflates only once; clearing the reference marks it as used.
        mParentView = mViewStub.inflate()
        mViewStub = null

        optInPill = mParentView?.findViewById(R.id.scene_detection_opt_in)

        // reset the scene opt-in setting when the view is inflated
        SettingsManager.resetSceneOptInSetting()

        optInClose?.run {
            setOnClickListener {
                // Turning off this scene's opt-in key makes isOptInActiveScene false, so the
                // following call hides the pill.
                currentScene?.let { SettingsManager.set(SettingsHelper.getSceneOptInKey(it), false) }
                animateIfVisibilityChanged()
            }
        }

        optInOpen?.run {
            setOnClickListener {
                val scene: Scene? = currentScene
                val eventHandler: EventListener = mEventHandler
                val queuedAction: Boolean
                // queuedAction is true only when this scene's type is NONE and the manager's
                // current scene persists on lens switch; a null scene gives false because its type
                // compares as null. Example: NONE over a persistent scene is ignored, while NONE
                // over a non-persistent scene is queued.
                if (scene?.sceneType != Scene.Type.NONE || SceneDetectionManager.currentScene?.persistOnLensSwitch != true) {
                    queuedAction = false
                } else {
                    queuedAction = true
                }
                // Tapping the scene that is already current does nothing; otherwise queuedScene is
                // set before SCENE_UPDATE is dispatched, so the handler can read it.
                if (scene != SceneDetectionManager.currentScene) {
                    if (!queuedAction) {
                        SceneDetectionManager.queuedScene = scene
                        eventHandler.dispatchEvent(Trigger(Trigger.Event.SCENE_UPDATE))
                    }
                }
            }
        }
    }

    fun animateIfVisibilityChanged() {
        // All three must hold: an opt-in scene with its setting on, AI scene detection enabled in
        // an enable state, and no tracked control visible.
        val pillActive = isOptInActiveScene() && isEnabled && !isOtherComponentVisible
        if (pillActive) {
            // Example: a MACRO scene with no back macro camera shows the move-farther toast and
            // keeps the pill hidden even though it is active.
            if (unsupportedInMacroScene()) {
                showMacroToast(true)
                animateHide()
            } else if (mParentView?.visibility != View.VISIBLE) {
                // OPT_IN_PILL_TRIGGERED is sent only on a real visibility change, with IS_SELECTED
                // true before showing and false before hiding.
                Notifier.sNotifier.notify(Notifier.TYPE.OPT_IN_PILL_TRIGGERED, Bundle().apply { putBoolean("IS_SELECTED", true) })
                animateShow()
            }
        } else {
            if (mParentView?.visibility == View.VISIBLE) {
                Notifier.sNotifier.notify(Notifier.TYPE.OPT_IN_PILL_TRIGGERED, Bundle().apply { putBoolean("IS_SELECTED", false) })
                animateHide()
            }
            // Whenever the pill is inactive and the scene is still an unsupported macro, the toast
            // is dismissed, whether or not the pill was visible.
            if (unsupportedInMacroScene()) {
                showMacroToast(false)
            }
        }
    }

    /**
     * A null scene gives false, because its type compares as null.
     */
    fun unsupportedInMacroScene() = currentScene?.sceneType == Scene.Type.MACRO && !SettingsManager.hasBackMacroCamera()

    /**
     * Returns true for NIGHT when the night opt-in feature is absent and auto night vision is
     * supported by both the current mode and the current camera, and for MACRO when
     * isUwSATFallbackSupported is true. NIGHT with the feature present and every other type return
     * false.
     */
    private fun hidePill(sceneType: Scene.Type): Boolean {
        if (sceneType == Scene.Type.NIGHT) {
            val isNightOptInSupported = AppFeatures.LazyLoader.supports(AppFeatures.Feature.NIGHT_SCENE_OPT_IN)
            if (!isNightOptInSupported) {
                // night scenes are hidden when auto night vision is supported in the current mode
                val cliDisplay = mEventHandler.isCliDisplay()
                val isAutoNvEnabled = SettingsHelper.isAutoNVSupportedByCurrentMode() &&
                        SettingsHelper.isAutoNVSupported(SettingsManager.getCurrentCameraId(),
                                SettingsManager.getCurrentCameraType(),
                                cliDisplay)

                return isAutoNvEnabled
            }
        } else if (sceneType == Scene.Type.MACRO) {
            return SettingsHelper.isUwSATFallbackSupported()
        }
        return false
    }

    /**
     * Returns true if the current scene is an opt-in scene (first opt type) and its opt-in
     * setting is enabled.
     */
    fun isOptInActiveScene(): Boolean {
        // A null scene fails the optType check and short-circuits before the setting lookup;
        // otherwise the stored value is cast to Boolean.
        return currentScene?.optType == 0 && SettingsManager.get(SettingsHelper.getSceneOptInKey(currentScene)).mValue as Boolean
    }

    private fun registerSubFsmListeners(fsmContext: FsmContext, register: Boolean) {
        // Both adding and removing are skipped when scene detection is unsupported for the current
        // display, so the adapter is never added in that case.
        if (!SettingsHelper.isSceneDetectionSupported(mEventHandler.isCliDisplay())) {
            return
        }
        (fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF) as McfStateMachine).run {
            if (register) {
                this.addStateListener(mcfStateAdapter)
            } else {
                this.removeStateListener(mcfStateAdapter)
            }
        }
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    override fun updateViewStub() {
        // Re-evaluates the pill against the current flags and scene.
        animateIfVisibilityChanged()
    }

    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * @param orientation orientation in degrees; at 180 the pill is flipped, at 0, 90 and 270
     * it is shown upright
     */
    override fun rotate(orientation: Int) {
        // The orientation is stored before the switch, so an unlisted value is still recorded but
        // leaves the pill's scale unchanged.
        mOrientation = orientation

        val scale: Float = when (orientation) {
            0, 90 -> 1f
            // Scaling both axes by -1 turns the pill upside down, the same result as a 180 degree
            // rotation.
            180 -> -1f
            270 -> 1f
            else -> return
        }

        optInPill?.animate()?.scaleX(scale)?.scaleY(scale)?.start()
    }

    override fun stateChanged(event: ChangeEvent) {
        // Branches are tested in order and only the first match runs, so a state that belongs to
        // more than one set is handled by the earliest branch.
        super.stateChanged(event)

        if (event.isEntering(INFLATION_STATES)) {
            // Listeners are added only when the mode loading state is reached during camera init,
            // so later mode loads do not add them again.
            if (CameraModeSwitch.isUseCase(event.mFsmContext as FsmContext, UseCase.CAMERA_INIT)) {
                // enable opt-in pill inflation
                registerSubFsmListeners(event.mFsmContext as FsmContext, true)
                multiVisibilitySubject.registerListeners(true)
                ScanningEngine.getInstance().mCallbacks.add(scanBarCallback)
            }
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // remove badge and disable opt-in pill inflation
            registerSubFsmListeners(event.mFsmContext as FsmContext, false)
            multiVisibilitySubject.registerListeners(false)
            // Listeners are removed on the calling thread, while removal of the view runs on the
            // UI thread.
            runOnUiThread(Runnable { remove() })
            ScanningEngine.getInstance().mCallbacks.remove(scanBarCallback)
        } else if (event.isEntering(SceneDetectionStates.SCENE_ACTION_KEY)) {
            (SceneDetectionManager.queuedScene as? ActionScene)?.doAction(mEventHandler)
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // remove badge and reset opt in setting to initial state
            SettingsManager.resetSceneOptInSetting()
            runOnUiThread(Runnable {
                if (isEnabled) {
                    // setting is re-enabled when entering ENABLE_STATES (e.g. on entry to photo idle)
                    isEnabled = false
                    animateIfVisibilityChanged()
                }
            })
        } else if (event.isEntering(DISABLE_STATES) || event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY) && SettingsHelper.isDisplayFlashProcess()) {
            // remove badge when disabled
            runOnUiThread(Runnable {
                // The flag is checked first, so animateIfVisibilityChanged runs only when
                // isEnabled actually changes.
                if (isEnabled) {
                    isEnabled = false
                    animateIfVisibilityChanged()
                }
            })
        } else if (event.isEntering(CLEAN_STATES)) {
            // prevent pill from showing when switching mode
            runOnUiThread(Runnable {
                SettingsManager.resetSceneOptInSetting()
                // With currentScene cleared, a later enable state shows nothing until MCF reports
                // a new scene.
                currentScene = null

                if (isEnabled) {
                    isEnabled = false
                    animateIfVisibilityChanged()
                }
            })
        } else if (event.isEntering(ENABLE_STATES)) {
            // set isEnabled when in a supported mode
            runOnUiThread(Runnable {
                // Example: entering photo idle with the setting on changes isEnabled from false to
                // true and may show the pill; if the value is unchanged, nothing is re-evaluated.
                val enabled = SettingsManager.get(SettingsManager.AI_SCENE_DETECTION).mValue as Boolean
                if (enabled != isEnabled) {
                    isEnabled = enabled
                    animateIfVisibilityChanged()
                }
            })
        }
    }

    private val scanBarCallback = object : ScanningEngine.DetectorCallback {
        // Updated and new tidbits are handled the same way.
        override fun onUpdatedTidbit(result: Tidbit) = onNewTidbit(result)

        override fun onNewTidbit(result: Tidbit) {
            // Scan results only cause a re-check while enabled; the scan bar's own visibility
            // arrives separately through SCAN_BAR_TRIGGERED.
            runOnUiThread(Runnable { if (isEnabled) animateIfVisibilityChanged() })
        }
    }
}
