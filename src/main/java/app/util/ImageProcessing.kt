package app.util

import app.core.ScanUtils
import app.imaging.ImageProcessor
import app.pdf.CaptureTimings

/** The image processor the pages share (see [ScanUtils.edgeDetector]). */
fun imageProcessor(): ImageProcessor = ScanUtils.edgeDetector()

/** Logs an error of the scanner under [tag]. */
fun logError(tag: String, message: String) = CaptureTimings.logMessage(tag, message)
