/*
 * Keeps CLI video formats: with HD widescreen support, any size in SUPPORTED_VIDEO_SIZES_CLI_16V9
 * passes; otherwise only the single CLI_FHD size does.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import com.motorola.camera.VideoHelper
import java.util.function.Predicate

class CliVideoSizeFilter(private val type: CameraType) : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(type)) {
            VideoHelper.SUPPORTED_VIDEO_SIZES_CLI_16V9.contains(t.mVideoSize)
        } else {
            t.mVideoSize == VideoFormat.CLI_FHD
        }
    }
}
