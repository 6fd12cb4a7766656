package com.motorola.camera.mcf

/**
 * mIntValue is the integer form of each target. INVALID uses -1, outside the 0..2 range of the
 * valid targets.
 */
enum class McfFrameTarget private constructor(val mIntValue: Int) {
    INVALID(-1),
    APP_JPEG_REPROC(0),
    MCF_NEW_FRAME(1),
    MCF_REPROC(2)
}
