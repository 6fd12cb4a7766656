/*
 * A mutable box that a storage check writes into, giving its caller a second result besides the
 * return value.
 */
package com.motorola.camera.storage

/**
 * Filled in by the storage checks of StorageUtils: root turns true when the check fell back to
 * the primary (internal) volume and switched the storage setting to it.
 */
class StorageFallbackHolder {
    @JvmField
    var root: Boolean = false
}
