/*
 * Kinds of content a gallery thumbnail holds; EMPTY means none.
 */
package com.motorola.camera.ui.widgets.gl.photoroll

/**
 * What a gallery thumbnail shows; EMPTY is a cleared thumbnail with no bitmap.
 */
enum class ThumbnailType {
    EMPTY,
    PHOTO,
    VIDEO,
    SEGMENTATION_FIRST_SHOT
}
