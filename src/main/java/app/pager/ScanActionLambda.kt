/*
 * Runs one of five no-argument actions chosen by classId, each casting first and second to what
 * its branch expects. The actions are: clearing drag state, checking whether to auto-capture a
 * document, resuming a saved scan session, opening the scanning app's store listing, and setting a
 * confirmation flag before a dismiss callback. The auto-capture check holds the most logic. It
 * tracks how long the document has stayed still in shared session state. It then drives document
 * detection through an IDLE, CHECKING and CHECKED state machine and dispatches a capture event
 * once detection reports a document.
 */
package app.pager

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.config.CaptureConfig
import app.live.ResumableSession
import app.live.ScanSession
import app.pdf.CaptureTimings
import com.adobe.scan.sdk.ScanDocumentDetector
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraKpi
import com.motorola.camera.EventListener
import com.motorola.camera.adobe_scan.AdobeScanComponentViewModel
import com.motorola.camera.adobe_scan.AdobeSdkManager
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.Util
import com.motorola.camera.shared.ai.model.McfMlModel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class ScanActionLambda(
    private val classId: Int,
    val first: Any,
    val second: Any,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> onDragEnd()
            1 -> checkAutoCapture()
            2 -> resumeSavedSession()
            3 -> openAdobeScanInStore()
            else -> confirmAndDismiss()
        }
    }

    /**
     * Unlike DragEndLambda, this clears the drag without committing any crop change.
     */
    private fun onDragEnd() {
        val pending = first as Ref.BooleanRef
        if (pending.element) {
            val dragState = second as CropState
            dragState.pages.value = emptyList()
            dragState.offset.value = Offset.Zero
            dragState.lastOffset.value = Offset.Zero
            pending.element = false
        }
    }

    private fun checkAutoCapture() {
        val model = first as AdobeScanComponentViewModel
        var ready = false
        // Auto-capture is considered only when the setting is 1, no capture or resume dialog is
        // active, storage is not full, and the first-use flag is false. Otherwise ready stays
        // false and nothing else happens.
        if (SettingsManager.get(SettingsManager.ADOBE_AUTO_CAPTURE).mValue as Int == 1 &&
            !model.isCapturing &&
            !model.showResumeSavedSessionDialog &&
            !model.isStorageFull &&
            !(SettingsManager.get(SettingsManager.FIRST_TIME_USE_ADOBE_SCAN).mValue as Boolean)
        ) {
            val session = AdobeSdkManager.scanSession
            // The document counts as moving when its normal or its points shifted past a threshold
            val moved = ScanSession.exceedsThreshold(0.6f, session.currentNormal, session.previousNormal) ||
                ScanSession.exceedsThreshold(0.18f, session.current, session.previous)
            // The first three current values become the baseline, so each call compares against
            // the previous call's readings.
            System.arraycopy(session.current, 0, session.previous, 0, 3)
            System.arraycopy(session.currentNormal, 0, session.previousNormal, 0, 3)
            // Movement restarts the still timer. The first still call also starts it, so stillTime
            // grows only across consecutive still calls.
            if (moved) {
                session.stillFrames = 0
                session.stillStartMs = SystemClock.elapsedRealtime()
            } else {
                if (session.stillFrames == 0) session.stillStartMs = SystemClock.elapsedRealtime()
                session.stillFrames++
            }
            val stillTime = SystemClock.elapsedRealtime() - session.stillStartMs

            if (CaptureConfig.instance == null) {
                CaptureConfig.instance = CaptureConfig()
            }

            // For example, a still start 1200 ms ago gives a stillTime of 1200, which sets ready
            // if the model has focus.
            if (stillTime >= 1000L && model.hasFocus) {
                ready = true
            }
        }
        if (ready) {
            // IDLE starts a check by resetting the result and moving to CHECKING. CHECKED consumes
            // the result and returns to IDLE. Any other state, such as CHECKING, does nothing and
            // waits for a later call.
            when (AdobeSdkManager.checkDocState) {
                AdobeSdkManager.CheckDocState.IDLE -> {
                    AdobeSdkManager.docDetectionResult = ScanDocumentDetector.DetectionResult.NotDocument
                    AdobeSdkManager.checkDocState = AdobeSdkManager.CheckDocState.CHECKING
                }

                AdobeSdkManager.CheckDocState.CHECKED -> {
                    if (AdobeSdkManager.docDetectionResult == ScanDocumentDetector.DetectionResult.Document) {
                        model.updateCapturingState(true)
                        // Zero means no detection time was recorded. Resetting it after recording
                        // counts each detection once.
                        if (CaptureTimings.autoCaptureDetectionTime != 0L) {
                            val elapsed =
                                SystemClock.uptimeMillis() - CaptureTimings.autoCaptureDetectionTime
                            CameraApp.sInstance.cameraKpi
                                .commitKpiRecord(
                                    CameraKpi.KPI.ADOBE_SCAN_AUTO_CAPTURE_TRIGGER_TIME_O,
                                    elapsed
                                )
                            CaptureTimings.autoCaptureDetectionTime = 0L
                        }
                        val now = SystemClock.uptimeMillis()
                        val listener = second as EventListener
                        // create camera event for capture
                        val captureEvent = McfMlModel.getCaptureEvent(now, now, now, 1, listener)
                        (captureEvent.mData as Bundle).putBoolean("IS_ADOBE_AUTO_CAPTURE", true)
                        listener.dispatchEvent(captureEvent)
                    }
                    AdobeSdkManager.checkDocState = AdobeSdkManager.CheckDocState.IDLE
                }

                else -> {}
            }
        }
    }

    private fun resumeSavedSession() {
        val session = first as ResumableSession
        val onResumed = second as () -> Unit
        AdobeSdkManager.coroutineScope.launch {
            AdobeSdkManager.restoreSession(session)
            // onResumed runs only after restoreSession returns inside the coroutine.
            onResumed()
        }
    }

    private fun openAdobeScanInStore() {
        val context = first as Context
        try {
            context.startActivity(
                Intent("android.intent.action.VIEW", Util.getGooglePlayMarketUri("com.adobe.scan.android"))
            )
        } catch (e: ActivityNotFoundException) {
            Log.w("DownloadAdobeDialog", "exception: $e")
            // If no activity handles the view intent, a second store intent is tried. An exception
            // from that call propagates, and second is not invoked.
            context.startActivity(Util.createGooglePlayStoreIntent("com.adobe.scan.android"))
        }
        (second as () -> Unit).invoke()
    }

    /**
     * The flag is set before first runs, so first already sees it as true.
     */
    private fun confirmAndDismiss() {
        (second as MutableState<Boolean>).value = true
        (first as () -> Unit).invoke()
    }
}
