/*
 * Accepts only regular files whose names start with TEMP_, or start with IMG_ and contain
 * _CAPTURE_THUMB; it rejects directories and every other name.
 */
package com.motorola.camera.storage

import java.io.File
import java.io.FileFilter

class StorageFileFilter : FileFilter {
    override fun accept(file: File): Boolean {
        if (file.isFile) {
            if (file.name.startsWith("TEMP_")) {
                return true
            } else if (file.name.startsWith("IMG_") && file.name.contains("_CAPTURE_THUMB")) {
                return true
            }
        }
        return false
    }
}
