/*
 * Collects scanner-wide helpers in one object so that Java and Kotlin can call them statically.
 * Mutable fields hold KPI start times and directory overrides, and outputFile and annotDirectory
 * consult those overrides before the app context. The parsers turn a page's JSON into crop,
 * filter, mode, storage and paper values, while FitPlacement and drawOperation compute the scale
 * and centring that GestureAnimator and the composables draw with. The composables at the end read
 * Compose state and report through callbacks, and LoadingBox hands DisposableEffectLambda the
 * values whose loading time it reports.
 */
package app.pdf

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.util.Log
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.FloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import app.pager.LocalColorPalette
import app.pager.PointAnimation
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawTransform
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import app.live.ScanPageWrapper
import app.pager.fromList
import app.live.ScanSession
import app.render.CaptureMode
import app.render.CropQuad
import app.render.DocumentModel
import app.render.DocumentSession
import app.render.PaperDimensions
import app.render.PaperSize
import app.render.StorageLocation
import app.render.PageDebugData
import app.render.PageDebugStore
import com.motorola.camera.ui.compose.composable.ClickableTextContent
import com.motorola.camera.adobe_scan.ui.StorageFullClickNoOp
import com.motorola.camera.adobe_scan.ui.compose.ShowForMillisDelay
import com.motorola.camera.adobe_scan.ui.compose.ShowForMillisOnShowNoOp
import com.motorola.camera.adobe_scan.ui.compose.ShowForMillisOnHideNoOp
import com.motorola.camera3.R
import android.content.ContentResolver
import com.motorola.camera.capturedmediadata.CapturedImageMediaData
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord
import com.motorola.camera.photometadata.PhotoMetadata
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import org.json.JSONObject

/**
 * Shared state and small helpers of the document scanner: the start times of the capture KPIs,
 * the hash steps of its value classes, logging, file places, page metadata parsing, drawing
 * geometry and a few composables that several screens show.
 */
object CaptureTimings {
    /**
     * The log helpers use this tag when the caller passes none, and logException always uses it.
     */
    private const val TAG = "CaptureTimings"

    // Start times (SystemClock.uptimeMillis) of the intervals reported as KPIs; 0 means no
    // interval is running.
    @JvmStatic var retakeTime = 0L
    @JvmStatic var addPageTime = 0L
    @JvmStatic var loadCapturePreviewTime = 0L
    @JvmStatic var autoCaptureDetectionTime = 0L
    /**
     * Callers write and clear these fields; no code in this object reads them.
     */
    @JvmStatic var saveStartTime = 0L

    /** Where the scanner keeps its models; null uses the app's cache directory. */
    @JvmStatic var baseDir: File? = null

    /** Where the scanner keeps its temporary images; null uses the app's files directory. */
    @JvmStatic var tempDirOverride: File? = null

    /** Scratch values of one 3x3 matrix, reused while annotations are read. */
    @JvmField val matrixValues = FloatArray(9)

    // Steps of the 31-based hash chain of the value classes: the field's hash is added to the
    // running result and the sum multiplied by 31.

    @JvmStatic fun combineHash(result: Int, value: Boolean): Int = (value.hashCode() + result) * 31

    /** For a colour packed as a long (compose Color). */
    @JvmStatic fun combineHash(value: Long, result: Int): Int = (value.hashCode() + result) * 31

    /**
     * Example: combineInt(3, 1) = (3 + 1) * 31 = 124. Overflow wraps as ordinary Int arithmetic,
     * which a hash tolerates.
     */
    @JvmStatic fun combineInt(value: Int, result: Int): Int = (value + result) * 31

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so combineBoolean(0, true) is 1231
     * * 31 = 38161.
     */
    @JvmStatic fun combineBoolean(result: Int, value: Boolean): Int = (value.hashCode() + result) * 31

    /**
     * Same arithmetic and argument order as combineInt.
     */
    @JvmStatic fun hashInt(value: Int, result: Int): Int = (value + result) * 31

