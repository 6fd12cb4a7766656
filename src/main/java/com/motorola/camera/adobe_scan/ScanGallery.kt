/*
 * Both isGalleryAvailable and start hand the same CameraData straight to LaunchGalleryTask.
 */
package com.motorola.camera.adobe_scan

import android.app.Activity
import com.motorola.camera.CameraData
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask

/** Opens the gallery on the images the scanner saved, from the editor screen. */
internal object ScanGallery {
    /** Whether some gallery app shows [data] (the first saved image). */
    fun isGalleryAvailable(data: CameraData?): Boolean = LaunchGalleryTask.isGalleryAvailable(data)

    /** Opens the gallery on [data] from [activity]. */
    fun start(activity: Activity, data: CameraData?) {
        // The launch callback starts the intent, with its options bundle, only when one is
        // present; a null intent opens nothing.
        LaunchGalleryTask.start({ info -> info.intent?.let { activity.startActivity(it, info.bundle) } }, data, null, false, false)
    }
}
