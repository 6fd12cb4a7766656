/*
 * Gathers camera debug values into observable LiveData fields and pairs each value with a
 * formatter that turns it into a labelled line, or into null. startCollecting seeds a few values,
 * then registers the listener fields with the camera state manager, the AUTO_FOCUS, ENV_INFO and
 * MCF sub-state machines, the Notifier and the settings manager, and starts battery polling.
 * stopCollecting posts null to every value and removes those same listener instances, which is why
 * each listener is kept in a field rather than rebuilt. All updates use postValue, which can be
 * called from any thread.
 */
package com.motorola.camera.ui.controls_2020.appinfo

import android.content.Context
import android.os.BatteryManager
import android.util.Size

import androidx.lifecycle.MutableLiveData
import com.motorola.camera.ui.controls_2020.appinfo.AppInfoCameraStatusListener.CameraStatus
import com.motorola.camera.ui.controls_2020.appinfo.AppInfoFocusListener.FocusStatus

import com.motorola.camera.Notifier
import com.motorola.camera.device.CameraService
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType
import com.motorola.camera.fsm.camera.subfsms.EnvInfoStateMachine
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mcf.McfCallbackArcsoftDrsd
import com.motorola.camera.mcf.McfCallbackBSTDrsd
import com.motorola.camera.mcf.McfCallbackJGDrsd
import com.motorola.camera.mcf.McfCallbackMotDrsdv2
import com.motorola.camera.mcf.McfCallbackMotNVDetect
import com.motorola.camera.mcfmanagers.SceneModeManager
import com.motorola.camera.scenedetection.SceneDetectionManager
import com.motorola.camera.scenedetection.scene.Scene
import com.motorola.camera.settings.CustomKeyHelper
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

import kotlinx.coroutines.cancel

import org.json.JSONObject

import kotlin.math.round

class CoreModule(context: Context) {

    companion object {
        /**
         * Listeners are added and removed from this one list, so registration and removal stay
         * matched; notifiersListener ignores any other type.
         */
        @JvmField
        val LISTENED_NOTIFIERS = listOf(
                Notifier.TYPE.AI_SCENE,
                Notifier.TYPE.GL_FRAME_RATE,
                Notifier.TYPE.VIEWFINDER_FRAME_RATE
        )
    }

    /**
     * Set only at the end of startCollecting and stopCollecting; AppInfoViewModel reads it before
     * stopping this module.
     */
    var isRunning: Boolean = false

    /**
     * Holds one LiveData per debug value plus the formatters that render them. Every LiveData
     * built through buildMutableLiveData is also kept in list, so that all of them can be reset
     * together.
     */
    class LiveDatas {
        val list: List<MutableLiveData<Any?>>
            get() = mutableList
        /**
         * This must stay declared above every buildMutableLiveData call. Properties initialize in
         * textual order, so a call made before this line runs would find the list unset.
         */
        private val mutableList = mutableListOf<MutableLiveData<Any?>>()
        /**
         * The cast is unchecked because generics are erased. The list is only used to post null,
         * which every T? accepts.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> buildMutableLiveData():
                MutableLiveData<T?> = MutableLiveData<T?>().apply {
            mutableList += this as MutableLiveData<Any?>
        }

        // Camera fsm state machine
        val cameraStatus = buildMutableLiveData<List<CameraStatus>>()

        // Camera fsm states
        @JvmField
        val awbDecision = buildMutableLiveData<String>()
        @JvmField
        val awbCct = buildMutableLiveData<String>()
        @JvmField
        val adrcGain = buildMutableLiveData<String>()
        @JvmField
        val realGain = buildMutableLiveData<String>()
        @JvmField
        val isoGain = buildMutableLiveData<String>()
        @JvmField
        val exposureTime = buildMutableLiveData<String>()
        @JvmField
        val aperture = buildMutableLiveData<String>()
        @JvmField
        val luxIdx = buildMutableLiveData<String>()
        @JvmField
        val previewFrameTime = buildMutableLiveData<String>()
        /**
         * Seeded in startCollecting and refreshed by previewSizeListener whenever PREVIEW_SIZE
         * changes.
         */
        val previewSize = buildMutableLiveData<Size>()
        @JvmField
        val thermal = buildMutableLiveData<String>()
        @JvmField
        val activeSensor = buildMutableLiveData<String>()
        /**
         * Fed by focusStateListener, which is added to the AUTO_FOCUS sub-state machine.
         */
        val focusStatus = buildMutableLiveData<FocusStatus>()
        @JvmField
        val sceneFlicker = buildMutableLiveData<Any>()
        /**
         * These two take the fps and quantizedFps strings that notifiersListener reads from the
         * frame rate notifiers.
         */
        val glFrameRate = buildMutableLiveData<String>()
        val viewfinderFrameRate = buildMutableLiveData<String>()

