/*
 * Maps an integer id to one editor action against the activity, its uiState and its scan session.
 * Callers build EditorAction(activity, id) and invoke it, as the screen does with id 24 on resume.
 * Id 11 is a query that returns the preview bitmap count. The other ids change state, record
 * analytics through AdobeInstrumentation, launch the Adobe Scan app, finish the activity, or start
 * coroutines in new CoroutineScope instances on the Default or IO dispatcher. No handle to those
 * coroutines is kept, so they run on after invoke has returned.
 */
package com.motorola.camera.adobe_scan

import android.content.Intent
import android.graphics.PointF
import android.os.SystemClock
import android.util.Log

import app.live.ScanPageWrapper
import app.live.CropValue
import app.live.pageStepCoroutine
import app.pdf.CaptureTimings
import app.render.CropQuad
import app.render.ScanPage
import app.render.DocumentSession

import com.adobe.scan.sdk.ScanAppConnection
import com.motorola.camera.settings.SettingsManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Editor toolbar and dialog actions, selected by classId.
public class EditorAction(private val outer: AdobeScanEditorActivity, private val classId: Int) : Function0<Any> {
    /**
     * classId 11 is the only case that returns a value, the preview bitmap count; every other id
     * runs an action and returns Unit.
     */
    override fun invoke(): Any {
        // Returning Any lets the Int count and Unit share one signature, so a caller that wants
        // the count must cast the result.
        return when (classId) {
            11 -> outer.scanResultPreviewBitmaps.size
            else -> runAction()
        }
    }

