/*
 * Callback for objects that act when the set of media volumes changes.
 */
package com.motorola.camera.storage;

public interface OnMediaVolumesChangedListener {
    void onMediaVolumesChanged();
}
