/*
 * Hands out the shared document-type detector by casting SharedLazy's value. A frame is classified
 * by passing it, required non-null, to CleanEdgeDetector.detectDocType.
 */
package app.live

import android.graphics.Bitmap
import app.clean.CleanEdgeDetector
import com.adobe.magic_clean.DocDetectionUtils

/**
 * The live scan's document-type detector, made once on first use and shared ([SharedLazy], whose
 * initializer is [ClassifierFactory]).
 */
object DetectorProvider {
    /**
     * The cast throws ClassCastException if SharedLazy holds anything other than a
     * DocTypeDetector.
     */
    val detector: DocTypeDetector
        get() = SharedLazy.lazyValue.value as DocTypeDetector
}

/** Tells whether a camera frame shows a document, through the magic-clean detection shim. */
class DocTypeDetector {
    /** A null frame throws; [DocumentClassifier] reports every failure as Failed. */
    fun detectDocType(bitmap: Bitmap?): DocDetectionUtils.DetectedDocType =
        CleanEdgeDetector.detectDocType(requireNotNull(bitmap))
}