        // Camera env info listener
        @JvmField
        val lux = buildMutableLiveData<String>()
        @JvmField
        val lightLuxValue = buildMutableLiveData<String>()

        // Camera fsm mcf
        val aiScene = buildMutableLiveData<String>()
        /**
         * aiScene and candidateScene come from the AI_SCENE notifier, while sceneMode comes from
         * the MCF deduced scene mode.
         */
        val candidateScene = buildMutableLiveData<String>()
        val sceneMode = buildMutableLiveData<String>()
        /**
         * Each DRSD variant and the NV detect result are posted by mcfStateListener.
         */
        val motDrsdv2 = buildMutableLiveData<McfCallbackMotDrsdv2.MotDRSDv2Result>()
        val bstDrsd = buildMutableLiveData<McfCallbackBSTDrsd.DRSDResult>()
        val arcsoftDrsd = buildMutableLiveData<McfCallbackArcsoftDrsd.DRSDResult>()
        val jgDrsd = buildMutableLiveData<McfCallbackJGDrsd.DRSDResult>()
        val motNVDetect = buildMutableLiveData<McfCallbackMotNVDetect.MotNVDetectResult>()

        @JvmField
        val videoHdrState = buildMutableLiveData<String>()
        @JvmField
        val antiBandingState = buildMutableLiveData<String>()

        // Battery power monitor
        val currentDrainMa = buildMutableLiveData<Double>()

        // Focus distance
        @JvmField
        val focusDistance = buildMutableLiveData<String>()
        @JvmField
        val lensPosition = buildMutableLiveData<String>()

        // How AppInfoComponent shows each value: "label: value", or nothing (the view hides)
        // while the value is unknown.
        val apertureIsoGainFormat: (String?, String?) -> CharSequence? = { aperture, iso ->
            if (aperture == null && iso == null) null else "Aperture: ${aperture ?: "-"}  ISO gain: ${iso ?: "-"}"
        }
        /**
         * For example, gl "30" with viewfinder null gives "FPS GL: 30  VF: -". The line is hidden
         * only when both values are null.
         */
        val frameRatesFormat: (String?, String?) -> CharSequence? = { gl, viewfinder ->
            if (gl == null && viewfinder == null) null else "FPS GL: ${gl ?: "-"}  VF: ${viewfinder ?: "-"}"
        }
        /**
         * For example, exposureTimeFormat turns "1/60" into "Exposure time: 1/60" and turns null
         * into null.
         */
        val exposureTimeFormat = labeled<String>("Exposure time")
        val cameraStatusFormat = labeled<List<CameraStatus>>("Camera")
        /**
         * A Size of 1920 by 1080 becomes "Preview: 1920x1080".
         */
        val previewSizeFormat: (Size?) -> CharSequence? = { size -> size?.let { "Preview: ${it.width}x${it.height}" } }
        val focusStatusFormat = labeled<AppInfoFocusListener.FocusStatus>("Focus")
        val focusDistanceFormat = labeled<String>("Focus distance")
        val lensPositionFormat = labeled<String>("Lens position")
        val luxFormat = labeled<String>("Lux")
        val lightLuxValueFormat = labeled<String>("Light lux")
        val luxIdxFormat = labeled<String>("Lux idx")
        val awbCctFormat = labeled<String>("AWB CCT")
        val sceneFlickerFormat = labeled<Any>("Scene flicker")
        val awbDecisionFormat = labeled<String>("AWB decision")
        val realGainFormat = labeled<String>("Real gain")
        val thermalFormat = labeled<String>("Thermal")
        val aiSceneFormat = labeled<String>("AI scene")
        val candidateSceneFormat = labeled<String>("Candidate scene")
        val sceneModeFormat = labeled<String>("Scene mode")
        val activeSensorFormat = labeled<String>("Active sensor")
        val adrcGainFormat = labeled<String>("ADRC gain")
        val previewFrameTimeFormat = labeled<String>("Preview frame time")
        /**
         * All four DRSD results share the label "DRSD".
         */
        val arcsoftDrsdFormat = labeled<McfCallbackArcsoftDrsd.DRSDResult>("DRSD")
        val motDrsdv2Format = labeled<McfCallbackMotDrsdv2.MotDRSDv2Result>("DRSD")
        val bstDrsdFormat = labeled<McfCallbackBSTDrsd.DRSDResult>("DRSD")
        val jgDrsdFormat = labeled<McfCallbackJGDrsd.DRSDResult>("DRSD")
        val antiBandingStateFormat = labeled<String>("Anti banding")
        val motNVDetectFormat = labeled<McfCallbackMotNVDetect.MotNVDetectResult>("NV detect")
        val videoHdrStateFormat = labeled<String>("Video HDR")
    }

