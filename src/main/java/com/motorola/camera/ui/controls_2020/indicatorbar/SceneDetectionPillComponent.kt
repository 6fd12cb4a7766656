/*
 * Shows a camera pill naming the AI-detected scene and lets the user turn adjustment for that
 * scene on or off. Camera state-machine changes drive its life: the stub inflates on mode wait
 * loading, the MCF, control-panel and other-component listeners register on the camera-init use
 * case, and closing states unregister them and clear the scene. Each MCF AI-scene callback sets
 * currentScene and isEnabled from that scene's setting. It then calls updateSceneDetection, which
 * queues a scene in SceneDetectionManager and dispatches SCENE_UPDATE, and updateVisibility, which
 * redraws the pill. Several flags decide whether the pill may show at all, and a click writes the
 * scene's setting and queues the selection directly.
 */
package com.motorola.camera.ui.controls_2020.indicatorbar

import android.content.res.ColorStateList
import android.util.ArraySet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.AppFeatures
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.ai.model.TipsModel
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.Main
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.SettingsStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcf.McfCallbackAIScene
import com.motorola.camera.scenedetection.SceneDetectionManager
import com.motorola.camera.scenedetection.factory.SceneFactory
import com.motorola.camera.scenedetection.scene.ActionScene
import com.motorola.camera.scenedetection.scene.Scene
import com.motorola.camera.scenedetection.scene.Scene.OptType.OPT_IN
import com.motorola.camera.scenedetection.scene.Scene.OptType.OPT_OUT
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.MultiVisibilitySubject
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera3.R
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

/**
 * The component keeps the inflated pill in mParentView, and eventListener both dispatches Triggers
 * and tells whether the CLI display is in use.
 */
