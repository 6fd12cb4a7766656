package app.live

import android.graphics.Bitmap
import com.adobe.scan.sdk.ScanDocumentDetector

/**
 * The scan mode's document check on one camera frame: whether [bitmap] shows a document, by the
 * app's classifier ([DocumentClassifier]); every failure comes back as Failed.
 */
suspend fun SharedLazy.detect(bitmap: Bitmap): ScanDocumentDetector.DetectionResult =
    DocumentClassifier(bitmap).detectDocType()
