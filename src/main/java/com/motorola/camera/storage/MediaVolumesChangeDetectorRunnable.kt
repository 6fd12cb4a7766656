/*
 * Posting id 0 and then another id makes that next pass treat every mounted volume as new, because
 * it diffs against an empty snapshot.
 */
package com.motorola.camera.storage

import com.motorola.camera.StorageChangedEventDetector

/**
 * Work of a [StorageChangedEventDetector] posted to the media volumes worker thread, which is
 * where the detector's snapshot is read and written.
 *
 * classId 0 clears the snapshot, so the next pass reports every mounted volume again; any other
 * id runs a pass now, diffing the current volumes against the snapshot.
 */
class MediaVolumesChangeDetectorRunnable(
    private val detector: StorageChangedEventDetector,
    private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            // A fresh empty set replaces the snapshot instead of the old one being cleared in
            // place.
            0 -> detector.pastMediaVolumes = emptySet<MediaVolume>()
            else -> detector.processMediaVolumes()
        }
    }
}
