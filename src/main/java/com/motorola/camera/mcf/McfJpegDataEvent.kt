/*
 * Delivers one encoded JPEG result to the full frame listener held by the Mcf singleton when run.
 * The constructor only stores the values. run reads the listener reference, casts the untyped
 * capture result and metadata, and passes everything on in one onJpegData call.
 */
package com.motorola.camera.mcf

import android.hardware.camera2.TotalCaptureResult
import android.util.Log

/**
 * Event to hold JPEG data from MCF.
 */
class McfJpegDataEvent(
    private val instanceIdentifier: McfInstanceIdentifier?,
    private val jpegData: ByteArray?,
    private val thumbnailData: ByteArray?,
    private val shotType: Mcf.ShotSlot?,
    private val captureResult: Any?,
    private val metadata: Any?,
    private val sequenceNumber: Int?,
    private val jpegWidth: Int?,
    private val jpegHeight: Int?,
    private val estimatedJpegEncodeTimeMsec: Int?
) : Runnable {
    override fun run() {
        // A reference that was never set logs a warning. A set reference whose target is gone is
        // dropped silently at the null check below.
        if (Mcf.getInstance().mFullFrameListener == null) {
            Log.w(Mcf.TAG, "Missing listener WeakReference for full frame event.")
            return
        }
        val listener = Mcf.getInstance().mFullFrameListener!!.get()
        if (listener != null) {
            try {
                listener.onJpegData(
                    instanceIdentifier, jpegData,
                    thumbnailData, shotType,
                    captureResult as TotalCaptureResult?,
                    metadata as McfMetadata?,
                    sequenceNumber,
                    jpegWidth,
                    jpegHeight,
                    estimatedJpegEncodeTimeMsec
                )
            } catch (e: Exception) {
                Log.e(Mcf.TAG, "postFullFrameEventFromNative: $e", e)
            }
        }
    }
}
