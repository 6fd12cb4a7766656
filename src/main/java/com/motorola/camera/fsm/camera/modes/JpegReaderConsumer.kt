/*
 * Sets up JPEG image readers through the photo mode for each camera type, at the offline-reprocess
 * picture size computed with no requested size. With withPhysicalId set, a second reader of the
 * same size and format is created under the current camera type and tagged with the physical
 * camera's id instead of null.
 */
package com.motorola.camera.fsm.camera.modes

import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.settings.CameraType
import com.motorola.camera.settings.SettingsManager
import java.util.function.Consumer

class JpegReaderConsumer(
    private val mode: PhotoMode,
    private val context: FsmContext,
    private val readerFormat: Int,
    private val withPhysicalId: Boolean
) : Consumer<CameraType> {

    override fun accept(cam: CameraType) {
        val pictureSize = SettingsManager.getOfflineReprocPictureSize(
            null, cam
        )
        mode.setupJpegImageReaderImpl(context, pictureSize, readerFormat, cam, null)

        if (withPhysicalId) {
            val physicalCameraId = SettingsManager.getCameraId(cam.getPhysicalCameraType())
            mode.setupJpegImageReaderImpl(
                context,
                pictureSize,
                readerFormat,
                SettingsManager.getCurrentCameraType(),
                physicalCameraId
            )
        }
    }
}
