/*
 * Dispatches one notification from MCF, carried in an untyped extra, to the listeners held by the
 * Mcf singleton when run. Event 0 goes straight to the full frame listener. Every other event goes
 * through the notify listener, which must be a CreateCaptureSessionCallableListener. Its outer
 * callable posts a ZoomModelLambda that pairs the payload with an integer code. On the callback
 * path, the ordinal of the McfCallback type picks both the payload class and the code. Listener
 * references are read at run time, so a listener set or cleared after construction is the one that
 * counts.
 */
package com.motorola.camera.mcf

import android.util.Log
import com.motorola.camera.Notifier
import com.motorola.camera.device.callables.CreateCaptureSessionCallableListener
import com.motorola.camera.device.callables.CreateCaptureSessionCallable
import com.motorola.camera.device.callables.CreateCaptureSessionListener
import java.util.function.Consumer
import com.motorola.camera.ui.widgets.gl.ZoomModelConsumer as ZoomModelLambda

/**
 * Event that holds a notify message from MCF.
 * [event] 0 hands auxiliary data to the full frame listener, 1 a scene property and
 * 2 auxiliary data to the notify listener; any other value carries an [McfCallback].
 */
class McfNotifyEvent(private val extra: Any?, private val event: Int) : Runnable {
    /**
     * Used by most callback branches. It casts the notify listener to
     * CreateCaptureSessionCallableListener and posts prop with callbackEvent through its outer
     * callable. loggingMsg is the prefix of the logged exception.
     */
    private fun postToCallable(
        listener: Mcf.OnNotifyListener,
        prop: Any?,
        callbackEvent: Int,
        loggingMsg: String
    ) {
        // A listener of another type fails the cast inside this try. The event is then logged and
        // dropped rather than thrown.
        try {
            (listener as CreateCaptureSessionCallableListener).outer
                .postCallbackWithListener(ZoomModelLambda(prop, callbackEvent))
        } catch (e: Exception) {
            Log.e(Mcf.TAG, "$loggingMsg$e")
        }
    }

