/*
 * Wraps one optional bitmap and runs two separate analyses on it. detectDocType passes the bitmap
 * to the detector from DetectorProvider and maps its document-type verdict onto the scan SDK's
 * DetectionResult. classify builds a new classification shim and returns its raw output. Both
 * absorb failures, so a thrown problem becomes Failed or null instead of escaping to the caller.
 */
package app.live

import android.graphics.Bitmap
import android.util.Log
import app.pdf.CaptureTimings
import com.adobe.magic_clean.CameraCleanDocClassificationAndroidShim
import com.adobe.magic_clean.DocClassificationUtils
import com.adobe.magic_clean.DocDetectionUtils
import com.adobe.scan.sdk.ScanDocumentDetector

class DocumentClassifier(private val bitmap: Bitmap?) {
    suspend fun detectDocType(): ScanDocumentDetector.DetectionResult {
        return try {
            when (DetectorProvider.detector.detectDocType(bitmap)) {
                DocDetectionUtils.DetectedDocType.kDetectedDocTypeDocument -> ScanDocumentDetector.DetectionResult.Document
                DocDetectionUtils.DetectedDocType.kDetectedDocTypeNotDocument -> ScanDocumentDetector.DetectionResult.NotDocument
                // Fuzzy verdicts become LowConfidence, and any unlisted type falls through to
                // Failed.
                DocDetectionUtils.DetectedDocType.kDetectedDocTypeFuzzy -> ScanDocumentDetector.DetectionResult.LowConfidence
                else -> ScanDocumentDetector.DetectionResult.Failed
            }
        } catch (e: Throwable) {
            ScanDocumentDetector.DetectionResult.Failed
        }
    }

    suspend fun classify(): Any? {
        try {
            val shim = CameraCleanDocClassificationAndroidShim()
            if (bitmap != null) {
                return shim.GetDocClassification(DocClassificationUtils.DocClassificationInput(bitmap))
            }
        } catch (e: Exception) {
            Log.e("f.z", "getDocClassificationOutputFromBitmap failed", e)
        } catch (e2: Error) {
            CaptureTimings.logError(e2, "f.z")
        }
        // Reached for a null bitmap and after any caught exception or error.
        return null
    }
}
