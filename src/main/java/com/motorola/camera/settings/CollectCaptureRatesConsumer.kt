/*
 * Adds each format's upper capture rate to the given list once, keeping first-seen order without
 * duplicates.
 */
package com.motorola.camera.settings

import com.motorola.camera.VideoFormat
import java.util.function.Consumer

class CollectCaptureRatesConsumer(
    private val list: MutableList<Int>
) : Consumer<VideoFormat> {
    override fun accept(t: VideoFormat) {
        if (!list.contains(t.mVideoCaptureRate.upper)) {
            list.add(t.mVideoCaptureRate.upper as Int)
        }
    }
}
