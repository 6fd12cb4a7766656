/*
 * Writes each page of a document list into a directory through the scan session's rotation-aware
 * copy, clearing the directory first.
 */
package app.live

import app.annot.DrawUtils
import app.render.DocumentSession
import java.io.File

internal class PageDirectoryExporter(
    private val deleteFirst: Boolean,
    private val directory: File,
    private val pages: ArrayList<DocumentSession>,
    private val pipeline: ScanSession,
    private val flag: Boolean,
) {
    suspend fun export() {
        // With deleteFirst false, any existing directory is only removed and nothing is exported.
        if (!deleteFirst) {
            if (directory.isDirectory) DrawUtils.deleteRecursively(directory)
            return
        }
        if (directory.isDirectory) DrawUtils.deleteRecursively(directory)
        directory.mkdirs()
        // Stops if mkdirs could not produce a directory.
        if (!directory.isDirectory) return
        for (idx in 0 until pages.size) {
            try {
                // Files are named by 1-based position, so pages[0] becomes "1"; a failing page is
                // printed and the loop moves on to the next.
                pipeline.copyPagesWithRotation(pages[idx], flag, directory, (idx + 1).toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
