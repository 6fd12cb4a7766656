package com.motorola.camera.storage

/**
 * Called per volume, so a listener gets one call for each volume whose free bytes changed.
 */
interface OnFreeBytesUpdatedListener {

    /**
     * Notifies you when the free bytes for a given volume has been updated.
     */
    fun onFreeBytesUpdated(updatedMediaVolume: MediaVolume)

}
