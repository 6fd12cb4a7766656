package com.motorola.camera.storage

import com.motorola.camera.StorageChangedEventDetector

/**
 * Notifies subscribed listeners whenever the collection of [MediaVolume]s changes - either by
 * being mounted or unmounted.
 */
abstract class MediaVolumesChangeDetector {

    /**
     * Last snapshot that changes are diffed against; it starts empty so the first pass reports
     * every current volume as mounted.
     */
    var pastMediaVolumes: Set<MediaVolume> = emptySet()
    val onMediaVolumesChangedListener = object : OnMediaVolumesChangedListener {
        override fun onMediaVolumesChanged() {
            processMediaVolumes()
        }
    }

    /**
     * Reports unmounted volumes before mounted ones, then stores the current set. If this object
     * is not a StorageChangedEventDetector, the cast throws as soon as there is a difference to
     * report.
     */
    fun processMediaVolumes() {
        val currentMediaVolumes = MediaVolumesHolder.mediaVolumes

        // Notify all the MediaVolumes that are no longer inside the current set
        for (detachedVolume in pastMediaVolumes - currentMediaVolumes) {
            (this as StorageChangedEventDetector).sendStorageChangedEvent(detachedVolume, false /*isStorageMounted*/)
        }

        // Notify all the MediaVolumes that were newly added
        for (newlyAttachedVolume in currentMediaVolumes - pastMediaVolumes) {
            (this as StorageChangedEventDetector).sendStorageChangedEvent(newlyAttachedVolume, true /*isStorageMounted*/)
        }

        // Updating the snapshot only after notifying keeps each change reported exactly once per
        // pass.
        pastMediaVolumes = currentMediaVolumes
    }

}
