/*
 * Writes the scan session's document store to a PDF file, then copies the pages into an optional
 * temp directory once print preparation succeeds. The class is also a suspend function of
 * CoroutineScope, so it can be passed where such a block is expected; invoke ignores the scope and
 * calls save. The use block closes the PdfWriter on every path, including the return from inside
 * it.
 */
package app.live

import app.annot.StopWatch
import app.pdf.PageResult
import app.pdf.PdfWriter
import app.pdf.PrintPreparer
import app.pdf.SuccessResult
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveScanPdfTask(
    private val pipeline: ScanSession,
    private val outputFile: File,
    private val title: String,
    private val fileName: String,
    private val tempDirectory: File?,
) : suspend (CoroutineScope) -> PageResult {
    /** Saves the PDF in the caller's context (see [save]). */
    override suspend fun invoke(scope: CoroutineScope): PageResult = save()

    suspend fun save(): PageResult {
        PdfWriter(FileOutputStream(outputFile), title, fileName).use { out ->
            val timingMarks = pipeline.documentStore.pages
            val result = PrintPreparer(pipeline.documentStore).prepareJob(out)
            if (result is SuccessResult) {
                timingMarks.size
                result.saveTiming.toString()
                // After a successful save, the pages are also written into the temp directory.
                tempDirectory?.takeIf(File::isDirectory)?.let { dir ->
                    val stopwatch = StopWatch()
                    // Deleting and writing files runs on the IO dispatcher; a null or
                    // non-directory temp path skips this step entirely.
                    withContext(Dispatchers.IO) {
                        PageDirectoryExporter(
                            deleteFirst = true,
                            directory = dir,
                            pages = timingMarks,
                            pipeline = pipeline,
                            flag = true,
                        ).export()
                    }
                    stopwatch.elapsedSinceLap()
                }
            }
            // The result is returned whether or not it is a SuccessResult; only a success triggers
            // the export.
            return result
        }
    }
}
