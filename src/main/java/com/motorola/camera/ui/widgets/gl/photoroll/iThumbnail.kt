package com.motorola.camera.ui.widgets.gl.photoroll

import android.graphics.Bitmap
import com.motorola.camera.CameraData

/**
 * A view of the last capture that ThumbnailManager loads bitmaps for. Both setters may be called
 * from a background thread.
 */
interface iThumbnail {
    /** The capture whose thumbnail is wanted, or null when there is none. */
    fun getCameraData(): CameraData?

    fun setBitmap(image: Bitmap?, type: ThumbnailType)

    /** The larger preview the photos provider keeps for a capture still in processing. */
    fun setLargeKindBitmap(image: CameraData?, largeKind: Bitmap?)
}