    /**
     * Events 0, 1 and 2 return from their own branches. Any other event value falls through to the
     * McfCallback handling below.
     */
    override fun run() {
        when (event) {
            // Auxiliary data sent with event 0 skips the notify listener. It calls the full frame
            // listener directly on the running thread.
            0 -> {
                // The event is dropped if the full frame listener reference was never set.
                val listener = Mcf.getInstance().mFullFrameListener?.get()
                if (listener != null) {
                    try {
                        listener.onAuxiliaryData(
                            extra as McfAuxiliaryData?
                        )
                    } catch (e: Exception) {
                        Log.e(Mcf.TAG, "postFullFrameEventFromNative: $e", e)
                    }
                }
                return
            }
            1 -> {
                // A notify reference that was never set logs a warning. A set reference whose
                // target is gone is dropped at the null check below without logging.
                if (Mcf.getInstance().mNotifyListener == null) {
                    Log.w(Mcf.TAG, "Missing listener WeakReference for notify event.")
                    return
                }
                val listener = Mcf.getInstance().mNotifyListener!!.get()
                if (listener != null) {
                    try {
                        // Scene properties are posted with code 14. Event 2 uses the same shape
                        // with code 16 for auxiliary data.
                        val prop = extra as McfSceneProp?
                        (listener as CreateCaptureSessionCallableListener).outer
                            .postCallbackWithListener(ZoomModelLambda(prop, 14))
                    } catch (e: Exception) {
                        Log.e(Mcf.TAG, "postNotifyEventFromNative: $e")
                    }
                }
                return
            }
            2 -> {
                if (Mcf.getInstance().mNotifyListener == null) {
                    Log.w(Mcf.TAG, "Missing listener WeakReference for notify event.")
                    return
                }
                val listener = Mcf.getInstance().mNotifyListener!!.get()
                if (listener != null) {
                    try {
                        val data = extra as McfAuxiliaryData?
                        (listener as CreateCaptureSessionCallableListener).outer
                            .postCallbackWithListener(ZoomModelLambda(data, 16))
                    } catch (e: Exception) {
                        Log.e(Mcf.TAG, "postNotifyEventFromNative: $e")
                    }
                }
                return
            }
            else -> {}
        }
        if (Mcf.getInstance().mNotifyListener == null) {
            Log.w(Mcf.TAG, "Missing listener WeakReference for notify event.")
            return
        }
        val listener = Mcf.getInstance().mNotifyListener!!.get()
        if (listener != null) {
            // From here, extra must be a non-null McfCallback. This cast is outside any try, so
            // null or another type propagates out of run.
            val callback = extra as McfCallback
            // The JSON entry is read for every callback but logged only for ordinal 0.
            val logMsg = callback[McfCallback.JSON] as String?
            val callbackType = callback.callbackType
            // Branches are keyed by the CallbackType ordinal
            when (callbackType.ordinal) {
                // Each branch pairs an ordinal with a payload class and a code. For example,
                // ordinal 9 casts the payload to McfCallbackBSTDrsd and posts it with code 6.
                // Ordinals outside 0 to 12 do nothing.
                9 -> postToCallable(
                    listener, callback.getCallbackObject(callbackType) as McfCallbackBSTDrsd?,
                    6,
                    "postNotifyEventFromNative: onBSTDRSD: "
                )
                10 -> postToCallable(
                    listener, callback.getCallbackObject(callbackType) as McfCallbackJGDrsd?,
                    4,
                    "postNotifyEventFromNative: onJGDRSD: "
                )
                7 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfCallbackArcsoftDrsd?,
                    7,
                    "postNotifyEventFromNative: onArcsoftDRSD: "
                )
                8 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfCallbackMotDrsdv2?,
                    15,
                    "postNotifyEventFromNative: onMotDRSDv2: "
                )
                6 -> {
                    val aiScene =
                        callback.getCallbackObject(callbackType) as McfCallbackAIScene?
                    try {
                        // The listener cast comes before the Notifier call. A listener of another
                        // type therefore skips both the AI_SCENE notification and the post.
                        val callable = listener as CreateCaptureSessionCallableListener
                        // The AI scene result is the only callback that also goes to Notifier.
                        // That happens on the running thread, before postCallbackWithListener is
                        // called.
                        Notifier.sNotifier.notify(Notifier.TYPE.AI_SCENE, aiScene)
                        callable.outer.postCallbackWithListener(
                            ZoomModelLambda(
                                aiScene,
                                9
                            )
                        )
                    } catch (e: Exception) {
                        Log.e(Mcf.TAG, "postNotifyEventFromNative: onAIScene: $e")
                    }
                }
                5 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfCallbackAutoCapture?,
                    3,
                    "postNotifyEventFromNative: onAutoCapture: "
                )
                11 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfCallbackMotNVDetect?,
                    13,
                    "postNotifyEventFromNative: onMotNVDetect: "
                )
                4 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfCallbackModelLoadComplete?,
                    10,
                    "postNotifyEventFromNative: onModelLoadComplete: "
                )
                3 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfCallbackModelResults?,
                    12,
                    "postNotifyEventFromNative: onModelResults: "
                )

                // Ordinal 0 has no payload to post, so only the JSON text of the callback is
                // logged.
                0 -> Log.e(Mcf.TAG, "postNotifyEventFromNative: undefined: $logMsg")
                1 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfCallbackBestShotVideo?,
                    8,
                    "postNotifyEventFromNative: onBestShotVideoTrigger: "
                )
                12 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfCallbackBandingDetect?,
                    5,
                    "postNotifyEventFromNative: bandingDetect: "
                )
                2 -> postToCallable(
                    listener,
                    callback.getCallbackObject(callbackType) as McfRtDepthStatus?,
                    11,
                    "postNotifyEventFromNative: onRealTimeDepthStatus: "
                )
                else -> {}
            }
        }
    }
}

/**
 * Runs the consumer with the session listener on the callable's callback handler, if the listener
 * is still alive; the callable's own method of this name is package-private to its package.
 */
internal fun CreateCaptureSessionCallable.postCallbackWithListener(listenerConsumer: Consumer<Any?>) {
    // The listener is fetched at posting time and captured in the lambda, so the consumer receives
    // this object when the callback runs. A target of another type fails this cast and throws to
    // the caller, where the try blocks above log it.
    val listener = mCreateCaptureSessionListener.get() as CreateCaptureSessionListener?
    if (listener != null) {
        postCallback { listenerConsumer.accept(listener) }
    } else {
        Log.w("CreateCaptureSessionCallable", "null listener, unable to run $listenerConsumer")
    }
}
