/*
 * Keeps formats whose capture-rate range includes 60, such as 30 to 60 or 60 to 60.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import java.util.function.Predicate

object Fps60Filter : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return t.mVideoCaptureRate.contains(60)
    }
}
