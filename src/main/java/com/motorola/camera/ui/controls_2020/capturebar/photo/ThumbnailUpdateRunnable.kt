/*
 * Applies a new gallery thumbnail in two hops. An instance with id 0 runs on the component's
 * executor and, unless the gallery is full screen, posts a copy with id 1 to the UI thread. The id
 * 1 pass posts updateThumbnail, animating only without a custom animation, then updates
 * clickability and shows or hides the component according to canShow.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import com.motorola.camera.CameraKpiRecorder
import android.graphics.Bitmap

import com.motorola.camera.CameraApp
import com.motorola.camera.Util
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailType

class ThumbnailUpdateRunnable(
        private val component: CaptureBarGalleryComponent,
        private val bitmap: Bitmap?,
        private val type: ThumbnailType,
        private val customAnimation: Boolean,
        private val id: Int
) : Runnable {

    override fun run() {
        if (id == 0) {
            // Skip the thumbnail update while the gallery is shown full screen
            if (!component.fullScreen) {
                component.runOnUiThread(
                        ThumbnailUpdateRunnable(
                                component,
                                bitmap,
                                type,
                                customAnimation,
                                1
                        )
                )
            }
            return
        }

        val finalBitmap = bitmap
        val thumbnailType = type
        val animate = !customAnimation
        component.thumbnailUi?.run {
            galleryThumbnail.post { updateThumbnail(finalBitmap, thumbnailType, animate) }

            if (Util.KPI_TIMELINE) {
                CameraKpiRecorder.logKeyProgress("Thumbnail update")
            }

            // With a bitmap, clicks turn on only if the thumbnail is already clickable or no
            // custom gallery animation is set up. A null bitmap always re-enables clicks.
            if (finalBitmap != null) {
                setClickEnabled(
                        galleryThumbnail.isClickable || !Util.setupGalleryWithCustomAnimation()
                )
            } else {
                setClickEnabled(true)
            }
        }

        if (component.canShow()) {
            component.show()
        } else {
            component.hide()
        }
    }
}
