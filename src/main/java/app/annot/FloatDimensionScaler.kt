package app.annot

import app.pdf.PdfExporter

object FloatDimensionScaler : (Number) -> Any {
    override operator fun invoke(value: Number): Any {
        // Same conversion as FloatScaler, kept as a separate function object.
        return PdfExporter.formatFloat(value.toFloat())
    }
}
