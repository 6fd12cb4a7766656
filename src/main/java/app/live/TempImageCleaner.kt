/*
 * Deletes files whose names contain "_AdobeScanImage_" from the temp-dir override, or from the
 * app's files directory when no override is set.
 */
package app.live

import app.pdf.AppContextHolder
import app.pdf.CaptureTimings
import java.io.File

internal class TempImageCleaner {
    suspend operator fun invoke() {
        try {
            val filesDir = CaptureTimings.tempDirOverride ?: AppContextHolder.context.filesDir
            // A null directory or listing deletes nothing.
            filesDir?.listFiles()?.forEach { f ->
                if ("_AdobeScanImage_" in f.name) {
                    // A failed delete is ignored and the loop continues with the next file.
                    try { f.delete() } catch (_: Throwable) { }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
