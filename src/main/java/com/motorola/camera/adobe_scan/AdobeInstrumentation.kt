/*
 * Tracks how a document scan session is used, keeps those counters in a JSON file in the scan temp
 * directory, and reports them to the app's analytics when the document is saved or discarded. Each
 * page holds 0/1 toolbar flags that setToolbarAction raises. processOnSaveAnalytics sums those
 * flags across pages and sends them with the session-wide counters. saveInstrumentationState and
 * restoreInstrumentationStateData write and read the same file on the IO dispatcher, so state
 * survives only if a save happens before the restore. A discard with file deletion reads its
 * counts from that file instead of from memory.
 */
package com.motorola.camera.adobe_scan

import com.google.gson.Gson
import com.motorola.camera.CameraApp

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Class to handle instrumentation data in Adobe scene
 */
object AdobeInstrumentation {

    //  instrumentation data is kept per page and persisted together with the
    //  session counters for the whole adobe session
    var instrumentationData = mutableListOf<PageInstrumentationData>()
    var retakeCount = 0
    /**
     * Starts at -1 and is reported unchanged by the save and discard events until something
     * assigns it.
     */
    var downloadDialogAction = -1
    var hasFullyScrolled = false

    fun setToolbarAction(toolbarAction: Int, position: Int) {
        // position must be a valid index into instrumentationData, or the list access throws, so
        // page data has to be added before any toolbar action on that page.
        val pageData = instrumentationData[position]
        //   if it equals 1 means toolbar has been accessed for that page
        when (toolbarAction) {
            // crop
            1 -> {
                // ORing with 1 sets the flag without adding to it, so repeated crops on one page
                // still count once. Codes outside 1 to 5 match no branch and change nothing.
                pageData.toolbarCrop = pageData.toolbarCrop.or(1)
            }
            // rotate
            2 -> {
                pageData.toolbarRotate = pageData.toolbarRotate.or(1)
            }
            // filter
            3 -> {
                pageData.toolbarFilter = pageData.toolbarFilter.or(1)
            }
            // cleanup
            4 -> {
                pageData.toolbarCleanup = pageData.toolbarCleanup.or(1)
            }
            // markup
            5 -> {
                pageData.toolbarMarkup = pageData.toolbarMarkup.or(1)
            }
        }
    }

    // processOnSaveAnalytics : on download analytics for adobe
    fun processOnSaveAnalytics(savedOnAdobeApp: Boolean) {
        val analytics = CameraApp.sInstance.analytics
        var sumToolbarCrop = 0
        var sumToolbarRotate = 0
        var sumToolbarFilter = 0
        var sumToolbarMarkup = 0
        var sumToolbarCleanup = 0
        var sumIsAutoCapture = 0
        // Because each flag is 0 or 1 per page, every sum counts pages rather than taps. For
        // example, page 0 cropped three times and page 2 cropped once gives sumToolbarCrop = 2.
        for (item in instrumentationData) {
            sumToolbarCrop += item.toolbarCrop
            sumToolbarRotate += item.toolbarRotate
            sumToolbarFilter += item.toolbarFilter
            sumToolbarMarkup += item.toolbarMarkup
            sumToolbarCleanup += item.toolbarCleanup
            sumIsAutoCapture += item.isAutoCapture
        }
        val pageCount = AdobeSdkManager.scanSession.pageCount
        analytics.handleDocEditorEdit(pageCount, "ANALYTICS_ADOBE_NUMBER_PAGES")
        analytics.handleDocEditorEdit(retakeCount, "ANALYTICS_ADOBE_NUMBER_RETAKES")
        analytics.handleDocEditorEdit(downloadDialogAction, "ANALYTICS_ADOBE_DIALOG_ACTION")
        val docEditValues = analytics.mDocEditValues
        // The save path marks discard as false with type 0, while the discard path records true
        // with type 1 (from memory) or 2 (from file).
        docEditValues.putBoolean("ANALYTICS_ADOBE_DISCARD_ACTION", false)
        analytics.handleDocEditorEdit(0, "ANALYTICS_ADOBE_DISCARD_TYPE")
        analytics.handleDocEditorEdit(sumToolbarCrop, "ANALYTICS_ADOBE_TOOLBAR_CROP")
        analytics.handleDocEditorEdit(sumToolbarRotate, "ANALYTICS_ADOBE_TOOLBAR_ROTATE")
        analytics.handleDocEditorEdit(sumToolbarFilter, "ANALYTICS_ADOBE_TOOLBAR_FILTER")
        analytics.handleDocEditorEdit(sumToolbarMarkup, "ANALYTICS_ADOBE_TOOLBAR_MARKUP")
        analytics.handleDocEditorEdit(sumToolbarCleanup, "ANALYTICS_ADOBE_TOOLBAR_CLNUP")
        analytics.handleDocEditorEdit(sumIsAutoCapture, "ANALYTICS_ADOBE_AUTO_CAPTURE")
        docEditValues.putBoolean("ANALYTICS_ADOBE_FULL_SCROLL_TOOLBAR", hasFullyScrolled)
        docEditValues.putBoolean("ANALYTICS_ADOBE_SAVED_ON_ADOBE_APP", savedOnAdobeApp)
        analytics.logPostDocEdit(true)
    }

