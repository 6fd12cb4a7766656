/*
 * Gathers the distinct upper capture rates, sizes and aspect ratios found across video formats
 * into three caller-owned lists. Each list keeps its values in first-seen order.
 */
package com.motorola.camera.settings

import android.util.Size
import com.motorola.camera.PreviewSize
import com.motorola.camera.VideoFormat
import com.motorola.camera.utility.SizeUtility
import java.util.function.Consumer

class CollectVideoFormatsConsumer(
    private val captureRates: MutableList<Int>,
    private val sizes: MutableList<Size>,
    private val aspectRatios: MutableList<PreviewSize.AspectRatio>
) : Consumer<VideoFormat> {
    override fun accept(videoFormat: VideoFormat) {
        if (!captureRates.contains(videoFormat.mVideoCaptureRate.upper)) {
            captureRates.add(videoFormat.mVideoCaptureRate.upper as Int)
        }
        if (!sizes.contains(videoFormat.mVideoSize)) {
            sizes.add(videoFormat.mVideoSize)
        }
        // Aspect ratios are deduplicated by testing the size against the collected ratios, so two
        // sizes with one ratio add that ratio once.
        if (!SizeUtility.hasAspectRatio(aspectRatios, videoFormat.mVideoSize)) {
            aspectRatios.add(
                PreviewSize.getSupportedAspectRatio(videoFormat.mVideoSize)
            )
        }
    }
}
