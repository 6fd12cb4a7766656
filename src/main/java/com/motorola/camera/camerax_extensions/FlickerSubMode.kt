/*
 * Declares three antibanding submodes whose declaration order fixes the ordinal each reported byte
 * selects.
 */
package com.motorola.camera.camerax_extensions

/**
 * Antibanding submode reported by the camera (vendor key ANTIBANDING_SUBMODE_KEY) while
 * antibanding is AUTO; the reported byte is the ordinal.
 */
enum class FlickerSubMode {
    /**
     * Byte 0 maps here, 1 to 50HZ and 2 to 60HZ.
     */
    FLICKER_SUBMODE_AUTO,
    FLICKER_SUBMODE_50HZ,
    FLICKER_SUBMODE_60HZ
}