    /**
     * Same step again, so swapping any of these three helpers keeps a hash chain unchanged.
     */
    @JvmStatic fun mixHash(value: Int, result: Int): Int = (value + result) * 31

    // Logging

    @JvmStatic fun log(tag: String?, message: String) {
        // Logs at warn level under the given tag, or under TAG when the tag is null.
        Log.w(tag ?: TAG, message)
    }

    @JvmStatic fun logMessage(tag: String?, message: String?) {
        // A null message is dropped silently; any other message logs at error level.
        if (message != null) Log.e(tag ?: TAG, message)
    }

    @JvmStatic fun logException(e: Throwable) {
        // Always logs under TAG, with the throwable's stack trace attached.
        Log.e(TAG, "exception in the scanner", e)
    }

    /** An Error (a native library that failed to load, out of memory ...) caught on [tag]. */
    @JvmStatic fun logError(e: Throwable, tag: String) {
        // The message carries the throwable's class name, and the tag is the caller's, so errors
        // group by the place that caught them.
        Log.e(tag, "error: " + e.javaClass.name, e)
    }

    /** Same as [logError], for callers that go on without the failed part. */
    @JvmStatic fun reportError(e: Throwable, tag: String) {
        // Only delegates, so logError and reportError produce the same log line.
        logError(e, tag)
    }

    // Files

    /** The directory named [name] under the app's files directory, created when missing. */
    /**
     * Reads an annotation whose type char the deserializer has no branch for: the char is read
     * again and rejected, since only stamp ('s') and ink ('m') annotations are ever written.
     */
    @JvmStatic fun readAnnot(file: java.io.RandomAccessFile, version: Int): app.annot.AnnotBase {
        // The char is read and the call then always throws, so this path never returns an
        // annotation. version appears only in the exception message.
        val type = file.readChar()
        throw java.io.IOException("unknown annotation type '$type' (format $version)")
    }

