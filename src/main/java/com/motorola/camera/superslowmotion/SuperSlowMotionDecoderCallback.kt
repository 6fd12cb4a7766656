package com.motorola.camera.superslowmotion

/**
 * Receives decoder failures as exceptions instead of having them thrown to the caller.
 */
interface SuperSlowMotionDecoderCallback {

    /**
     * Notifies callbacks when an exception occurs in the SuperSlowMotionDecoder.
     */
    fun onDecoderError(exception: Exception)
}
