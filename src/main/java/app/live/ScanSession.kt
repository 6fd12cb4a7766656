package app.live

import androidx.compose.runtime.Composable
import androidx.exifinterface.media.ExifInterface
import app.pager.EditorUiState
import app.render.DocumentModel
import app.render.DocumentSession
import app.pdf.ScanConfigDefaults
import java.io.File
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils

class ScanSession(resumable: ResumableSession?) {
  var lastSavedMillis = 0L
  /** Holds UI state for preview, e.g. the current page and the page list. */
  val pageState: EditorUiState = EditorUiState()
  var pageCounter = 0
  val documentStore: DocumentModel =
    DocumentModel(
      UUID.randomUUID().toString(),
      ScanConfigDefaults.defaultConfiguration,
    )
  /** The document model that holds the session's pages, see [documentStore]. */
  val model: DocumentModel
    get() = documentStore
  val pageList = AppearanceResult()
  /** Finds the page's boundary in the live camera frames, for the overlay and auto capture. */
  val pageBoundaryDetector = PageBoundaryDetector()
  val controller: PagerHost = PagerHost(pageState, documentStore, this)
  /** The live boundary detection over the camera frames, see [pageBoundaryDetector]. */
  val appearance: PageBoundaryDetector
    get() = pageBoundaryDetector
  /** Maps each document of [documentStore] to its page. */
  val pageMap = linkedMapOf<DocumentSession, ScanPageWrapper>()
  /** The pager host that steps through the pages on the editor screen. */
  val editorFlowManager: PagerHost
    get() = controller
  /** What the camera overlay shows: the boundary found in the live frames. */
  val cameraAppearance: PageBoundaryDetector
    get() = pageBoundaryDetector

  /** The camera overlay, see [ScanUiLambda.showAppearance]. */
  @Composable fun registerScan() = ScanUiLambda(this).showAppearance()

  @Composable fun CameraOverlayContent() = ScanTheme.applyTheme { this@ScanSession.registerScan() }

  val currentPageIndex: Int
    get() = pageState.currentDocumentPosition.value.pageIndex

  fun getPage(indexNum: Int): ScanPageWrapper? {
    // Returns null both for an out-of-range index and for a document with no entry in pageMap.
    val documentSession = documentStore.pages.getOrNull(indexNum) ?: return null
    return pageMap[documentSession]
  }

  val pageCount: Int
    get() = pageState.pagesHolder.value.size

  /**
   * Auto capture's movement check: the last two readings of the document's points ([current],
   * [previous]) and of its normal, three values each; [stillFrames] frames in a row without
   * movement since [stillStartMs] (elapsedRealtime).
   */
  val current = FloatArray(3)
  val previous = FloatArray(3)
  val currentNormal = FloatArray(3)
  val previousNormal = FloatArray(3)
  var stillFrames = 0
  var stillStartMs = 0L

  /**
   * Lets go of what the session holds once it is replaced: every page's renderings are dropped
   * (the captured images stay on disk), and the pages are forgotten.
   */
  fun releaseResources() {
    for (document in documentStore.pages) {
      for (page in document.pages) {
        page.invalidateLayers()
      }
    }
    pageMap.clear()
  }

  val lastAccel = floatArrayOf(0.0f, 0.0f, 0.0f)
  val lastGyro = floatArrayOf(0.0f, 0.0f, 0.0f)
  val lastMagnet = floatArrayOf(0.0f, 0.0f, 0.0f)
  val lastOrientation = floatArrayOf(0.0f, 0.0f, 0.0f)

  init {
    if (resumable != null) {
      val callbacks = resumable.callbacks
      // Resuming runs on the IO dispatcher, so the constructor returns before the resume work has
      // finished.
      GlobalScope.launch(Dispatchers.IO) {
        SessionResumeTask(resumable, this@ScanSession, callbacks)()
      }
    }
  }

  suspend fun copyPagesWithRotation(
    document: DocumentSession,
    exportOriginal: Boolean,
    destinationDirectory: File,
    fileNameSuffix: String,
  ) {
    val flattenedScanPages =
      document.pages

    for (flatScanPage in flattenedScanPages.iterator()) {
      val layer =
        if (exportOriginal) {
          val updated = flatScanPage.bitmapCache.updateWithFlag(true)
          updated.getMFile2()
        } else {
          flatScanPage.originalLayer.getMFile2()
        }

      // Pages without a file are skipped without any error.
      if (layer == null) continue

      val sourceName = layer.name
      FileUtils.copyFileToDirectory(layer, destinationDirectory)

      if (exportOriginal) {
        // The copy keeps the source file's name, so it is found under that name before being
        // renamed to the suffixed name.
        val oldFile = File(destinationDirectory, sourceName)
        val rotatedFileName = "page_$fileNameSuffix.jpg"
        val newFile = File(destinationDirectory, rotatedFileName)
        oldFile.renameTo(newFile)

        val exif = ExifInterface(newFile.path)
        // Sums the page's pageIndex and the document rotation, wrapped to 0..359. For example, 270
        // + 180 = 450 gives 90, which maps to "6". Only exactly 90, 180 or 270 get a turned
        // orientation; any other result, including a negative one, becomes "1".
        val totalRotation =
          (flatScanPage.pageIndex + document.rotation) % 360

        // Map the total rotation to an EXIF orientation value.
        val orientation =
          when (totalRotation) {
            90 -> "6"
            180 -> "3"
            270 -> "8"
            else -> "1"
          }

        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
        exif.saveAttributes()
      }
    }
  }

  companion object {
    /**
     * Returns true if the difference between any of the first three values of [a] and [b] exceeds
     * [threshold].
     */
    @JvmStatic
    fun exceedsThreshold(threshold: Float, a: FloatArray?, b: FloatArray?): Boolean {
      if (a == null || b == null) {
        return false
      }
      try {
        val diff0 = abs(a[0] - b[0])
        val diff1 = abs(a[1] - b[1])
        val diff2 = abs(a[2] - b[2])
        // The comparison is strict, so a difference equal to the threshold does not count. With
        // threshold 0.5, the values 1.0 and 0.4 differ by 0.6 and give true. An array shorter than
        // three elements throws, which is caught and gives false.
        return threshold < diff0 || threshold < diff1 || threshold < diff2
      } catch (e: Exception) {
        e.printStackTrace()
      }
      return false
    }
  }
}