    @JvmStatic fun annotDirectory(name: String): File {
        // When tempDirOverride is set, it replaces the files directory as the parent of every
        // annotation directory.
        val dir = File(tempDirOverride ?: AppContextHolder.getContext().filesDir, name)
        // mkdirs also creates missing parents, so an override directory that does not exist yet is
        // made as well.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /**
     * The marks of the annotation file [fileName] (kept with the operation files): its
     * annotations and the current position in their stack, which the deserializer reads as
     * currentId. Null when the file is missing or can't be read.
     */
    @JvmStatic fun parseMarks(fileName: String): app.annot.DeserializedData? {
        // Annotation files live in the annotOp directory. A missing file returns null before any
        // parsing starts.
        val file = File(annotDirectory("annotOp"), fileName)
        if (!file.exists()) return null
        val deserializer = app.annot.AnnotationDeserializer()
        return try {
            // use closes the file even when deserialize throws; the catch then logs under
            // parseMarks and returns null.
            java.io.RandomAccessFile(file, "r").use { deserializer.deserialize(it) }
            // The annotations are copied into a new ArrayList, so the result does not share the
            // deserializer's list. currentId is read after deserialize has filled it.
            app.annot.DeserializedData(ArrayList(deserializer.annotData), deserializer.currentId)
        } catch (e: Exception) {
            logError(e, "parseMarks")
            null
        }
    }

    /**
     * A new temporary image file: a JPEG for an encoded rendition, raw pixels otherwise. The name
     * holds "_AdobeScanImage_" so the temp image cleaner finds it. Null when the directory can't
     * be made.
     */
    @JvmStatic fun outputFile(encoded: Boolean): File? {
        // A null files directory gives null instead of a path.
        val dir = tempDirOverride ?: AppContextHolder.getContext().filesDir ?: return null
        // A directory that neither exists nor can be created also returns null.
        if (!dir.exists() && !dir.mkdirs()) return null
        val suffix = if (encoded) ".jpg" else ".raw"
        // The random UUID prefix keeps every name unique, so two calls never write to the same
        // file.
        return File(dir, UUID.randomUUID().toString() + "_AdobeScanImage_" + suffix)
    }

    // Page metadata (see the keys of app.render.DocumentSession)

    /** The crop stored with a page: four {"x","y"} points, or null when none is stored. */
    @JvmStatic fun parseCropQuad(json: JSONObject): CropQuad? {
        // A missing crop_points array gives null, and so does any point count other than four.
        val points = json.optJSONArray("crop_points") ?: return null
        if (points.length() != 4) return null
        val corners = Array(4) { i ->
            val point = points.getJSONObject(i)
            // A point that lacks x or y gets 0 on that axis.
            PointF(point.optDouble("x", 0.0).toFloat(), point.optDouble("y", 0.0).toFloat())
        }
        return CropQuad(corners)
    }

    /** The filter mode stored with a page; -1 when none is stored. */
    @JvmStatic fun parseFilterState(json: JSONObject): Int = json.optInt("filter", -1)

    /** The capture mode stored with a page by its lower-case name, or null. */
    @JvmStatic fun parseCaptureMode(json: JSONObject): CaptureMode? {
        // An empty or missing name returns null before the lookup.
        val name = json.optString("capture_mode", "")
        if (name.isEmpty()) return null
        // Matching ignores case, so a stored "abc" finds a constant named ABC. A name that matches
        // no constant also returns null.
        return CaptureMode.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }

    /** A crop that covers the whole image. */
    @JvmStatic fun defaultCrop(): CropQuad = CropQuad()

    /** Where a page's image is kept: a content Uri ("content_uri") or a file (anything else). */
    @JvmStatic fun parseStorageLocation(json: JSONObject): StorageLocation =
        if (json.optString(DocumentSession.pathTypeKey) == DocumentSession.contentUriKey) StorageLocation.CONTENT_URI
        else StorageLocation.FILE_DIR

    /** The paper size stored with a page by its name ("fit", "A4_portrait" ...); fit when none. */
    @JvmStatic fun parsePageSize(json: JSONObject): PaperSize {
        val names = listOf(
            "fit", "letter_portrait", "letter_landscape", "legal_portrait", "legal_landscape",
            "A3_portrait", "A3_landscape", "A4_portrait", "A4_landscape", "A5_portrait",
            "A5_landscape", "business_card"
        )
        // The i-th name selects the i-th PaperSize constant, so this list must stay in the enum's
        // declaration order. An unknown or missing name gives index -1, which maps to
        // FIT_TO_PAPER.
        val index = names.indexOf(json.optString(DocumentSession.paperSizeKey))
        return if (index < 0) PaperSize.FIT_TO_PAPER else PaperSize.values()[index]
    }

    /**
     * A page made from the image at [uri]: the image is copied to a new file, scaled down by
     * powers of two while it holds more than [maxPixels] pixels. Null when it can't be read.
     * [preserveSize] keeps the page size of the document for the new page.
     */
    @JvmStatic fun createFromUri(uri: Uri, maxPixels: Int, preserveSize: Boolean, model: DocumentModel): DocumentSession? {
        val resolver = AppContextHolder.getContext().contentResolver
        val file = outputFile(true) ?: return null
        return try {
            // The first decode only reads the bounds and allocates no pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            (resolver.openInputStream(uri) ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Doubles the sample, halving each side, until the pixel count fits. A 4000x3000 image
            // with maxPixels 5,000,000 has 12,000,000 pixels; at sample 2 it counts 3,000,000, so
            // the loop stops at 2. The Long product keeps large images from overflowing Int.
            while (bounds.outWidth.toLong() * bounds.outHeight / (sample.toLong() * sample) > maxPixels) sample *= 2
            // At sample 1 the source bytes are copied unchanged, keeping the original encoding and
            // quality.
            if (sample == 1) {
                resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            } else {
                val bitmap = resolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
                } ?: return null
                // A sampled image is re-encoded as JPEG at quality 95, and the bitmap is recycled
                // right after it is written.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                bitmap.recycle()
            }
            val session = DocumentSession(file, 0, true, null, model)
            // With preserveSize the first page's size is copied; a document without pages keeps
            // the new session's own size.
            if (preserveSize) session.pageSize = model.pages.firstOrNull()?.pageSize ?: session.pageSize
            session
        } catch (e: Exception) {
            logMessage(TAG, "createFromUri $uri failed: $e")
            // The partly written file is deleted, so a failed import leaves no temporary image
            // behind.
            file.delete()
            null
        }
    }

