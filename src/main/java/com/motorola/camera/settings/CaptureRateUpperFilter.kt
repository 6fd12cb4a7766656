/*
 * Keeps formats whose capture-rate range has exactly the given upper bound; 15 to 30 passes for 30
 * but not for 24.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import java.util.function.Predicate

class CaptureRateUpperFilter(private val captureRate: Int) : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return t.mVideoCaptureRate.upper == captureRate
    }
}
