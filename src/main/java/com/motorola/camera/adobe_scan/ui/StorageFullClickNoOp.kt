/*
 * Stateless singleton, so every caller shares the same empty callback.
 */
package com.motorola.camera.adobe_scan.ui

/**
 * Does nothing when invoked; usable wherever a no-argument callback is required.
 */
object StorageFullClickNoOp : () -> Unit {
    override fun invoke() {
    }

}