    /**
     * The size of a PDF page of [paperSize] in points (1/72 inch), not yet selected. Fit-to-paper
     * has no size of its own: it gets letter's.
     */
    @JvmStatic fun dimensionsFor(paperSize: PaperSize): PaperDimensions = when (paperSize) {
        // Values are in points at 72 per inch: letter is 8.5 x 11 inches, which is 612 x 792.
        PaperSize.FIT_TO_PAPER, PaperSize.LETTER_PORTRAIT -> PaperDimensions(612f, 792f)
        PaperSize.LETTER_LANDSCAPE -> PaperDimensions(792f, 612f)
        PaperSize.LEGAL_PORTRAIT -> PaperDimensions(612f, 1008f)
        PaperSize.LEGAL_LANDSCAPE -> PaperDimensions(1008f, 612f)
        PaperSize.A3_PORTRAIT -> PaperDimensions(842f, 1191f)
        PaperSize.A3_LANDSCAPE -> PaperDimensions(1191f, 842f)
        // A4 is 210 x 297 mm, which rounds to 595 x 842 points.
        PaperSize.A4_PORTRAIT -> PaperDimensions(595f, 842f)
        PaperSize.A4_LANDSCAPE -> PaperDimensions(842f, 595f)
        PaperSize.A5_PORTRAIT -> PaperDimensions(420f, 595f)
        PaperSize.A5_LANDSCAPE -> PaperDimensions(595f, 420f)
        // Each landscape constant swaps the width and height of its portrait pair. The card is 3.5
        // x 2 inches, which is 252 x 144 points.
        PaperSize.BUSINESS_CARD -> PaperDimensions(252f, 144f)
    }

    /** The document image work (edges, filters, cleaning) the pages share. */
    /**
     * The captured image of a scanned page from its JPEG [bytes], under a record of its own; its
     * metadata is parsed from the bytes when the saver asks (processExif).
     */
    @JvmStatic fun createCameraImageMediaData(bytes: ByteArray): CapturedImageMediaData =
        CapturedImageMediaData(ImageCaptureRecord()).apply { setByteBuffer(ByteBuffer.wrap(bytes)) }

    /** The captured images of the scan's page [files], in the files' order. */
    @JvmStatic fun createMediaDataListFromFileList(
        resolver: ContentResolver, files: List<File>,
    ): List<CapturedImageMediaData> = files.map { file ->
        val bytes = resolver.openInputStream(Uri.fromFile(file))?.use { it.readBytes() }
            ?: throw java.io.FileNotFoundException(file.path)
        // Each file is read fully into memory. A file whose stream can't be opened aborts the
        // whole list with FileNotFoundException.
        createCameraImageMediaData(bytes)
    }

    /**
     * Gives [mediaData] the image read from [image] (the scan's processed page) with the camera's
     * metadata of the capture written into it, so the saved page keeps the capture's EXIF.
     */
    @JvmStatic fun updateCaptureMetadataAttributes(mediaData: CapturedImageMediaData, image: InputStream) {
        // The processed image's EXIF is parsed from the stream before any metadata is copied.
        val photo = PhotoMetadata(image)
        photo.copyPhotoMetadata(mediaData.mMetadata)
        // The bytes saved from the merged metadata become the media data's new buffer, wrapped
        // without a copy.
        mediaData.setByteBuffer(ByteBuffer.wrap(photo.saveAttributesToByteArray(false)))
    }

    /** A new document-type detector for the live scan (see [app.live.ClassifierFactory]). */
    @JvmStatic fun create(): app.live.DocTypeDetector = app.live.DocTypeDetector()

