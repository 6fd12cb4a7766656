/*
 * Keeps no state: each callback runs one full diff pass of the detector, so back-to-back changes
 * give back-to-back passes.
 */
package com.motorola.camera.storage

import com.motorola.camera.StorageChangedEventDetector

/**
 * Volume-change listener of a [StorageChangedEventDetector]: each change of the mounted volumes
 * makes the detector diff and report them. Runs on the media volumes worker thread.
 */
class MediaVolumesChangedListener(private val detector: StorageChangedEventDetector) : OnMediaVolumesChangedListener {
    override fun onMediaVolumesChanged() {
        detector.processMediaVolumes()
    }
}
