/*
 * Suspending callback that returns the exporter's flushPending result and does nothing else.
 */
package app.render

import app.pdf.PdfExporter

class IteratorContinuation(private val owner: PdfExporter) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return owner.flushPending()
    }
}