    /**
     * Each call returns whatever provideCleaner supplies; this object keeps no reference to it.
     */
    @JvmStatic fun createDetector(): app.clean.CropAlgorithm = app.core.provideCleaner()

    // Pages

    /** The page the session shows now, or null when it has none. */
    @JvmStatic fun getPage(session: ScanSession): ScanPageWrapper? =
        session.getPage(session.currentPageIndex)

    // Geometry

    /** [offset] turned by [degrees] (clockwise on screen, where y points down). */
    @JvmStatic fun rotateOffset(degrees: Float, offset: Offset): Offset {
        val radians = Math.toRadians(degrees.toDouble())
        val c = cos(radians).toFloat()
        val s = sin(radians).toFloat()
        // A standard 2D rotation. With y pointing down, a positive angle turns clockwise on
        // screen: 90 degrees takes (1, 0) to (0, 1), straight down.
        return Offset(offset.x * c - offset.y * s, offset.x * s + offset.y * c)
    }

    /** [offset] multiplied by [factor] on both axes. */
    @JvmStatic fun scale(factor: Float, offset: Offset): Offset = offset * factor

    /**
     * Reading value inside composition or snapshotFlow subscribes the caller to later changes.
     */
    @JvmStatic fun velocityOf(state: State<Velocity>): Velocity = state.value

    /**
     * The cast throws ClassCastException when the state holds anything other than a Velocity.
     */
    @JvmStatic fun readVelocity(state: MutableState<*>): Velocity = state.value as Velocity

    /**
     * The same plain read as velocityOf, for a Float scale state.
     */
    @JvmStatic fun readScale(state: MutableState<Float>): Float = state.value

    /** How far a drag on screen moves the content at the zoom held in [state]. */
    @JvmStatic fun scaleFor(state: MutableState<Float>): Float {
        val zoom = state.value
        // Dividing a drag by the zoom keeps the content under the finger: at zoom 2, a 10 px drag
        // moves the content 5 units. A zoom of 0 returns 1 instead of dividing by zero.
        return if (zoom == 0f) 1f else 1f / zoom
    }

    /** Where [content] goes inside [container]: kept in proportion and centred. */
    class FitPlacement(val container: Size, val content: Size) {
        /** Scale that fits the whole content in the container. */
        val fitScale: Float
            get() = if (content.width <= 0f || content.height <= 0f) 1f
            else min(container.width / content.width, container.height / content.height)

        /** Scale that fills the whole container with the content. */
        val fillScale: Float
            get() = if (content.width <= 0f || content.height <= 0f) 1f
            else max(container.width / content.width, container.height / content.height)

        /**
         * Scale of the content turned by [inclineDegrees] so that it fits ([fit] true) or fills the
         * container.
         */
        fun scaleFor(inclineDegrees: Float, fit: Boolean): Float {
            val radians = Math.toRadians(inclineDegrees.toDouble())
            val c = abs(cos(radians)).toFloat()
            val s = abs(sin(radians)).toFloat()
            // This is the turned content's bounding box. At 90 degrees a 100x50 image becomes
            // 50x100; at 45 degrees both sides are about 106, so it needs a smaller fit scale than
            // upright.
            val turned = Size(content.width * c + content.height * s, content.width * s + content.height * c)
            val placement = FitPlacement(container, turned)
            // Example: that 50x100 box in a 200x200 container fits at min(4, 2) = 2 and fills at
            // max(4, 2) = 4.
            return if (fit) placement.fitScale else placement.fillScale
        }
    }

    /** The transform that draws content of one size in a box of another; [output] is the content's size once scaled. */
    class DrawOperation(val scale: Float, val offset: Offset, val output: Size = Size.Zero) {
        /**
         * Translating and then scaling about the origin maps a content point p to offset + scale *
         * p. With scale 2 and offset (5, 5), the point (10, 0) is drawn at (25, 5).
         */
        val transformBlock: DrawTransform.() -> Unit = {
            translate(offset.x, offset.y)
            scale(scale, scale, Offset.Zero)
        }
    }