    /**
     * This must be created before batteryDrainMonitor and the listeners below, which read its
     * fields while they initialize.
     */
    @JvmField
    val liveDatas = LiveDatas()

    /**
     * Posts the smoothed current into currentDrainMa, using the system BatteryManager taken from
     * the given context.
     */
    val batteryDrainMonitor =
            BatteryDrainMonitor(
                    context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager,
                    liveDatas.currentDrainMa
            )

    /**
     * Forwards each MCF result it overrides to the matching LiveData.
     */
    val mcfStateListener = object : McfStateMachine.McfStateAdapter() {
        override fun onMotDRSDv2(drsdv2: McfCallbackMotDrsdv2) {
            liveDatas.motDrsdv2.postValue(drsdv2.result)
        }

        override fun onBSTDRSD(drsd: McfCallbackBSTDrsd) {
            liveDatas.bstDrsd.postValue(drsd.result)
        }

        override fun onDeducedSceneMode(sceneMode: Mcf.SceneMode) {
            liveDatas.sceneMode.postValue(sceneMode.toString())
        }

        override fun onArcsoftDRSD(drsd: McfCallbackArcsoftDrsd) {
            liveDatas.arcsoftDrsd.postValue(drsd.result)
        }

        override fun onJGDRSD(drsd: McfCallbackJGDrsd) {
            liveDatas.jgDrsd.postValue(drsd.result)
        }

        override fun onMotNVDetect(nvDetect: McfCallbackMotNVDetect) {
            // NV detect results are shown only while AUTO_NIGHT_VISION is 1. nvSettingListener
            // clears the value when the setting becomes 0.
            if ((SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue as Int?) == 1) {
                liveDatas.motNVDetect.postValue(nvDetect.result)
            }
        }
    }

    /**
     * Each listener gets only the LiveData it writes, not the whole LiveDatas.
     */
    val focusStateListener = AppInfoFocusListener(liveDatas.focusStatus)

    val statusListener = AppInfoCameraStatusListener(liveDatas.cameraStatus)

    /**
     * Runs on every AUTO_NIGHT_VISION change but acts only on 0, where it clears the shown NV
     * detect result.
     */
    val nvSettingListener = SettingChangeListener<Any> { _ ->
        if ((SettingsManager.get(SettingsManager.AUTO_NIGHT_VISION).mValue as Int?) == 0) {
            liveDatas.motNVDetect.postValue(null)
        }
    }

    /**
     * In dual capture mode, the size shown is the dual capture FBO size rather than the changed
     * setting's value; the !! throws if that size is null.
     */
    val previewSizeListener = SettingChangeListener<Any> { setting ->
        liveDatas.previewSize.postValue(
            if (SettingsHelper.isDualCaptureMode()) {
                SettingsManager.getDualCapturePreviewFboSize()!!.toSize()
            } else {
                setting.mValue as Size
            }
        )
    }

    /**
     * newValue is cast to JSONObject, so every listened notifier must deliver one. optString does
     * not throw when a key is absent.
     */
    val notifiersListener = Notifier.Listener { type, newValue ->
        val mValue = newValue as JSONObject
        when (type) {
            Notifier.TYPE.AI_SCENE -> {
                val scene = mValue.optString("Scene")
                liveDatas.aiScene.postValue(scene)
                val candidateScene = mValue.optString("CandidateScene")
                liveDatas.candidateScene.postValue(candidateScene)
            }
            Notifier.TYPE.GL_FRAME_RATE ->
                liveDatas.glFrameRate.postValue(
                        mValue.optString("fps")
                )
            // The viewfinder rate shows the quantizedFps field, not fps.
            Notifier.TYPE.VIEWFINDER_FRAME_RATE ->
                liveDatas.viewfinderFrameRate.postValue(
                        mValue.optString("quantizedFps")
                )
            else -> {
            }
        }
    }

