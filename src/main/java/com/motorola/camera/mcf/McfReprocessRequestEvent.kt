/*
 * Forwards a reprocess request from MCF to the full frame listener held by the Mcf singleton. It
 * does so only while the session named by sessionId is marked open in mIsReprocessOpen. The open
 * flag is read under mReprocessLock. The target and shot slot ints are then converted to enums
 * before the listener call.
 */
package com.motorola.camera.mcf

import android.hardware.camera2.TotalCaptureResult
import android.util.Log

/**
 * Event that holds a reprocess frame event from MCF.
 */
class McfReprocessRequestEvent(
    private val sessionId: Any?,
    private val targetInt: Int,
    private val shotType: Int,
    private val jpegRotation: Int,
    private val requestId: Any?,
    private val instanceIdentifier: Any?,
    private val result: Any?,
    private val metadata: Any?,
) : Runnable {
    override fun run() {
        if (Mcf.getInstance().mFullFrameListener == null) {
            Log.w(Mcf.TAG, "Missing listener WeakReference for full frame event.")
            return
        }
        val listener = Mcf.getInstance().mFullFrameListener!!.get()
        var isOpen: Boolean
        synchronized(Mcf.getInstance().mReprocessLock) {
            // sessionId must have an entry in the map. A missing key makes !! throw outside any
            // try, even when the listener is already gone. Only this read holds the lock, so the
            // flag can change right after.
            isOpen = Mcf.getInstance().mIsReprocessOpen[sessionId as String?]!!
        }
        if (listener != null && isOpen) {
            // The first FrameTarget whose int value matches, INVALID if none does
            val target = Mcf.FrameTarget.values().firstOrNull { it.mIntValue == targetInt }
                ?: Mcf.FrameTarget.INVALID.also {
                    Log.e(Mcf.TAG, "Received invalid FrameTarget int: $targetInt")
                }
            val slot = Mcf.ShotSlot.toEnumVal(shotType)
            try {
                listener.onReprocessRequest(
                    sessionId as String?, requestId as String?, jpegRotation, target, slot,
                    instanceIdentifier as McfInstanceIdentifier?,
                    result as TotalCaptureResult?, metadata as McfMetadata?
                )
            } catch (e: Exception) {
                Log.e(Mcf.TAG, "postFullFrameEventFromNative: $e", e)
            }
        }
    }
}
