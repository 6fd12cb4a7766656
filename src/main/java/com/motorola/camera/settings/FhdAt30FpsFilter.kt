/*
 * Keeps only FHD-size video formats whose capture-rate range has an upper bound of exactly 30.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import java.util.function.Predicate

object FhdAt30FpsFilter : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return VideoFormat.FHD == t.mVideoSize && t.mVideoCaptureRate.upper == 30
    }

}
