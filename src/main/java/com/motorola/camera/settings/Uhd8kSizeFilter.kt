/*
 * Keeps video formats whose size appears in VideoFormat.UHD_8K_SIZES.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import java.util.function.Predicate

object Uhd8kSizeFilter : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return VideoFormat.UHD_8K_SIZES.contains(t.mVideoSize)
    }
}
