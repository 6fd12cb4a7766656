/*
 * Formats a number as text via PdfExporter.formatFloat after converting it to Float.
 */
package app.annot

import app.pdf.PdfExporter

object FloatDimensionScaler : (Number) -> CharSequence {
    override operator fun invoke(value: Number): CharSequence {
        return PdfExporter.formatFloat(value.toFloat())
    }
}
