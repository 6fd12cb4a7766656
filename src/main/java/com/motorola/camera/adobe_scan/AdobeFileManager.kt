/*
 * Stores the pages of a document scan and saves the finished scan. Each camera capture is written
 * as a JPEG to a temporary directory and added as a page through AdobeSdkManager. Its photo
 * metadata goes into photoMetadataList at the same index as the page. On save there are two paths.
 * If the external scan app returned a PDF, that PDF and its processed images are copied into the
 * media store. Otherwise the in-app session is rendered into a temporary PDF and an Images folder,
 * which are then moved into the media store using the stored metadata. The saved PDF's URI and the
 * first saved CameraData are published through state flows.
 */
package com.motorola.camera.adobe_scan

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.FileUtils
import android.util.Log
import app.live.SaveScanPdfTask
import app.pdf.CaptureTimings
import app.render.PageComparator
import com.adobe.scan.sdk.ScanAppConnection
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.SecureMediaIdsManager
import com.motorola.camera.capturedmediadata.CapturedImageMediaData
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord
import com.motorola.camera.photometadata.PhotoMetadata
import com.motorola.camera.saving.FileName
import com.motorola.camera.saving.ImageCaptureManager
import com.motorola.camera.saving.SaveImageService
import com.motorola.camera.saving.SaveListener
import com.motorola.camera.settings.CaptureIntent
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.MediaFilePath
import com.motorola.camera.storage.MediaVolume
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera.storage.backend.MediaStoreDocumentFile
import java.io.File
import java.io.FilenameFilter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class AdobeFileManager {
    companion object {
        private const val TAG: String = "AdobeFileManager"
        /**
         * Holds the captured JPEGs, the saved-state file, the temporary PDF and the Images folder,
         * so deleteTemporaryDir removes all of them together.
         */
        val ADOBE_SCAN_TEMP_DIR: File = File(
            StorageUtils.getTemporaryDirectory(),
            "Adobe Scan"
        )
        val SAVED_STATE_FILE: File = File(ADOBE_SCAN_TEMP_DIR, "savedState.json")
        val ADOBE_DIR_RELATIVE_PATH =
            Environment.DIRECTORY_DOCUMENTS + "/" + "Adobe Scan"
        /**
         * The match is by suffix only and is case-sensitive, so a name ending in ".JPG" is
         * skipped.
         */
        val JPG_FILTER: FilenameFilter = FilenameFilter { _, name -> return@FilenameFilter name.endsWith(".jpg") }

        /**
         * A SecurityException is only logged, and the Boolean result of deleteRecursively is
         * ignored, so a partial delete goes unnoticed.
         */
        fun deleteTemporaryDir() {
            try {
                if (ADOBE_SCAN_TEMP_DIR.exists()) {
                    ADOBE_SCAN_TEMP_DIR.deleteRecursively()
                }
            } catch (e: SecurityException) {
                Log.e(TAG, "Error trying to delete " + ADOBE_SCAN_TEMP_DIR.name + ": " + e)
            }
        }

        /**
         * File equality compares paths, so the expected files must be children of
         * ADOBE_SCAN_TEMP_DIR in the same form listFiles returns. Extra files are allowed. A
         * missing directory yields an empty list, so the result is true only when expectedImages
         * is empty.
         */
        fun hasAllExpectedTempImages(expectedImages: List<File>): Boolean {
            val imageFiles: List<File> = ADOBE_SCAN_TEMP_DIR.listFiles(JPG_FILTER)?.toList()
                ?: emptyList<File>()
            if (imageFiles.containsAll(expectedImages)) return true
            Log.e(TAG, "temp dir doesn't have all the expected images from saved state")
            return false
        }

        /**
         * Works in two passes: it first builds media data from every processed image, then pairs
         * each entry with its URI by list index. Each URI is opened a second time for the metadata
         * update.
         */
        private fun saveScanCapturesFromAdobeScanApp(
            pdfCreatedResult: ScanAppConnection.Result.PDFCreated,
            contentResolver: ContentResolver
        ) {
            val imageUrisList: List<Uri> = pdfCreatedResult.processedImageUris
            val mediaDataList: MutableList<CapturedImageMediaData> = ArrayList()
            for (uri in imageUrisList) {
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    val bytes: ByteArray = inputStream.readBytes()
                    val mediaData: CapturedImageMediaData =
                        CaptureTimings.createCameraImageMediaData(bytes)
                    mediaDataList.add(mediaData)
                }
            }
            for ((index, uri) in pdfCreatedResult.processedImageUris.withIndex()) {
                val mediaData: CapturedImageMediaData = mediaDataList.get(index)
                updateMetadataAndSaveImages(mediaData, uri, contentResolver)
            }
        }

        private suspend fun saveTemporaryFiles(
            imagesDir: File,
            pdfFile: File,
            applicationContext: Context
        ) {
            // Runs SaveScanPdfTask as the block on the IO dispatcher and suspends until it
            // finishes. It receives the live scan session, the target PDF path, the package name
            // and the folder that the page images are written to.
            withContext(
                Dispatchers.IO,
                SaveScanPdfTask(
                    AdobeSdkManager.scanSession, pdfFile,
                    applicationContext.packageName, "9.1.52.60",
                    imagesDir
                )
            )
        }

        /**
         * Reads the whole image into memory and hands the metadata update a byte-array copy
         * instead of the content stream. The image is saved even when the URI cannot be opened.
         */
        private fun updateMetadataAndSaveImages(
            mediaData: CapturedImageMediaData,
            imageUri: Uri,
            contentResolver: ContentResolver
        ) {
            contentResolver.openInputStream(imageUri)?.use { originalImageDataStream ->
                val copyImageDataStream =
                    originalImageDataStream.readBytes().inputStream()
                copyImageDataStream.use {
                    CaptureTimings.updateCaptureMetadataAttributes(mediaData, it)
                }
            }
            SaveImageService.saveImage(mediaData)
        }
    }

    /**
     * Index i holds the metadata of page i. saveScanCaptures relies on this when it pairs sorted
     * image files with entries.
     */
    val photoMetadataList: ArrayList<PhotoMetadata> = ArrayList()
    /**
     * Set only by the first successful save after a reset, so later saves do not replace it.
     */
    private val _firstCameraData = MutableStateFlow<CameraData?>(null)
    val firstCameraData: StateFlow<CameraData?> = _firstCameraData.asStateFlow()
    /**
     * Null until a PDF has been written to the media store.
     */
    private val _pdfUri = MutableStateFlow<Uri?>(null)
    val pdfUri: StateFlow<Uri?> = _pdfUri.asStateFlow()
    /**
     * Includes milliseconds so that two scans saved within the same second still get different PDF
     * names.
     */
    private val formatter = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault())
    /**
     * Called last in the capture listener, after the page, thumbnail and metadata are in place.
     */
    var onCaptureAvailable: (File) -> Unit = {}
    val captureListener =
        ImageCaptureManager.AdobeScanCaptureListener { cameraImageMediaData ->
            if (!ADOBE_SCAN_TEMP_DIR.exists()) {
                // mkdir creates only the last directory level, so the storage temporary directory
                // must already exist.
                ADOBE_SCAN_TEMP_DIR.mkdir()
            }
            val captureRecord = cameraImageMediaData.mCaptureRecord

            val file: File =
                StorageUtils.createTemporaryFile(FileName(captureRecord.mFileName),
                    ADOBE_SCAN_TEMP_DIR)

            // array() writes the entire backing array, whatever the buffer's position or limit.
            cameraImageMediaData.byteBuffer.let {
                file.outputStream().use { outputStream ->
                    outputStream.write(it.array())
                }
            }

            val isAdobeScanAutoCapture: Boolean =
                (captureRecord as ImageCaptureRecord).mIsAdobeScanAutoCapture
            // A retake replaces the page at the retake index, otherwise the page is appended
            val pageIndex = if (AdobeSdkManager.isRetaking)
                AdobeSdkManager.retakeIndex else AdobeSdkManager.scanSession.pageCount
            AdobeSdkManager.addPage(
                file, captureRecord.mOrientation, pageIndex, isAdobeScanAutoCapture
            )
            // Cleared after each capture so that the next capture appends unless a retake is
            // requested again.
            AdobeSdkManager.isRetaking = false

            // Auto capture is recorded as 1, manual as 0, at the same index as the page.
            AdobeInstrumentation.instrumentationData.add(pageIndex, PageInstrumentationData())
            AdobeInstrumentation.instrumentationData.get(pageIndex).autoCapture =
                if (isAdobeScanAutoCapture) 1 else 0

            AdobeSdkManager.getThumbnail().load(
                captureRecord.mOrientation,
                AdobeSdkManager.scanSession.getPage(pageIndex)
            )

            // The EXIF is processed before the buffer is cleared. The input stream is dropped so
            // that only the parsed metadata stays in memory.
            cameraImageMediaData.processExif()
            cameraImageMediaData.byteBuffer.clear()
            photoMetadataList.add(pageIndex, cameraImageMediaData.mMetadata)
            cameraImageMediaData.mMetadata.mByteArrayInputStream = null
            onCaptureAvailable(file)
        }
    val saveListener = object : SaveListener {
        // A null cameraData is ignored. Only the first non-null result is kept as firstCameraData.
        override fun onSaveComplete(cameraData: CameraData?) {
            cameraData?.let {
                if (firstCameraData.value == null) {
                    _firstCameraData.value = it
                }
                // When the capture intent is secure, each saved item's URI, id and type are
                // registered with SecureMediaIdsManager.
                val secureCFState: CaptureIntent =
                    SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue as CaptureIntent
                if (secureCFState.mSecure) {
                    SecureMediaIdsManager.getInstance().addMediaId(
                        it.uri,
                        it.id, it.dataType
                    )
                }
            }
        }

        override fun onSaveError(cameraData: CameraData?) {
            Unit
        }
    }

    /**
     * Prefers the current media volume and falls back to the primary one. The file goes under
     * Documents/Adobe Scan and is named SCAN_ plus the timestamp plus .pdf.
     */
    fun createMediaStoreDocumentFile(): MediaStoreDocumentFile {
        val primaryMediaVolume: MediaVolume =
            (StorageUtils.getCurrentMediaVolume() ?: StorageUtils.getPrimaryMediaVolume())

        val nowDate = formatter.format(Date())

        val fileName = "SCAN_$nowDate.pdf"

        val scanFilePath =
            MediaFilePath(primaryMediaVolume, ADOBE_DIR_RELATIVE_PATH, fileName)
        return MediaStoreDocumentFile(scanFilePath)
    }

    /**
     * Resets the list and both flows, then rebuilds the metadata on the IO dispatcher in the order
     * of imageList. Each entry is appended, so the list order matches the input files.
     */
    suspend fun recreateImageDataList(imageList: List<File>): ArrayList<PhotoMetadata> {
        photoMetadataList.clear()
        _firstCameraData.value = null
        _pdfUri.value = null
        withContext(Dispatchers.IO) {
            CaptureTimings.run {
                val contentResolver = CameraApp.getInstance().contentResolver
                val mediaDataList = createMediaDataListFromFileList(contentResolver, imageList)
                for (mediaData in mediaDataList) {
                    val index = photoMetadataList.size
                    mediaData.processExif()
                    mediaData.byteBuffer.clear()
                    mediaData.mMetadata.mByteArrayInputStream = null
                    photoMetadataList.add(index, mediaData.mMetadata)
                }
            }
        }
        return photoMetadataList
    }

    /**
     * The temporary PDF is deleted only after the copy has finished, and the URI is published
     * last.
     */
    private fun savePdfToMediaStore(pdfFile: File) {
        val pdfStoreFile = createMediaStoreDocumentFile()
        // Save to Documents/Adobe Scan
        StorageUtils.copyTemporaryFileToMediaFile(pdfFile, pdfStoreFile)
        pdfStoreFile.finish()
        pdfFile.delete()
        _pdfUri.value = pdfStoreFile.fileUri
    }

    /**
     * Any exception along either path is only logged. The finally block always sets
     * clearSessionOnInit, so the next session start clears the scan session even after a failed
     * save.
     */
    suspend fun saveScan(
        applicationContext: Context,
        pdfCreatedResult: ScanAppConnection.Result.PDFCreated?
    ) {
        try {
            AdobeInstrumentation.processOnSaveAnalytics(pdfCreatedResult != null)
            if (pdfCreatedResult != null) {
                saveScanAppResultPdf(pdfCreatedResult, applicationContext.contentResolver)
                saveScanCapturesFromAdobeScanApp(pdfCreatedResult,
                    applicationContext.contentResolver)
            } else {
                // Both outputs live under the temporary directory: SaveScanPdfTask fills them,
                // then they are moved into the media store and saved as images.
                val pdfFile = File(ADOBE_SCAN_TEMP_DIR, "temp.pdf")
                val imagesDir =
                    File(ADOBE_SCAN_TEMP_DIR, "Images")
                imagesDir.mkdirs()
                saveTemporaryFiles(imagesDir, pdfFile, applicationContext)
                savePdfToMediaStore(pdfFile)
                saveScanCaptures(imagesDir, applicationContext.contentResolver)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception while trying to save files: $e")
        } finally {
            AdobeSdkManager.clearSessionOnInit = true
        }
    }

    /**
     * Copies the external app's PDF through file descriptors into a new media-store document. In
     * this path the URI is published before finish is called.
     */
    private fun saveScanAppResultPdf(
        pdfCreatedResult: ScanAppConnection.Result.PDFCreated,
        contentResolver: ContentResolver
    ) {
        val storeFile = createMediaStoreDocumentFile()
        contentResolver.openFileDescriptor(pdfCreatedResult.uri, "r")
            ?.use {
                FileUtils.copy(it.fileDescriptor, storeFile.writeFileDescriptor)
            }
        _pdfUri.value = (storeFile.fileUri)
        storeFile.finish()
    }

    private fun saveScanCaptures(imagesDir: File, contentResolver: ContentResolver) {
        // Sorting by page order lets index i line up with photoMetadataList[i].
        val imagesFileList: List<File>? =
            imagesDir.listFiles(JPG_FILTER)?.sortedWith(PageComparator(1))
        // listFiles returns null when the folder is missing or cannot be read. An empty folder
        // gives an empty list instead, so the loop simply does nothing.
        if (imagesFileList == null) {
            Log.e(TAG, "Image directory is empty")
            return
        }
        val captureRecords =
            CaptureTimings.createMediaDataListFromFileList(contentResolver, imagesFileList)
        for ((index, file) in imagesFileList.withIndex()) {
            try {
                val capturedMediaData = captureRecords[index]
                // If there are more files than metadata entries, this throws. The catch logs it
                // and moves on to the next file.
                capturedMediaData.mMetadata = photoMetadataList[index]
                updateMetadataAndSaveImages(
                    capturedMediaData,
                    Uri.fromFile(file),
                    contentResolver
                )
            } catch (e: Exception) {
                Log.e(TAG, "Save images " + file.name + ": " + e.message)
            }
        }
        try {
            // Removes only the Images folder. The rest of the temporary directory is left for
            // deleteTemporaryDir.
            imagesDir.deleteRecursively()
        } catch (e: SecurityException) {
            Log.e(TAG, "Error trying to delete " + imagesDir.name + ": " + e)
        }
    }
}
