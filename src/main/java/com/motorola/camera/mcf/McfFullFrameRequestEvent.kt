package com.motorola.camera.mcf

import android.util.Log

/**
 * Event that holds a Full Frame event from MCF.
 */
class McfFullFrameRequestEvent(
    private val jpegRotation: Int,
    private val sessionId: Any?,
    private val instanceIdentifier: Array<Any?>?,
    private val instanceMetadata: Array<Any?>?
) : Runnable {
    override fun run() {
        // The event is dropped if no full frame listener reference is set.
        val listener = Mcf.getInstance().mFullFrameListener?.get()
        if (listener != null) {
            // The result is discarded; the listener never receives an InstanceType.
            Mcf.InstanceType.toEnumVal(jpegRotation)
            try {
                // The array casts are unchecked for element type, so a wrongly typed element fails
                // only when the listener reads it.
                listener.onFullFrameRequest(
                    sessionId as String?,
                    instanceIdentifier as Array<McfInstanceIdentifier>?,
                    instanceMetadata as Array<McfMetadata>?
                )
            } catch (e: Exception) {
                Log.e(Mcf.TAG, "postFullFrameEventFromNative: $e", e)
            }
        }
    }
}
