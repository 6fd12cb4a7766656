/*
 * Passes every video format when the camera type is not a CLI type. For CLI types it keeps only
 * sizes whose true aspect ratio is HD widescreen when that is supported, and the CLI video ratio
 * otherwise.
 */
package com.motorola.camera.settings

import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import java.util.function.Predicate

class CliTrueAspectRatioFilter(
    private val type: CameraType
) : Predicate<VideoFormat> {
    override fun test(t: VideoFormat): Boolean {
        return if (!SettingsManager.isCliCameraType(type)) {
            true
        } else {
            val targetAR = if (SettingsHelper.isCliHdWidescreenAspectRatioSupported(type)) {
                PreviewSize.AspectRatio.HD_WIDESCREEN
            } else {
                PreviewSize.AspectRatio.CLI_VIDEO
            }
            PreviewSize.isTrueAspectRatio(t.mVideoSize, targetAR)
        }
    }
}
