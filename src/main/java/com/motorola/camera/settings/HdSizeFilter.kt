/*
 * Keeps video formats whose size is one of those listed in VideoFormat.HD_SIZES.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import java.util.function.Predicate

object HdSizeFilter : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return VideoFormat.HD_SIZES.contains(t.mVideoSize)
    }
}
