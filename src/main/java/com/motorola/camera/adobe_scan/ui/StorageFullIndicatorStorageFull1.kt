package com.motorola.camera.adobe_scan.ui

/**
 * Does nothing when invoked; usable wherever a no-argument callback is required.
 */
object StorageFullIndicatorStorageFull1 : () -> Unit {
    override fun invoke() {
    }

}
