package app.render

/**
 * A copy of the state with some values changed (what [ImageState.copy] does with its mask, as the
 * Kotlin callers write it).
 */
fun ImageState.copy(
    crop: CropQuad = this.crop,
    filter: Int = this.filter,
    brightness: Int = this.brightness,
    contrast: Int = this.contrast,
    eraserDataTime: Long = this.eraserUpdateTime
): ImageState = ImageState(crop, filter, brightness, contrast, eraserDataTime)

/** The state with the eraser layer's time changed (the final stage's name for [ImageState.eraserUpdateTime]). */
fun ImageState.copy(eraserLayer: Long): ImageState = copy(eraserDataTime = eraserLayer)

/** The crop the state is rendered for, as the final stage names it. */
val ImageState.source: CropQuad
    get() = crop

/** The filter the state is rendered with, -1 when none is chosen yet. */
val ImageState.index: Int
    get() = filter

/** When the page's eraser marks last changed. */
val ImageState.eraserLayer: Long
    get() = eraserUpdateTime

/** A zero crop: nothing to render yet. */
fun CropQuad.isEmpty(): Boolean = isZero()

/** The rendered bitmap of a result. */
val ImageResult.image: android.graphics.Bitmap
    get() = bitmap
