/*
 * Forwards capture-queue and shutter-blocked-timeout notifier events to
 * CaptureBarShutterComponent.updateShutterEnabledState so the shutter's enabled state is
 * recomputed, and ignores every other event type.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import com.motorola.camera.Notifier
import com.motorola.camera.fsm.camera.FsmContext
import java.lang.ref.WeakReference

internal class ImageQueueListener(context: FsmContext, val shutterComponent: CaptureBarShutterComponent) : Notifier.Listener {
    /**
     * Held weakly so the listener does not keep the context alive; get() can yield null.
     */
    private val fsmContextRef: WeakReference<FsmContext>

    init {
        this.fsmContextRef = WeakReference(context)
    }

    override fun onUpdate(type: Notifier.TYPE, arg: Any?) {
        when (type) {
            Notifier.TYPE.CAPTURE_QUEUE, Notifier.TYPE.SHUTTER_BLOCKED_TIMEOUT -> CaptureBarShutterComponent.updateShutterEnabledState(fsmContextRef.get(), shutterComponent)
            else -> {
            }
        }
    }
}