    /**
     * Id 11 never reaches this method. Any id not listed below, including negative ids and ids
     * above 27, falls into the else branch and opens the gallery.
     */
    private fun runAction(): Unit {
        when (classId) {
            0 -> {
                outer.isCropping(true)
                AdobeInstrumentation.setToolbarAction(1, outer.scanSession.currentPageIndex)
                // A null page means there is no current page; then the stored initial crop is
                // cleared to null.
                val page: ScanPageWrapper? = CaptureTimings.getPage(outer.scanSession)
                val crop: CropQuad? = if (page != null) {
                    run {
                        // A page whose lazyDocument value is still null also falls through to the
                        // all-zero quad below.
                        val cropResult: CropQuad? = page.lazyDocument.value?.crop
                        // A page whose document has no crop still yields an all-zero quad, so
                        // initialCropState is set whenever a current page exists and is null only
                        // when there is none.
                        cropResult ?: CropQuad(PointF(0.0f, 0.0f), PointF(0.0f, 0.0f), PointF(0.0f, 0.0f), PointF(0.0f, 0.0f))
                    }
                } else {
                    null
                }
                // This records the crop as it was when cropping began.
                outer.initialCropState = if (crop != null) CropValue(crop) else null
            }
            // Setting is written first so a UiState built later is seeded with false. The state
            // write hides the tooltip in the screen that is shown now.
            1 -> {
                SettingsManager.set(SettingsManager.FIRST_TIME_ADOBE_SCAN_EDIT, false)
                outer.uiState.firstTimeEdit.value = false
            }
            2 -> {
                outer.onBackInvoked()
            }
            3 -> {
                outer.isCropping(false)
            }
            4 -> {
                outer.uiState.showCropEditDialog.value = false
                outer.isCropping(false)
            }
            5 -> {
                outer.uiState.showCropEditDialog.value = false
                outer.isCropping(false)
                // The dialog work runs off the main thread after the dialog is hidden and cropping
                // has ended, so the UI updates first.
                CoroutineScope(Dispatchers.Default).launch {
                    applyInitialCrop(outer)
                }
            }
            // Unlike ids 4 and 5, this only hides the dialog and leaves cropping on.
            6 -> {
                outer.uiState.showCropEditDialog.value = false
            }
            7 -> {
                outer.uiState.showDiscardDialog.value = false
            }
            // Discard records the analytics event first, then clears the scan session passing
            // true, then finishes the activity.
            8 -> {
                AdobeInstrumentation.processDiscardAnalytics(false)
                AdobeSdkManager.clearScanSession(true)
                outer.finish()
            }
            9 -> {
                outer.uiState.showDownloadDialog.value = false
                // 1 is recorded when Adobe Scan is not installed and 2 when it is; dismissing with
                // id 10 records 0.
                AdobeInstrumentation.downloadDialogAction = if (!outer.scanConnection.isAdobeScanInstalled) 1 else 2
            }
            10 -> {
                outer.uiState.showDownloadDialog.value = false
                AdobeInstrumentation.downloadDialogAction = 0
            }
            12 -> {
                outer.uiState.showPopup.value = false
            }
            13 -> {
                val flowManager = outer.scanSession.editorFlowManager
                // A page step is only launched while a recompose is pending; otherwise the tap
                // does nothing.
                if (flowManager.pendingRecompose) {
                    flowManager.documentScrollScope.launch {
                        // Ids 13 and 14 differ only in the step argument, 2 versus 1.
                        pageStepCoroutine(flowManager, 2)
                    }
                }
            }
            14 -> {
                val flowManager = outer.scanSession.editorFlowManager
                if (flowManager.pendingRecompose) {
                    flowManager.documentScrollScope.launch {
                        pageStepCoroutine(flowManager, 1)
                    }
                }
            }
            15 -> {
                AdobeInstrumentation.setToolbarAction(2, outer.scanSession.currentPageIndex)
                val currentPage: ScanPageWrapper? = CaptureTimings.getPage(outer.scanSession)
                if (currentPage != null) {
                    run {
                        val document: DocumentSession = currentPage.page
                        // Rotation is only ever increased by 90 here, so it is never wrapped to
                        // 0..359; a page turned four times holds 360.
                        document.rotation = (document.rotation + 90)
                    }
                }
            }
            // Ids 16, 17 and 18 record toolbar actions 3, 4 and 5 for the current page before
            // launching the Scan app with Filter, Cleanup and Markup.
            16 -> {
                AdobeInstrumentation.setToolbarAction(3, outer.scanSession.currentPageIndex)
                outer.launchScanApp(ScanAppConnection.Operation.Filter)
            }
            17 -> {
                AdobeInstrumentation.setToolbarAction(4, outer.scanSession.currentPageIndex)
                outer.launchScanApp(ScanAppConnection.Operation.Cleanup)
            }
            18 -> {
                AdobeInstrumentation.setToolbarAction(5, outer.scanSession.currentPageIndex)
                outer.launchScanApp(ScanAppConnection.Operation.Markup)
            }
            // The auto crop runs on the Default dispatcher, so the call returns before any crop is
            // detected or applied.
            19 -> {
                CoroutineScope(Dispatchers.Default).launch {
                    // If there is no current page the coroutine ends quietly.
                    val currentPage: ScanPageWrapper = CaptureTimings.getPage(outer.scanSession) ?: return@launch
                    val detectedCrop: CropValue? = currentPage.autoCrop()
                    // A null auto crop leaves the existing crop as it is.
                    if (detectedCrop != null) {
                        currentPage.setCrop(detectedCrop)
                    }
                }
            }
            20 -> {
                CoroutineScope(Dispatchers.Default).launch {
                    val currentPage: ScanPageWrapper = CaptureTimings.getPage(outer.scanSession) ?: return@launch
                    // initialState starts as a fresh CropQuad, so the first branch applies only if
                    // that default is non-zero.
                    var initialState: CropQuad = CropQuad()
                    val document: ScanPage? = currentPage.lazyDocument.value
                    if (document != null) {
                        if (!initialState.isZero()) {
                            document.crop = initialState
                        } else if (!document.crop.isZero()) {
                            initialState = document.savedCrop ?: CropQuad()
                            document.crop = initialState
                        }
                    }
                }
            }
            21 -> {
                // The timestamp is taken before the coroutine starts and the activity finishes, so
                // it marks when the tap happened.
                CaptureTimings.retakeTime = SystemClock.uptimeMillis()
                CoroutineScope(Dispatchers.Default).launch {
                    EditingBottomBarRetake(outer)()
                }
                outer.finish()
            }
            // Adding a page only stamps addPageTime and finishes the activity; no coroutine is
            // started.
            22 -> {
                CaptureTimings.addPageTime = SystemClock.uptimeMillis()
                outer.finish()
            }
            23 -> {
                CaptureTimings.saveStartTime = SystemClock.uptimeMillis()
                // Saving runs on the IO dispatcher, and editing is marked finished before it has
                // completed.
                CoroutineScope(Dispatchers.IO).launch {
                    EditingBottomBarSave(outer)()
                }
                // This write happens on the calling thread, right after the launch, so the UI can
                // leave editing mode before EditingBottomBarSave has run.
                outer.uiState.isEditing.value = false
            }
            24 -> {
                // Both the gallery and PDF viewer flags are refreshed each time this id runs.
                outer.uiState.galleryAvailable.value = ScanGallery.isGalleryAvailable(AdobeSdkManager.fileManager.firstCameraData.value)
                // pdfIntent is read from the activity class rather than from this instance, so
                // every editor instance sees the same value.
                val intent: Intent? = AdobeScanEditorActivity.pdfIntent
                // With no PDF intent the viewer is reported as unavailable.
                outer.uiState.pdfViewerAvailable.value = if (intent != null) outer.supportsIntent(intent) else false
            }
            25 -> {
                outer.finish()
            }
            26 -> {
                AdobeInstrumentation.processAfterSaveAnalytics(2, "ANALYTICS_ADOBE_OPEN_PDF_ADOBE")
                outer.onOpenPdfInAdobeScan()
            }
            // The analytics event is recorded before the intent is checked, so it is logged even
            // when there is no PDF intent to start.
            27 -> {
                AdobeInstrumentation.processAfterSaveAnalytics(3, "ANALYTICS_ADOBE_OPEN_PDF_FILES")
                val intent: Intent? = AdobeScanEditorActivity.pdfIntent
                if (intent != null) {
                    // A failure to start the viewer is logged and ignored, so the editor stays
                    // open.
                    try {
                        outer.startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        Log.e("AdobeScanEditorActivity", "Error trying to open PDF")
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                // The analytics source is 3 for a result from the Adobe app and 4 otherwise.
                val source: Int = if (outer.uiState.isScanResultFromAdobeApp) 3 else 4
                AdobeInstrumentation.processAfterSaveAnalytics(source, "ANALYTICS_ADOBE_OPEN_JPG_GALLERY")
                val fileManager: AdobeFileManager = AdobeSdkManager.fileManager
                // The gallery is opened only when it is available for the first camera data.
                if (ScanGallery.isGalleryAvailable(fileManager.firstCameraData.value)) {
                    ScanGallery.start(outer, fileManager.firstCameraData.value)
                }
            }
        }
    }
}
