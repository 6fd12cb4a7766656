/*
 * Runnable that adds the gallery controller to, or removes it from, the save service and a
 * PostCapture's listener list.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.ui.widgets.gl.PostCapture

/**
 * Registers the controller as save and post-capture listener, or unregisters it for a classId other than 0.
 */
class ListenerRegistrationTask(
    private val controller: GalleryThumbnailChangeController,
    private val capture: PostCapture,
    private val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                SaveImageService.addSaveListener(controller)
                // The listener list is changed while holding the PostCapture's monitor.
                synchronized(capture) {
                    capture.mPostCaptureListeners.add(controller)
                }
            }
            else -> {
                SaveImageService.removeSaveListener(controller)
                synchronized(capture) {
                    capture.mPostCaptureListeners.remove(controller)
                }
            }
        }
    }
}
