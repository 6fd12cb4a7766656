/*
 * Turns MCF state machine callbacks into shutter actions. AI-scene and auto-capture callbacks fill
 * a Bundle and dispatch a SHUTTER_BUTTON_CLICKED Trigger through the component's event handler,
 * the same way a button press would. Capture-estimate and real-time-depth callbacks post runnables
 * to the UI thread instead. The AI-scene, auto-capture and depth paths first require isFsmIdle,
 * while the estimate path does not. The listener keeps no state of its own and reads everything
 * from the component, SettingsManager and SettingsHelper.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import com.motorola.camera.CameraKpiRecorder
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.motorola.camera.CameraApp
import com.motorola.camera.Util
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine
import com.motorola.camera.mcf.McfCallbackAIScene
import com.motorola.camera.mcf.McfCallbackAutoCapture
import com.motorola.camera.mcf.McfRtDepthStatus
import com.motorola.camera.scenedetection.scene.Scene
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

internal class McfStateListener(private val component: CaptureBarShutterComponent) : McfStateMachine.McfStateAdapter() {

    override fun onAIScene(aiScene: McfCallbackAIScene) {
        if (component.isFsmIdle) {
            // When the debug setting is false, the scene is ignored. Scene.Type.valueOf needs
            // mScene to name a Scene.Type constant, otherwise it throws.
            val isBetterExposureAutoCapture = SettingsManager.get(SettingsManager.AI_SCENE_DETECTION_AUTO_CAPTURE_DEBUG).mValue as Boolean
            val shouldAutoCapture: Boolean
            if (isBetterExposureAutoCapture) {
                shouldAutoCapture = if (Scene.Type.valueOf(aiScene.mScene) != Scene.Type.NONE) { true } else { false }
            } else shouldAutoCapture = false
            // auto capture fires for any detected scene other than NONE
            if (shouldAutoCapture) {
                // ON_DOWN and ON_UP both get the current uptime, so the synthetic press has no
                // duration.
                val bundle = Bundle(3)
                bundle.putLong("ON_DOWN", SystemClock.uptimeMillis())
                bundle.putLong("ON_UP", SystemClock.uptimeMillis())
                if (Util.KPI_TIMELINE) CameraKpiRecorder.logKeyProgress("Shutter Up")
                bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.SHUTTER_BTN)
                bundle.putBoolean("IS_SPLIT_SCREEN", component.isSplitMode)
                val trigger = Trigger(Trigger.Event.SHUTTER_BUTTON_CLICKED, bundle, false)
                component.mEventHandler.dispatchEvent(trigger)
            }
        }
    }

    override fun onAutoCapture(autoCapture: McfCallbackAutoCapture) {
        val eventHandler = component.mEventHandler
        // The FSM must be idle and the stub inflated before focus is checked. A null mParentView
        // counts as unfocused, so the callback is logged and dropped.
        if (component.isFsmIdle && component.isViewStubInflated) {
            val focused = component.mParentView != null && component.mParentView.hasWindowFocus()
            if (!focused) {
                Log.i(CaptureBarShutterComponent.TAG, "Ignoring auto capture. Window doesn't have focus $autoCapture")
                return
            }
            when (autoCapture.mAction) {
                // Action 2 always sends a TIMER of 3000 with TIMER_CANCEL_UI off and carries the
                // auto-capture type and its reference timestamp.
                2 -> {
                    val bundle = Bundle(7)
                    bundle.putLong("ON_DOWN", SystemClock.uptimeMillis())
                    bundle.putLong("ON_UP", SystemClock.uptimeMillis())
                    if (Util.KPI_TIMELINE) CameraKpiRecorder.logKeyProgress("Shutter Up")
                    bundle.putInt("TIMER", 3000)
                    bundle.putBoolean("TIMER_CANCEL_UI", false)
                    bundle.putInt("CAPTURE_AUTO_CAPTURE_TYPE", autoCapture.mType)
                    bundle.putLong("CAPTURE_AUTO_CAPTURE_REF_TIME", autoCapture.mRefTimestampNs)
                    bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.SHUTTER_BTN)
                    bundle.putBoolean("IS_SPLIT_SCREEN", component.isSplitMode)
                    val cliDisplay = eventHandler.isCliDisplay

                    // Photo booth replaces TIMER with the timer setting times 1000 (a setting of 3
                    // gives 3000), requests 4 captures, and shows the cancel UI only when
                    // isCliDisplay is false.
                    if (SettingsHelper.isPhotoBoothMode()) {
                        bundle.putInt("TIMER", 1000 * (SettingsManager.get(SettingsManager.TIMER).mValue as Int))
                        bundle.putInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", 4)
                        bundle.putBoolean("TIMER_CANCEL_UI", !cliDisplay)
                    }
                    val trigger = Trigger(Trigger.Event.SHUTTER_BUTTON_CLICKED, bundle, false)
                    eventHandler.dispatchEvent(trigger)
                }
                // Action 1 sets TIMER only when the setting is non-null and non-zero. Any action
                // value other than 1 or 2 dispatches nothing.
                1 -> {
                    val timerValue = if (autoCapture.mType == 1) 0 else SettingsManager.get(SettingsManager.TIMER).mValue as Int?
                    val timerBundle = Bundle(5)
                    timerBundle.putLong("ON_DOWN", SystemClock.uptimeMillis())
                    timerBundle.putLong("ON_UP", SystemClock.uptimeMillis())
                    if (Util.KPI_TIMELINE) CameraKpiRecorder.logKeyProgress("Shutter Up")
                    timerBundle.putInt("CAPTURE_AUTO_CAPTURE_TYPE", autoCapture.mType)
                    timerBundle.putLong("CAPTURE_AUTO_CAPTURE_REF_TIME", autoCapture.mRefTimestampNs)
                    timerBundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.SHUTTER_BTN)
                    // auto capture type 1 runs without a timer
                    if (timerValue != null && timerValue != 0) {
                        timerBundle.putInt("TIMER", 1000 * timerValue!!)
                    }
                    timerBundle.putBoolean("IS_SPLIT_SCREEN", component.isSplitMode)
                    val cliDisplay = eventHandler.isCliDisplay
                    // This override replaces any TIMER set above, even for type 1, so in photo
                    // booth a type-1 capture still gets a timer.
                    if (SettingsHelper.isPhotoBoothMode()) {
                        timerBundle.putInt("TIMER", 1000 * (SettingsManager.get(SettingsManager.TIMER).mValue as Int))
                        timerBundle.putInt("IS_PHOTO_BOOTH_CAPTURE_TIMES", 4)
                        timerBundle.putBoolean("TIMER_CANCEL_UI", !cliDisplay)
                    }
                    val intentTrigger = Trigger(Trigger.Event.SHUTTER_BUTTON_CLICKED, timerBundle, false)
                    eventHandler.dispatchEvent(intentTrigger)
                }
            }
        }
    }

    override fun onCaptureEstimate(captureEstimate: Long) {
        // Posted whatever the FSM state, with no idle check.
        component.runOnUiThread(ShutterCaptureEstimateRunnable(component, captureEstimate, 1))
    }

    override fun onRealTimeDepthStatus(realTimeDepthStatus: McfRtDepthStatus) {
        if (component.isFsmIdle) {
            // The depth status object is not read; only the current
            // SettingsHelper.isCaptureAllowed() result is forwarded to the UI thread.
            if (SettingsHelper.isSegmentationMode()) {
                val captureEnabled = SettingsHelper.isCaptureAllowed()
                component.runOnUiThread(ShutterRealTimeDepthRunnable(captureEnabled, component, 3))
            }
        }
    }
}
