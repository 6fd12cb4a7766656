/*
 * Exposes the CaptureTimings logging calls as top-level functions, which Java sees as static
 * methods of ScanLog, plus a formatter that ignores the device locale.
 */
@file:JvmName("ScanLog")

package app.pdf

import java.util.Locale

// Top-level forms of the scanner's logging helpers (see CaptureTimings).

fun log(tag: String?, message: String) = CaptureTimings.log(tag, message)

fun logError(error: Throwable, tag: String) = CaptureTimings.logError(error, tag)

/**
 * Without a tag, the error goes to CaptureTimings.logException instead.
 */
fun logError(error: Throwable) = CaptureTimings.logException(error)

/**
 * [format] filled in with [args] the same on every device: PDF syntax wants '.' as the decimal
 * separator and ASCII digits whatever the user's language.
 */
fun formatLocale(format: String, vararg args: Any?): String = String.format(Locale.ROOT, format, *args)
