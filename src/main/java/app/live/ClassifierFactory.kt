/*
 * Supplies a fresh value from CaptureTimings.create() on each invocation.
 */
package app.live

import app.pdf.CaptureTimings

object ClassifierFactory : () -> Any? {
    override fun invoke(): Any? {
        return CaptureTimings.create()
    }
}
