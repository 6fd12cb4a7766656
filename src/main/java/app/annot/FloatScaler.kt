/*
 * Converts any number to Float and returns its PdfExporter.formatFloat text.
 */
package app.annot

import app.pdf.PdfExporter

object FloatScaler : (Number) -> CharSequence {
    override operator fun invoke(value: Number): CharSequence {
        return PdfExporter.formatFloat(value.toFloat())
    }
}
