/*
 * Callback interface with one no-argument method that reports memory has become available.
 */
package com.motorola.camera.saving;

public interface MemoryListener {
    void onMemoryAvailable();
}
