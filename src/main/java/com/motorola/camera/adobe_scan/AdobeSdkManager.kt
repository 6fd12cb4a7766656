package com.motorola.camera.adobe_scan

import android.content.Context
import android.media.Image
import app.live.ResumableSession
import app.live.ScanPageWrapper
import app.live.ScanSession
import app.render.DocumentSession
import java.io.File
import app.live.ScanSessionFactory
import app.live.ScanTheme
import app.live.SharedLazy
import app.live.Singletons
import app.live.detect
import com.adobe.magic_clean.CameraCleanUtils
import com.adobe.scan.sdk.ScanDocumentDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdobeSdkManager {
    val coroutineScope = CoroutineScope(Dispatchers.Default)
    val scanSDKManager = ScanSessionFactory.instance
    val scanUiManager = ScanTheme
    lateinit var imageUtils: Singletons
    lateinit var scanDocumentDetector: SharedLazy
    /**
     * Document-check state read by ProcessFrameAction: 2 runs a check on the next frame, 3 means
     * one is running, 1 and 4 let frames go to edge detection.
     */
    var checkDocState = 1

    /** The values of [checkDocState]. */
    object CheckDocState {
        const val IDLE = 1
        const val CHECKING = 2
        const val RUNNING = 3
        const val CHECKED = 4
    }
    var docDetectionResult: ScanDocumentDetector.DetectionResult =
        ScanDocumentDetector.DetectionResult.NotDocument
    val fileManager = AdobeFileManager()
    var clearSessionOnInit = false
    private val thumbnailHolder = lazy { AdobeScanThumbnail() }

    /** The thumbnail of the last page, shown on the capture bar; made on first use. */
    fun getThumbnail(): AdobeScanThumbnail = thumbnailHolder.value

    /**
     * Adds the captured [file] to the scan session as page [pageIndex], turned by [orientation]
     * (a retake has removed the old page at that index before); the page takes the default
     * enhancement. [autoCapture] tells whether live detection took the picture.
     */
    fun addPage(file: File, orientation: Int, pageIndex: Int, autoCapture: Boolean) {
        val session = scanSession
        val store = session.documentStore
        val document = DocumentSession(file, orientation, true, null, store)
        store.addPage(document, true, pageIndex)
        session.pageMap[document] = ScanPageWrapper(document, session)
        session.pageState.pagesHolder.value = store.pages.toList()
    }
    var analyzeFrameJob: Job? = null
    lateinit var scanSession: ScanSession
    val sensorOrientation: Int by lazy { ScanCamera.getSensorOrientation() }
    var retakeIndex = 0
    var isRetaking = false

    /**
     * Hands a camera frame to the scanner: [ProcessFrameAction] checks it for a document or finds
     * its edges, and closes it. False when there is no frame.
     */
    fun processFrame(image: Image?): Boolean {
        if (image == null) return false
        analyzeFrameJob = coroutineScope.launch { ProcessFrameAction(image)() }
        return true
    }

    suspend fun detectDocument(image: Image) {
        // Set before any work so frames arriving meanwhile are closed instead of starting a second
        // check.
        this.checkDocState = 3
        // fails fast when the image utilities were not set up
        val sharedState = imageUtils
        val width = image.width
        val height = image.height
        val yBuffer = image.planes[0].buffer
        val yRowStride = image.planes[0].rowStride
        val yPixelStride = image.planes[0].pixelStride
        val uBuffer = image.planes[1].buffer
        val uRowStride = image.planes[1].rowStride
        val uPixelStride = image.planes[1].pixelStride
        val vBuffer = image.planes[2].buffer
        val vRowStride = image.planes[2].rowStride
        val vPixelStride = image.planes[2].pixelStride
        // Rewind so the copy starts at offset zero even if the plane buffer was read before.
        yBuffer.rewind()
        val ySize = yBuffer.remaining()
        val byteCache = Singletons.byteCache
        // Cached arrays may be larger than requested; only the first remaining bytes are filled
        // and used.
        val yBytes = byteCache.obtainBuffer(ySize)
        yBuffer.get(yBytes, 0, ySize)
        uBuffer.rewind()
        val uSize = uBuffer.remaining()
        val uBytes = byteCache.obtainBuffer(uSize)
        uBuffer.get(uBytes, 0, uSize)
        vBuffer.rewind()
        val vSize = vBuffer.remaining()
        val vBytes = byteCache.obtainBuffer(vSize)
        vBuffer.get(vBytes, 0, vSize)
        val rgbaBitmap = try {
            CameraCleanUtils.getRGBABitmapFromYUV_420_888_Buffer(
                yBytes,
                yRowStride,
                uBytes,
                uRowStride,
                vBytes,
                vRowStride,
                uPixelStride,
                width,
                height
            )
        } catch (e: Throwable) {
            // On a conversion failure the whole cache is dropped rather than reused.
            synchronized(byteCache.buffers) {
                byteCache.buffers.clear()
            }
            null
        } finally {
            // Buffers go back to the cache whether or not conversion succeeded.
            byteCache.releaseBuffer(yBytes)
            byteCache.releaseBuffer(uBytes)
            byteCache.releaseBuffer(vBytes)
        }
        try {
            val detectionResult = rgbaBitmap?.let { nonNull ->
                val detector = scanDocumentDetector
                withContext(Dispatchers.IO) {
                    detector.detect(nonNull)
                }
            }
            // A null bitmap (failed conversion) records Failed rather than keeping the old result.
            this.docDetectionResult = detectionResult
                ?: ScanDocumentDetector.DetectionResult.Failed
        } catch (e: Throwable) {
            // a failed detection keeps the previous result
        } finally {
            // Always reached, so the state machine leaves 3 even when detection throws.
            this.checkDocState = 4
            rgbaBitmap?.recycle()
        }
    }

    val isInitialized: Boolean
        get() = ::scanSession.isInitialized

    /**
     * True only when a session exists, is not marked for clearing and holds at least one page.
     */
    fun hasOngoingScanSession(): Boolean =
        isInitialized && !clearSessionOnInit && scanSession.pageCount > 0

    /**
     * Readies the scanner when the scan mode opens: gives the SDK the app's context and makes a
     * session when there is none, or a fresh one when the old one was marked for clearing.
     */
    fun initializeScanSession(context: Context) {
        ScanSessionFactory.initialize(context)
        // The frame code's image buffers and document detector, shared by every session.
        imageUtils = Singletons.INSTANCE
        scanDocumentDetector = SharedLazy.INSTANCE
        if (!isInitialized) {
            scanSession = scanSDKManager.createScanSession(null)
        } else if (clearSessionOnInit) {
            clearScanSession(true)
        }
    }

    /** Whether a scan saved when the mode was left last time can be resumed. */
    fun hasSavedSessionState(): Boolean = savedSessionState != null

    /** Saves the ongoing scan so it can be resumed, then starts a new one (in the background). */
    fun saveScanSessionState() {
        coroutineScope.launch { SaveSessionAction()() }
    }

    val savedSessionState: ResumableSession?
        get() {
            val file = AdobeFileManager.SAVED_STATE_FILE
            if (!file.exists()) {
                return null
            }
            val sessionName = file.readText()
            // An empty saved file counts as no resumable session.
            return (if (sessionName.isEmpty()) null else ResumableSession(sessionName))
        }

    /** Rebuilds the scan saved as [session]: a session made from it, its pages and thumbnail restored. */
    suspend fun restoreSession(session: ResumableSession) {
        scanSession = scanSDKManager.createScanSession(session)
        ResumeSessionAction(session) {}()
    }

    fun clearScanSession(ignoreCachedPages: Boolean) {
        if (this.isInitialized) {
            scanSession.let { session ->
                GlobalScope.launch(Dispatchers.IO) {
                    // The old session is released in the background so callers are not blocked on
                    // IO.
                    session.releaseResources()
                }
            }
            // A fresh session replaces the old one at once, so later calls never see the released
            // session.
            scanSession = scanSDKManager.createScanSession(null)
        }
        getThumbnail().clear()
        isRetaking = false
        clearSessionOnInit = false
        AdobeInstrumentation.instrumentationData.clear()
        AdobeInstrumentation.downloadDialogAction = -1
        AdobeInstrumentation.hasFullyScrolled = false
        AdobeInstrumentation.retakeCount = 0
        fileManager.photoMetadataList.clear()
        if (ignoreCachedPages) {
            // Cached page files are kept unless the caller asks to discard them.
            AdobeFileManager.deleteTemporaryDir()
        }
    }
}
