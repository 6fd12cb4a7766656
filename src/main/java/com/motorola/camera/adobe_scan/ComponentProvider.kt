/*
 * Supplies the scan feature to the camera UI: a compose component only when a listener is given,
 * and frame processing through AdobeSdkManager for frame type 51 only.
 */
package com.motorola.camera.adobe_scan

import android.content.Context
import android.media.Image
import com.motorola.camera.EventListener
import com.motorola.camera.ui.IComponentProvider
import com.motorola.camera.ui.compose.component.ComposeComponent

class ComponentProvider : IComponentProvider {
    override fun getComposeComponent(context: Context, listener: EventListener?): ComposeComponent? {
        if (listener == null) return null
        return AdobeScanComponent(context, listener)
    }

    override fun processFrame(frameType: Int, image: Image?): Boolean {
        if (frameType == 51) {
            return AdobeSdkManager.processFrame(image)
        }
        // Other frame types return false without being processed.
        return false
    }
}
