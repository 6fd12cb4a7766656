/*
 * Renames members of the annotation renderer, its operation store and each annotation. Every
 * accessor reads or writes a single field or calls one method, and adds no state or checks of its
 * own. On the renderer side it covers the draw buffer, its dirty flag and the per-image matrices,
 * whose getter casts the stored value to a list of Matrix without a check. On the store side it
 * covers the annotation list, the operation history with its current step, and a map keyed by Int.
 */
package app.render

import android.graphics.Matrix
import app.annot.AnnotBase
import app.annot.AnnotDrawable
import app.annot.AnnotOp
import app.annot.AnnotRenderer
import app.annot.AnnotationDeserializer
import app.annot.DrawableBitmap

/*
 * The annotation renderer, its store and its annotations under the names the page's eraser layer
 * ([ScanPage.renderLayer]) gives them.
 */

/** The bitmap and canvas the marks are drawn into. */
var AnnotRenderer.canvasHolder: DrawableBitmap
    get() = buffer
    set(value) {
        buffer = value
    }

/** Whether the buffer has to be drawn again. */
var AnnotRenderer.needsRedraw: Boolean
    get() = dirty
    set(value) {
        dirty = value
    }

/** The matrices from the annotations' spaces to the buffer. */
@Suppress("UNCHECKED_CAST")
var AnnotRenderer.transforms: List<Matrix>
    get() = matrices as List<Matrix>
    set(value) {
        matrices = value
    }

/** The annotations and their undo history. */
val AnnotRenderer.annotStore: AnnotationDeserializer
    get() = annotOps

/** Draws the operations before [index] into the buffer (see [AnnotRenderer.renderUpTo]). */
fun AnnotRenderer.redraw(index: Int) = renderUpTo(index)

val AnnotationDeserializer.annots: ArrayList<AnnotBase>
    get() = annotData

/** The undo history: one operation a step. */
val AnnotationDeserializer.history: ArrayList<AnnotOp>
    get() = annotOps

/** The history's current step, -1 before the first. */
var AnnotationDeserializer.historyIndex: Int
    get() = currentId
    set(value) {
        currentId = value
    }

val AnnotationDeserializer.annotsById: HashMap<Int, AnnotBase>
    get() = idMap

/** The drawable built for the annotation, null until it is drawn. */
var AnnotBase.view: AnnotDrawable?
    get() = renderable
    set(value) {
        renderable = value
    }

val AnnotBase.id: Int
    get() = serialId

/** An annotation is valid once it has points to draw. */
fun AnnotBase.isValid(): Boolean = hasPoints()
