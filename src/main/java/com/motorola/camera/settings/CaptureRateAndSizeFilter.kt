/*
 * Keeps video formats whose capture-rate range contains the given rate and whose size equals the
 * size of the VideoFormat held as the setting's value.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import java.util.function.Predicate

class CaptureRateAndSizeFilter(
    private val captureRate: Int?,
    private val setting: Setting<*>
) : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return t.mVideoCaptureRate.contains(captureRate)
                && t.mVideoSize == ((setting.mValue) as VideoFormat).mVideoSize
    }
}