    /**
     * Light lux shows the LUX_IDX_KEY float unchanged, while lux shows the LUX_STANDARD_KEY float
     * rounded, so 123.6 becomes "124.0".
     */
    val envInfoListener = EnvInfoStateMachine.EnvInfoListener { envInfo ->
        liveDatas.lightLuxValue.postValue(envInfo.getFloat(CustomKeyHelper.LUX_IDX_KEY.mName).toString())
        liveDatas.lux.postValue(round(envInfo.getFloat(CustomKeyHelper.LUX_STANDARD_KEY.mName)).toString())
    }

    fun startCollecting(fsmContext: FsmContext) {
        // Seeds values that otherwise change only on later events, so the overlay is filled as
        // soon as collecting starts. With no current scene, the AI scene shows the name of NONE.
        val scene: Scene? = SceneDetectionManager.getCurrentScene()
        liveDatas.aiScene.postValue(
                scene?.sceneType?.name ?: Scene.Type.NONE.name
        )
        liveDatas.candidateScene.postValue("None")
        liveDatas.sceneMode.postValue(SceneModeManager.getCurrentScene().toString())
        liveDatas.previewSize.postValue(
                if (SettingsHelper.isDualCaptureMode()) {
                    SettingsManager.getDualCapturePreviewFboSize()!!.toSize()
                } else {
                    SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue as Size
                }
        )

        // stopCollecting removes each listener registered here by the same instance, so these
        // fields must not be replaced while running.
        CameraService.getCameraStateManager().addStateListener(statusListener)

        fsmContext.getSubStateMachine(SubStateMachineType.AUTO_FOCUS)
                .addStateListener(focusStateListener)

        fsmContext.getSubStateMachine(SubStateMachineType.ENV_INFO)
                .addStateListener(envInfoListener)

        val mcfSubFsm =
                fsmContext.getSubStateMachine(SubStateMachineType.MCF)
        mcfSubFsm.addStateListener(mcfStateListener)

        LISTENED_NOTIFIERS.forEach {
            Notifier.addListener(
                    it,
                    notifiersListener
            )
        }
        // The setting listeners keep previewSize and the NV detect value in step with setting
        // changes while collection runs.
        SettingsManager.registerChangeListener(
                SettingsManager.PREVIEW_SIZE,
                previewSizeListener
        )
        SettingsManager.registerChangeListener(
                SettingsManager.AUTO_NIGHT_VISION,
                nvSettingListener
        )

        // start makes a new coroutine scope on each call, and stopCollecting cancels that scope.
        batteryDrainMonitor.start()

        // Set last, so an exception from any registration above leaves it false.
        isRunning = true
    }

    fun stopCollecting(fsmContext: FsmContext) {
        // Reset state to default values
        liveDatas.list.forEach { it.postValue(null) }

        // Posting null first makes every formatter return null, which hides each line. The battery
        // value can still be posted as 0.0 when its loop ends after the cancel below.
        CameraService.getCameraStateManager().removeStateListener(statusListener)

        fsmContext.getSubStateMachine(SubStateMachineType.AUTO_FOCUS)
                .removeStateListener(focusStateListener)

        fsmContext.getSubStateMachine(SubStateMachineType.ENV_INFO)
                .removeStateListener(envInfoListener)

        val mcfSubFsm =
                fsmContext.getSubStateMachine(SubStateMachineType.MCF)
        mcfSubFsm.removeStateListener(mcfStateListener)

        LISTENED_NOTIFIERS.forEach {
            Notifier.removeListener(
                    it,
                    notifiersListener
            )
        }
        SettingsManager.unregisterChangeListener(
                SettingsManager.PREVIEW_SIZE,
                previewSizeListener
        )
        SettingsManager.unregisterChangeListener(
                SettingsManager.AUTO_NIGHT_VISION,
                nvSettingListener
        )

        // Cancelling the scope ends the polling loop, so no further samples are posted.
        batteryDrainMonitor.coroutineScope.cancel()

        // Lets AppInfoViewModel skip this module on a later app-closing state.
        isRunning = false
    }
}

/** A format showing "[label]: value", or nothing while the value is null. */
internal fun <T> labeled(label: String): (T?) -> CharSequence? = { value -> value?.let { "$label: $it" } }