    @JvmStatic fun fitSize(container: Size, content: Size): FitPlacement = FitPlacement(container, content)

    /**
     * fitSize and fitScale both return the same FitPlacement; callers pick fitScale or fillScale
     * from it.
     */
    @JvmStatic fun fitScale(container: Size, content: Size): FitPlacement = FitPlacement(container, content)

    /**
     * Scales the content to fit ([isFillMode] false) or fill the container less [margin] on each
     * side, and centres it.
     */
    @JvmStatic fun drawOperation(placement: FitPlacement, margin: Float, isFillMode: Boolean): DrawOperation {
        // The margin is taken off every side. A margin of half the container or more leaves a
        // zero-size box, whose fit scale is 0.
        val inner = Size(
            max(0f, placement.container.width - 2f * margin),
            max(0f, placement.container.height - 2f * margin)
        )
        val fit = FitPlacement(inner, placement.content)
        val s = if (isFillMode) fit.fillScale else fit.fitScale
        // Centring uses the full container, so the margin is split evenly. Container 100x200,
        // margin 10 and content 50x50 give inner 80x180, fit 1.6, offset (10, 60) and output
        // 80x80.
        val offset = Offset(
            (placement.container.width - placement.content.width * s) / 2f,
            (placement.container.height - placement.content.height * s) / 2f
        )
        return DrawOperation(s, offset, Size(placement.content.width * s, placement.content.height * s))
    }

    /** The crop's normalized corners in pixels of an image of [sourceSize]. */
    @JvmStatic fun mapCorners(sourceSize: android.util.Size, crop: CropQuad): Array<PointF> =
        Array(crop.corners.size) { i ->
            PointF(crop.corners[i].x * sourceSize.width, crop.corners[i].y * sourceSize.height)
        }

    /** The crop quad through the four points, in corner order from the top left. */
    @JvmStatic fun toCropRect(points: List<Offset>): app.pager.CropQuad = points.fromList()

    // Composables shown by several scanner screens

    /** Shows [content] for [delayInMillis] after it enters the composition, then hides it. */
    @Composable
    @JvmStatic
    fun ShowForMillis(
        delayInMillis: Long,
        onShow: () -> Unit = ShowForMillisOnShowNoOp,
        onHide: () -> Unit = ShowForMillisOnHideNoOp,
        content: @Composable () -> Unit,
    ) {
        // The flag starts hidden and is remembered, so it survives recomposition. It is handed to
        // ShowForMillisDelay together with both callbacks.
        val visible = remember { mutableStateOf(false) }
        // Keyed on delayInMillis, so a new delay cancels the running timer and starts another. A
        // new onShow, onHide or content does not restart it.
        LaunchedEffect(delayInMillis) {
            ShowForMillisDelay(onShow, delayInMillis, onHide, visible).run()
        }
        // content is composed only while visible, so any state it remembers is lost once it hides.
        if (visible.value) content()
    }

    /** The Adobe Scan mark under the scan preview. */
    @Composable
    @JvmStatic
    fun PoweredByAdobeScan(
        modifier: Modifier = Modifier,
        painter: Painter = painterResource(R.drawable.ic_photos_plugin_adobe_doc),
    ) {
        // The padding is chained after the caller's modifier, so it adds 8 dp inside whatever size
        // the caller set.
        Row(modifier = modifier.padding(8.dp)) {
            // The app-name string doubles as the image's content description for accessibility
            // services.
            Image(painter = painter, contentDescription = stringResource(R.string.adobe_scan_app_name))
        }
    }

    /** Tells the user that the storage is full; a tap calls [onClick]. */
    @Composable
    @JvmStatic
    fun StorageFull(
        modifier: Modifier = Modifier,
        onClick: () -> Unit = StorageFullClickNoOp,
    ) {
        // The label comes from resources, so it follows the device language. Any other styling
        // comes from the caller's modifier.
        TextButton(onClick = onClick, modifier = modifier) {
            Text(text = stringResource(R.string.not_enough_storage))
        }
    }

