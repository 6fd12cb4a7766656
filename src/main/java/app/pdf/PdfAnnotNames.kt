package app.pdf

import android.graphics.Matrix
import app.annot.AnnotBase
import app.annot.AnnotInk
import app.render.ImageLayout
import app.render.PageLayout

/*
 * The names the PDF writer gives the annotation classes' members.
 */

/** The annotation of a page entry. */
val PageAnnot.annot: AnnotBase
    get() = annotData

/** The perspective matrix of the annotation's image, the annotation's drawing properties. */
val PageAnnot.properties: Matrix
    get() = imagePerspective

/** Which of the page's images the annotation was drawn on. */
val AnnotBase.imageIndex: Int
    get() = matrixIndex

/**
 * The annotation's PDF objects: [date] goes into /CreationDate and /M, [objectId] is the first of
 * the two object numbers it takes, see [AnnotBase.toAppearance].
 */
fun AnnotBase.toObject(
    imageLayout: ImageLayout, pageLayout: PageLayout, imagePerspective: Matrix, date: String, objectId: Int,
): AnnotInk = toAppearance(imageLayout, pageLayout, imagePerspective, date, objectId)

/** The annotation object. */
val AnnotInk.annot: String
    get() = annotInk

/** The appearance XObject header. */
val AnnotInk.appearance: String
    get() = annotApparenceInk

/** The appearance content stream. */
val AnnotInk.content: String
    get() = incAPContents