    // processAfterSaveAnalytics : on save analytics for adobe
    fun processAfterSaveAnalytics(value: Int, key: String) {
        val analytics = CameraApp.sInstance.analytics
        analytics.handleDocEditorEdit(value, key)
        analytics.logPostDocEdit(true)
    }

    // processDiscardAnalytics : discard analytics for adobe
    fun processDiscardAnalytics(deleteFile: Boolean) {
        if (!deleteFile) {
            // log event from the current session data
            processDiscardAnalytics(AdobeSdkManager.scanSession.pageCount, 1, downloadDialogAction, retakeCount)
        } else {  // read data from json to logEvent
            val sessionInstrumentationData = AdobeInstrumentation.readDataFromJson()
            sessionInstrumentationData?.let {
                // On this path the page count is the size of the stored page list, not the live
                // scan session's count.
                val pagesCount = it.dataList.size
                val backActionDialog = it.downloadDialogAction
                val retakeCount = it.retakeCount
                processDiscardAnalytics(pagesCount, 2, backActionDialog, retakeCount)
            }
        }
    }

    fun processDiscardAnalytics(pageCount: Int, discardIntentConfirm: Int, downloadDialogAction: Int, retakeCount: Int) {
        val analytics = CameraApp.sInstance.analytics
        val discardValues = analytics.mAdobeDiscardValues
        discardValues.putInt(pageCount, "ANALYTICS_ADOBE_NUMBER_PAGES")
        discardValues.putInt(retakeCount, "ANALYTICS_ADOBE_NUMBER_RETAKES")
        discardValues.putInt(downloadDialogAction, "ANALYTICS_ADOBE_DIALOG_ACTION")
        discardValues.putBoolean("ANALYTICS_ADOBE_DISCARD_ACTION", true)
        discardValues.putInt(discardIntentConfirm, "ANALYTICS_ADOBE_DISCARD_TYPE")
        // The session sequence id is attached so this discard event can be matched to the rest of
        // the session's analytics.
        discardValues.putLong(analytics.sessionSeqId, "SEQID")
        analytics.mPostDocEditEvent.logEvent(analytics.mAnalyticsService, discardValues, null)
        // Both the discard and doc-edit bundles are emptied after logging, so the next event does
        // not carry leftover values.
        discardValues.clear()
        analytics.mDocEditValues.clear()
    }

    // readDataFromJson : to return SessionInstrumentationData from JSON
    fun readDataFromJson(): SessionInstrumentationData? {
        val jsonFile = File(AdobeFileManager.ADOBE_SCAN_TEMP_DIR, "instrumentation_data.json")
        // readText throws if the file does not exist, so callers rely on a save having already
        // written it.
        val jsonData = jsonFile.readText(Charsets.UTF_8)
        return Gson().fromJson(jsonData, SessionInstrumentationData::class.java)
    }

    // restoreInstrumentationStateData : read data from json and populated to registered variables
    suspend fun restoreInstrumentationStateData() {
        withContext(Dispatchers.IO) {
            val sessionInstrumentationData = AdobeInstrumentation.readDataFromJson()
            sessionInstrumentationData?.let {
                retakeCount = it.retakeCount
                downloadDialogAction = it.downloadDialogAction
                hasFullyScrolled = it.hasFullyScrolled
                // Replaces the list with a new mutable copy, so later setToolbarAction calls edit
                // the restored pages.
                instrumentationData = it.dataList.toMutableList()
            }
        }
    }

    // saveInstrumentationState : save data to JSON
    suspend fun saveInstrumentationState() {
        withContext(Dispatchers.IO) {
            // Saves the counters and the page list as one object, matching what readDataFromJson
            // expects back.
            val instrumentationJson = Gson().toJson(SessionInstrumentationData(retakeCount, downloadDialogAction, hasFullyScrolled, instrumentationData))
            val jsonFile = File(AdobeFileManager.ADOBE_SCAN_TEMP_DIR, "instrumentation_data.json")
            jsonFile.writeText(instrumentationJson, Charsets.UTF_8)
        }
    }
}
