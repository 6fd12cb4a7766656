/*
 * Keeps the camera control bar's state for its view: the list of setting items, which setting's
 * values are open, and whether the bar shows its default row or the details row. Camera sub-state
 * machines, setting listeners and the auto display flash notifier feed flash, torch and lux cues
 * into private flags and the autoSetting map. Most cues are handled on one single-thread executor,
 * which calls updateItems when a cue changes what the bar shows. startListening must run before
 * any state-machine cues arrive. Taps open the details row and write chosen values through
 * SettingsManager, and a coroutine timer returns the bar to its default row after ten seconds
 * without input.
 */
package com.motorola.camera.ui.controls_2020.controlbar

import android.hardware.camera2.CaptureResult
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import android.content.Context
import androidx.lifecycle.ViewModelStoreOwner
import com.motorola.camera.Controller
import com.motorola.camera.ControllerPhysicalCameraIdListener
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.fsm.camera.subfsms.TorchControlStateMachine
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcfmanagers.SceneModeManager
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingLockedChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.ControlPanelHelper
import com.motorola.camera.ui.uicomponents.ToastUIComponent
import com.motorola.camera3.R
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * eventHandler answers isCliDisplay, which picks the settings list and is passed to
 * SettingsManager.set, and it receives the CONTROL_PANEL_UPDATE triggers.
 */
class ControlBarViewModel(private val eventHandler: EventListener) : ViewModel() {

    /**
     * DEFAULT shows the item row; DETAILS shows the values of controlBarDetailedSetting, and only
     * in DETAILS is that setting re-posted on refresh.
     */
    enum class ControlBarState {
        DEFAULT,
        DETAILS
    }

    val controlBarDetailedSetting = MutableLiveData<Setting<*>?>()
    val controlBarItems = MutableLiveData<List<ControlBarSettingModel>>()
    val controlBarState = MutableLiveData(ControlBarState.DEFAULT)
    /**
     * Recomputed each time controlBarDetailedSetting is posted, which is why updateItems and
     * updateSettingValues re-post the same value. A null setting gives an empty list; otherwise
     * null values and values in mDisabledValues are dropped, so supported values [0, 1, 2] with 2
     * disabled yield two models.
     */
    val controlBarSettingValues: LiveData<List<ControlBarSettingValueModel>> =
        controlBarDetailedSetting.map { input ->
            input?.getAllowedSupportedValues(SettingsManager.getCurrentCameraType())
                ?.filter { it != null && !input.mDisabledValues.contains(it) }
                ?.map { ControlBarSettingValueModel(SettingsManager.getKey(input.mKey)!!, it!!) }
                .orEmpty()
        }

