/*
 * Rechecks the shared content status when the hide delay ends, and closes the animation or the
 * preview only if its hide rule still holds.
 */
package com.motorola.camera.cli.content

import com.motorola.camera.FeaturesUtil

/**
 * Posted 2000 ms after content asked to hide. When it runs it hides only what still calls for it:
 * the animation with no face or in low light, and, with smart CLI, the preview with no face
 * unless it is always shown. A face that came back in the meantime keeps the content.
 */
class TimeoutRunnable(private val manager: CliContentManager) : Runnable {
    override fun run() {
        val status = manager.contentStatus
        // The lock keeps the face, lux and visibility fields steady across the checks and closes.
        synchronized(status) {
            // Lux 2.5 with a face still closes the animation; lux 3.0 with a face keeps it.
            if (status.isAnimationVisible && (!status.faceDetected || status.luxValue < 3.0f)) {
                manager.closeCameraCartoonContent()
            }
            if (status.isPreviewVisible && FeaturesUtil.SUPPORT_SMART_CLI && !status.faceDetected &&
                    !manager.alwaysShowPreview) {
                manager.closePreviewContent()
            }
        }
    }
}
