/*
 * Shows a debug overlay of camera and memory readings when the APP_INFO setting is on. Every
 * state-machine event goes to the view model first. When camera init enters the mode-wait-loading
 * state, the component inflates its stub, starts its own lifecycle and binds each TextView to a
 * LiveData source through a formatter. All bindings share that one lifecycle owner. Entering app
 * closing, or opening the gallery with the custom-animation flag, moves the lifecycle to
 * DESTROYED, which stops every binding.
 */
package com.motorola.camera.ui.controls_2020.appinfo

import android.util.ArraySet
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import com.motorola.camera.EventListener
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.uicomponents.AbstractComponent
import com.motorola.camera3.R
import java.time.format.DateTimeFormatter

class AppInfoComponent(
        view: View,
        eventHandler: EventListener
) : AbstractComponent(view, eventHandler) {

    /**
     * Lifecycle shared by every binding below. LiveData delivers values only while it is STARTED
     * and drops the observers once it reaches DESTROYED.
     */
    val lifecycleOwner = AppInfoLifecycleOwner()
    internal val viewModel = AppInfoViewModel(view.context)

    override fun getStatesToListenFor(): Collection<StateKey> = LISTENED_STATES

    /**
     * Returns null until the stub has been inflated, or if the id is not in the inflated layout.
     * Callers then bind nothing.
     */
    fun setupTextView(id: Int) = mParentView?.findViewById<TextView>(id)

    /**
     * Binds one source to one view: each emitted value, null included, is passed through format
     * and set as the text. With a null view, the data is not observed at all.
     */
    fun <T> listen(view: TextView?, data: MutableLiveData<T?>, format: (T?) -> CharSequence?) {
        view ?: return
        val update: (T?) -> Unit = { view.text = format(it) }
        data.observe(lifecycleOwner, update)
    }

    /**
     * Binds two sources to one view with one observer per source. Each observer reads the other
     * source's current value, so a change in either rebuilds the text from both, with first always
     * as the left argument of format.
     */
    fun <T> listenPair(view: TextView?, first: MutableLiveData<T?>, second: MutableLiveData<T?>, format: (T?, T?) -> CharSequence?) {
        view ?: return
        first.observe(lifecycleOwner, AppInfoPairObserver(0, view, format, second))
        second.observe(lifecycleOwner, AppInfoPairObserver(1, view, format, first))
    }

    /**
     * Inflates only when APP_INFO is on. With the setting off, the stub stays in place and
     * mParentView is not set here.
     */
    override fun inflateViewStub() {
        val enable = SettingsManager.get(SettingsManager.APP_INFO).value
        if (!enable) return
        mParentView = mViewStub.inflate()
        mViewStub = null
    }

    override fun stateChanged(event: ChangeEvent) {
        // The view model sees every event before the UI cases below, whichever case matches.
        viewModel.stateChanged(event)

        when {
            // Binding happens once the camera-init use case enters mode-wait-loading. All view and
            // lifecycle work runs on the UI thread.
            CameraModeSwitch.isUseCase(event.mFsmContext as FsmContext, UseCase.CAMERA_INIT) && event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY) -> {
                runOnUiThread {
                    if (!isViewStubInflated) {
                        inflateViewStub()
                    }

                    // The setting is read again because inflateViewStub may have skipped
                    // inflation. show() is called only when it is on.
                    val enable: Boolean = SettingsManager.get(SettingsManager.APP_INFO).value
                    if (enable) {
                        show()
                    }

                    // STARTED is set before any observe call, so each new observer is active at
                    // once and receives its source's current value, if any, immediately.
                    with (lifecycleOwner.registry) {
                        currentState = Lifecycle.State.STARTED
                    }

                    with (viewModel.coreModule.liveDatas) {
                        // aperture
                        listenPair(setupTextView(R.id.aperture_iso_gain), aperture, isoGain, apertureIsoGainFormat)
                        listenPair(setupTextView(R.id.frame_rates), glFrameRate, viewfinderFrameRate, frameRatesFormat)
                        listen(setupTextView(R.id.exposure_time), exposureTime, exposureTimeFormat)
                        listen(setupTextView(R.id.viewfinder_active), cameraStatus, cameraStatusFormat)
                        listen(setupTextView(R.id.preview_size), previewSize, previewSizeFormat)
                        listen(setupTextView(R.id.focus_status), focusStatus, focusStatusFormat)
                        listen(setupTextView(R.id.focus_distance), focusDistance, focusDistanceFormat)
                        listen(setupTextView(R.id.lens_position), lensPosition, lensPositionFormat)
                        listen(setupTextView(R.id.lux), lux, luxFormat)
                        listen(setupTextView(R.id.light_lux_value), lightLuxValue, lightLuxValueFormat)
                        listen(setupTextView(R.id.lux_idx), luxIdx, luxIdxFormat)
                        listen(setupTextView(R.id.awb_cct), awbCct, awbCctFormat)
                        listen(setupTextView(R.id.scene_flicker), sceneFlicker, sceneFlickerFormat)
                        listen(setupTextView(R.id.awb_decision), awbDecision, awbDecisionFormat)
                        listen(setupTextView(R.id.real_gain), realGain, realGainFormat)
                        listen(setupTextView(R.id.thermal), thermal, thermalFormat)

                        // AI scene views are bound only with scene detection on. Otherwise they
                        // keep whatever text the layout gives them.
                        val aiSceneEnable: Boolean = SettingsManager.get(SettingsManager.AI_SCENE_DETECTION).value
                        if (aiSceneEnable) {
                            listen(setupTextView(R.id.ai_scene), aiScene, aiSceneFormat)
                            listen(setupTextView(R.id.candidate_scene), candidateScene, candidateSceneFormat)
                        }

                        listen(setupTextView(R.id.scene_mode), sceneMode, sceneModeFormat)
                        listen(setupTextView(R.id.active_sensor), activeSensor, activeSensorFormat)
                        listen(setupTextView(R.id.adrc_gain), adrcGain, adrcGainFormat)
                    }

                    with (viewModel.memoryModule.liveDatas) {
                        listen(setupTextView(R.id.proportional_set_size), proportionalSetSizeMb, proportionalSetSizeFormat)
                        listen(setupTextView(R.id.unique_set_size), uniqueSetSizeMb, uniqueSetSizeFormat)
                    }

                    with (viewModel.coreModule.liveDatas) {
                        listen(setupTextView(R.id.preview_frame_time), previewFrameTime, previewFrameTimeFormat)
                        // Four sources write into the same drsd view, and two into
                        // video_hdr_state. The text shown is whatever the most recently emitting
                        // source formatted.
                        listen(setupTextView(R.id.drsd), arcsoftDrsd, arcsoftDrsdFormat)
                        listen(setupTextView(R.id.drsd), motDrsdv2, motDrsdv2Format)
                        listen(setupTextView(R.id.drsd), bstDrsd, bstDrsdFormat)
                        listen(setupTextView(R.id.drsd), jgDrsd, jgDrsdFormat)
                        listen(setupTextView(R.id.video_hdr_state), antiBandingState, antiBandingStateFormat)
                        listen(setupTextView(R.id.mot_nv_detect), motNVDetect, motNVDetectFormat)
                        listen(setupTextView(R.id.video_hdr_state), videoHdrState, videoHdrStateFormat)
                    }
                }
            }

            // On app closing the lifecycle goes to DESTROYED, which removes every observer. The
            // STARTED check leaves a lifecycle that never started untouched.
            event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING) -> {
                runOnUiThread {
                    with (lifecycleOwner.registry) {
                        if (currentState == Lifecycle.State.STARTED) {
                            currentState = Lifecycle.State.DESTROYED
                        }
                    }
                }
            }

            event.isEntering(GalleryStates.GALLERY_OPEN_KEY) -> {
                val fsmContext = event.mFsmContext as FsmContext
                val data = fsmContext.getBundle(FsmContext.BundleType.GALLERY)
                // Only a gallery opened with the custom-animation flag hides the overlay and stops
                // updates. A missing bundle counts as false.
                if (data?.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false) == true) {
                    runOnUiThread {
                        hide()
                        with (lifecycleOwner.registry) {
                            if (currentState == Lifecycle.State.STARTED) {
                                currentState = Lifecycle.State.DESTROYED
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * A copy of the view model's state keys, so the component subscribes to the same states
         * the view model handles.
         */
        val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(AppInfoViewModel.LISTENED_STATES)
        }
        /**
         * Formats times as hours, minutes, seconds and milliseconds on a 24-hour clock, e.g.
         * 14:03:07.125.
         */
        val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
    }
}
