/*
 * Prepares a print job in phases. It resolves each page's paper size to concrete dimensions, loads
 * every scan image, and picks a status from the scan count and a timed step. It then prepares,
 * writes and appends the pages and finishes the writer. One StopWatch is lapped between phases to
 * build the SaveTimings. prepareJob raises document.suspendDepth for the whole run and lowers it
 * in finally, so every call is balanced even when it fails.
 */
package app.pdf

import android.text.TextUtils
import app.annot.StopWatch
import app.render.DocumentModel
import app.render.OcrStatus
import app.render.PaperSize
import app.render.SaveTimings
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Prepares the pages of a document for printing and hands them off to a PDF writer.
 */
class PrintPreparer(val document: DocumentModel) {

    /**
     * Returns SuccessResult with status and timings, FailedResult(null) when the writer refuses a
     * page, or FailedResult(ex) for any other exception.
     */
    suspend fun prepareJob(writer: PdfWriter) : PageResult {
        val totalTime = StopWatch()

        return try {
            document.suspendDepth += 1

            writer.use {
                val docPages = document.pages
                val locale = Locale.getDefault().country
                val startTime = StopWatch()
                val finalPageSizes = docPages.map { page ->
                    // only explicitly chosen sizes count as selected
                    val keepSize = page.pageSize != PaperSize.BUSINESS_CARD && page.pageSize != PaperSize.FIT_TO_PAPER
                    val dimens = when (page.pageSize) {
                        PaperSize.BUSINESS_CARD -> {
                            val country = Locale.getDefault().country
                            // A business-card page keeps BUSINESS_CARD dimensions only when its
                            // first scan's crop is not a rectangle; a page with no scans makes
                            // this index throw, which ends in FailedResult.
                            if (!page.pages[0].crop.isRect()) {
                                PaperSize.BUSINESS_CARD
                            } else if (TextUtils.isEmpty(country) || country == "US" || country == "CA" || country == "MX") {
                                PaperSize.LETTER_PORTRAIT
                            } else {
                                PaperSize.A4_PORTRAIT
                            }
                        }
                        PaperSize.FIT_TO_PAPER -> {
                            // An empty country or US, CA or MX gives Letter; any other country,
                            // such as "DE", gives A4.
                            if (TextUtils.isEmpty(locale) || locale == "US" || locale == "CA" || locale == "MX") {
                                PaperSize.LETTER_PORTRAIT
                            } else {
                                PaperSize.A4_PORTRAIT
                            }
                        }
                        else -> page.pageSize
                    }
                    val retVal = CaptureTimings.dimensionsFor(dimens)
                    // selected stays false for business-card pages even when their BUSINESS_CARD
                    // size is kept.
                    retVal.selected = keepSize
                    retVal
                }
                val selectPagesMs = startTime.lapAndReset()

                // A document of 25 pages passes true to load, while one of 26 passes false.
                val smallDocument = docPages.size <= 25
                docPages.forEachIndexed { _, page ->
                    for (scan in page.pages) {
                        scan.image.load(smallDocument)
                    }
                }
                val fromPagesTime = startTime.lapAndReset()

                val scannedPages = docPages.flatMap { page ->
                    page.pages
                }

                val status = try {
                    // budget of 500 ms per page within a 5 s limit
                    if (scannedPages.size * 500L >= 5000L) {
                        OcrStatus.ERROR_DOCUMENT_TIMEOUT
                    } else {
                        val results = withTimeout(5000) {
                            scannedPages.toList()
                        }
                        if (results.size == scannedPages.size) {
                            OcrStatus.SUCCESS
                        } else {
                            OcrStatus.ERROR_PAGE_ERROR // MISMATCHED FINAL PAGE AND STORED
                                    // PAGE COUNT!
                        }
                    }
                } catch (ex: TimeoutCancellationException) {
                    OcrStatus.ERROR_DOCUMENT_TIMEOUT
                }
                val processPagesMs = startTime.lapAndReset()

                // Pages are prepared with true only when the status is SUCCESS.
                val preparedPages = docPages.map { page ->
                    PdfWriter.preparePage(page, status == OcrStatus.SUCCESS)
                }
                writer.write(preparedPages)
                for (prepared in preparedPages) {
                    // The first refused page returns from prepareJob, so finish is skipped; use
                    // still closes the writer and finally still lowers suspendDepth.
                    if (!writer.appendPage(prepared)) {
                        return FailedResult(null)
                    }
                }
                writer.finish()

                val pdfPrepResult = SaveTimings(
                    selectPagesMs, fromPagesTime, processPagesMs,
                    startTime.lapAndReset(), startTime.elapsedSinceLap(),
                    totalTime.elapsedSinceLap())
                SuccessResult(status, pdfPrepResult)
            }
        } catch (ex: Exception) {
            // Cancellation is rethrown so the coroutine still cancels; the timeout from
            // withTimeout has already been caught above.
            if (ex is CancellationException) {
                throw ex
            }
            FailedResult(ex)
        } finally {
            document.suspendDepth -= 1
        }
    }
}
