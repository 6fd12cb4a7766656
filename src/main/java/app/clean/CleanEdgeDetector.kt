/*
 * Wraps a native document-cleaning library behind CropAlgorithm. detectEdges finds page corners in
 * a thumbnail, while filterThumbnail and cleanImage produce cleaned bitmaps. Each of the three
 * moves its native call onto a single-thread dispatcher from the companion object, so calls of one
 * kind run one at a time. These three suspend methods time themselves with a StopWatch and catch
 * Errors, returning fallback results instead of throwing. Corner detection also packs the
 * library's analytics buffers and the chosen corners into a Base64 string, and cleanImage hands
 * back cleaning masks that a later call on the same page can pass in again.
 */
package app.clean

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log
import app.annot.StopWatch
import app.pdf.ScanConfiguration
import app.pdf.log
import app.pdf.logError
import com.adobe.magic_clean.CCornersInfo
import com.adobe.magic_clean.CameraCleanAndroidShim
import com.adobe.magic_clean.CameraCleanDocDetectionAndroidShim
import com.adobe.magic_clean.CameraCleanUtils
import com.adobe.magic_clean.DocDetectionUtils
import java.io.ByteArrayOutputStream
import java.util.Vector
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlin.math.min
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

class CleanEdgeDetector: CropAlgorithm {
    /**
     * The shim is built by CameraShimProvider on the first read of value and then reused; only
     * getFinalWidthAndHeight reads it here.
     */
    internal val androidShimLazy = lazy(CameraShimProvider)

    override suspend fun detectEdges(
        inputFrameThumbnailBitmap: Bitmap?, captureMode: ScanConfiguration
    ) : Results {
        // Only Error is caught below, so any Exception, including coroutine cancellation,
        // propagates to the caller.
        try {
            val stopWatch = StopWatch()
            val classIdentifier: CameraCleanUtils.EdgeDetectionInput =
                CameraCleanUtils.EdgeDetectionInput(inputFrameThumbnailBitmap)
            val edgeDetectionOutput = CameraCleanUtils.EdgeDetectionOutput()
            // The analytics request lives inside the input object, so these settings must be made
            // before the routine runs; they switch on the BD analytics that encodeMLAnalytics
            // later serializes.
            val mlAnalyticsInput: CameraCleanUtils.CMLAnalyticsInput = classIdentifier.mMLAnalyticsInput
            mlAnalyticsInput.mCalculateMLAnalyticsforBD = true
            mlAnalyticsInput.mMaxSizeOfEachBuffer = 225
            mlAnalyticsInput.mNumberOfBuffersForBDAnalytics = 5
            classIdentifier.mEnableBetaFeatures = false
            // Runs on the edge-detection thread; edgeDetectionOutput is passed to the routine and
            // read only after withContext returns.
            val result: CameraCleanUtils.CameraResult = withContext(context = DETECT_EDGES_DISPATCHER) {
                CornerDetectionRoutine(this@CleanEdgeDetector, classIdentifier, edgeDetectionOutput).invoke(this)
            }
            var cornersInfoVector : Array<CCornersInfo>? = null
            // A failed run and an empty corner list both become one default CCornersInfo, so
            // callers can always read element 0.
            if (result != CameraCleanUtils.CameraResult.kCameraResultSuccess) {
                cornersInfoVector = Array(1) {CCornersInfo()}
            }
            else{
                cornersInfoVector = edgeDetectionOutput.mCCornersInfoVec
                if (cornersInfoVector.isNullOrEmpty()) {
                    cornersInfoVector = Array(1) {CCornersInfo()}
                }
            }
            // Analytics are encoded even after a failed run; encodeMLAnalytics returns null when
            // the analytics output is not valid.
            val stringBDAnalytics : String? = encodeMLAnalytics(edgeDetectionOutput, cornersInfoVector)

            val cornerDetectionTime = stopWatch.lapAndReset()
            val edgeDetectionResults = Results(
                cornersInfoVector,
                stringBDAnalytics,
                cornerDetectionTime
            )

            return edgeDetectionResults
        }catch (error : Error) {
            logError(error, "MagicCleanEdgeDetection")
        }
        // Reached only after an Error: one default corner set, no analytics and a time of -1 mark
        // the failure.
        val cornersInfoVector = Array(1) {CCornersInfo()}
        val edgeDetectionResults = Results(
            cornersInfoVector,
            null,
            -1
        )
        return edgeDetectionResults
    }

