/*
 * Extends PreviewSwapComponent so that, in dual capture mode, the control hides when the
 * SHOW_MODE_COMPONENT visibility listener fires its first block and reappears on the second block
 * if shouldShow allows it. registerListener adds or removes, as one set, the zoom slider panel
 * listener, five Notifier event types with this component as receiver, the audio lens setting
 * listener when that feature is supported, and the mode component visibility listener. A call with
 * true should be matched by a call with false to drop these registrations.
 */
package com.motorola.camera.ui.controls_2020.dualcapture

import android.view.View
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.Notifier.TYPE
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

internal class PreviewSwapNewComponent(
    view: View?,
    eventListener: EventListener,
    stateHelper: DualCaptureStateHelper
) :
    PreviewSwapComponent(view, eventListener, stateHelper) {

    /**
     * The first block sets expand state 4 to true and hides this control on the UI thread. The
     * second clears that state and shows the control again only if shouldShow returns true. Both
     * blocks do nothing outside dual capture mode.
     */
    private val dualCaptureLayoutTriggeredListener =
        ComponentVisibilityControl.createControlVisibilityByNotifier(
            {
                if (SettingsHelper.isDualCaptureMode()) {
                    toggleBarsStateHelper.setViewExpandState(4, true)
                    runOnUiThread { hide() }
                }
            },
            {
                if (SettingsHelper.isDualCaptureMode()) {
                    toggleBarsStateHelper.setViewExpandState(
                        4,
                        false
                    )

                    if (shouldShow()) {
                        runOnUiThread { show() }
                    }
                }
            },
            TYPE.SHOW_MODE_COMPONENT
        )

    /**
     * A true argument adds and a false argument removes the same listeners, so both branches have
     * to list identical types.
     */
    override fun registerListener(register: Boolean) {
        ComponentVisibilityControl.registerControlPanelListener(
            register,
            zoomTriggeredListener,
            TYPE.ZOOM_SLIDER_TRIGGERED
        )
        Notifier.sNotifier.run {
            if (register) {
                Notifier.addListener(TYPE.PIP_PREVIEW_DRAG, this@PreviewSwapNewComponent)
                Notifier.addListener(TYPE.PIP_PREVIEW_DRAG_END, this@PreviewSwapNewComponent)
                Notifier.addListener(
                    TYPE.DUAL_CAPTURE_LAYOUT_SWITCH,
                    this@PreviewSwapNewComponent
                )
                Notifier.addListener(
                    TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT,
                    this@PreviewSwapNewComponent
                )
                Notifier.addListener(
                    TYPE.DUAL_CAPTURE_PREVIEW_SWAP,
                    this@PreviewSwapNewComponent
                )
                // The audio lens setting listener depends on a support check for the current
                // display, made at each call, so it is registered only where the switch is
                // available.
                if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(mEventHandler.isCliDisplay())) {
                    SettingsManager.registerChangeListener(
                        SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH, settingChangedListener
                    )
                }
            } else {
                Notifier.removeListener(TYPE.PIP_PREVIEW_DRAG, this@PreviewSwapNewComponent)
                Notifier.removeListener(
                    TYPE.PIP_PREVIEW_DRAG_END,
                    this@PreviewSwapNewComponent
                )
                Notifier.removeListener(
                    TYPE.DUAL_CAPTURE_LAYOUT_SWITCH,
                    this@PreviewSwapNewComponent
                )
                Notifier.removeListener(
                    TYPE.DUAL_CAPTURE_CAMERA_GROUP_SELECT,
                    this@PreviewSwapNewComponent
                )
                Notifier.removeListener(
                    TYPE.DUAL_CAPTURE_PREVIEW_SWAP,
                    this@PreviewSwapNewComponent
                )
                // This is the same check used when registering, so the setting listener is left
                // alone when the feature is unsupported.
                if (SettingsHelper.isDualCaptureAudioLensSwitchSupported(mEventHandler.isCliDisplay())) {
                    SettingsManager.unregisterChangeListener(
                        SettingsManager.DUAL_CAPTURE_AUDIO_LENS_SWITCH,
                        settingChangedListener
                    )
                }
            }
        }

        // The mode component visibility listener is toggled last, after the Notifier types and the
        // setting listener.
        ComponentVisibilityControl.registerControlPanelListener(
            register,
            dualCaptureLayoutTriggeredListener,
            TYPE.SHOW_MODE_COMPONENT
        )
    }
}
