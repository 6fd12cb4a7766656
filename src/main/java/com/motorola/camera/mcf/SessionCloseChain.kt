package com.motorola.camera.mcf

import com.motorola.camera.device.callables.CameraListener
import com.motorola.camera.device.callables.CloseSessionListener
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger

/**
 * The state of McfTask kind 8, which closes the capture session of the next camera id and passes
 * this object as the close listener: color holds the camera ids still to close, radius the
 * FsmContext and direction the CameraListener of the callables (the names McfTask reads).
 * Each closed session queues the close of the next id; after the last one CLOSE_SESSION_COMPLETE
 * is sent, as CloseCaptureSessionRunnable.closeAllCameraSessions does.
 */
class SessionCloseChain(
    @JvmField val color: ListIterator<String>,
    @JvmField val radius: FsmContext,
    @JvmField val direction: CameraListener<*>
) : CloseSessionListener {

    override fun onSessionClose() {
        if (color.hasNext()) {
            radius.mHandler.post(McfTask(this, 8))
        } else {
            radius.sendTrigger(Trigger(Trigger.Event.CLOSE_SESSION_COMPLETE))
        }
    }
}
