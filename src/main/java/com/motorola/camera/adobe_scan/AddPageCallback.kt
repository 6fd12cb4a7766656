/*
 * Records capture-preview timing KPIs when the scan session reports an added page, measuring from
 * start times kept in the shared CaptureTimings fields. On auto-capture a pending retake start is
 * reported instead of an add-page start, and the load-preview time is committed on every call.
 */
package com.motorola.camera.adobe_scan

import android.os.SystemClock
import app.live.ScanPageWrapper as ScanPage
import app.pdf.CaptureTimings
import com.adobe.scan.sdk.ScanSession
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraKpi.KPI

/**
 * Commits the capture preview KPI timings once a page has been added to the scan session.
 */
class AddPageCallback(private val isAutoCapture: Boolean) : Function1<ScanSession.Page, Unit> {
    override fun invoke(scanPage: ScanSession.Page) {
        // Casts to the wrapper type; a page of any other type throws ClassCastException here,
        // before any KPI is committed.
        scanPage as ScanPage
        val countPageSoFar = scanPage.pageIndex
        // Zero marks an unset start time, so when a retake is pending it is reported instead of
        // the add-page timing, never both.
        if (isAutoCapture && CaptureTimings.retakeTime != 0L) {
            val retakeTimeEnd = SystemClock.uptimeMillis()
            val retakeTime = retakeTimeEnd - CaptureTimings.retakeTime
            CameraApp.sInstance.cameraKpi.commitKpiRecord(
                KPI.ADOBE_SCAN_RETAKE_TO_CAPTURE_PREVIEW_TIME_O,
                retakeTime
            )
        } else if (isAutoCapture && CaptureTimings.addPageTime != 0L) {
            val addPageEnd = SystemClock.uptimeMillis()
            val addPageTime = addPageEnd - CaptureTimings.addPageTime
            CameraApp.sInstance.cameraKpi.commitKpiRecord(
                KPI.ADOBE_SCAN_ADD_PAGE_TO_CAPTURE_PREVIEW_TIME_O,
                addPageTime
            )
        }
        val loadCapturePreviewEnd = SystemClock.uptimeMillis()
        // Elapsed uptime in ms, e.g. a start of 1000 and an end of 1350 give 350.
        val loadCapturePreviewTime = loadCapturePreviewEnd - CaptureTimings.loadCapturePreviewTime
        CameraApp.sInstance.cameraKpi.commitKpiRecord(
            KPI.ADOBE_SCAN_LOAD_CAPTURE_PREVIEW_TIME_O,
            loadCapturePreviewTime
        )

        // Resetting both starts to zero keeps a later page from reporting stale retake or add-page
        // durations; the load-preview start is not reset here.
        CaptureTimings.retakeTime = 0L
        CaptureTimings.addPageTime = 0L
    }
}