    override suspend fun filterThumbnail(originalImageThumbnailBitmap: Bitmap?,
                                cleanImageThumbnailBitmap: Bitmap?,
                                documentColor: Int, techThumbnailDocumentColor : DocumentColor?
    ) : ThumbnailCleanResults {
        val stopWatch = StopWatch()
        var thumbnailImageBitmap: Bitmap? = null
        try {
            // With no tech color from an earlier cleanImage, tint removal is off, type is 0, a
            // default LAB pixel is used and the has-color flag passed below is false.
            val tintRemoved = techThumbnailDocumentColor?.tintRemoved ?: false
            val documentColorType = techThumbnailDocumentColor?.type ?: 0
            val tintColorPixel = techThumbnailDocumentColor?.tintPixel as? CameraCleanUtils.LABColorPixel ?:
            CameraCleanUtils.LABColorPixel()
            // Maps the document color choice to a filter size: 1 gives 2, 2 gives 4, 3 gives 6, 4
            // gives 8, anything else 0; cleanImage uses the same table.
            val filterSize = when (documentColor) {
                2 -> filterSizeMedium
                1 -> filterSizeSmall
                3 -> filterSizeLarge
                4 -> filterSizeXLarge
                else -> 0
            }
            val input = CameraCleanUtils.FilterThumbnailInput(
                originalImageThumbnailBitmap, cleanImageThumbnailBitmap, filterSize, tintRemoved, documentColorType,
                null != techThumbnailDocumentColor, tintColorPixel
            )
            val output = CameraCleanUtils.FilterThumbnailOutput()
            val result: CameraCleanUtils.CameraResult = withContext(context = THUMBNAIL_CROP_DISPATCHER) {
                FilterThumbnailRoutine(this@CleanEdgeDetector, input, output).invoke(this)
            }
            // Stays null if the routine produced no image or anything threw, so the caller can get
            // a null bitmap together with the elapsed time.
            thumbnailImageBitmap = output.mOutputImage
        } catch (ex: Exception) {
            // Cancellation is rethrown so the coroutine stops; other exceptions are logged and
            // swallowed.
            if (ex is CancellationException) {
                throw ex
            }
            Log.e("MagicCleanEdgeDetection", "Exception has been caught", ex)
        } catch (error: Error) {
            logError(error, "MagicCleanEdgeDetection")
        }

        val cleanThumbnailTime = stopWatch.lapAndReset()
        val thumbnailCleanResults = ThumbnailCleanResults(
            cleanThumbnailTime,
            thumbnailImageBitmap
        )
        return thumbnailCleanResults
    }

