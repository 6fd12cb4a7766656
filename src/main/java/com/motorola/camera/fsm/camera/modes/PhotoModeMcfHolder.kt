/*
 * Mutable holder shared by the photo-mode MCF setup code: the full-frame and raw streams, the
 * reader lists that consumers append to, and counters. The lateinit fields throw if read before
 * they are assigned.
 */
package com.motorola.camera.fsm.camera.modes

import android.media.ImageReader
import com.motorola.camera.mcf.McfInputStream

class PhotoModeMcfHolder {
    lateinit var mCameraMode: McfInputStream.StreamMode
    lateinit var mFullFrameStream: McfInputStream
    @JvmField
    var mFullFrameExposureCompensation = 0
    @JvmField
    val mFullFrameReaders = ArrayList<ImageReader?>()
    @JvmField
    val mRawFrameReaders = ArrayList<ImageReader?>()
    lateinit var mRawFrameStream: McfInputStream
    @JvmField
    var mPreviewFullFrameSkipCount = 0
}
