/*
 * Passes a scene-mode value to the listener that Mcf holds weakly: the raw int becomes
 * Mcf.SceneMode, is wrapped in a ZoomModelConsumer with argument 2, and is posted through the
 * listener's outer object.
 */
package com.motorola.camera.mcf

import android.util.Log

import com.motorola.camera.device.callables.CreateCaptureSessionCallableListener
import com.motorola.camera.ui.widgets.gl.ZoomModelConsumer as ZoomModelCallback

class PostNotifyEventRunnable(val sceneModeValue: Int) : Runnable {
    override fun run() {
        if (Mcf.getInstance().mNotifyListener == null) {
            Log.w(Mcf.TAG, "Missing listener WeakReference for notify event.")
            return
        }
        // get() returns null once the listener has been collected, and then nothing is posted.
        val notifyListener = Mcf.getInstance().mNotifyListener!!.get()
        if (notifyListener != null) {
            val sceneModeEnum =
                Mcf.SceneMode.toEnumVal(sceneModeValue)
            try {
                // A listener of another type fails the cast, and it is only logged, as is any
                // failure while posting.
                val listener = notifyListener as CreateCaptureSessionCallableListener
                val callback = ZoomModelCallback(sceneModeEnum, 2)
                listener.outer.postCallbackWithListener(callback)
            } catch (ex: Exception) {
                Log.e(Mcf.TAG, "postNotifyEventFromNative: $ex")
            }
        }
    }
}
