/*
 * Starts and stops the debug info collectors as the camera state machine moves between states.
 * When the mode-wait-loading state is exited during the CAMERA_INIT use case, CoreModule and
 * MemoryModule are started, each only if its setting is on. When any app-closing state is entered,
 * each module is stopped only if it reports that it is running.
 */
package com.motorola.camera.ui.controls_2020.appinfo

import android.content.Context
import android.util.ArraySet

import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.ChangeListener
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.settings.SettingsManager

/**
 * ViewModel for the camera debug information "app info".
 */
internal class AppInfoViewModel(context: Context) : ChangeListener() {

    companion object {
        /**
         * Joins the app-closing keys, the gallery-open key and the mode-wait-loading key into one
         * set. The two single keys are wrapped in lists so that addAll can take them.
         */
        val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(GalleryStates.GALLERY_OPEN_KEY))
            addAll(listOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY))
        }
    }

    val coreModule = CoreModule(context)
    val memoryModule = MemoryModule(context)

    override fun stateChanged(changeEvent: ChangeEvent) {
        if (changeEvent.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
            && CameraModeSwitch.isUseCase(changeEvent.context as FsmContext, UseCase.CAMERA_INIT)
        ) {
            val fsmContext = changeEvent.context as FsmContext
            if (SettingsManager.get(SettingsManager.APP_INFO).mValue as Boolean) {
                coreModule.startCollecting(fsmContext)
            }
            if (SettingsManager.get(SettingsManager.MEMORY_STATS).mValue as Boolean) {
                memoryModule.startRunning()
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            val fsmContext = changeEvent.context as FsmContext
            // These isRunning checks skip a module that was never started because its setting was
            // off, or that has already been stopped.
            if (coreModule.isRunning) {
                coreModule.stopCollecting(fsmContext)
            }
            if (memoryModule.isRunning) {
                memoryModule.stopCollecting()
            }
        }
    }
}
