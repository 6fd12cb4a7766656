/*
 * Drives the gallery thumbnail view and its video badge. It turns both to the device orientation,
 * swaps bitmaps with an optional cross-fade through a reused TransitionDrawable, and restores the
 * default look. The show and hide lambdas are only held here. ScaleUpdateListener reads
 * parentView, galleryThumbnail and crossFadeAnimDuration to run its own swap.
 */
package com.motorola.camera.ui.controls_2020.capturebar.photo

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.utils.widget.ImageFilterButton
import com.motorola.camera.ui.widgets.gl.photoroll.ThumbnailType
import com.motorola.camera3.R

class GalleryThumbnailUI(
    val parentView:View,
    @JvmField
    val galleryThumbnail: ImageFilterButton,
    @JvmField
    val videoIndication: ImageView,
    val animateHide:() -> Unit,
    val animateShow:() -> Unit,
    val hide:() -> Unit,
    val show:() -> Unit
) {

    /**
     * Target orientation in degrees, read by updateRotation.
     */
    @JvmField
    var orientation = 0

    /**
     * Read once from resources and shared by updateThumbnail and ScaleUpdateListener.
     */
    val crossFadeAnimDuration =
        galleryThumbnail.resources.getInteger(R.integer.capture_bar_gallery_crossfade_anim_duration)

    /**
     * Returns an absolute rotation reached by turning at most half a turn. Example: current 0 and
     * orientation 90 give remain = 270, which is above 180, so the result is -90. Current -90 and
     * orientation 90 give remain = 360, which shifts to 0, so the view stays at -90.
     */
    fun getRotation(rotation: Int): Float {
        var rotationAngle = galleryThumbnail.rotation
        val remain = 360.0f - rotation.toFloat() - rotationAngle
        rotationAngle = if (remain < 0.0f) {
            360.0f + remain
        } else {
            remain
        }

        rotationAngle += if (rotationAngle > 180.0f) {
            -360.0f
        } else {
            0.0f
        }

        return galleryThumbnail.rotation + rotationAngle
    }

    /**
     * Turns the thumbnail and its video badge to the stored orientation, on the shortest path
     * (see getRotation). Callers post it to the thumbnail's thread after setting orientation.
     */
    fun updateRotation() {
        val target = getRotation(orientation)
        galleryThumbnail.animate().cancel()
        galleryThumbnail.animate().rotation(target).start()
        videoIndication.animate().cancel()
        videoIndication.animate().rotation(target).start()
    }

    /**
     * Reuses an existing TransitionDrawable: its top layer moves to the bottom and the new bitmap
     * goes on top, both sized to the bitmap, so the fade starts from the last thumbnail. The first
     * time, both layers hold the new bitmap, so the fade shows no change.
     */
    fun getTransitionDrawable(bitmap: Bitmap):TransitionDrawable{

        val newDrawable = BitmapDrawable(galleryThumbnail.resources, bitmap)

        val oldDrawable = galleryThumbnail.drawable
        return if (oldDrawable is TransitionDrawable) {
            oldDrawable.setDrawable(0, oldDrawable.getDrawable(1))
            oldDrawable.setDrawable(1, newDrawable)
            oldDrawable.setLayerSize(0,bitmap.width,bitmap.height)
            oldDrawable.setLayerSize(1,bitmap.width,bitmap.height)
            oldDrawable
        } else {
            TransitionDrawable(arrayOf<Drawable>(newDrawable, newDrawable))
        }
    }

    /**
     * Shows bitmap as the thumbnail, cross-fading from the previous one when animate is set. An
     * EMPTY type or a null bitmap clears it; the video badge shows only for a VIDEO thumbnail.
     */
    fun updateThumbnail(bitmap: Bitmap?, type: ThumbnailType, animate: Boolean) {
        if (bitmap == null || type == ThumbnailType.EMPTY) {
            galleryThumbnail.setImageDrawable(null)
            videoIndication.visibility = View.GONE
            return
        }
        if (animate) {
            val drawable = getTransitionDrawable(bitmap)
            galleryThumbnail.setImageDrawable(drawable)
            drawable.startTransition(crossFadeAnimDuration)
        } else {
            galleryThumbnail.setImageBitmap(bitmap)
        }
        videoIndication.visibility = if (type == ThumbnailType.VIDEO) View.VISIBLE else View.GONE
    }

    /**
     * Restores a fully round, centre-cropped square of capture_bar_button_size with no
     * translation, and makes the video badge opaque again.
     */
    fun reset() {
        val size = galleryThumbnail.resources.getDimension(R.dimen.capture_bar_button_size).toInt()
        videoIndication.alpha = 1.0f
        galleryThumbnail.apply {
            translationX = 0.0f
            translationY = 0.0f
            roundPercent = 1.0f
            scaleType = ImageView.ScaleType.CENTER_CROP
            val params = layoutParams
            params.width = size
            params.height = size
            layoutParams = params
            requestLayout()
        }
    }

    fun setClickEnabled(enable: Boolean) {
        galleryThumbnail.isClickable = enable
    }
}
