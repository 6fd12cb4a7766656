/*
 * Receives camera requests from a voice assistant and forwards them to the camera app without any
 * UI of its own. onCreate picks the target from the CLI display and lid state. For a
 * voice-interaction launch, a known intent action is mapped to a capture action and sent to a
 * launcher class. Open-only or unmapped requests go to the camera activity instead, and the voice
 * request is then completed. Any other launch goes straight to the camera activity. onPause
 * finishes the task.
 */
package com.motorola.camera.voice

import android.app.Activity
import android.app.ActivityOptions
import android.app.VoiceInteractor
import android.content.Intent
import android.os.Bundle
import com.motorola.camera.Camera
import com.motorola.camera.cli.camera.CliCameraActivity
import com.motorola.camera.cli.util.LidStateHelper
import com.motorola.camera.reflect.DisplayFW
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.utility.ColdStartHelper
import com.motorola.camera.utility.DisplayMetricsHelper

/**
 * CameraVoiceActivity is entry of Voice Assistant.
 */
class CameraVoiceActivity : Activity() {

    /**
     * Forwards the request to the camera activity, on the CLI display when the lid is closed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // displayId is the display this activity started on. isCliEnabled is true only when the
        // device has a CLI display and it is that display.
        var displayId = windowManager.defaultDisplay.displayId

        var isCliEnabled = SettingsHelper.hasCliDisplay() &&
                displayId == DisplayFW.CLI_DISPLAY

        // Display size and cold-start bookkeeping are done before super.onCreate.
        DisplayMetricsHelper.updateMainDisplaySize(this)

        ColdStartHelper.onCreate(isCliEnabled, true)

        super.onCreate(savedInstanceState)

        // Lid state 0 on a device with a CLI display sends every launch to the CLI classes and to
        // the CLI display.
        var isStarterActivate = LidStateHelper.getLidState(this) == 0 &&
                SettingsHelper.hasCliDisplay()

        if (this.isVoiceInteractionRoot) {
            val voiceIntent = getIntent()

            // Only the secure still-image action reads this extra, which turns that request into a
            // video capture.
            val launchVideoMode = voiceIntent.getBooleanExtra("com.google.assistant" +
                    ".extra.OPEN_IN_VIDEO_MODE", false
            )

            // Open-only requests just launch the camera without mapping to a capture action
            val extras = voiceIntent.extras ?: Bundle()
            // Either open-only flag, the Android one or the assistant one, forces source to null
            // so the camera just opens.
            val source = if (!extras.getBoolean(
                            "android.intent.extra.CAMERA_OPEN_ONLY",
                            false
                    ) &&
                    !extras.getBoolean("com.google.assistant.extra.CAMERA_OPEN_ONLY",
                            false
                    )
            ) {
                // Unknown actions also yield null and fall through to a plain camera launch; for
                // example, VIDEO_CAMERA maps to the video capture action.
                when (voiceIntent.action) {
                    "android.media.action.STILL_IMAGE_CAMERA" ->
                        "motorola.camera.intent.action.IMAGE_CAPTURE"

                    "android.media.action.STILL_IMAGE_CAMERA_SECURE" ->
                        if (!launchVideoMode) "motorola.camera.intent.action.IMAGE_CAPTURE_SECURE"
                        else "motorola.camera.intent.action.VIDEO_CAPTURE"

                    "android.media.action.VIDEO_CAMERA" ->
                        "motorola.camera.intent.action.VIDEO_CAPTURE"

                    else ->
                        null
                }
            } else {
                null
            }

            if (source != null) {
                // The incoming intent, with its extras, is copied and given the mapped action and
                // a launcher class chosen by the lid check.
                val bridge = Intent(voiceIntent)
                bridge.setClassName(
                    this,
                    if (isStarterActivate) {
                        "com.motorola.camera.LaunchActionCli"
                    } else {
                        "com.motorola.camera.LaunchAction"
                    }
                )
                bridge.action = source
                startActivity(bridge, isStarterActivate)
            } else {
                val intent = Intent(voiceIntent)
                intent.setClass(
                    this,
                    if (!isStarterActivate) {
                        Camera::class.java
                    } else {
                        CliCameraActivity::class.java
                    }
                )
                startActivity(intent, isStarterActivate)
            }
            // The voice request is completed after either launch, with no prompt and no result
            // bundle.
            voiceInteractor.submitRequest(
                VoiceInteractor.CompleteVoiceRequest(null as VoiceInteractor.Prompt?, null)
            )
        } else {
            // Non-voice launches keep their original action and go to the matching camera
            // activity.
            val intent = Intent(getIntent())
            intent.setClass(
                this,
                if (!isStarterActivate) {
                    Camera::class.java
                } else {
                    CliCameraActivity::class.java
                }
            )
            startActivity(intent, isStarterActivate)
        }
    }

    /**
     * Finish activity when it paused.
     */
    override fun onPause() {
        super.onPause()
        // Finish Activity when onPause
        finishAndRemoveTask()
    }

    /**
     * Starts [intent] in a new task without animation, on the CLI display when [isCliEnabled].
     */
    fun startActivity(intent: Intent, isCliEnabled: Boolean) {
        val activityOptions = ActivityOptions.makeBasic()
        if (isCliEnabled) {
            // launchDisplayId is set only with the CLI flag; otherwise the system chooses the
            // display.
            activityOptions.launchDisplayId = DisplayFW.CLI_DISPLAY
        }
        // NEW_TASK is added because the target runs apart from this short-lived activity, whose
        // task onPause removes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent, activityOptions.toBundle())
    }
}
