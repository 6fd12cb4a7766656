/*
 * Small geometry helpers for page display: fit scales of content in a box, both upright and turned
 * a quarter, and a matrix transform about a pivot point.
 */
package app.pager

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import kotlin.math.min

/**
 * How [content] fits into this available size: the fit scale as it stands and the fit scale with
 * the content turned by 90 degrees (width and height swapped). A side without area gives 1.
 */
internal fun Size.scaleFitParameters(content: Size): ScaleFitParameters {
    val scaleFit =
        if (content.width > 0f && content.height > 0f) min(width / content.width, height / content.height) else 1f
    // Example: a 200x100 box and 50x100 content give scaleFit = min(4, 1) = 1 and rotatedScaleFit
    // = min(2, 2) = 2.
    val rotatedScaleFit =
        if (content.width > 0f && content.height > 0f) min(width / content.height, height / content.width) else 1f
    return ScaleFitParameters(scaleFit, rotatedScaleFit, this, content)
}

/**
 * Applies [transform] to this matrix about the point ([pivotX], [pivotY]) instead of the origin:
 * moves to the pivot, transforms, moves back.
 */
internal fun Matrix.withPivot(pivotX: Float, pivotY: Float, transform: (Matrix) -> Unit) {
    // The two translates around the transform keep the pivot point where it was.
    translate(pivotX, pivotY)
    transform(this)
    translate(-pivotX, -pivotY)
}