class SceneDetectionPillComponent(
    componentView: View?,
    internal val eventListener: EventListener
) : AbstractComponent(componentView, eventListener) {

    companion object {
        /**
         * Entering mode wait loading inflates the stub, and stateChanged uses the same key to
         * register the sub-FSM listeners.
         */
        @JvmStatic
        private val INFLATION_STATES = arrayListOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY)

        /**
         * Entering any of these hides the pill. Because the app-closing keys are included, closing
         * cleanup runs inside the HIDE_STATES branch of stateChanged.
         */
        @JvmStatic
        private val HIDE_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(SingleShotStates.SS_CAPTURE_TIMER_KEY))
            addAll(listOf(SingleShotStates.SS_REVIEW_KEY))
            addAll(listOf(SettingsStates.SETTINGS_OPEN_KEY))
            addAll(listOf(MultiShotStates.MULTI_SHOT_KEY))
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
        }

        /**
         * Photo idle is the only state that clears shouldKeepHidden and shows the pill.
         */
        @JvmStatic
        private val SHOW_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(PhotoStates.PHOTO_IDLE_KEY))
        }

        /**
         * Returned by getStatesToListenFor: the inflation, hide and show keys plus the close, mode
         * setup, mode change and gallery keys that stateChanged tests.
         */
        @JvmStatic
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(INFLATION_STATES)
            addAll(HIDE_STATES)
            addAll(SHOW_STATES)
            addAll(listOf(Main.CLOSE_KEY))
            addAll(listOf(CameraModeSwitch.MODE_SETUP_KEY))
            addAll(listOf(CameraModeSwitch.MODE_CHANGE_KEY))
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
        }

        /**
         * Components the pill gives way to, watched through multiVisibilitySubject.
         */
        @JvmStatic
        private val LISTENED_VISIBILITY_NOTIFIERS = listOf(
            Notifier.TYPE.SHOW_FILTER_COMPONENT,
            Notifier.TYPE.SCAN_BAR_TRIGGERED,
            Notifier.TYPE.OPT_IN_PILL_TRIGGERED
        )
    }

    /**
     * Set true on every hide path (control panel opening, hide states, gallery custom animation,
     * closing) and cleared when the panel closes or restored from isControlPanelOpen. While it is
     * true, setOptOutVisibility hides the pill.
     */
    private var isOptOutHidden = false
    /**
     * Tells whether adjustment for currentScene is on. onAIScene reads it from the scene's
     * setting, a click flips it, and cleanUp clears it. It picks the on or off icon and the
     * colour.
     */
    internal var isEnabled = false
    /**
     * The last scene built from an MCF callback. It is null before the first callback and after
     * cleanUp.
     */
    internal var currentScene: Scene? = null
    @JvmField
    var isOtherComponentVisible = false
    /**
     * Mirrors the CONTROL_PANEL_TRIGGERED notifier. Mode wait loading copies it into
     * isOptOutHidden.
     */
    private var isControlPanelOpen = false
    /**
     * Set on mode change and cleared only on entering SHOW_STATES, so the pill stays hidden
     * through a mode switch until photo idle.
     */
    private var shouldKeepHidden = false

    /**
     * Looked up on first access through mParentView!!, so this must not be read before
     * inflateViewStub assigns mParentView. LazyThreadSafetyMode.NONE does no locking around that
     * first lookup.
     */
    private val sceneDetectionText: TextView? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView!!.findViewById(R.id.scene_detection_pill_text)
    }

    private val sceneDetectionIcon: ImageView? by lazy(LazyThreadSafetyMode.NONE) {
        mParentView!!.findViewById(R.id.scene_detection_pill_icon)
    }

    /**
     * Set in updateViewStub. Its header is the click handler's fallback talkback text, read there
     * with !!.
     */
    internal var noSceneDetected: TipsModel? = null
    /**
     * Registered on the AI_SCENE_DETECTION key in inflateViewStub and unregistered in cleanUp. Any
     * change reruns updateSceneDetection.
     */
    private val settingChangedListener = SettingChangeListener<Any?> {
        updateSceneDetection()
    }

    /**
     * The first block records an open panel and hides the pill, and the second clears the flag and
     * recomputes visibility. The flag is set before posting to the UI thread, so a
     * setOptOutVisibility call in between already sees it.
     */
    private val panelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            isControlPanelOpen = true
            runOnUiThread {
                isOptOutHidden = true
                hideScenePill()
            }
        },
        {
            isControlPanelOpen = false
            runOnUiThread {
                isOptOutHidden = false
                updateVisibility()
            }
        },
        Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )

    private val otherComponentsVisibilityListener =
        MultiVisibilitySubject.OnVisibilityChangeListener { enabled: Boolean ->
            // True while any of LISTENED_VISIBILITY_NOTIFIERS (filter, scan bar, opt-in pill)
            // is visible.
            isOtherComponentVisible = enabled

            // Recomputing here hides the pill while another listed component shows and brings it
            // back once all are gone.
            updateVisibility()
        }

    /**
     * Built on the first registerSubFsmListeners call. The listener is passed in a WeakReference,
     * so the otherComponentsVisibilityListener field is what keeps it reachable.
     */
    private val multiVisibilitySubject by lazy(LazyThreadSafetyMode.NONE) {
        MultiVisibilitySubject(
            LISTENED_VISIBILITY_NOTIFIERS,
            WeakReference(otherComponentsVisibilityListener)
        )
    }

    /**
     * Added to and removed from the MCF sub state machine by registerSubFsmListeners.
     */
    private val mcfStateAdapter = object : McfStateMachine.McfStateAdapter() {
        override fun onAIScene(aiScene: McfCallbackAIScene) {
            val detectedScene = Scene.Type.valueOf(aiScene.mScene)
            // A persistent scene survives a NONE detection. Any other result replaces
            // currentScene, and the factory picks the variant for the CLI display when it is
            // active.
            if (isCurrentScenePersistent() && detectedScene == Scene.Type.NONE) {
                // Keep the previous scene when the newly detected scene is NONE
                return
            } else {
                currentScene =
                    SceneFactory.getFactory().getScene(
                        detectedScene,
                        eventListener.isCliDisplay()
                    )
            }

            // Defaults to off, so a scene whose setting or value is null counts as disabled.
            var sceneIsOn: Boolean = false
            currentScene?.apply {
                sceneIsOn = SettingsManager.get(
                    SettingsHelper.getSceneAdjustmentSetting(currentScene!!)
                )?.mValue as Boolean? ?: false
            }

            // The queued scene is settled before the pill is redrawn for the new scene.
            isEnabled = sceneIsOn
            updateSceneDetection()
            updateVisibility()
        }
    }

    override fun getStatesToListenFor(): Collection<StateKey>? {
        return LISTENED_STATES
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    override fun updateViewStub() {
        // Caches the tip whose header the click handler uses when no scene text is chosen.
        noSceneDetected = TipsModel.NO_SCENE_DETECTED
    }

    override fun inflateViewStub() {
        // The stub is dropped after inflation because mParentView is now the live view.
        mParentView = mViewStub.inflate()
        mViewStub = null
        mParentView?.visibility = View.VISIBLE

        sceneDetectionIcon?.setImageResource(R.drawable.scene_detect_on)
        mParentView?.apply {
            // Returning false leaves the touch unconsumed, so the view still produces clicks.
            // ACTION_DOWN and ACTION_MOVE also ask other components to reset.
            this.setOnTouchListener { v, event ->
                //Handle touch events outside component
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_MOVE -> {
                        eventListener.dispatchEvent(
                            Trigger(Trigger.Event.RESET_COMPONENT)
                        )
                    }
                }
                false
            }

            // Example: the pill shows MACRO with isEnabled true. A tap sets isEnabled false,
            // writes false to MACRO's setting, and selects the focus-too-far scene. That scene is
            // queued with SCENE_UPDATE if it differs from the manager's current scene.
            this.setOnClickListener {
                var enableScene = !this@SceneDetectionPillComponent.isEnabled
                this@SceneDetectionPillComponent.isEnabled = enableScene

                currentScene?.apply {
                    SettingsManager.set(
                        SettingsHelper.getSceneAdjustmentSetting(currentScene!!),
                        enableScene
                    )
                }

                var sceneToBeSelected: Scene? = null
                if (enableScene) {
                    sceneToBeSelected = currentScene
                } else {
                    //User switched OFF scene detection, check for
                    //macro parent scene to be selected
                    if (currentScene?.sceneType == Scene.Type.MACRO) {
                        sceneToBeSelected = SceneFactory.getFocusTooFarScene()
                    }
                }

                // Used for talkback when no scene is selected.
                var eventText: String = noSceneDetected!!.header

                // Here the flag is true when the selection is a NONE scene and the manager's
                // current scene is absent or not persistent. In that case the queueing below is
                // skipped.
                val stateIsToBeUpdated = when {
                    sceneToBeSelected?.sceneType == Scene.Type.NONE -> {
                        if (SceneDetectionManager.currentScene?.persistOnLensSwitch == true)
                            false
                        else
                            true
                    }

                    else -> false
                }

                // When a non-MACRO scene is switched off, the selection is null, so a non-null
                // manager scene is cleared by queueing null.
                if (sceneToBeSelected != SceneDetectionManager.currentScene &&
                    !stateIsToBeUpdated
                ) {

                    eventText = sceneToBeSelected?.let { resources.getString(it.textResource) } ?: eventText
                    SceneDetectionManager.queuedScene = sceneToBeSelected
                    eventListener.dispatchEvent(
                        Trigger(
                            Trigger.Event.SCENE_UPDATE
                        )
                    )
                }

                // The icon, text colour and description are redrawn right away rather than waiting
                // for the next updateVisibility call.
                if (enableScene) {
                    sceneDetectionIcon?.setImageResource(R.drawable.scene_detect_on)
                    sceneDetectionIcon?.imageTintList =
                        ColorStateList.valueOf(
                            mParentView!!.getResources().getColor(
                                R.color.primary_main, null
                            )
                        )
                    this.contentDescription = resources.getString(
                        R.string.talkback_scene_detection_on,
                        eventText
                    )
                    sceneDetectionText?.setTextColor(
                        mParentView!!.getResources().getColor(
                            R.color.primary_main, null
                        )
                    )
                } else {
                    sceneDetectionIcon?.setImageResource(R.drawable.scene_detect_off)
                    sceneDetectionIcon?.imageTintList =
                        ColorStateList.valueOf(
                            mParentView!!.getResources().getColor(
                                R.color.white, null
                            )
                        )
                    this.contentDescription = resources.getString(
                        R.string.talkback_scene_detection_off,
                        eventText
                    )
                    sceneDetectionText?.setTextColor(
                        mParentView!!.getResources().getColor(
                            R.color.white, null
                        )
                    )
                }
            }
        }

        // rotate skips work before inflation, so the stored orientation is applied here.
        rotateVisiblePill(mOrientation)
        SettingsManager.registerChangeListener(
            SettingsManager.getKey(SettingsManager.AI_SCENE_DETECTION.mName)!!,
            settingChangedListener
        )

        // Posted so it runs after the current UI message and starts the pill in the inactive,
        // icon-only look.
        mParentView?.post {
            sceneDetectionText?.visibility = View.GONE
            sceneDetectionIcon?.alpha =
                ResourcesCompat.getFloat(mParentView!!.resources, R.dimen.icon_inactive)
            sceneDetectionIcon?.setImageResource(R.drawable.scene_detect_on)
            sceneDetectionIcon?.imageTintList = ColorStateList.valueOf(
                mParentView!!.getResources().getColor(
                    R.color.white, null
                )
            )

            mParentView?.contentDescription =
                mParentView?.resources?.getString(R.string.talkback_scene_detection_inactive)
            mParentView?.background = null
        }
    }

    /**
     * The branches are exclusive and tested in order, so a key that matches an earlier set never
     * reaches a later branch.
     */
    override fun stateChanged(change: ChangeEvent) {
        super.stateChanged(change)
        if (change.isEntering(SHOW_STATES)) {
            shouldKeepHidden = false
            runOnUiThread {
                show()
            }
        } else if (change.isEntering(HIDE_STATES)) {
            // Entering a closing state clears both the queued and the current scene in the
            // manager, unregisters the listeners and cleans up here, because HIDE_STATES contains
            // the closing keys and the APP_CLOSING branch below is not reached for them.
            if (change.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                SceneDetectionManager.queuedScene = null
                SceneDetectionManager.currentScene = null
                registerSubFsmListeners(change.context, false)
                cleanUp(true)
                isControlPanelOpen = false
            }
            runOnUiThread {
                isOptOutHidden = true
                hideScenePill()
            }
        } else if (change.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            // The pill is hidden only when the gallery opens with its custom animation; otherwise
            // it is left as it is.
            val galleryBundle =
                (change.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.GALLERY)
            if (galleryBundle != null &&
                galleryBundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)
            ) {
                runOnUiThread {
                    isOptOutHidden = true
                    hideScenePill()
                }
            }
        } else if (change.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Only the camera-init use case registers listeners and recomputes visibility. Other
            // mode loads return here.
            if (!CameraModeSwitch.isUseCase(
                    (change.mFsmContext as FsmContext),
                    UseCase.CAMERA_INIT
                )
            ) {
                return
            }

            registerSubFsmListeners(change.context, true)
            if (SettingsHelper.isSceneDetectionSupportedByCurrentMode(change.context.isCliDisplay)) {
                // Closing set isOptOutHidden true, so here it is reset from the panel flag, but
                // only in modes that support scene detection.
                isOptOutHidden = isControlPanelOpen
            }
            updateVisibility()
        } else if (change.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            registerSubFsmListeners(change.context, false)
            cleanUp(true)
            isOptOutHidden = true
            isControlPanelOpen = false
            return
        } else if (change.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)) {
            // Hides the pill until a later photo idle clears shouldKeepHidden.
            shouldKeepHidden = true
            updateVisibility()
        } else if (change.isExiting(CameraModeSwitch.MODE_SETUP_KEY)) {
            // The mode bundle tells which camera type the switch started from and whether the user
            // jumped manually.
            val previousModeData =
                (change.mFsmContext as FsmContext).getBundle(FsmContext.BundleType.MODE)
            val originCameraType =
                previousModeData?.getParcelable(
                    "ORIGIN_CAMERA_TYPE",
                    CameraType::class.java
                )
            val enteringManualMacro =
                previousModeData?.getBoolean("IS_MANUAL_JUMP")
            if (isCurrentScenePersistent() && enteringManualMacro == true && originCameraType == CameraType.BACK_MACRO) {
                // Manual jump away from the macro camera with a persistent scene: turn the scene off
                isEnabled = false
                // isEnabled was just cleared, so the scene's setting is written false. A MACRO
                // scene then falls back to the focus-too-far scene, and any other scene becomes
                // null.
                var scene = getCurrentScene()
                if (scene != null) {
                    val sceneSetting = SettingsHelper.getSceneAdjustmentSetting(scene)
                    SettingsManager.set(sceneSetting, isEnabled)
                    if (!isEnabled) {
                        if (scene.sceneType == Scene.Type.MACRO) {
                            // Fall back to the focus-too-far scene
                            scene = SceneFactory.getFocusTooFarScene()
                        } else {
                            scene = null
                        }
                    }

                    var sceneToBeSelected: Scene.Type? = scene?.sceneType
                    // Unlike the click handler, this flag is true when the selection is NONE and
                    // the manager's current scene is persistent, which skips the queueing.
                    val stateIsToBeUpdated = when {
                        sceneToBeSelected == Scene.Type.NONE -> {
                            if (SceneDetectionManager.currentScene?.persistOnLensSwitch == true)
                                true
                            else
                                false
                        }

                        else -> false
                    }

                    if (scene != SceneDetectionManager.currentScene &&
                        !stateIsToBeUpdated
                    ) {
                        SceneDetectionManager.queuedScene = scene
                        eventListener.dispatchEvent(
                            Trigger(
                                Trigger.Event.SCENE_UPDATE
                            )
                        )
                    }

                }
            }
            // Runs on every exit from mode setup. It clears the scene, unregisters the setting
            // listener, and reruns updateSceneDetection, which queues null if the manager still
            // holds a scene.
            cleanUp(false)
        }
    }

    /**
     * An OPT_OUT scene gets the full pill, while an OPT_IN scene or no scene gets the inactive
     * icon. A scene of any other optType leaves the pill untouched.
     */
    fun updateVisibility() {
        getCurrentScene()?.apply {
            if (OPT_OUT == optType) {
                setOptOutVisibility(true)
            } else if (OPT_IN == optType) {
                setOptOutVisibility(false)
            }
        } ?: run {
            setOptOutVisibility(false)
        }
    }

    /**
     * Turns currentScene, isEnabled and the settings into a queued scene for
     * SceneDetectionManager. SCENE_UPDATE is dispatched only when the queued value differs from,
     * or clears, the manager's current scene.
     */
    fun updateSceneDetection() {
        if (!SettingsHelper.isSceneDetectionSupported(eventListener.isCliDisplay())) {
            return
        }

        var sceneToBeSelected: Scene? = null

        when {
            // With no manager scene there is nothing to clear, so no event is sent.
            getCurrentScene() == null || !isEnabled -> {
                //No scene or the scene is turned off:
                //clear the selected scene
                if (SceneDetectionManager.currentScene == null)
                    return
                sceneToBeSelected = null
                SceneDetectionManager.queuedScene = sceneToBeSelected
                eventListener.dispatchEvent(
                    Trigger(
                        Trigger.Event.SCENE_UPDATE
                    )
                )
            }
            // OPT_IN scenes are never queued from here; only a click selects one.
            getCurrentScene()?.optType == OPT_IN -> {
                if (SceneDetectionManager.currentScene == null)
                    return
                sceneToBeSelected = null
                SceneDetectionManager.queuedScene = sceneToBeSelected
                eventListener.dispatchEvent(
                    Trigger(
                        Trigger.Event.SCENE_UPDATE
                    )
                )
            }
            getCurrentScene()?.optType == OPT_OUT -> {
                //Check if the user has enabled scene detection in settings
                //If disabled, turn-off current scene and set scene to be null
                val isSceneDetectionEnabled =
                    SettingsHelper.isSceneDetectionEnabled(eventListener.isCliDisplay())
                when {
                    isSceneDetectionEnabled -> {
                        // The outer branch already matched OPT_OUT, so the scene's own adjustment
                        // setting decides the selection.
                        sceneToBeSelected = currentScene!!
                        var isSceneOn = true

                        sceneToBeSelected?.apply {
                            if (OPT_IN == optType) {
                                //OPT_IN scenes are not checked against their setting
                            } else {
                                //For OPT_OUT, check if the setting is ON/OFF for the scene
                                val sceneSetting =
                                    SettingsHelper.getSceneAdjustmentSetting(currentScene!!)
                                isSceneOn = SettingsManager.get(sceneSetting).mValue as Boolean
                            }

                            sceneToBeSelected = if (isSceneOn)
                                currentScene!!
                            else
                                null

                        }

                        // True when the selection is NONE and the manager's current scene is
                        // persistent. The persistent scene is then left in place.
                        var stateIsToBeUpdated = when {
                            sceneToBeSelected?.sceneType == Scene.Type.NONE -> {
                                if (SceneDetectionManager.currentScene?.persistOnLensSwitch == true)
                                    true
                                else
                                    false
                            }

                            else -> false
                        }

                        // Example: if this scene's setting is off, the selection is null, and a
                        // manager holding a scene gets null queued to clear it.
                        if (sceneToBeSelected != SceneDetectionManager.currentScene
                            && !stateIsToBeUpdated
                        ) {
                            SceneDetectionManager.queuedScene = sceneToBeSelected
                            eventListener.dispatchEvent(
                                Trigger(
                                    Trigger.Event.SCENE_UPDATE
                                )
                            )
                        }
                    }
                    else -> {
                        // Scene detection is off in settings, so any selected scene is cleared.
                        if (SceneDetectionManager.currentScene == null)
                            return
                        sceneToBeSelected = null
                        SceneDetectionManager.queuedScene = sceneToBeSelected
                        eventListener.dispatchEvent(
                            Trigger(
                                Trigger.Event.SCENE_UPDATE
                            )
                        )
                    }
                }
            }
        }
    }

    private fun getCurrentScene(): Scene? {
        return currentScene
    }

    /**
     * A true argument asks for the full pill with text and background, and false asks for the
     * inactive icon only. Any of the checks below overrides either and hides the pill.
     */
    private fun setOptOutVisibility(updateVisibility: Boolean) {
        val currentType = SettingsManager.getCurrentCameraType()
        val isCliDisplay = eventListener.isCliDisplay()
        // Capabilities are only queried once MCF is initialized
        val capabilities =
            if (Mcf.isInitialized())
                Mcf.getCapabilities(
                    SettingsManager.getMcfSensorName(currentType, isCliDisplay),
                    Mcf.AVAILABLE_AI_SCENE_DETECT_MODES
                )
            else
                null
        if (capabilities == null ||
            !SettingsHelper.isSceneDetectionSupportedByCurrentMode(
                isCliDisplay
            ) ||
            !(SettingsManager.get(SettingsManager.AI_SCENE_DETECTION).mValue as Boolean) ||
            isOptOutHidden ||
            eventListener.isCliDisplay ||
            isOtherComponentVisible ||
            isControlPanelOpen ||
            shouldKeepHidden
        ) {
            hideScenePill()
            return
        } else {
            runOnUiThread {
                show()
            }
        }

        // No scene, or a non-OPT_OUT request, shows only the inactive icon.
        if (getCurrentScene() == null ||
            !updateVisibility
        ) {
            mParentView?.post {
                sceneDetectionText?.visibility = View.GONE
                sceneDetectionIcon?.alpha =
                    ResourcesCompat.getFloat(mParentView!!.resources, R.dimen.icon_inactive)
                sceneDetectionIcon?.setImageResource(R.drawable.scene_detect_on)
                sceneDetectionIcon?.imageTintList = ColorStateList.valueOf(
                    mParentView!!.getResources().getColor(
                        R.color.white, null
                    )
                )

                mParentView?.contentDescription =
                    mParentView?.resources?.getString(R.string.talkback_scene_detection_inactive)
                mParentView?.background = null
            }
            return
        }

        mParentView?.post {
            // The scene is read again when the post runs, so a scene cleared before then leaves
            // the view unchanged.
            getCurrentScene()?.let {
                mParentView?.background =
                    ResourcesCompat.getDrawable(
                        mParentView!!.getResources(),
                        R.drawable.scene_detect_pill_bg,
                        null
                    )
                val sceneText = mParentView!!.resources.getString(it.textResource)
                sceneDetectionText?.text = sceneText
                sceneDetectionText?.visibility = View.VISIBLE
                sceneDetectionIcon?.alpha =
                    ResourcesCompat.getFloat(mParentView!!.resources, R.dimen.icon_active)

                if (isEnabled) {
                    sceneDetectionIcon?.setImageResource(R.drawable.scene_detect_on)
                    sceneDetectionIcon?.imageTintList =
                        ColorStateList.valueOf(
                            mParentView!!.getResources().getColor(
                                R.color.primary_main, null
                            )
                        )
                    mParentView?.contentDescription =
                        mParentView?.resources?.getString(
                            R.string.talkback_scene_detection_on, sceneText
                        )
                    sceneDetectionText?.setTextColor(
                        mParentView!!.getResources().getColor(
                            R.color.primary_main, null
                        )
                    )
                } else {
                    sceneDetectionIcon?.setImageResource(R.drawable.scene_detect_off)
                    sceneDetectionIcon?.imageTintList =
                        ColorStateList.valueOf(
                            mParentView!!.getResources().getColor(
                                R.color.white, null
                            )
                        )
                    mParentView?.contentDescription =
                        mParentView?.resources?.getString(
                            R.string.talkback_scene_detection_off, sceneText
                        )
                    sceneDetectionText?.setTextColor(
                        mParentView!!.getResources().getColor(
                            R.color.white, null
                        )
                    )
                }
            }
        }
    }

    /**
     * Resets the scene state and the setting listener. On closing it hands the queued scene to the
     * manager; otherwise it reruns updateSceneDetection to clear the manager. Either way the pill
     * is then hidden.
     */
    private fun cleanUp(isFsmClosing: Boolean) {
        isEnabled = false
        currentScene = null
        SettingsManager.unregisterChangeListener(
            SettingsManager.getKey(SettingsManager.AI_SCENE_DETECTION.mName)!!,
            settingChangedListener
        )
        if (isFsmClosing) {
            if (SettingsHelper.isSceneDetectionSupported(eventListener.isCliDisplay)) {
                // Carry the queued scene over as the current scene when the camera closes
                var scene = SceneDetectionManager.queuedScene
                if (scene is ActionScene) {
                    // Action scenes are not kept
                    scene = null
                }
                SceneDetectionManager.currentScene = scene
                SceneDetectionManager.queuedScene = null
            }
        } else {
            updateSceneDetection()
        }
        hideScenePill()
    }

    /**
     * The orientation is stored even before inflation so that inflateViewStub can apply it.
     */
    override fun rotate(orientation: Int) {
        mOrientation = orientation
        if (!isViewStubInflated()) {
            return
        }
        rotateVisiblePill(orientation)
    }

    private fun rotateVisiblePill(orientation: Int) {
        // Nothing happens until both views exist.
        val text = sceneDetectionText ?: return
        val icon = sceneDetectionIcon ?: return

        val factor = when (orientation) {
            // Rotate the text to read in the normal left to right orientation.
            0 -> 1f
            // Scaling by -1 on both axes turns the text 180 degrees.
            180 -> -1f
            else -> 1f
        }

        // Takes the shortest turn. Example: icon at 0 and orientation 90 give delta 270, which
        // becomes -90, so the final rotation is -90. Icon at -90 and orientation 270 give delta
        // 180, so the final rotation is 90.
        val originalRotation = icon.rotation
        var delta = (360 - mOrientation).toFloat() - originalRotation
        delta = if (delta < 0) delta + 360f else delta
        val finalRotation = originalRotation + (if (delta > 180) delta - 360 else delta)

        icon.animate().rotation(finalRotation)
        // Visible text animates, and hidden text is set directly.
        if (text.visibility == View.VISIBLE) {
            text.animate().scaleX(factor).scaleY(factor).start()
        } else {
            text.scaleX = factor
            text.scaleY = factor
        }
    }

    /**
     * Resets the look to inactive on a posted message, then hides the component on the UI thread.
     */
    private fun hideScenePill() {
        mParentView?.post {
            sceneDetectionText?.visibility = View.GONE
            sceneDetectionIcon?.alpha =
                ResourcesCompat.getFloat(mParentView!!.resources, R.dimen.icon_inactive)
            sceneDetectionIcon?.setImageResource(R.drawable.scene_detect_on)
            sceneDetectionIcon?.imageTintList = ColorStateList.valueOf(
                mParentView!!.getResources().getColor(
                    R.color.white, null
                )
            )

            mParentView?.contentDescription =
                mParentView?.resources?.getString(R.string.talkback_scene_detection_inactive)
            mParentView?.background = null
        }
        runOnUiThread {
            hide()
        }
    }

    /**
     * Only a scene marked persistOnLensSwitch counts; no scene counts as not persistent.
     */
    private fun isCurrentScenePersistent() = getCurrentScene()?.persistOnLensSwitch ?: false

    override fun show() {
        // With the hidden-pill feature, the pill shows only when the debug show-pill setting is
        // on.
        if (AppFeatures.LazyLoader.supports(AppFeatures.Feature.HIDDEN_SCENE_DETECTION_PILL) &&
            !(SettingsManager.get(SettingsManager.DEBUG_AI_SCENE_ADJUSTMENT_SHOW_PILL).mValue as Boolean)
        ) {
            return
        }

        super.show()
    }

    /**
     * Registers or unregisters, as one unit, the MCF scene adapter, the control-panel listener and
     * the other-component listeners. It does nothing where scene detection is unsupported.
     */
    private fun registerSubFsmListeners(fsmContext: FsmContext, register: Boolean) {
        if (!SettingsHelper.isSceneDetectionSupported(eventListener.isCliDisplay)) {
            return
        }

        val mcfSubFsm = fsmContext.getSubStateMachine(
            FsmContext.SubStateMachineType.MCF
        ) as McfStateMachine
        if (register) {
            mcfSubFsm.addStateListener(mcfStateAdapter)
        } else {
            mcfSubFsm.removeStateListener(mcfStateAdapter)
        }

        ComponentVisibilityControl.registerControlPanelListener(
            register,
            panelTriggeredListener,
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED
        )
        multiVisibilitySubject.registerListeners(register)
    }

}
