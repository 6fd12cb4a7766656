/*
 * Adds CAPTURE surface keys for each camera type to the caller's key list: one keyed by the
 * camera's own id and, with withPhysical, a second that pairs logicalId with the physical camera's
 * id.
 */
package com.motorola.camera.fsm.camera.modes

import com.motorola.camera.fsm.camera.SurfaceManager
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsManager
import java.util.function.Consumer

class SurfaceKeyConsumer(
        private val logicalId: String,
        private val keys: MutableList<SurfaceManager.SurfaceKey>,
        private val withPhysical: Boolean
) : Consumer<CameraType> {
    override fun accept(cam: CameraType) {
        val sessionId = SettingsManager.getCameraId(cam)
        val surfaceType = SurfaceManager.SurfaceType.CAPTURE
        keys.add(SurfaceManager.SurfaceKey(sessionId, surfaceType))
        if (withPhysical) {
            keys.add(SurfaceManager.SurfaceKey(logicalId, SettingsManager.getCameraId(cam.getPhysicalCameraType()), surfaceType))
        }
    }
}
