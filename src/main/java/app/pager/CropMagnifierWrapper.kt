/*
 * Forwards every argument unchanged to CropMagnifierContent with a non-null image, passing index
 * as its final argument.
 */
package app.pager

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

@Composable
internal fun CropMagnifierWrapper(
    image: ImageBitmap,
    crop: CropQuad,
    markerSize: Float,
    zoom: Float,
    outlineColor: Color,
    index: Int,
    onMove: (Int) -> Unit
) {
    CropMagnifierContent(crop, image, markerSize, zoom, outlineColor, onMove, index)
}
