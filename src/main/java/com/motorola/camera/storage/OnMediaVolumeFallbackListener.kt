package com.motorola.camera.storage

/**
 * Notifies listeners when the media volume fallback chain has changed.
 */
interface OnMediaVolumeFallbackListener {

}
