/*
 * Matches video formats whose size is in VideoHelper.UNSUPPORTED_VIDEO_SIZES_DESKTOP, so it
 * selects the excluded sizes, not the allowed ones.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import java.util.function.Predicate

object UnsupportedDesktopSizeFilter : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return VideoHelper.UNSUPPORTED_VIDEO_SIZES_DESKTOP.contains(t.mVideoSize)
    }
}
