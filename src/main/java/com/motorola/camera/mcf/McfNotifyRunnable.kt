/*
 * Hands a callback from native code to the full-frame listener that the Mcf singleton holds
 * weakly, with arg1 as the McfCallback and arg2 as the caller's McfInstanceIdentifier. Only
 * callback type ordinals 0 and 13 act: 0 logs the callback's JSON as an error, 13 passes its
 * process time estimate to the listener, and every other ordinal is ignored.
 */
package com.motorola.camera.mcf

import android.util.Log
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnableListener

/**
 * Kind 0 forwards a native callback to the full-frame listener. Any other kind does nothing.
 */
class McfNotifyRunnable : Runnable {
    val kind: Int
    val arg1: Any?
    val arg2: Any?

    constructor(kind: Int, arg1: Any?, arg2: Any?) {
        this.kind = kind
        this.arg1 = arg1
        this.arg2 = arg2
    }

    override fun run() {
        when (kind) {
            0 -> {
                val listener = Mcf.getInstance().mFullFrameListener
                // A null reference logs a warning; a reference whose listener was collected drops
                // the event silently.
                if (null == listener) {
                    Log.w(
                        Mcf.TAG,
                        "Missing listener WeakReference for notify event."
                    )
                } else {
                    val control = listener.get()
                    if (control != null) {
                        // These casts sit outside the try below, so the arguments must already
                        // have these types.
                        val callback = arg1 as McfCallback
                        val callingIdentity =
                            arg2 as McfInstanceIdentifier
                        // The JSON entry may be missing, hence String?; it only appears in the
                        // undefined-type log.
                        val jsonMetadata =
                            callback.get(McfCallback.JSON) as String?
                        val callbackType = callback.callbackType
                        // ordinal 0 is the undefined type, 13 carries a process time estimate
                        when (callbackType.ordinal) {
                            0 -> Log.e(
                                Mcf.TAG,
                                "postFullFrameEventFromNative: undefined: $jsonMetadata"
                            )
                            13 -> {
                                val callbackObject =
                                    callback.getCallbackObject(callbackType) as McfCallbackProcessTimeEstimate
                                // The listener cast happens inside this try, so a listener that is
                                // not a McfCaptureRequestRunnableListener is logged rather than
                                // thrown.
                                try {
                                    (control as McfCaptureRequestRunnableListener).onProcessTimeEstimate(
                                        callingIdentity,
                                        callbackObject
                                    )
                                } catch (e: Exception) {
                                    Log.e(
                                        Mcf.TAG,
                                        "postFullFrameEventFromNative: McfCallbackProcessTimeEstimate: $e",
                                        e
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Other kinds were androidx ActivityRecreator's own stop-activity job, created only
            // inside that library; no app code posts them.
            else -> {}
        }
    }
}
