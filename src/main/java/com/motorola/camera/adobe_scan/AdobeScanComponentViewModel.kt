/*
 * Drives the scan mode's Compose UI state from camera state-machine transitions. When a mode load
 * is for scan mode, it registers preview, save, capture and auto-capture setting listeners,
 * prepares the scan session and checks whether to offer a saved session. When the load is for
 * another mode, it saves any ongoing session and removes the save, capture and setting listeners.
 * checkInitialState either restarts the session's page boundary detector with this model's
 * callbacks or stops it and restores the default callbacks, depending on visibility and the resume
 * dialog, and it refreshes the storage flag. The resume and discard handlers close the dialog,
 * then rerun checkInitialState.
 */
package com.motorola.camera.adobe_scan

import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.util.ArraySet
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.pager.PointAnimation
import app.pdf.CaptureTimings
import com.adobe.scan.sdk.ScanSession.BoundaryDetector.Callbacks
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraKpi
import com.motorola.camera.EventListener
import com.motorola.camera.Notifier
import com.motorola.camera.ShotType
import com.motorola.camera.Util.ActivityLaunchRequestInfo
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.saving.ImageCaptureManager
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.settings.SettingChangeListener
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.ui.compose.viewmodel.BaseComposeComponentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdobeScanComponentViewModel(eventListener: EventListener) : BaseComposeComponentViewModel(
    eventListener
) {

    /**
     * Holds the pending delayed auto-capture update, so a newer setting change cancels one still
     * waiting out its delay.
     */
    private var autoCaptureUpdateJob: Job? = null
    /**
     * A new check starts on a scan-mode load only when no earlier check is still active, so
     * overlapping loads run one check at a time.
     */
    private var checkSavedSessionJob: Job? = null

    var hasFocus = false

    var isAutoCapture by mutableStateOf(false)
    /**
     * Cleared while an auto-capture change is pending and while a resume failure toast is shown,
     * then set back to true.
     */
    var canShowBoundaryHint by mutableStateOf(true)
    var isCapturing by mutableStateOf(false)
    var isStorageFull by mutableStateOf(false)
    /**
     * Copied from the app's preview rectangle on mode load, and again on the main thread after
     * each APPLY_PREVIEW_DONE notification.
     */
    var previewRect by mutableStateOf(Rect())
    var showResumeSavedSessionDialog by mutableStateOf(false)

    /**
     * Runs on the default dispatcher, not the main thread. It is shared by the auto-capture delay,
     * the saved-session check, the resume work and OnResumeScanLambda's toast delay.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Default)

    private val applyPreviewDoneListener = Notifier.Listener { type, _ ->
        if (type == Notifier.TYPE.APPLY_PREVIEW_DONE) {
            CoroutineScope(Dispatchers.Main).launch {
                previewRect = CameraApp.sInstance.mPreviewRect
            }
        }
    }

    /**
     * Hides the boundary hint at once, waits, then applies the new value and shows the hint again.
     * A value of 1 means on; any other value or null means off.
     */
    private val autoCaptureSettingListener = SettingChangeListener<Int> { setting ->
        autoCaptureUpdateJob?.cancel()
        autoCaptureUpdateJob = coroutineScope.launch {
            canShowBoundaryHint = false
            delay(3500L)
            isAutoCapture = (setting.mValue as Int?) == 1
            canShowBoundaryHint = true
        }
    }

    /**
     * Only the boundary callback is given: a null boundary reports a scan error to the event
     * listener, and a non-null one is ignored.
     */
    private val scanSessionCallbacks = Callbacks(
        onBoundaryDetected = { b -> b ?: eventListener.onScanError() }
    )

    /**
     * Leaves the detector alone until the SDK is initialized. The storage check at the end runs in
     * every case.
     */
    fun checkInitialState() {
        if (AdobeSdkManager.isInitialized) {
            if (isVisible.value && !showResumeSavedSessionDialog) {
                // The detection start time is stamped only in auto-capture mode, for the capture
                // timings.
                if (isAutoCapture) {
                    CaptureTimings.autoCaptureDetectionTime = SystemClock.uptimeMillis()
                }
                AdobeSdkManager.scanSession.pageBoundaryDetector.apply {
                    callbacks = scanSessionCallbacks
                    boundary = null
                    detectionProgress.floatValue = -1f
                    pointAnimation.value = PointAnimation.NONE
                    // Restart live edge detection from a clean state
                    liveEdgeDetector.apply {
                        // The shim is created on first use and reused after that.
                        if (shim == null) {
                            createShim()
                        }
                        shim?.setEnableBetaFeatures(false)
                        // A detector that is already running is marked stopped before its live
                        // boundary is reset, and only then started again.
                        if (isRunning) {
                            isRunning = false
                            shim?.resetLiveBoundary()
                        }
                        lastFrameTime = 0L
                        frameCount = 0
                        isRunning = true
                    }
                }
            } else {
                // The model is hidden or the resume dialog is up: detection stops, the boundary is
                // cleared, and the default callbacks replace scanSessionCallbacks, so scan errors
                // no longer reach this model.
                AdobeSdkManager.scanSession.pageBoundaryDetector.apply {
                    boundary = null
                    detectionProgress.floatValue = -1f
                    liveEdgeDetector.isRunning = false
                    liveEdgeDetector.shim?.resetLiveBoundary()
                    callbacks = defaultCallbacks
                }
            }
        }

        // updateCapturingState reads this flag, so the capturing flag stays false while storage is
        // short.
        isStorageFull =
            !StorageUtils.isFreeBytesSufficientWithFallback(ShotType.SINGLE, null)
    }

    /**
     * Returns the companion's shared set, so every instance listens for the same transitions.
     */
    override fun getStatesToListenFor(): MutableCollection<StateKey>
        {
            return LISTENED_STATES
        }

    /** The capture bar's thumbnail opens the editor on the pages taken so far. */
    fun onThumbnailClicked() {
        startAdobeEditorActivity()
    }

    /**
     * The user resumes the scan saved when the mode was left: a session is rebuilt from it, its
     * pages and thumbnail restored, then live detection starts again.
     */
    fun onResumeScan() {
        // Read before the dialog closes. With no saved state there is nothing to rebuild, so
        // detection just restarts on the current session.
        val savedState = AdobeSdkManager.savedSessionState
        showResumeSavedSessionDialog = false
        canShowBoundaryHint = true
        if (savedState == null) {
            checkInitialState()
            return
        }
        // The session is replaced off the main thread before ResumeSessionAction runs, and its
        // completion block then restarts detection.
        coroutineScope.launch {
            AdobeSdkManager.scanSession = AdobeSdkManager.scanSDKManager.createScanSession(savedState)
            ResumeSessionAction(savedState) {
                // The saved scan is in use again, so it is not offered a second time.
                AdobeFileManager.SAVED_STATE_FILE.delete()
                checkInitialState()
            }()
        }
    }

    /** The user drops the saved scan: its pages are deleted and a new scan starts. */
    fun onDiscardScan() {
        showResumeSavedSessionDialog = false
        canShowBoundaryHint = true
        AdobeSdkManager.clearScanSession(true)
        AdobeFileManager.SAVED_STATE_FILE.delete()
        checkInitialState()
    }

    /**
     * Callable from any thread, because the launch itself is posted to the main dispatcher. The
     * intent targets AdobeScanEditorActivity and grants read and write URI permission.
     */
    fun startAdobeEditorActivity() {
        CoroutineScope(Dispatchers.Main).launch {
            eventListener.startActivity(
                ActivityLaunchRequestInfo(
                    Intent().apply {
                        setClass(
                            eventListener.uiContext,
                            AdobeScanEditorActivity::class.java
                        )
                        flags =
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    },
                    12,
                    0,
                    null
                )
            )
        }
    }


    /**
     * Branches are tested in order: app closing, photo idle reentry, mode loading, then the
     * memory-wait and show or hide UI entries. Only the first match acts.
     */
    override fun stateChanged(changeEvent: ChangeEvent) {
        if (changeEvent.isExiting(StateHelper.STATE_KEYS_APP_CLOSING)) {
            Notifier
                .removeListener(Notifier.TYPE.APPLY_PREVIEW_DONE, applyPreviewDoneListener)
            isVisible.value = false
        } else if (changeEvent.isReentering(PhotoStates.PHOTO_IDLE_KEY)) {
            // Back in photo idle after a shot, the capturing flag is cleared.
            updateCapturingState(capturing = false)
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Mode loading runs setup if the mode being loaded is scan, and teardown otherwise.
            if (SettingsHelper.isAdobeScanMode()) {
                Notifier
                    .addListener(Notifier.TYPE.APPLY_PREVIEW_DONE, applyPreviewDoneListener)

                AdobeSdkManager.initializeScanSession(eventListener.uiContext)

                // takeIf keeps an active job. A finished or absent job falls through to run, which
                // starts a new check.
                checkSavedSessionJob?.takeIf { it.isActive }
                    ?: run {
                        checkSavedSessionJob = coroutineScope.launch {
                            // The dialog is offered only when no session is in progress and a
                            // saved one exists. checkInitialState runs after the flag is set, so
                            // the detector follows the dialog state.
                            val hasSaveSessionState =
                                !AdobeSdkManager.hasOngoingScanSession() && AdobeSdkManager.hasSavedSessionState()
                            showResumeSavedSessionDialog = hasSaveSessionState
                            checkInitialState()
                        }
                    }

                // These steps run at once, without waiting for the saved-session check.
                previewRect = CameraApp.sInstance.mPreviewRect
                isVisible.value = true
                checkInitialState()
                // The setting is read directly here. Later changes arrive through
                // autoCaptureSettingListener after its delay.
                isAutoCapture =
                    (SettingsManager.get(SettingsManager.ADOBE_AUTO_CAPTURE)
                        .mValue as Int) == 1
                updateCapturingState(capturing = false)

                // Hooks the file manager's listeners into saving and capture, and passes each new
                // capture on as the thumbnail.
                AdobeSdkManager.fileManager.apply {
                    SaveImageService.addSaveListener(saveListener)
                    ImageCaptureManager.setAdobeScanCaptureListener(captureListener)
                    onCaptureAvailable = {
                        eventListener.updateThumbnail(it)
                    }
                }

                SettingsManager.registerChangeListener(
                    SettingsManager.ADOBE_AUTO_CAPTURE,
                    autoCaptureSettingListener
                )

                // A nonzero start time becomes a KPI of the time elapsed since it. For example, a
                // retakeTime of 1000 with uptime now at 1600 records 600 ms.
                if (CaptureTimings.retakeTime != 0L) {
                    val timeSinceRetakeStart = SystemClock.uptimeMillis() - CaptureTimings.retakeTime
                    CameraApp.sInstance.cameraKpi
                        .commitKpiRecord(
                            CameraKpi.KPI.ADOBE_SCAN_RETAKE_TO_SCAN_MODE_TIME_O,
                            timeSinceRetakeStart
                        )
                }

                if (CaptureTimings.addPageTime != 0L) {
                    val timeSinceAddPageStart = SystemClock.uptimeMillis() - CaptureTimings.addPageTime
                    CameraApp.sInstance.cameraKpi
                        .commitKpiRecord(
                            CameraKpi.KPI.ADOBE_SCAN_ADD_PAGE_TO_SCAN_MODE_TIME_O,
                            timeSinceAddPageStart
                        )
                }
            } else {
                // Leaving scan mode: an ongoing session is saved so that it can be offered on
                // return, and the listeners registered above are removed.
                isVisible.value = false
                if (AdobeSdkManager.hasOngoingScanSession()) {
                    AdobeSdkManager.saveScanSessionState()
                }
                SaveImageService.removeSaveListener(AdobeSdkManager.fileManager.saveListener)
                ImageCaptureManager.setAdobeScanCaptureListener(null)
                SettingsManager.unregisterChangeListener(
                    SettingsManager.ADOBE_AUTO_CAPTURE,
                    autoCaptureSettingListener
                )
            }

        } else {
            // Entering a single shot's memory wait marks capture as started, but only in scan
            // mode.
            if (changeEvent.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
                if (SettingsHelper.isAdobeScanMode()) {
                    updateCapturingState(capturing = true)
                }
            } else if (changeEvent.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
                // The component hides while the mode-switch UI shows, and on hide it reappears
                // only if the current mode is scan.
                isVisible.value = false
            } else if (changeEvent.isEntering(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
                isVisible.value = SettingsHelper.isAdobeScanMode()
            }
        }
    }

    companion object {

        /**
         * Every key that stateChanged checks for appears here.
         */
        private val LISTENED_STATES = ArraySet<StateKey>().apply {
            addAll(listOf(CameraModeSwitch.MODE_WAIT_LOADING_KEY))
            addAll(listOf(PhotoStates.PHOTO_IDLE_KEY))
            addAll(StateHelper.STATE_KEYS_APP_CLOSING)
            addAll(listOf(CameraModeSwitch.MODE_SHOW_UI_KEY))
            addAll(listOf(CameraModeSwitch.MODE_HIDE_UI_KEY))
            addAll(listOf(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY))
        }
    }

    /**
     * Capture shows as active only in scan mode with enough storage; otherwise the flag is forced
     * false whatever is passed. Starting a capture also records the preview-load time and notifies
     * SHUTTER_PENDING.
     */
    fun updateCapturingState(capturing: Boolean) {
        if (SettingsHelper.isAdobeScanMode() && !isStorageFull) {
            isCapturing = capturing
            if (capturing) {
                CaptureTimings.loadCapturePreviewTime = SystemClock.uptimeMillis()
                Notifier.getInstance().notify(Notifier.TYPE.SHUTTER_PENDING, null)
            }
        } else {
            isCapturing =
                false
        }
    }
}
