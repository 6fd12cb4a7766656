package app.pdf

import app.render.PaperDimensions
import app.render.PaperSize

/** The size of the PDF page a document's pages are laid out on. */
object PageSizeResolver {
    /** A new size for [paperSize] in points (see [CaptureTimings.dimensionsFor]), not stretched. */
    @JvmStatic
    fun resolve(paperSize: PaperSize): PaperDimensions = CaptureTimings.dimensionsFor(paperSize)
}
