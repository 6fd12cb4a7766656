package app.pager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.launch

/**
 * Magnifies a portion of the [image] making it easier to resize the [crop]
 *
 * @param crop Current position of the crop
 * @param image The full artwork, nothing is shown while it is null
 * @param markerSize Size of the markers, also used as padding around the artwork
 * @param zoom Amount of zoom the magnifying glass applies
 * @param outlineColor Color handed to the magnifying glass
 * @param onMove Callback when one of the handles has been dragged
 * @param r Index handed to the crop drawing
 */
@Composable
internal fun CropMagnifierContent(
    crop: CropQuad,
    image: ImageBitmap?,
    markerSize: Float,
    zoom: Float,
    outlineColor: Color,
    onMove: (snap: Int) -> Unit,
    r: Int,
) {
    // Holds the displayed crop separately so it can lag behind the parameter while the scale
    // animates.
    val currentCrop = remember { mutableStateOf(crop) }
    // Starts collapsed when there is no crop yet, so the first real crop grows in.
    val scale = remember { Animatable(if (crop == CropQuad.EMPTY) 0f else 1f) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(crop) {
        scope.launch {
            // Growing from empty: the crop is swapped in only after the scale animation to full
            // size finishes.
            if (currentCrop.value == CropQuad.EMPTY) {
                launch {
                    scale.animateTo(1f, tween(150))
                    currentCrop.value = crop
                }
            } else if (crop == CropQuad.EMPTY) {
                launch {
                    currentCrop.value = crop
                    scale.snapTo(0f)
                }
            } else {
                // Between two real crops there is no animation; the scale is forced back to full.
                currentCrop.value = crop
                scale.snapTo(1f)
            }
        }
    }

    // Without an image nothing is composed, including the crop overlay.
    image?.let { im ->
        val size = remember(im) { Size(im.width.toFloat(), im.height.toFloat()) }
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize()
        ) {
            CropMagnifierBox(
                markerSize,
                size,
                zoom,
                im,
                outlineColor,
                onMove,
                currentCrop,
                scale,
                r
            )
        }
    }
}
