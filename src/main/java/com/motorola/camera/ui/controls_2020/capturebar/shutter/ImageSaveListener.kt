/*
 * Recomputes the shutter's enabled state when an image save ends by calling
 * CaptureBarShutterComponent.updateShutterEnabledState the same way on success and on error, so a
 * failed save is handled like a finished one.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

import com.motorola.camera.CameraData
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.saving.SaveListener
import java.lang.ref.WeakReference

internal class ImageSaveListener(context: FsmContext, val shutterComponent: CaptureBarShutterComponent) : SaveListener {
    /**
     * Held weakly; once the context is collected, get() returns null and that null is passed on
     * unchanged.
     */
    private val fsmContextRef: WeakReference<FsmContext>

    init {
        this.fsmContextRef = WeakReference(context)
    }

    override fun onSaveComplete(data: CameraData) {
        CaptureBarShutterComponent.updateShutterEnabledState(fsmContextRef.get(), shutterComponent)
    }

    override fun onSaveError(data: CameraData) {
        CaptureBarShutterComponent.updateShutterEnabledState(fsmContextRef.get(), shutterComponent)
    }
}
