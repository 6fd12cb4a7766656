/*
 * Shows or clears an auto night vision prompt and an auto macro toast as camera state machine
 * events arrive. When the MCF sub-machine deduces a scene, the component sends super night
 * parameters to the camera service, then sets AUTO_NIGHT_VISION_LIT and posts or dismisses a
 * centred toast. Flags for the control panel, capture, hidden UI and lux hold are shared across
 * the callbacks, and all must be false for the prompt to show. Sub-machine listeners are attached
 * when the mode-loading state is entered during camera init and detached on app closing, so those
 * two states bracket every callback.
 */
package com.motorola.camera.ui.controls_2020

import android.util.ArraySet
import android.view.View

import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.device.CameraService
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.MultiShotStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcf.McfParameters
import com.motorola.camera.mcfmanagers.SceneModeManager
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera.utility.ZoomHelper
import com.motorola.camera3.R

import java.util.Collections

class AutoNightVisionPillComponent(view: View, eventListener: EventListener) :
    AbstractComponent(view, eventListener) {

    var mThresholdForPrompt = 20

    /**
     * Set only by onDeducedSceneMode and cleared on app closing; it gates the prompt and the
     * capture branch.
     */
    var mcfAutoNV = false
    /**
     * Tracked from CONTROL_PANEL_TRIGGERED notifications; while true the prompt stays hidden and
     * the physical camera listener does nothing.
     */
    var mIsControlPanelOpened = false
    /**
     * Set on entering DISABLE_STATES and cleared on ENABLE_STATES or app closing; it blocks the
     * prompt and the auto macro checks.
     */
    var mHiddenState = false
    /**
     * Set only when a capture state is entered while mcfAutoNV is true, so a capture in a
     * non-night scene leaves it false.
     */
    var mIsCapturing = false
    /**
     * Physical camera id from the previous listener pass; seeded at init and updated only while
     * the panel is closed and the UI is visible.
     */
    var mPreActivePhysicalCameraId: String? = null
    /**
     * Every showPill path in this class checks this, so true keeps the prompt hidden.
     */
    var mKeepHideByLux = false

    val envListener = AutoNightVisionLuxListener(this)
    val mcfStateAdapter: McfStateMachine.McfStateAdapter = object :
        McfStateMachine.McfStateAdapter() {
        override fun onDeducedSceneMode(deducedMode: Mcf.SceneMode) {
            // A null or non-1 setting makes the comparison false, so the deduced scene alone never
            // turns this on.
            mcfAutoNV = (SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue as Int?) == 1
                    && deducedMode.isAutoNV

            val mcfParam = McfParameters()
            val isSuperNightEnabled: Boolean =
                SceneModeManager.getCurrentScene()
                    .isSuperNightMode
                        && SettingsManager.get(SettingsManager.MCF_SN_ENABLE).mValue as Boolean
            // Mode 3 when either auto night vision or a super night scene applies, else 2; for
            // example, mcfAutoNV false with super night enabled still gives 3.
            val snMode: Int =
                if (mcfAutoNV || isSuperNightEnabled) 3 else 2
            mcfParam.setSuperNightMode(
                snMode,
                mcfAutoNV,
                SettingsHelper.isSuperNightSupportAutoHDR()
            )
            // Parameters are sent on every deduced scene, even when the prompt state does not
            // change.
            CameraService.mcfSetEvents(mcfParam)

            // Any open panel, hidden UI, capture or lux hold sends control to hidePill instead.
            if (mcfAutoNV && !mIsControlPanelOpened && !mHiddenState && !mIsCapturing && !mKeepHideByLux) {
                showPill()
            } else {
                hidePill()
            }
        }
    }

    /**
     * Sets the lit flag and posts a centred toast with auto-hide off, so it stays up until
     * hidePill dismisses it by the same string id.
     */
    fun showPill() {
        SettingsManager.set(
            SettingsManager.AUTO_NIGHT_VISION_LIT,
            true
        )
        Notifier.sNotifier.notify(
            Notifier.TYPE.SHOW_TOAST,
            ToastUIComponent.ToastFeatureBuilder(R.string.auto_night_vision_triggered)
                .apply { mAutoHide = false }
                .apply { mAlignment = ToastUIComponent.Align.CENTER }
                .build()
        )
    }

    fun hidePill() {
        SettingsManager.set(
            SettingsManager.AUTO_NIGHT_VISION_LIT,
            false
        )
        Notifier.sNotifier
            .notify(Notifier.TYPE.DISMISS_TOAST, R.string.auto_night_vision_triggered)
    }

    /**
     * The first lambda marks the panel open; the second marks it closed and may restore the
     * prompt. The listener is registered through registerSubFsmListeners.
     */
    val mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        { mIsControlPanelOpened = true },
        {
            mIsControlPanelOpened = false
            // Control panel closed, need to restore pill if it was showing;
            if (SettingsHelper.isAutoNVSupportedByCurrentMode()) {
                if (mcfAutoNV && !mIsControlPanelOpened && !mHiddenState && !mIsCapturing && !mKeepHideByLux) {
                    showPill()
                }
            }
        },
        Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )

    //Check AMS cross each back camera
    val activePhysicalCameraIdListener: MultiCameraStateMachine.MultiCameraListener =
        object : MultiCameraStateMachine.MultiCameraListener {
            override fun onActivePhysicalCameraIdChanged(physicalId: String?) {
                // Acts only with SAT fallback in an AMS mode and with the panel closed and the UI
                // visible; otherwise the stored previous id stays unchanged.
                if (SettingsHelper.isSATFallbackSupported() && SettingsHelper.isAMSSupportedMode()) {
                    if (!mIsControlPanelOpened && !mHiddenState) {
                        // The ratio checked is the reciprocal of the ZOOM setting, so ZOOM 2.0
                        // checks 0.5; outside the range the macro toast is dismissed.
                        if (ZoomHelper.isWithinPhysicalBackMainZoomRatioRange(1 / SettingsManager.get(SettingsManager.ZOOM).mValue as Float)) {
                            val isPreBackMain: Boolean =
                                SettingsManager.isPhysicalIdBackMain(mPreActivePhysicalCameraId)
                            val isPreBackMacro =
                                physicalId != null && physicalId.equals(
                                    SettingsManager.getCameraId(
                                        CameraType.BACK_MACRO
                                    )
                                )

                            // True only when the previous id is the back main camera and the new
                            // id equals the BACK_MACRO id.
                            showAMSToast(isPreBackMain && isPreBackMacro);
                        } else {
                            showAMSToast(false);
                        }

                        // Stored after the toast decision, so the next change is compared against
                        // this id.
                        mPreActivePhysicalCameraId = physicalId;
                    }
                }
            }
        }

    /**
     * true posts a centred toast for 3000; false dismisses it by the auto_macro_triggered id.
     */
    fun showAMSToast(show:Boolean) {
        if (show) {
            Notifier.sNotifier.notify(
                Notifier.TYPE.SHOW_TOAST,
                ToastUIComponent.ToastFeatureBuilder(R.string.auto_macro_triggered)
                    .apply { mAlignment = ToastUIComponent.Align.CENTER }
                    .duration(3000)
                    .build()
            )
        } else {
            Notifier.sNotifier
                .notify(Notifier.TYPE.DISMISS_TOAST, R.string.auto_macro_triggered)
        }
    }

    /**
     * Registers or unregisters the sub fsm listeners.
     */
    fun registerSubFsmListeners(
        enable: Boolean,
        fsmContext: FsmContext
    ) {
        // Returns before any listener is touched, so on unsupported setups both enable and disable
        // calls do nothing, including the panel registration.
        if (!SettingsHelper.isAutoNVSupported(
                SettingsManager.getFrontMainCamera(),
                SettingsManager.getFrontCameraType(),
                mEventHandler.isCliDisplay()
            )
        ) {
            return
        }

        val mcfStateMachine =
            fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF) as McfStateMachine
        val envInfoStateMachine =
            fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO)
        val mcStateMachine =
            fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA)

        // Add and remove use the same listener instances held in fields, so a disable call
        // detaches exactly what enable attached.
        if (enable) {
            mcfStateMachine.addStateListener(mcfStateAdapter)
            envInfoStateMachine.addStateListener(envListener)
            mcStateMachine.addStateListener(activePhysicalCameraIdListener)
        } else {
            mcfStateMachine.removeStateListener(mcfStateAdapter)
            envInfoStateMachine.removeStateListener(envListener)
            mcStateMachine.removeStateListener(activePhysicalCameraIdListener)
        }

        // Passing the same flag keeps the panel listener in step with the sub-machine listeners.
        ComponentVisibilityControl.registerControlPanelListener(
            enable,
            mPanelTriggeredListener,
            Notifier.TYPE.CONTROL_PANEL_TRIGGERED
        )
    }

    override fun inflateViewStub() {
        // mViewStub is set to null after its single inflation, because a ViewStub can be inflated
        // only once.
        mParentView = mViewStub.inflate()
        mViewStub = null
    }

    override fun viewStubInflationStates(): List<StateKey> {
        return INFLATION_STATES
    }

    /**
     * This set includes INFLATION_STATES, so the inflation state also reaches stateChanged.
     */
    override fun getStatesToListenFor(): Collection<StateKey> {
        return LISTENED_STATES
    }

    /**
     * {@inheritDoc}
     */
    override fun stateChanged(event: ChangeEvent) {
        super.stateChanged(event)
        // The branches form an else-if chain tested in this order, so a state found in several
        // sets runs only the first matching branch.
        if (event.isEntering(ENABLE_STATES)) {
            mIsCapturing = false
            mHiddenState = false

            // After both flags are reset, the prompt shows only if SettingsHelper.isAutoNVMode()
            // holds and the panel and lux hold allow it.
            if (SettingsHelper.isAutoNVMode()) {
                if (!mIsControlPanelOpened && !mHiddenState && !mIsCapturing && !mKeepHideByLux) {
                    showPill()
                }
            }
        } else if (event.isEntering(CAPTURE_STATES)) {
            // A capture hides the prompt and dismisses the macro toast only while auto night
            // vision is active.
            if (mcfAutoNV) {
                mIsCapturing = true
                hidePill()
                showAMSToast(false)
            }
        } else if (event.isEntering(DISABLE_STATES)) {
            mHiddenState = true
            // Here and on closing, hidePill is posted through runOnUiThread, unlike the direct
            // calls in the other branches.
            runOnUiThread { hidePill() }
        } else if (event.isEntering(INFLATION_STATES)) {
            // Listeners are attached only for the CAMERA_INIT use case, so later mode loads do not
            // add them again.
            if (CameraModeSwitch.isUseCase(
                    (event.mFsmContext as FsmContext),
                    UseCase.CAMERA_INIT
                )
            ) {
                registerSubFsmListeners(true, (event.mFsmContext as FsmContext))

                val mcStateMachine =
                    (event.mFsmContext as FsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA) as MultiCameraStateMachine
                // Gives the physical camera listener a starting id to compare against on the first
                // change.
                mPreActivePhysicalCameraId = mcStateMachine.activePhysicalCameraId
            }
        } else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Detaches the listeners and resets the flags and the lit setting, so the next init
            // starts from defaults.
            registerSubFsmListeners(false, (event.mFsmContext as FsmContext))
            runOnUiThread { hidePill() }
            mcfAutoNV = false
            SettingsManager.set(
                SettingsManager.AUTO_NIGHT_VISION_LIT,
                false
            )
            mIsCapturing = false
            mIsControlPanelOpened = false
            mHiddenState = false
        }
    }

    companion object {
        /**
         * Assigned in the init block below. It is declared before LISTENED_STATES, and companion
         * members initialize in text order, so it is set before that union reads it.
         */
        val INFLATION_STATES: ArrayList<StateKey>

        init {
            INFLATION_STATES = ArrayList<StateKey>(
                mutableListOf<StateKey>(
                    CameraModeSwitch.MODE_WAIT_LOADING_KEY
                )
            )
        }

        /**
         * Read-only views over ArraySets; stateChanged tests each one with event.isEntering.
         */
        val ENABLE_STATES: Collection<StateKey> =
            Collections.unmodifiableCollection(ArraySet<StateKey>().apply {
                add(PhotoStates.PHOTO_IDLE_KEY)
            })


        /**
         * First-use states and the mode show UI state hide the prompt.
         */
        val DISABLE_STATES: Collection<StateKey> =
            Collections.unmodifiableCollection(ArraySet<StateKey>().apply {
                addAll(StateHelper.STATE_KEYS_FIRST_USE)
                add(CameraModeSwitch.MODE_SHOW_UI_KEY)
            })

        /**
         * Waiting for memory, the capture timer and multi shot all count as capture.
         */
        val CAPTURE_STATES: Collection<StateKey> =
            Collections.unmodifiableCollection(ArraySet<StateKey>().apply {
                add(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)
                add(SingleShotStates.SS_CAPTURE_TIMER_KEY)
                add(MultiShotStates.MULTI_SHOT_KEY)
            })

        /**
         * Listen for states, including the inflation target state.
         */
        val LISTENED_STATES: Collection<StateKey> =
            Collections.unmodifiableCollection(ArraySet<StateKey>().apply {
                // Union of every trigger set; any state that appears in two sets is stored once by
                // the ArraySet.
                addAll(StateHelper.STATE_KEYS_APP_CLOSING)
                addAll(INFLATION_STATES)
                addAll(CAPTURE_STATES)
                addAll(ENABLE_STATES)
                addAll(DISABLE_STATES)
            })
    }
}