    override suspend fun cleanImage(originalImageBitmap: Bitmap,
                           quadBoundingCoordinates: Array<PointF>,
                           documentColor: Int,
                           archivePatch: ScanConfiguration,
                           doBDFix : Boolean,
                           cleaningMasks: Any?
    ): CleanResults {
        var cleanImageBitmap: Bitmap? = null
        var techDocumentColorType: Int = 0
        var techTintColorPixel: CameraCleanUtils.LABColorPixel? = null
        // Masks passed in are returned unchanged on success; only when none were given are the
        // routine's new masks returned.
        var cleaningMasksOut: Any? = cleaningMasks
        var isTechTintRemoved: Boolean = false
        val stopWatch = StopWatch()
        try {
            val filterSize = when (documentColor) {
                2 -> filterSizeMedium
                1 -> filterSizeSmall
                3 -> filterSizeLarge
                4 -> filterSizeXLarge
                else -> 0
            }
            val input = CameraCleanUtils.ImageCleaningInput(originalImageBitmap,
                quadBoundingCoordinates, filterSize)
            //Use previous mask if available.
            if (cleaningMasksOut is CameraCleanUtils.CCleaningMasks) {
                input.mCleaningMasks = cleaningMasksOut
            }
            val output = CameraCleanUtils.ImageCleaningOutput()
            // doBDFix true selects the default crop-and-clean mode, false the override mode.
            input.mCropAndCleanMode = if (doBDFix)  CameraCleanUtils.CropAndCleanMode.kCropAndCleanModeDefault
            else CameraCleanUtils.CropAndCleanMode.kCropAndCleanModeOverride
            input.mEnableBetaFeatures = false
            val result: CameraCleanUtils.CameraResult = withContext(context = CLEAN_IMAGE_DISPATCHER) {
                CropImageRoutine(this@CleanEdgeDetector, input, output).invoke(this)
            }
            cleanImageBitmap = output.mBitmap
            // On a missing result the caller still gets a bitmap: a mutable, uncropped copy of the
            // original in its own config.
            if (cleanImageBitmap == null) {
                log(
                    "MagicCleanEdgeDetection",
                    "CameraCleanAndroidShim.CropAndClean failed: $result"
                )
                cleanImageBitmap =
                    originalImageBitmap.copy(originalImageBitmap.getConfig()!!, true)
            } else if ((cleanImageBitmap.getPixel(0, 0) and -0x1000000) != -0x1000000) {
                Canvas(cleanImageBitmap).drawColor(Color.BLACK, PorterDuff.Mode.ADD)
            }

            // These values describe the detected color and tint; they are returned as
            // DocumentColor, the type filterThumbnail accepts.
            isTechTintRemoved = output.mIsTintRemoved
            techDocumentColorType = output.mDocumentColorType
            if (cleaningMasksOut == null) {
                cleaningMasksOut = output.mCleaningMasks
            }
            techTintColorPixel = output.mTintPixel
        } catch (t: Exception) {
            if (t is CancellationException) {
                throw t
            }
            logError(t)
            Log.e("MagicCleanEdgeDetection", "Exception has been caught", t)
            // After a failure the masks are cleared so the caller gets none back; cleanImageBitmap
            // may also still be null here.
            cleaningMasksOut = null
        } catch (error: Error) {
            logError(error, "MagicCleanEdgeDetection")
            cleaningMasksOut = null
        }
        // DocumentColor is built even on failure, then holding false, 0 and a null tint pixel.
        val techDocumentColor = DocumentColor(
            isTechTintRemoved,
            techDocumentColorType,
            techTintColorPixel
        )
        // The measured time covers the whole call, including any failure path.
        val cleanImageTime = stopWatch.lapAndReset()
        val cleanResults = CleanResults(
            cleanImageBitmap,
            techDocumentColor,
            cleaningMasksOut,
            cleanImageTime
        )
        return cleanResults
    }

