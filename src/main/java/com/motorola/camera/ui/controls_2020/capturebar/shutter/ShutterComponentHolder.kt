/*
 * Exposes the CaptureBarShutterComponent given to its constructor through the read-only component
 * property.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter

// Holds a reference to the shutter component; it has no behaviour of its own.
class ShutterComponentHolder(component: CaptureBarShutterComponent) {
    val component: CaptureBarShutterComponent

    /**
     * The component is fixed at construction and never reassigned.
     */
    init {
        this.component = component
    }
}
