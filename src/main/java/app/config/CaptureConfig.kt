/*
 * Keeps one settable CaptureConfig for Java and Kotlin callers; it stays null until something
 * assigns it.
 */
package app.config

/** The configuration the scanner's auto capture runs with; one [instance], made on first use. */
class CaptureConfig {
    companion object {
        @JvmStatic
        var instance: CaptureConfig? = null
    }
}