    fun getFinalWidthAndHeight(corners: Array<PointF>, w: Int, h: Int) : Vector<Int> {
        try {
            val cameraCleanAndroidShim: CameraCleanAndroidShim = androidShimLazy.value
            val vec: Vector<Int> = cameraCleanAndroidShim.GetFinalWidthAndHeight(corners, w, h)
            return vec
        }catch (error: Error)
        {
            logError(error, "MagicCleanEdgeDetection")
        }
        // Vector(2) sets only the initial capacity, so this fallback has size 0; callers must
        // check the size before reading width and height.
        return Vector<Int>(2)
    }
    internal companion object {
        /**
         * Each kind of native work has its own thread: corner detection, full cleaning and
         * thumbnail filtering each run one call at a time but can overlap one another.
         */
        private val DETECT_EDGES_DISPATCHER: ExecutorCoroutineDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        private val CLEAN_IMAGE_DISPATCHER: ExecutorCoroutineDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        private val THUMBNAIL_CROP_DISPATCHER: ExecutorCoroutineDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        /** Where live boundary detection runs: the edge detection thread. */
        val detectDispatcher: ExecutorCoroutineDispatcher
            get() = DETECT_EDGES_DISPATCHER

        /** Where a page's corner detection runs: the edge detection thread. */
        val dispatcher: ExecutorCoroutineDispatcher
            get() = DETECT_EDGES_DISPATCHER

        /** Where a page's cleaning runs: the clean image thread. */
        val cleaningDispatcher: ExecutorCoroutineDispatcher
            get() = CLEAN_IMAGE_DISPATCHER

        val docTypeCodes: List<String> = listOf("bd", "sr", "dd", "dc", "bbd")

        /**
         * Reached only through documentColor in filterThumbnail and cleanImage; 0 is passed
         * instead when documentColor is outside 1 to 4.
         */
        private val filterSizeSmall: Int = 2
        private val filterSizeMedium: Int = 4
        private val filterSizeLarge: Int = 6
        private val filterSizeXLarge: Int = 8

        //Reads two bytes at offset as an unsigned big-endian value; bytes outside the buffer count as zero
        fun readBigEndianShort(buffer: ByteArray?, offset: Int): Int {
            if (buffer == null) {
                return 0
            }
            var result = 0
            val byte1 = if(offset >= 0 && offset <= buffer.size - 1) (buffer[offset].toInt() and 0xFF) else 0
            result = result or (byte1 shl 8)
            val byte2 = if(offset + 1 >= 0 && offset + 1 <= buffer.size - 1) (buffer[offset + 1].toInt() and 0xFF) else 0
            result = result or byte2

            return result
        }

        /**
         * A new doc-detection shim is created on each call; a null output and a native Error both
         * yield kDetectedDocTypeNone.
         */
        fun detectDocType(buffer: Bitmap): DocDetectionUtils.DetectedDocType {
            try{
                val bdDocDetectionAndroidShim = CameraCleanDocDetectionAndroidShim()
                val input = DocDetectionUtils.CameraCleanDocDetectionInput(buffer)
                val output = bdDocDetectionAndroidShim.DetectDocType(input)
                if (output != null)
                    return output.mDocType
                else {
                    return DocDetectionUtils.DetectedDocType.kDetectedDocTypeNone
                }
            }catch (error : Error) {
                logError(error, "MagicCleanEdgeDetection")
            }
            return DocDetectionUtils.DetectedDocType.kDetectedDocTypeNone
        }

        //Copies the key buffers up to the length given by their header, then appends the first
        //quad's corners as 16-bit values scaled by 256, and returns it all Base64-encoded
        fun encodeMLAnalytics(edgeDetectionOutput: CameraCleanUtils.EdgeDetectionOutput, cornersInfoVector: Array<CCornersInfo>) : String? {
            // Both checks are needed because index 0 of mBufferForKeys is read below for the
            // header.
            if (edgeDetectionOutput.mMLAnalyticsOutput.isValid && edgeDetectionOutput.mMLAnalyticsOutput.mBufferForKeys.isNotEmpty()) {
                val mLAnalyticsOutputStream = ByteArrayOutputStream()
                val arrayBufferInfoOM = edgeDetectionOutput.mMLAnalyticsOutput.mBufferForKeys[0]
                // The first buffer's header gives two 16-bit counts at byte offsets 0 and 4, and
                // the byte budget is their sum plus one, doubled: counts 10 and 3 give (10 + 3 +
                // 1) * 2 = 28 bytes.
                val oneMetadataSize = readBigEndianShort(arrayBufferInfoOM, 0)
                val nBufferCaptured = readBigEndianShort(arrayBufferInfoOM, 4)
                val totalBytesToWrite = (oneMetadataSize + nBufferCaptured + 1) * 2
                var bytesWritten = 0
                // Buffers are copied in order until the budget is spent: with a 28-byte budget and
                // two 20-byte buffers, all 20 bytes of the first and 8 of the second are written.
                for (byteBufferInfo in edgeDetectionOutput.mMLAnalyticsOutput.mBufferForKeys) {
                    val bytesToWrite = min(totalBytesToWrite - bytesWritten, byteBufferInfo.size)
                    mLAnalyticsOutputStream.write(byteBufferInfo, 0, bytesToWrite)
                    bytesWritten += bytesToWrite
                }

                // Eight slots hold the x,y pairs of the first corner set; if the vector is empty
                // they all stay 0.
                val cornerInfoIntArray : IntArray = IntArray(8)
                if (cornersInfoVector.isNotEmpty()) {
                    val cornerInfo = cornersInfoVector[0]
                    for ((index, point) in cornerInfo.pointsRef.withIndex()) {
                        // Scaling by 256 keeps eight fractional bits: x = 1.5 becomes 384, which
                        // is 0x0180.
                        cornerInfoIntArray[2 * index] = (point.x * 256f).toInt()
                        cornerInfoIntArray[2 * index + 1] = (point.y * 256f).toInt()
                    }
                }
                //Write all cornerInfoIntArray to MLAnalyticsOutput
                for ((index, point) in cornerInfoIntArray.withIndex()) {
                   // write(int) keeps only the low 8 bits, so each value goes out as two
                   // big-endian bytes: 384 writes 0x01 then 0x80, for 16 appended bytes in all.
                   mLAnalyticsOutputStream.write(point shr 8)
                   mLAnalyticsOutputStream.write(point)
                }
                // NO_WRAP yields a single-line string without inserted line breaks.
                return android.util.Base64.encodeToString(mLAnalyticsOutputStream.toByteArray(), android.util.Base64.NO_WRAP)
            }
            return null
        }
    }
}
