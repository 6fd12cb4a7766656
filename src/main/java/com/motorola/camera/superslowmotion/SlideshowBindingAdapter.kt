/*
 * Because of the file's JvmName, Java and data-binding callers see this function as a static
 * method of SlideshowBindingAdapter. It reuses the view's current frame as the first layer of a
 * two-layer fade.
 */
@file:JvmName("SlideshowBindingAdapter")

package com.motorola.camera.superslowmotion

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView

/**
 * Shows [bitmap] in the processing slideshow, cross-fading from the frame shown before it. The
 * first frame, or a view without a drawable, is set without a transition; a null bitmap clears the
 * view.
 */
fun setImageBitmapWithTransition(view: ImageView, bitmap: Bitmap?) {
    if (bitmap == null) {
        view.setImageDrawable(null)
        return
    }
    val next = BitmapDrawable(view.resources, bitmap)
    var current: Drawable? = view.drawable
    // A fade still running ends on its last layer, which is the frame to fade from.
    if (current is TransitionDrawable && current.numberOfLayers > 0) {
        // For example, a fade from A to B that is still running has layers [A, B]; B is taken, so
        // the new fade goes from B to C and fades never nest.
        current = current.getDrawable(current.numberOfLayers - 1)
    }
    if (current == null) {
        view.setImageDrawable(next)
        return
    }
    val transition = TransitionDrawable(arrayOf(current, next))
    transition.isCrossFadeEnabled = true
    view.setImageDrawable(transition)
    transition.startTransition(view.resources.getInteger(android.R.integer.config_shortAnimTime))
}