    /**
     * Compared against ExposureInfo.maxSev: a maxSev of 15 is below 20, so with auto display flash
     * available the bar keeps hiding by lux.
     */
    @JvmField
    val mLuxThreshold = 20
    internal var mPhysicalCameraId = "-1"
    /**
     * When true updateItems lists every setting; otherwise it keeps one fewer than the bar
     * maximum.
     */
    var shouldIncludeAllSettings = false
    /**
     * While true updateItems returns before posting anything; the next call after it is cleared
     * posts the state as it is then.
     */
    var shouldSuspendUpdates = false
    var wasVideoNvChangedOnControlBar = false
    /**
     * Set when, with flash value 2, auto exposure converges right after searching; cleared by a
     * new search, a flash setting change or a scene-mode deduction.
     */
    var halFlash = false
    /**
     * Deduced from MCF scene modes and the torch control listener, and written only inside
     * executor tasks.
     */
    private var mcfFlash = false
    private var mcfTorch = false
    private var mcfAutoNV = false
    var hasAutoEnhanceStateChanged = false
    /**
     * Maps a setting name to whether that setting is on automatically; updateItems shows an item
     * as auto only when this is true and the setting value is not 0. Missing names count as false.
     */
    @JvmField
    val autoSetting = HashMap<String, Boolean>()
    /**
     * One worker and an unbounded queue run tasks in submit order, so flag changes and updateItems
     * calls never overlap. After onCleared shuts it down, DiscardPolicy drops later submissions
     * without an exception.
     */
    @JvmField
    val executor: ExecutorService = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(), ThreadPoolExecutor.DiscardPolicy())
    /**
     * Read by onExposureChange: during a capture only an exposure reaching maxSev refreshes the
     * bar.
     */
    var isInCapture = false

    override fun onCleared() {
        super.onCleared()
        executor.shutdown()
    }
    /**
     * The pending return to DEFAULT; read and replaced only inside viewModelScope coroutines, so a
     * new timer cancels the old one first.
     */
    private var resetStateJob: Job? = null
    /**
     * True while maxSev is below mLuxThreshold and auto display flash is available;
     * onExposureChange compares it with its earlier value so the bar refreshes on the way into low
     * lux.
     */
    @JvmField
    var mKeepHideByLux = false

    /**
     * Registers this model's listeners on the MCF, exposure, torch control, multi camera and env
     * info sub-state machines and on the auto display flash notifier. Only the torch control
     * sub-state machine is checked for null.
     */
    fun startListening(fsmContext: FsmContext, activated: Boolean) {
        fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF).addStateListener(mcfStateAdapter)

        // When activated, the current scene is replayed at once so the flash flags match it
        // without waiting for the next MCF deduction.
        if (activated) {
            mcfStateAdapter.onDeducedSceneMode(SceneModeManager.getCurrentScene())
        }

        fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE)
                .addStateListener(autoExposureStateMachineListener)
        val torchControlSubStateMachine =
                fsmContext.getSubStateMachine(
                        FsmContext.SubStateMachineType.TORCH_CONTROL)
        if (torchControlSubStateMachine != null) {
            torchControlSubStateMachine.addStateListener(mTorchControlListener)
        }
        fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA)
                .addStateListener(mActivePhysicalCameraIdListener)
        fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ENV_INFO).addStateListener(envListener)
        ComponentVisibilityControl.registerControlPanelListener(true, mAutoDisplayFlashListener,
                Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE)
    }

    /**
     * Null settings are ignored; any other change is handled on the executor and ends in
     * updateItems.
     */
    @JvmField
    val settingChangedListener = SettingChangeListener<Any?> { setting ->
        if (setting != null) {
            executor.submit {
                // A flash change drops the flash and torch states deduced so far
                if (setting == SettingsManager.get(SettingsManager.FLASH)) {
                    mcfFlash = false
                    halFlash = false
                    mcfTorch = false
                    // The re-deduction queues another task, which runs after this task's
                    // updateItems because the executor has one thread; a low-light scene can then
                    // set mcfFlash again.
                    if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                        mcfStateAdapter.onDeducedSceneMode(SceneModeManager.getCurrentScene())
                    }
                }
                updateItems()
            }
        }
    }

    /**
     * A setting becoming locked or unlocked only needs the item list rebuilt.
     */
    val settingLockedChangedListener = SettingLockedChangeListener<Any?> { setting ->
        if (setting != null) {
            executor.submit { updateItems() }
        }
    }

    /**
     * Scene modes are acted on only when the current mode supports MCF and the camera is not a
     * macro camera with wide that uses torch control.
     */
    val mcfStateAdapter = object : McfStateMachine.McfStateAdapter() {
        override fun onDeducedSceneMode(sceneMode: Mcf.SceneMode) {
            if (SettingsHelper.isMcfSupportedByCurrentMode() &&
                    (!SettingsHelper.isTorchControlEnabledForCurrentCamera() ||
                            !SettingsHelper.isCurrentMacroCameraWithWide(
                                    SettingsManager.getCurrentCameraType()))) {
                executor.submit {
                    when(sceneMode) {
                        // LOW_LIGHT marks the flash as MCF-driven and drops the HAL flash and
                        // torch flags.
                        Mcf.SceneMode.LOW_LIGHT ->  {
                            mcfFlash = true
                            mcfTorch = false
                            mcfAutoNV = false
                            halFlash = false
                            updateItems()
                        }

                        // LOW_LIGHT_BOOST is handled like LOW_LIGHT and also sets mcfAutoNV.
                        Mcf.SceneMode.LOW_LIGHT_BOOST -> {
                            mcfFlash = true
                            mcfTorch = false
                            mcfAutoNV = true
                            halFlash = false
                            updateItems()
                        }

                        Mcf.SceneMode.FIXED -> {
                            mcfFlash = false
                            mcfTorch = false
                            mcfAutoNV = false
                            halFlash = false
                            updateItems()
                        }

                        else -> {
                            // Any other scene clears mcfAutoNV, and a flash value of 0 also clears
                            // halFlash. Only a flash flagged by MCF without torch is cleared and
                            // refreshed, so after the torch listener set mcfTorch a scene change
                            // keeps the flags and posts nothing.
                            mcfAutoNV = false
                            if (SettingsManager.get(SettingsManager.FLASH).mValue == 0) {
                                halFlash = false
                            }
                            if (mcfFlash && !mcfTorch) {
                                mcfFlash = false
                                halFlash = false
                                updateItems()
                            }
                        }
                    }
                }
            }
        }
    }

    val autoExposureStateMachineListener = object : ExposureStateMachine.ExposureListener {
        override fun onExposureFlashStateChange() {}
        override fun onExposureLockChange() {}
        override fun onExposureModeChange() {}
        override fun onCaptureCompleted() = Unit

        // HAL flash tracking applies only outside MCF modes, outside the torch-controlled
        // macro-with-wide case, and with flash value 2. Example: AE states SEARCHING then
        // CONVERGED set halFlash; a later SEARCHING refreshes the bar because halFlash was set,
        // then clears it.
        override fun onExposureStateChange(current: Int?, previous: Int?) {
            if (SettingsHelper.isMcfSupportedByCurrentMode() ||
                    (SettingsHelper.isTorchControlEnabledForCurrentCamera() && SettingsHelper.isCurrentMacroCameraWithWide(
                            SettingsManager.getCurrentCameraType()))) {
                return
            }

            val flashValue = SettingsManager.get(SettingsManager.FLASH).mValue as Int?
            if (flashValue != null && flashValue == 2) {
                executor.submit {
                    if (current == CaptureResult.CONTROL_AE_STATE_SEARCHING) {
                        if (halFlash) {
                            updateItems()
                        }
                        halFlash = false
                    } else if (current == CaptureResult.CONTROL_AE_STATE_CONVERGED &&
                            previous == CaptureResult.CONTROL_AE_STATE_SEARCHING) {
                        // Setting halFlash posts nothing by itself; the bar picks it up at the
                        // next updateItems.
                        halFlash = true
                    }
                }
            }
        }

        override fun onExposureChange(info: ExposureStateMachine.ExposureInfo) {
            executor.submit {

                // Captured before mKeepHideByLux is updated, so the test below sees the previous
                // lux state.
                val wasHighLux = !mKeepHideByLux
                val isAutoDisplayFlashAvailable = SettingsHelper.isAutoDisplayFlashAvailable()
                if (info.maxSev < mLuxThreshold) {
                    mKeepHideByLux = isAutoDisplayFlashAvailable
                } else {
                    mKeepHideByLux = false
                }

                val isCapturing = isInCapture

                // Without auto display flash, lux changes only update mKeepHideByLux and never
                // refresh the bar.
                if (!isAutoDisplayFlashAvailable) {
                    return@submit
                }

                // During a capture the bar refreshes only once sev reaches maxSev: sev 18 with
                // maxSev 20 posts nothing, sev 20 posts.
                if (isCapturing) {
                    if (info.sev >= info.maxSev) {
                        updateItems()
                    }
                    return@submit
                }

                // Outside a capture, the bar refreshes when sev drops below LUX_THRESHOLD_0 while
                // the previous state was not hiding by lux.
                if ((isCapturing && info.sev >= ExposureStateMachine.ExposureInfo.LUX_THRESHOLD_0) ||
                        (info.sev < ExposureStateMachine.ExposureInfo.LUX_THRESHOLD_0 && wasHighLux)) {
                    updateItems()
                }

            }
        }
    }

    /**
     * Acts only with flash value 2 and an HDR value other than 1, where a null HDR value passes.
     * Torch and flash flags are set opposite: aWbRequired true marks the torch as auto and clears
     * mcfFlash; false does the reverse.
     */
    val mTorchControlListener = TorchControlStateMachine.TorchControlListener { aWbRequired ->
        val flashValue = SettingsManager.get(SettingsManager.FLASH).mValue as Int?
        if (flashValue != null && flashValue == 2) {
            val nv = SettingsManager.get(SettingsManager.HDR).mValue as Int?
            if (nv == null || nv != 1) {
                executor.submit {
                    autoSetting[SettingsManager.TORCH.mName] = aWbRequired
                    mcfTorch = aWbRequired
                    mcfFlash = !aWbRequired
                    updateItems()
                }
            }
        }
    }

    val mActivePhysicalCameraIdListener = ControllerPhysicalCameraIdListener(this, 1)

    /**
     * Any env info change rebuilds the items; the reported info itself is not read.
     */
    val envListener = EnvInfoStateMachine.EnvInfoListener { _ ->
        executor.submit { updateItems() }
    }
    /**
     * The first callback records the auto display flash as firing, the second as stopped; both go
     * through the executor so they queue behind the other cues.
     */
    val mAutoDisplayFlashListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
              executor.submit {
                updateAutoDisplayFlashStatus(true)
              }
            },
            { executor.submit {
                updateAutoDisplayFlashStatus(false) }
            },
            Notifier.TYPE.AUTO_DISPLAY_FLASH_FIRE
        )

    /**
     * true posts a top-aligned auto_macro_triggered toast for 3000 ms; false dismisses the toast
     * by that same string resource.
     */
    internal fun showAMSToast(show: Boolean) {
        if (show) {
            val builder = ToastUIComponent.ToastFeatureBuilder(R.string.auto_macro_triggered)
            builder.mAlignment = ToastUIComponent.Align.TOP
            builder.duration(3000)
            Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, builder.build())
        } else {
            Notifier.sNotifier.notify(Notifier.TYPE.DISMISS_TOAST, R.string.auto_macro_triggered)
        }
    }

    /**
     * Does nothing unless auto display flash is on. In modes 1, 3 and 13 the status becomes the
     * torch's auto flag; in other MCF modes it becomes the flash's auto flag, but only if display
     * flash is available. In any other mode nothing is stored, yet the items are still rebuilt. It
     * runs on the calling thread; the callers in this class submit it to the executor.
     */
    fun updateAutoDisplayFlashStatus(flashStatus: Boolean) {
        if (SettingsHelper.isAutoDisplayFlash()) {
            val currentMode = SettingsHelper.getCurrentMode()
            val isModeAllowed =
                currentMode == 1 ||
                    currentMode == 3 ||
                    currentMode == 13
            if (isModeAllowed) {
                autoSetting[SettingsManager.TORCH.mName] = flashStatus
            } else if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                if (SettingsHelper.isDisplayFlashAvailable()) {
                    autoSetting[SettingsManager.FLASH.mName] = flashStatus
                }
            }
            updateItems()
        }
    }

    /**
     * Builds one ControlBarSettingModel per listed setting and posts the list, so it can run off
     * the main thread. Without shouldIncludeAllSettings the list is cut to one fewer than the bar
     * maximum: with a maximum of 6, only the first 5 settings appear.
     */
    fun updateItems() {
        if (shouldSuspendUpdates) return

        val allSettings =
                if (shouldIncludeAllSettings)
                        ControlPanelHelper.getAllSettings(eventHandler.isCliDisplay())
                else
                        ControlPanelHelper.getAllSettings(eventHandler.isCliDisplay()).take(
                                ControlPanelHelper.getControlBarMaxItems() - 1)

        val newSettings =
                allSettings.map { key ->
                    val setting = SettingsManager.get(key)
                    val value = setting.mValue
                    // Example: TORCH flagged auto with value 1 shows as auto; the same flag with
                    // value 0 does not.
                    val isAuto = autoSetting[key.mName] ?: false
                    // FLASH, TORCH, HDR and MOTION_PHOTOS count as selected only at value 1;
                    // DUAL_SCREEN_MODE counts at any non-zero value.
                    val isSelected =
                            (ON_VALUE_ALLOWED_SETTINGS.contains(key) && value == 1) ||
                                    (key == SettingsManager.DUAL_SCREEN_MODE && value != 0)
                    // Values the current camera supports, without the disabled ones
                    val allowedValues = setting.getAllowedSupportedValues(SettingsManager.getCurrentCameraType())
                    allowedValues.removeAll(setting.mDisabledValues)
                    // The item carries only the number of choices: three supported values with one
                    // disabled give 2.
                    val visibleValuesNumber = Collections.unmodifiableList(allowedValues).size
                    ControlBarSettingModel(
                            visibleValuesNumber,
                            key,
                            isAuto && value != 0,
                            isSelected)
                }

        controlBarItems.postValue(newSettings)
        // Re-posting the same detailed setting re-runs the controlBarSettingValues map, so an open
        // values list follows the new state.
        if (controlBarState.value == ControlBarState.DETAILS) {
            controlBarDetailedSetting.postValue(controlBarDetailedSetting.value)
        }
    }

    /**
     * Re-posts the detailed setting so the listed values refresh while the details row is open.
     */
    internal fun updateSettingValues() {
        if (controlBarState.value == ControlBarState.DETAILS) {
            controlBarDetailedSetting.postValue(controlBarDetailedSetting.value)
        }
    }

    /**
     * Returns false and changes nothing when the value equals the stored one. Otherwise it stores
     * the value as both current and user setting and returns true; changes to VIDEO_RESOLUTION,
     * VIDEO_FRAME_RATE and FACE_BEAUTY are first announced with their old and new values as
     * strings.
     */
    fun updateSettingValue(setting: Setting<*>, value: Any?): Boolean {
        val key = SettingsManager.getKey(setting.mKey) as SettingsManager.Key<Any?>
        val previousValue = SettingsManager.get(key).mValue
        if (previousValue == value) {
            return false
        }

        if (Objects.equals(key, SettingsManager.VIDEO_RESOLUTION)) {
            val args = Bundle()
            args.putString("SETTING", key.mName)
            args.putString("PREVIOUS_VALUE", previousValue.toString())
            args.putString("VALUE", value.toString())
            Notifier.sNotifier.notify(Notifier.TYPE.CONTROL_PANEL_ITEM_TRIGGERED, args)
        }
        if (Objects.equals(key, SettingsManager.VIDEO_FRAME_RATE)) {
            val args = Bundle()
            args.putString("SETTING", key.mName)
            args.putString("PREVIOUS_VALUE", previousValue.toString())
            args.putString("VALUE", value.toString())
            Notifier.sNotifier.notify(Notifier.TYPE.CONTROL_PANEL_ITEM_TRIGGERED, args)
        }
        if (Objects.equals(key, SettingsManager.FACE_BEAUTY)) {
            val args = Bundle()
            args.putString("SETTING", key.mName)
            args.putString("PREVIOUS_VALUE", previousValue.toString())
            args.putString("VALUE", value.toString())
            Notifier.sNotifier.notify(Notifier.TYPE.CONTROL_PANEL_ITEM_TRIGGERED, args)
        }
        // The announcements above are sent before the value is stored.
        SettingsManager.set(key, value, eventHandler.isCliDisplay())
        SettingsManager.setUserSetting(key, value)

        // Only PARAM and PARAM_AND_REOPEN settings dispatch a CONTROL_PANEL_UPDATE trigger; its
        // bundle carries the old value, setting key and current mode, and updateHDR10SwitchCase
        // receives the bundle before the dispatch.
        if (setting.mUpdateType == Setting.UpdateType.PARAM ||
                setting.mUpdateType == Setting.UpdateType.PARAM_AND_REOPEN) {
            val args = Bundle()
            args.putString("PREVIOUS_VALUE", previousValue.toString())
            args.putString("SETTING", setting.mKey)
            args.putInt("MODE", SettingsHelper.getCurrentMode())
            SettingsManager.updateHDR10SwitchCase(key.mName, value, args)
            eventHandler.dispatchEvent(Trigger(Trigger.Event.CONTROL_PANEL_UPDATE, args, false))
        }
        return true
    }

    /**
     * Set by the component while a finger is down on the control panel toggle.
     */
    var isTouching = false

    /**
     * Settings open from the control bar only once the control panel has been opened at least
     * once (the component counts each opening in FIRST_TIME_USE_CONTROL_PANEL_COUNT).
     */
    val isControlPanelTriggeredAtLeastOnce: Boolean
        get() = (SettingsManager.get(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT).mValue as Number)
            .toInt() > 0

    /**
     * Title of the setting whose values the details row shows, or null outside the details state.
     */
    val settingValueItemsSettingName: String?
        get() = controlBarDetailedSetting.value?.let {
            CameraApp.sInstance.getString(it.mSettingDialogTitleRes)
        }

    /**
     * Re-reads the stored auto display flash state when the notifier shows the auto display flash.
     */
    fun checkAutoDisplayFlashStatus() {
        executor.submit {
            updateAutoDisplayFlashStatus(
                SettingsManager.get(SettingsManager.AUTO_DISPLAY_FLASH_FIRE).mValue as Boolean
            )
        }
    }

    /**
     * A tap on a control bar item opens the list of its values.
     */
    fun onControlBarItemClicked(setting: Setting<*>) {
        // Both values are posted, and the close timer starts at once, so the details row closes
        // after ten seconds unless another touch restarts it.
        controlBarDetailedSetting.postValue(setting)
        controlBarState.postValue(ControlBarState.DETAILS)
        startSwitchToDefaultTimer()
    }

    /**
     * A tap on one of the listed values applies it; the details row then closes after the usual
     * delay.
     */
    fun onSettingValueClicked(setting: Setting<*>, value: Any?) {
        // The timer restarts even when the value was already set and nothing changed.
        updateSettingValue(setting, value)
        startSwitchToDefaultTimer()
    }

    /**
     * A touch on the bar restarts the delay after which the details row closes.
     */
    fun resetIdle() {
        if (controlBarState.value == ControlBarState.DETAILS) {
            startSwitchToDefaultTimer()
        }
    }

    /**
     * Stops a pending return to DEFAULT without changing the state; the cancel runs in a
     * viewModelScope coroutine, like every other access to resetStateJob.
     */
    fun cancelSwitchToDefaultTimer() {
        viewModelScope.launch {
            resetStateJob?.cancel()
        }
    }

    /**
     * Cancels any pending timer and starts a new one, so only the latest call's RESET_DELAY_MILLIS
     * countdown posts DEFAULT. Example: taps at 0 s and 4 s return the bar to DEFAULT at 14 s.
     */
    fun startSwitchToDefaultTimer() {
        viewModelScope.launch {
            resetStateJob?.cancel()
            val viewScope = viewModelScope
            resetStateJob = viewScope.launch {
                delay(RESET_DELAY_MILLIS)
                if (!this.isActive) {
                    return@launch
                }
                controlBarState.postValue(ControlBarState.DEFAULT)
            }
        }
    }

    /**
     * Holds the listener weakly; create throws if it has been collected and otherwise returns a
     * new ControlBarViewModel for whatever modelClass asks for, through an unchecked cast.
     */
    class ControlBarViewModelFactory(
            val eventHandler: WeakReference<EventListener?>
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ControlBarViewModel(
                    eventHandler.get() ?: throw RuntimeException("event handler is null"))
                    as T
        }
    }

    companion object {
        private const val RESET_DELAY_MILLIS = 10000L
        /**
         * Settings whose items count as selected only at value 1.
         */
        @JvmField
        val ON_VALUE_ALLOWED_SETTINGS = listOf(
                SettingsManager.FLASH,
                SettingsManager.TORCH,
                SettingsManager.HDR,
                SettingsManager.MOTION_PHOTOS)
        /**
         * Replaced on each getViewmodel call; ViewModelProvider uses it only when no model is
         * stored yet.
         */
        lateinit var viewModelFactory: ControlBarViewModelFactory
    }
}

/**
 * The control bar's view model, scoped to the activity this context is; the factory hands the
 * event listener to a newly created model.
 */
fun Context.getViewmodel(listener: EventListener): ControlBarViewModel {
    // A fresh factory is made on each call, but a model already in the store is returned as is and
    // keeps its first event listener. The context must be a ViewModelStoreOwner, or the cast
    // throws.
    ControlBarViewModel.viewModelFactory =
        ControlBarViewModel.ControlBarViewModelFactory(WeakReference(listener))
    return ViewModelProvider(this as ViewModelStoreOwner, ControlBarViewModel.viewModelFactory)
        .get(ControlBarViewModel::class.java)
}