    /**
     * The live camera overlay: the page boundary found in the preview frames ([corners], in the
     * preview's unit box, moving there when animated; none shown while it is
     * [PointAnimation.NONE]) and the auto-capture [progress] under it (hidden while negative), in
     * the scan theme's colours.
     */
    @Composable
    @JvmStatic
    fun CameraOverlay(corners: State<PointAnimation>, progress: FloatState) {
        val palette = LocalColorPalette.current
        val target = corners.value
        // Each point gets its own animateOffsetAsState only while target.animated is true;
        // otherwise the raw offsets are drawn and jump straight to place.
        val points = target.targetPoints.map { point ->
            val offset = point as Offset
            if (target.animated) animateOffsetAsState(offset, label = "boundary").value else offset
        }
        Box(modifier = Modifier.fillMaxSize()) {
            // NONE is compared by identity. An empty point list also hides the outline, which
            // keeps corner[0] below in range.
            if (target !== PointAnimation.NONE && points.isNotEmpty()) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Points are fractions of the canvas: (0.5, 0.25) on a 400x800 canvas lands at
                    // (200, 200).
                    val corner = points.map { Offset(it.x * size.width, it.y * size.height) }
                    val outline = Path().apply {
                        moveTo(corner[0].x, corner[0].y)
                        for (p in corner.drop(1)) lineTo(p.x, p.y)
                        // close joins the last corner back to the first, so four points draw four
                        // edges.
                        close()
                    }
                    drawPath(outline, palette.cropBoundary, style = Stroke(width = 2.dp.toPx()))
                    for (p in corner) {
                        // The outer dot is drawn first and the inner one over it, which leaves a 2
                        // dp ring of the outer colour around each corner.
                        drawCircle(palette.boundaryDetectorDotOuter, 6.dp.toPx(), p)
                        drawCircle(palette.boundaryDetectorDotInner, 4.dp.toPx(), p)
                    }
                }
            }
            // The value is read here during composition, so every progress change recomposes the
            // box.
            val value = progress.floatValue
            // Zero still shows an empty bar; only negative values hide it.
            if (value >= 0f) {
                LinearProgressIndicator(
                    progress = { value },
                    modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
                    color = palette.progressBar,
                    trackColor = palette.progressBarTrack,
                )
            }
        }
    }

    /** One line of debug text. */
    @Composable
    @JvmStatic
    fun ShowLabel(modifier: Modifier = Modifier, label: String) {
        Text(text = label, modifier = modifier)
    }

    /** The timings recorded for one page: crop detection and the last filter change. */
    @Composable
    @JvmStatic
    fun ShowTimings(modifier: Modifier = Modifier, data: PageDebugData) {
        val filter = data.filterDebugData
        Column(modifier = modifier) {
            ShowLabel(label = "page ${data.pageId}")
            ShowLabel(label = "crop ${data.mcCropTime} ms")
            // Shows the filter change as "from -> to", followed by the time the clean took.
            ShowLabel(label = "${filter.fromFilter} -> ${filter.toFilter} ${filter.mcCleanTime} ms")
        }
    }

    /** Debug panel of one page, see [PageDebugStore]. */
    @Composable
    @JvmStatic
    fun DebugInfoPanel(modifier: Modifier = Modifier, info: PageDebugData) {
        // Only forwards to ShowTimings, passing the caller's modifier on.
        ShowTimings(modifier, info)
    }

    /**
     * A sentence with clickable parts: each entry maps a tag to the part's text and its action
     * (a Pair, as [ClickableTextContent] reads it); the parts are underlined where they stand in
     * [text].
     */
    @Composable
    @JvmStatic
    fun SaveLocationDialogText(text: String, clickableParts: Map<String, Any>) {
        // Only Pair entries survive the filter. The element types inside each Pair are not checked
        // at runtime by this cast.
        @Suppress("UNCHECKED_CAST")
        val parts = clickableParts.filterValues { it is Pair<*, *> } as Map<String, Pair<String, () -> Unit>>
        val annotated: AnnotatedString = buildAnnotatedString {
            append(text)
            for ((tag, part) in parts) {
                // Only the first occurrence of each part is marked, and a part that does not
                // appear in text is skipped.
                val start = text.indexOf(part.first)
                if (start < 0) continue
                val end = start + part.first.length
                addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
                // The annotation carries the tag and the part's text over exactly the underlined
                // range, so a tap there can be matched back to its action.
                addStringAnnotation(tag, part.first, start, end)
            }
        }
        // ClickableTextContent is built with the filtered parts and is then invoked with the
        // annotated text.
        ClickableTextContent(Modifier, parts)(annotated)
    }

    /** Asks whether to resume the scan that was saved last time or to discard it. */
    @Composable
    @JvmStatic
    fun ResumeSavedSessionDialog(onDiscard: () -> Unit, onResume: () -> Unit) {
        // Dismissing the dialog by tapping outside or pressing back counts as a discard, the same
        // as the cancel button.
        AlertDialog(
            onDismissRequest = onDiscard,
            text = { Text(text = stringResource(R.string.adobe_scan_retrieve_scan_dialog_message)) },
            confirmButton = {
                TextButton(onClick = onResume) { Text(text = stringResource(android.R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = onDiscard) { Text(text = stringResource(android.R.string.cancel)) }
            },
        )
    }

    /**
     * The placeholder shown in [boxScope] while a page image loads ([enabled]): a progress circle
     * in a box of [widthPx] x [heightPx] pixels, centred. While it shows, [state] hears when the
     * load started and, once it goes, how long it took (for the same two values).
     */
    @Composable
    @JvmStatic
    fun LoadingBox(boxScope: BoxScope, enabled: Boolean, widthPx: Int, heightPx: Int, state: app.pager.LoadingCallbacks?) {
        // A disabled box composes nothing. Going from enabled to disabled removes the effect, and
        // its disposal reports the end of the load.
        if (!enabled) return
        if (state != null) {
            // Keyed on state and both sizes, so a change to any key disposes the old effect and
            // starts a new one with the new values.
            DisposableEffect(state, widthPx, heightPx, effect = app.pager.DisposableEffectLambda(state, widthPx, heightPx))
        }
        // Density converts the pixel sizes to dp, so the box is exactly widthPx by heightPx pixels
        // on screen.
        val density = LocalDensity.current
        with(boxScope) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(with(density) { widthPx.toDp() }, with(density) { heightPx.toDp() }),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
    /**
     * The editor's document pages: the page pager that [pagerSync] follows, one page a document
     * of [pages], each drawn by [app.pager.PageView].
     */
    @Composable
    @JvmStatic
    fun DocumentPages(
        pages: app.pager.EditorUiState,
        sessionCallbacks: app.pager.SaveConfirmationCallbacks,
        documentState: app.pager.DocumentState,
        pagerSync: app.pager.PagerSyncController,
        scope: kotlinx.coroutines.CoroutineScope,
    ) {
        // The list is read outside the pager's content, so a new document list recomposes the
        // whole pager.
        val documents = pages.pagesHolder.value
        // The pager scrolls pagerSync's page pager state, so other readers of that state see the
        // same page.
        androidx.compose.foundation.pager.HorizontalPager(state = pagerSync.pagePagerState) { index ->
            val document = documents.getOrNull(index) ?: return@HorizontalPager
            // The rotation is remembered per document, so it resets when a different document
            // takes this page slot.
            val rotation = remember(document) { mutableStateOf(0f) }
            // Every page here gets base rotation 0, zoom level 1, zoom off and monochrome off. The
            // isLoading callback does nothing.
            app.pager.PageView(page = document, baseRotation = 0f, zoomLevel = 1f, rotation = rotation,
                isLoading = {}, zoom = false, monochrome = false)
        }
    }
}
